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
		if (domain == null || Vars.alarmObj == null) return null;
		Context c = Vars.alarmObj.mcontext;
		String[] domains = c.getResources().getStringArray(MyU.garr(c, "mail_domains"));
		String[] hosts = c.getResources().getStringArray(MyU.garr(c, "mail_smtp_hosts"));
		for (int i = 0; i < domains.length; i++)
			if (domains[i].equalsIgnoreCase(domain.trim())) return hosts[i];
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

	public static void test_youtube(Start s) {
	}

	public static void On_use_my_phone_as_hotspot(AlarmClass a) {
	}
}
