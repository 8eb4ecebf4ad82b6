/*
 * Builds a single text view showing the SIP address from Vars, or a "not defined" text, together
 * with a registered or not-registered line.
 */
package com.norneno.realvisori;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norneno.c.Vars;

/** Shows the phone's own SIP address and whether it is registered. */
public class Show_sip_account_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(MyU.gs(this, "sip_account"));
		// Counted as registered only with an address set, the phone used as its own SIP server, a
		// running service and a registration result of 1.
		boolean registered = !MyU.Str_is_empty(Vars.my_sip_addr) && Vars.use_my_phone_as_sip_server
				&& StartServiceCamera.it != null && StartServiceCamera.it.my_result_sip_registered == 1;
		String addr = MyU.Str_is_empty(Vars.my_sip_addr) ? MyU.gs(this, "sip_addr_not_defined2") : Vars.my_sip_addr;
		TextView tv = new TextView(this);
		tv.setPadding(16, 16, 16, 16);
		tv.setText(MyU.gs(this, "sip_account") + ": " + addr + "\n"
				+ MyU.gs(this, registered ? "sip_account_ok_registered" : "sip_account_bad_registered"));
		setContentView(tv);
	}
}
