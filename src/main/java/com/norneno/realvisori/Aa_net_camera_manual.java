package com.norneno.realvisori;

public class Aa_net_camera_manual extends android.app.Activity {
}
