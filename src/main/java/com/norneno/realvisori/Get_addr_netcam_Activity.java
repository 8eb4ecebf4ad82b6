/*
 * Shows an edit field holding one network camera's stored RTSP address and a button that writes
 * the trimmed text back to the default preferences and closes the page. camera_number picks the
 * camera and addr_key turns that number into the preference key, so both the value read and the
 * value written go through the same key.
 */
package com.norneno.realvisori;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.c.Vars;

/** Enter the network camera's address; saving keeps it in the settings. */
public class Get_addr_netcam_Activity extends Activity {
	EditText ed_addr;

	/** The camera whose address this page edits (1..6). */
	int camera_number() {
		// Always 1 here, so this page reads and writes the key camera_url_rtsp.
		return 1;
	}

	/** The setting of camera n's address: camera_url_rtsp for camera 1, camera_url_rtsp2.. for the others. */
	static String addr_key(int n) {
		// For example, n = 1 (or 0, or a negative number) gives camera_url_rtsp, and n = 3 gives
		// camera_url_rtsp3.
		return n <= 1 ? "camera_url_rtsp" : "camera_url_rtsp" + n;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String key = addr_key(camera_number());
		// Vars.myprefs must be set before the getString below and before Save_preferences, which
		// writes through it.
		if (Vars.myprefs == null) Vars.myprefs = MyU.get_my_pref(this, null);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(MyU.gs(this, "net_camera") + " " + camera_number() + "\n" + MyU.gs(this, "net_camera_addr"));
		ed_addr = new EditText(this);
		// Only camera 1 falls back to Vars.camera_url_rtsp when nothing is stored; the other
		// cameras start empty.
		ed_addr.setText(Vars.myprefs.getString(key, key.equals("camera_url_rtsp") ? Vars.camera_url_rtsp : ""));
		Button save = new Button(this);
		save.setText(MyU.gs(this, "save_button"));
		save.setOnClickListener(v -> {
			String addr = ed_addr.getText().toString().trim();
			MyU.Save_preferences(key, addr);
			// Camera 1's address is also held in Vars.camera_url_rtsp, so that copy is updated to
			// match what was just saved.
			if (key.equals("camera_url_rtsp")) Vars.camera_url_rtsp = addr;
			MyU.Show_toast(this, MyU.gs(this, "saved"), 0);
			finish();
		});
		ll.addView(title);
		ll.addView(ed_addr);
		ll.addView(save);
		setContentView(ll);
	}
}
