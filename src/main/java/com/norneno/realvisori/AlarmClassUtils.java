package com.norneno.realvisori;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.os.Build;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;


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

	static final Pattern TEL = Pattern.compile("\\+?[0-9]{3,15}");
	static final Pattern MAILBOX = Pattern.compile("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;.]+");

	/** The number with its spaces, dashes and brackets taken out. */
	static String clean_tel(String tel) {
		return tel == null ? "" : tel.replaceAll("[\\s()-]", "");
	}

	public static boolean check_bad_tel_sms(Context c, String tel) {
		return !TEL.matcher(clean_tel(tel)).matches();
	}

	/** Bad when the SIP number is neither a phone number nor a SIP address (user@host). */
	public static boolean check_bad_tel_sip() {
		String t = clean_tel(Vars.tel_sip_call).replaceFirst("^sip:", "");
		return !TEL.matcher(t).matches() && !t.matches("[^@]+@[^@]+");
	}

	/** The link with https: as its scheme. */
	public static String check_https_link(String link) {
		if (link.startsWith("https://")) return link;
		if (link.startsWith("http://")) return "https://" + link.substring(7);
		return "https://" + link;
	}

	static boolean is_mailbox(String s) {
		return s != null && MAILBOX.matcher(s.trim()).matches();
	}

	/** The SMS numbers that are set and valid: tel_sms, tel_sms2, tel_sms3. */
	static List<String> sms_numbers(Context c) {
		List<String> l = new ArrayList<String>();
		for (String t : new String[] { Vars.tel_sms, Vars.tel_sms2, Vars.tel_sms3 })
			if (!check_bad_tel_sms(c, t)) l.add(clean_tel(t));
		return l;
	}

	/** Sends the text by SMS to every SMS number; returns the numbers. */
	public static List<String> send_sms_to_all(Context c, String text) {
		List<String> l = sms_numbers(c);
		SmsManager sm = SmsManager.getDefault();
		for (String t : l) sm.sendTextMessage(t, null, text, null, null);
		return l;
	}

	public static void sms_test(AlarmClass a) {
		Context c = a.mcontext;
		List<String> l = send_sms_to_all(c, MyU.gs(c, "sms_test_text"));
		MyU.Show_toast(c, MyU.gs(c, "sms_test_sent") + " " + l, -1);
	}

	public static void call_test(AlarmClass a) {
		a.make_call(clean_tel(Vars.tel_call));
	}

	/**
	 * The sender mailbox: {address, password, smtp host[:port]}. The custom mailbox carries its own
	 * SMTP server (else the one of its domain); the app's own box_email_from uses its domain's.
	 */
	static String[] sender_mailbox() {
		boolean custom = Vars.use_custom_box_email;
		String from = custom ? Vars.custom_box_email_from : Vars.box_email_from;
		String pass = custom ? Vars.custom_password_box_email : Vars.password_box_email;
		String smtp = custom ? Vars.custom_smtp_email_from : null;
		if (MyU.Str_is_empty(smtp)) smtp = get_custom_smtp(MyU.extract_mail_server(from));
		return new String[] { from == null ? "" : from.trim(), pass, smtp == null ? "" : smtp.trim() };
	}

	/** Sends a mail from the sender mailbox to every box_email_to address (blocking; call off the main thread). */
	public static void send_mail(String subject, String text) throws MessagingException {
		String[] box = sender_mailbox();
		final String from = box[0], pass = box[1];
		String[] hp = box[2].split(":");
		int port = hp.length > 1 ? Integer.parseInt(hp[1]) : 587;
		Properties p = new Properties();
		p.put("mail.smtp.host", hp[0]);
		p.put("mail.smtp.port", String.valueOf(port));
		p.put("mail.smtp.connectiontimeout", "15000");
		p.put("mail.smtp.timeout", "15000");
		p.put("mail.smtp.starttls.enable", "true");
		if (port == 465) p.put("mail.smtp.ssl.enable", "true");
		boolean auth = !MyU.Str_is_empty(pass);
		p.put("mail.smtp.auth", String.valueOf(auth));
		Session s = Session.getInstance(p, !auth ? null : new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(from, pass);
			}
		});
		MimeMessage m = new MimeMessage(s);
		m.setFrom(new InternetAddress(from));
		for (String to : Vars.box_email_to.trim().split("[\\s,;]+"))
			m.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
		m.setSubject(subject, "UTF-8");
		m.setText(text, "UTF-8");
		Transport.send(m);
	}

	/** Sends the mail on a worker thread and shows the outcome. */
	static void send_mail_async(final AlarmClass a, final String subject, final String text) {
		final Context c = a.mcontext;
		new Thread(new Runnable() {
			public void run() {
				String res;
				try {
					send_mail(subject, text);
					res = MyU.gs(c, "mail_test_sent") + " " + Vars.box_email_to;
				} catch (Exception e) {
					res = MyU.gs(c, "mail_test_failed") + " " + e.getMessage();
				}
				final String r = res;
				a.mHandler.post(new Runnable() {
					public void run() {
						MyU.Show_toast(c, r, -1);
					}
				});
			}
		}).start();
	}

	public static void email_test(AlarmClass a) {
		send_mail_async(a, MyU.gs(a.mcontext, "mail_test_subject"), MyU.gs(a.mcontext, "mail_test_text"));
	}

	/** One location fix from the geo_provider chosen (0 network, 1 GPS, 2 passive): shown, and sent by SMS and mail when set. */
	public static void test_gps(final AlarmClass a) {
		final Context c = a.mcontext;
		final LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		String provider = new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER }[Vars.geo_provider];
		try {
			lm.requestLocationUpdates(provider, 0, 0, new LocationListener() {
				public void onLocationChanged(Location l) {
					lm.removeUpdates(this);
					String text = String.format(Locale.US, "%s: %.6f, %.6f https://maps.google.com/?q=%.6f,%.6f",
							MyU.gs(c, "gps_test_location"), l.getLatitude(), l.getLongitude(), l.getLatitude(), l.getLongitude());
					MyU.Show_toast(c, text, -1);
					if (Vars.can_send_sms_geo) send_sms_to_all(c, text);
					if (Vars.can_send_mail_geo) send_mail_async(a, MyU.gs(c, "gps_test_location"), text);
				}

				public void onStatusChanged(String p, int s, Bundle b) {
				}

				public void onProviderEnabled(String p) {
				}

				public void onProviderDisabled(String p) {
				}
			}, Looper.getMainLooper());
			MyU.Show_toast(c, MyU.gs(c, "gps_test_wait"), 0);
		} catch (Exception e) {
			MyU.Show_toast(c, MyU.gs(c, "gps_test_failed"), -1);
		}
	}

	/** Relay n charges the battery in that mode, so the alarms and tests leave it alone. */
	static boolean is_charging_relay(int n) {
		return Vars.relays_mode == Consts.use_rele_to_recharge_battery_MODE && n == Consts.NUM_RELAY_TO_CONTROL_BATT;
	}

	/** The relays in use: all four with use_all_relay, else relay 1; never the charging relay in that mode. */
	static List<Integer> relays_in_use() {
		List<Integer> l = new ArrayList<Integer>();
		for (int n = 1; n <= (Vars.use_all_relay ? 4 : 1); n++)
			if (!is_charging_relay(n)) l.add(n);
		return l;
	}

	/** Switches each relay in use on for its relay_leng_sec, then off. */
	public static void test_relay(AlarmClass a) {
		List<Integer> l = relays_in_use();
		for (int n : l) a.pulse_relay(n);
		MyU.Show_toast(a.mcontext, MyU.gs(a.mcontext, "relay_test") + " " + l, 0);
	}

	/** Uploads the asset film test_youtube.mp4 through the YouTube core with the test's title and text. */
	public static void test_youtube(Start s) {
		com.norneno.google.drive.ACloudCoreClass core = com.norneno.google.drive.CloudUtils.cloud_core[1];
		if (core == null) MyU.Show_toast(s, MyU.gs(s, "youtube_not_on"), 0);
		else core.upload_video_asser_file("test_youtube.mp4", MyU.gs(s, "test_youtube_title"), MyU.gs(s, "test_youtube_desc"));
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
