package com.norneno.realvisori;

import android.app.Activity;
import android.os.Bundle;

/** The page on which a cloud core signs in; it receives the OAuth redirect. */
public class CloudRailMainActivity extends Activity {
	public static CloudRailMainActivity it = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		it = this;
	}

	public void reset_start_login_proc() {
	}

	@Override
	protected void onDestroy() {
		if (it == this) it = null;
		super.onDestroy();
	}
}
