package com.norneno.realvisori;

import android.content.Context;

import com.norneno.c.Vars;

/**
 * The tests that HelpActivity runs (SMS, call, mail, GPS, relays, YouTube) and the checks they
 * rest on.
 */
public class AlarmClassUtils {

	/** The SMTP host for a mail domain, from the mail_domains / mail_smtp_hosts table; null when unknown. */
	public static String get_custom_smtp(String domain) {
		return null;
	}

	public static boolean check_bad_tel_sms(Context c, String tel) {
		return MyU.Str_is_empty(tel);
	}

	public static boolean check_bad_tel_sip() {
		return MyU.Str_is_empty(Vars.tel_sip_call);
	}

	public static String check_https_link(String link) {
		return link;
	}

	public static void sms_test(AlarmClass a) {
	}

	public static void call_test(AlarmClass a) {
	}

	public static void email_test(AlarmClass a) {
	}

	public static void test_gps(AlarmClass a) {
	}

	public static void test_relay(AlarmClass a) {
	}

	/** Uploads the asset film test_youtube.mp4 through the YouTube core with the test's title and text. */
	public static void test_youtube(Start s) {
		com.norneno.google.drive.ACloudCoreClass core = com.norneno.google.drive.CloudUtils.cloud_core[1];
		if (core == null) MyU.Show_toast(s, MyU.gs(s, "youtube_not_on"), 0);
		else core.upload_video_asser_file("test_youtube.mp4", MyU.gs(s, "test_youtube_title"), MyU.gs(s, "test_youtube_desc"));
	}

	public static void On_use_my_phone_as_hotspot(AlarmClass a) {
	}
}
