package com.norneno.realvisori;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.norneno.c.Vars;

/**
 * The root settings screen. Its PreferenceScreens lead through intents to the MyPreferencesActivity2
 * pages and the HelpActivity commands.
 */
@SuppressWarnings("deprecation")
public class MyPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(MyU.gl(this, "preference_main"));
		add_overView_notification_bottom(this);
		setIcons(this);
	}

	@Override
	protected void onDestroy() {
		if (Start.it != null) Start.it.do__destroy_MyPreferencesActivity();
		super.onDestroy();
	}

	/** The same status line as Start's. */
	public static void add_overView_notification_bottom(Activity a) {
		Start.add_overView_notification_bottom(a, false);
	}

	/** The camera and cloud icons. */
	public static void setIcons(PreferenceActivity pa) {
		MyPreferencesActivity2.set_controls_when_enable_camera(pa);
		MyPreferencesActivity2.set_controls_when_enable(pa, Vars.use_cloude_google_disk, "cloud_google_scr", MyU.gd(pa, "google32"));
		MyPreferencesActivity2.set_controls_when_enable(pa, Vars.use_youtube, "youtube_scr", MyU.gd(pa, "google32"));
	}
}
