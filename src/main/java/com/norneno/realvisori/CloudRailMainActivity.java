package com.norneno.realvisori;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cloudrail.si.CloudRail;
import com.norneno.google.drive.ACloudCoreClass;
import com.norneno.google.drive.CloudUtils;

/**
 * The page on which a cloud core signs in. Opened by the core's login button (the intent's sender
 * is the core's index), it runs that core's start (whose pending flag makes it log in); another
 * core's login asked for meanwhile starts when the running one ends. The OAuth redirect
 * (com.norneno.realvisori:/oauth2redirect) comes back here and is handed to CloudRail.
 */
public class CloudRailMainActivity extends Activity {
	public static CloudRailMainActivity it = null;

	/** A login runs; the core resets this when it is done. */
	boolean login_started = false;
	/** The core whose login runs, and the one whose login waits for it (-1: none). */
	int cur_core = -1, next_core = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		it = this;
		TextView tv = new TextView(this);
		tv.setText(MyU.gs(this, "cloud_login_wait"));
		setContentView(tv);
		if (!hand_redirect(getIntent())) start_login(core_of(getIntent()));
	}

	/** The redirect, or a login button again while this page is open. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (hand_redirect(intent)) return;
		if (!login_started) start_login(core_of(intent));
		else if (core_of(intent) != cur_core) next_core = core_of(intent);
	}

	/** The core that opened the page: the intent's sender. */
	int core_of(Intent i) {
		return Integer.parseInt(i.getStringExtra("sender"));
	}

	void start_login(int ind) {
		ACloudCoreClass core = CloudUtils.cloud_core[ind];
		if (core != null) {
			login_started = true;
			cur_core = ind;
			core.start_cloud_class();
		}
	}

	/** Hands an OAuth redirect to CloudRail, whose login waits for it. */
	boolean hand_redirect(Intent i) {
		if (i == null || i.getData() == null || !"/oauth2redirect".equals(i.getData().getPath())) return false;
		CloudRail.setAuthenticationResponse(i);
		return true;
	}

	/** The running login ended: the waiting one, if any, starts. */
	public void reset_start_login_proc() {
		login_started = false;
		runOnUiThread(new Runnable() {
			public void run() {
				if (next_core < 0 || login_started) return;
				start_login(next_core);
				next_core = -1;
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (it == this) it = null;
		super.onDestroy();
	}
}
