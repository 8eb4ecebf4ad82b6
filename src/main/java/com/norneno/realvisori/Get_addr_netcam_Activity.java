package com.norneno.realvisori;

public class Get_addr_netcam_Activity extends android.app.Activity {
}
