package com.norneno.realvisori;

public class Aa_net_camera_Activity extends android.app.Activity {
}
