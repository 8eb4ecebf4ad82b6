package com.norneno.realvisori;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Chooses the wifi_names entry used in each mission. */
@SuppressWarnings("deprecation")
public class Pref_wifi extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(MyU.gl(this, "preference_wifi"));
	}

	/** The index in wifi_names chosen for the mission. */
	public static int get_select_wifi_spot(int mission) {
		try {
			return Integer.parseInt(com.norneno.c.Vars.myprefs.getString("wifi_spot_" + mission, "0"));
		} catch (Exception e) {
			return 0;
		}
	}
}
