/*
 * Builds a vertical column of buttons for network cameras 1 to amount_netcams (six at most), each
 * labelled with its saved address and opening the help page with that camera's data_net_cam_N
 * string as data.
 */
package com.norneno.realvisori;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norneno.c.Vars;

/** The network cameras 1..amount_netcams; each opens its address page (data_net_cam_N). */
public class Aa_net_camera_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The labels below read Vars.myprefs, so it is loaded here when no earlier page has.
		if (Vars.myprefs == null) Vars.myprefs = MyU.get_my_pref(this, null);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		for (int n = 1; n <= Math.min(Vars.amount_netcams, 6); n++) {
			final Uri data = Uri.parse(MyU.gs(this, "data_net_cam_" + n));
			Button b = new Button(this);
			// Camera 1 falls back to camera_url_rtsp when no address is saved; the others show an
			// empty address.
			b.setText(MyU.gs(this, "net_camera") + " " + n + ": "
					+ Vars.myprefs.getString(Get_addr_netcam_Activity.addr_key(n), n == 1 ? Vars.camera_url_rtsp : ""));
			b.setOnClickListener(v -> MyU.Call_page(this, HelpActivity.class, data, null, null));
			ll.addView(b);
		}
		setContentView(ll);
	}
}
