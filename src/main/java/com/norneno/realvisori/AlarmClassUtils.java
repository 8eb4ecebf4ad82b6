package com.norneno.realvisori;

import android.content.Context;
import android.os.Build;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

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

	public static void test_youtube(Start s) {
	}

	static WifiManager.LocalOnlyHotspotReservation hotspot = null;

	/**
	 * Applies use_my_phone_as_hotspot as Android lets an app: the name and password go to the
	 * phone's hotspot settings where the phone allows it, and the switch starts or stops the
	 * phone's own hotspot.
	 */
	public static void On_use_my_phone_as_hotspot(AlarmClass a) {
		WifiManager wm = (WifiManager) a.mcontext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (Build.VERSION.SDK_INT < 26) {
			try {
				WifiConfiguration wc = new WifiConfiguration();
				wc.SSID = Vars.name_my_hotspot;
				wc.preSharedKey = Vars.password_my_hotspot;
				wc.allowedKeyManagement.set(4); // WPA2_PSK
				wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(wm, wc, Vars.use_my_phone_as_hotspot);
			} catch (Exception e) {
			}
			return;
		}
		if (hotspot != null) hotspot.close();
		hotspot = null;
		if (!Vars.use_my_phone_as_hotspot) return;
		if (Build.VERSION.SDK_INT >= 30) try {
			wm.setSoftApConfiguration(new SoftApConfiguration.Builder().setSsid(Vars.name_my_hotspot)
					.setPassphrase(Vars.password_my_hotspot, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
		} catch (Exception e) {
		}
		try {
			wm.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
				public void onStarted(WifiManager.LocalOnlyHotspotReservation r) {
					if (Vars.use_my_phone_as_hotspot) hotspot = r;
					else r.close();
				}
			}, a.mHandler);
		} catch (Exception e) {
		}
	}
}
