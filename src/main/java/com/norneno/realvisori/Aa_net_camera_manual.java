package com.norneno.realvisori;

import com.norneno.c.Vars;

/** The address of network camera Vars.cur_number_net_camera. */
public class Aa_net_camera_manual extends Get_addr_netcam_Activity {
	@Override
	int camera_number() {
		return Vars.cur_number_net_camera;
	}
}
