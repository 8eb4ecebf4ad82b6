package com.norneno.realvisori;

public class Show_sip_account_Activity extends android.app.Activity {
}
