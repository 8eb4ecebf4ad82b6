package com.norneno.realvisori;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cloudrail.si.CloudRail;
import com.norneno.google.drive.ACloudCoreClass;
import com.norneno.google.drive.CloudUtils;

/**
 * The page on which a cloud core signs in. Opened by the core's login button, it runs the core's
 * start (whose pending flag makes it log in); the OAuth redirect
 * (com.norneno.realvisori:/oauth2redirect) comes back here and is handed to CloudRail.
 */
public class CloudRailMainActivity extends Activity {
	public static CloudRailMainActivity it = null;

	/** A login runs; the core resets this when it is done. */
	boolean login_started = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		it = this;
		TextView tv = new TextView(this);
		tv.setText(MyU.gs(this, "cloud_login_wait"));
		setContentView(tv);
		if (!hand_redirect(getIntent())) start_login();
	}

	/** The redirect, or the login button again while this page is open. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!hand_redirect(intent) && !login_started) start_login();
	}

	void start_login() {
		ACloudCoreClass core = CloudUtils.cloud_core[CloudUtils.cur_service];
		if (core != null) {
			login_started = true;
			core.start_cloud_class();
		}
	}

	/** Hands an OAuth redirect to CloudRail, whose login waits for it. */
	boolean hand_redirect(Intent i) {
		if (i == null || i.getData() == null || !"/oauth2redirect".equals(i.getData().getPath())) return false;
		CloudRail.setAuthenticationResponse(i);
		return true;
	}

	public void reset_start_login_proc() {
		login_started = false;
	}

	@Override
	protected void onDestroy() {
		if (it == this) it = null;
		super.onDestroy();
	}
}
