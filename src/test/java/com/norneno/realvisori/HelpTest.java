/*
 * Drives each HelpActivity job end to end under Robolectric: open builds an intent whose data is
 * the text of a string resource, and the test then checks what the activity did. It may finish,
 * start another page, show a dialog or toast, send an SMS, mail or call, or change Vars and the
 * preferences. Dialogs are answered through confirm, which clicks the positive button and drains
 * the main looper so posted work runs. Vars fields and some other statics are snapshotted in setUp
 * and put back in tearDown; save_vars and restore_vars are static so HelpRulesTest uses them too.
 */
package com.norneno.realvisori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.google.drive.ACloudCoreClass;
import com.norneno.google.drive.CloudUtils;

import java.io.FileWriter;
import java.time.Duration;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import relay.RelayBoard;

/** Each job of HelpActivity, opened as the settings pages open it: an intent whose data names the job. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	Application app;
	/**
	 * A live Start activity: some jobs start their intents from it rather than from the help page,
	 * and the cloud tests reach alarmObj through it.
	 */
	Start start;

	final java.util.Map<java.lang.reflect.Field, Object> saved = new java.util.HashMap<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		start = Robolectric.buildActivity(Start.class).setup().get();
		Vars.hasRoot = false; // never reboot the machine running the tests
		// The snapshot is taken after Start is set up, so it holds whatever Start left in Vars,
		// and that is what tearDown returns to.
		save_vars(saved);
	}

	/** Keeps the settings' values, which restore_vars puts back after the test. */
	static void save_vars(java.util.Map<java.lang.reflect.Field, Object> saved) {
		// getFields returns public fields only; get(null) reads static ones, and a non-static
		// field throws and is skipped by the empty catch. Only primitives and Strings are kept, so
		// object fields stay shared between tests.
		for (java.lang.reflect.Field f : Vars.class.getFields())
			if (f.getType().isPrimitive() || f.getType() == String.class)
				try {
					saved.put(f, f.get(null));
				} catch (Exception e) {
				}
	}

	static void restore_vars(java.util.Map<java.lang.reflect.Field, Object> saved) {
		for (java.util.Map.Entry<java.lang.reflect.Field, Object> e : saved.entrySet())
			try {
				// A final or inaccessible field throws here and keeps its current value.
				e.getKey().set(null, e.getValue());
			} catch (Exception ex) {
			}
	}

	@After
	public void tearDown() {
		restore_vars(saved);
		Consts.FREE_VERSION = true;
		// Both cloud_core slots are emptied so a core built by one test does not reach the next;
		// restore_vars does not cover arrays.
		CloudUtils.cloud_core[0] = CloudUtils.cloud_core[1] = null;
		// Relay 2's pulse length is set back to 1 second after the relay test raises it to 3.
		MyU.get_relay(2).relay_leng_sec = 1;
	}

	HelpActivity open(String data_name) {
		// The intent data is the resource's text, not its name, and HelpActivity chooses its job
		// from that text.
		Intent i = new Intent(app, HelpActivity.class).setData(Uri.parse(MyU.gs(app, data_name)));
		return Robolectric.buildActivity(HelpActivity.class, i).setup().get();
	}

	/** The web page has loaded: the progress bar stops and hides. */
	static void loaded(HelpActivity h) {
		WebView w = (WebView) MyU.gv(h, "webkit_help");
		// Robolectric does not complete page loads, so the client's onPageFinished is called by
		// hand with the last loaded URL; finish then closes the page before the next step.
		shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, MyU.gv(h, "silence_progress_bar").getVisibility());
		h.finish();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, so its effects are visible to the
		// next assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void assertPage(Intent i, Class<?> cls, String data_name, Context c) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// A null data_name checks only the target class.
		if (data_name != null) assertEquals(MyU.gs(c, data_name), i.getDataString());
	}

	@Test
	public void helpPagesOpenFromAssetsOrAsLinks() throws Exception {
		MyU.gv(start, "id_help").performClick();
		// The help button on Start starts HelpActivity; that intent is replayed into a new
		// HelpActivity, which loads the main page bundled in assets.
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class, next(start)).setup().get();
		WebView w = (WebView) MyU.gv(h, "webkit_help");
		assertEquals("file:///android_asset/help_main.html", shadowOf(w).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, MyU.gv(h, "silence_progress_bar").getVisibility());

		// the paid version's main page, the FAQ and the private-mail page: each opens as a help file
		Consts.FREE_VERSION = false;
		String[][] pages = { { "help_main_file", "help_main_full.html" }, { "help_FAQ_file", "help_FAQ.html" },
				{ "data_create_private_email", "help_private_email.html" } };
		for (String[] p : pages) {
			h = open(p[0]);
			assertTrue(h.isFinishing());
			assertEquals(p[1], next(h).getStringExtra("name_help_file"));
			// Reading the asset checks that the named file exists in assets and holds HTML.
			assertTrue(new String(app.getAssets().open(p[1]).readAllBytes()).contains("<html>"));
		}

		// a web address as the help file: the page loads it with the progress bar running, which
		// stops when the page is left before it loads
		Intent i = new Intent(app, HelpActivity.class).putExtra("name_help_file", "http://127.0.0.1/help");
		// The controller is kept so the activity can later be taken through pause, stop and
		// destroy.
		org.robolectric.android.controller.ActivityController<HelpActivity> hc = Robolectric.buildActivity(HelpActivity.class, i).setup();
		h = hc.get();
		assertEquals("http://127.0.0.1/help", shadowOf((WebView) MyU.gv(h, "webkit_help")).getLastLoadedUrl());
		assertEquals(View.VISIBLE, MyU.gv(h, "silence_progress_bar").getVisibility());
		assertFalse(h.isFinishing());
		hc.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After destroy and a second of real time, the main looper must have nothing left to run,
		// so no progress update outlives the page.
		Thread.sleep(1000);
		assertTrue(shadowOf(android.os.Looper.getMainLooper()).isIdle());

		// the cloud's public link opens in https; with none set the page closes
		Vars.public_link_to_youtube = "http://127.0.0.1/channel";
		h = open("data_public_link_to_youtube");
		// The stored http link is loaded as https, the form check_https_link gives.
		assertEquals("https://127.0.0.1/channel", shadowOf((WebView) MyU.gv(h, "webkit_help")).getLastLoadedUrl());
		loaded(h);
		assertTrue(open("data_public_link_to_cloude").isFinishing());
	}

	@Test
	public void smsCallAndSipTestsOrTheirNumberPages() {
		Vars.tel_sms = "+44 20 7946-0000";
		HelpActivity h = open("data_sms_test");
		assertTrue(h.isFinishing());
		// The SMS goes to the number with spaces and hyphens removed, so "+44 20 7946-0000"
		// becomes "+442079460000", and the page finishes straight after sending.
		assertEquals("+442079460000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		Vars.tel_call = "+15550100";
		open("data_call_test");
		// The call intent is started from Start, not from the help page, so it is read from start.
		Intent call = next(start);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+15550100", call.getDataString());

		String[][] bad = { { "data_sms_test", "data_where_sms_call" }, { "data_call_test", "data_where_tel_call" },
				{ "data_sip_call_test", "data_where_tel_sip_call" } };
		// Empty SMS and call numbers and a SIP value with spaces all fail their checks. Each job
		// then asks first, and once confirmed it opens the settings page where that number is set
		// and finishes.
		Vars.tel_sms = Vars.tel_call = "";
		Vars.tel_sip_call = "not a number";
		for (String[] b : bad) {
			h = open(b[0]);
			assertFalse(h.isFinishing());
			confirm();
			assertPage(next(h), MyPreferencesActivity2.class, b[1], app);
			assertTrue(h.isFinishing());
		}
	}

	@Test
	public void mailTestNeedsInternetAndMailboxesThenSends() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// The active network is saved and set to null to act as no connection, then put back so
		// later steps reach the local mail server.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(open("data_mail_test").isFinishing());
		assertEquals(MyU.gs(app, "no_exists_internet"), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);

		// a bad recipient leads to the mail page with its address; a sender without SMTP server is told
		Vars.box_email_to = "nobody";
		HelpActivity h = open("data_mail_test");
		assertEquals(MyU.gs(app, "oper_bad_email_to"), dialogText());
		confirm();
		// Confirming the bad-recipient dialog opens the mail settings page at data_EMAIL_summary.
		assertPage(next(h), MyPreferencesActivity2.class, "data_EMAIL_summary", app);
		Vars.box_email_to = "a@example.com";
		Vars.box_email_from = "cam@unknown-domain.invalid";
		open("data_mail_test");
		// This dialog is only read, not confirmed; the next open starts a fresh activity.
		assertEquals(MyU.gs(app, "oper_bad_email_dest"), dialogText());

		int port = 2525; // the app's own mailbox's SMTP server: this machine
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try {
			// setUser registers the login and password the app must authenticate with.
			mail.setUser("cam@example.com", "cam@example.com", "secret");
			Vars.use_custom_box_email = true;
			Vars.custom_box_email_from = "cam@example.com";
			Vars.custom_password_box_email = "secret";
			Vars.custom_smtp_email_from = "127.0.0.1:" + port;
			// Two addresses separated by a semicolon make one message with both recipients;
			// GreenMail keeps one received copy for each recipient, hence the wait for 2.
			Vars.box_email_to = "a@example.com; b@example.com";
			assertTrue(open("data_mail_test").isFinishing());
			long end = System.currentTimeMillis() + 15000;
			while (mail.getReceivedMessages().length < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
			assertEquals(2, mail.getReceivedMessages().length);
			MimeMessage m = mail.getReceivedMessages()[0];
			assertEquals("cam@example.com", m.getFrom()[0].toString());
			assertEquals(2, m.getAllRecipients().length);
			assertEquals(MyU.gs(app, "mail_test_subject"), m.getSubject());
			MyU.gv(start, "id_service").performClick(); // monitoring started and stopped once
			org.robolectric.android.controller.ServiceController<StartServiceCamera> sc = Robolectric.buildService(StartServiceCamera.class).create();
			MyU.gv(start, "id_service").performClick();
			sc.destroy();
			Vars.use_custom_box_email = false; // the app's own mailbox, whose password the user does not type
			Vars.box_email_from = MyU.gs(app, "own_box_email_from");
			Vars.box_email_to = "c@example.com";
			assertTrue(open("data_mail_test").isFinishing());
			// waitForIncomingEmail counts every message received so far, so 3 means one more after
			// the earlier two.
			assertTrue(mail.waitForIncomingEmail(15000, 3));
			// Index 2 is that third copy, whose sender must be the app's own mailbox read from
			// resources.
			assertEquals(Vars.box_email_from, mail.getReceivedMessages()[2].getFrom()[0].toString());
		} finally {
			mail.stop();
		}
	}

	@Test
	public void gpsFixIsShownAndSentAndRelaysPulse() {
		// Fine location is granted and both providers are enabled so the job can request location
		// updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Vars.geo_provider = 1; // "GPS" in the list Network, GPS, Passive
		Vars.can_send_sms_geo = true;
		Vars.tel_sms = "+15550100";
		assertTrue(open("data_test_gps").isFinishing());
		// A network fix is expected to be passed over with a waiting toast, since geo_provider
		// asks for GPS.
		shadowOf(lm).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(MyU.gs(app, "gps_test_wait"), ShadowToast.getTextOfLatestToast());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(51.5);
		l.setLongitude(-0.12);
		shadowOf(lm).simulateLocation(l);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The toast shows the GPS coordinates to six decimals, and with can_send_sms_geo on, an
		// SMS carrying them goes to tel_sms.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("51.500000, -0.120000"));
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("51.5"));

		// With use_all_relay on, the relay test switches all four relays on, and each goes off
		// after its own relay_leng_sec; relay 2 is given 3 seconds.
		Vars.use_all_relay = true;
		MyU.get_relay(2).relay_leng_sec = 3;
		open("data_test_relay");
		for (int n = 1; n <= 4; n++) assertTrue(RelayBoard.is_on(n));
		// After 1.1 s relay 1 is off while relay 2 is still on; 2 s more takes it past its 3 s,
		// and it goes off.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(RelayBoard.is_on(1));
		assertTrue(RelayBoard.is_on(2));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(RelayBoard.is_on(2));
	}

	@Test
	public void operationsConfirmedThroughSubmit() {
		Vars.myprefs.edit().putString("tel_sms", "+15550100").commit();
		HelpActivity h = open("data_Clear_all_settings");
		// In the free version this job shows the limit notice instead, and confirming it leaves
		// the preferences untouched.
		assertEquals(MyU.gs(app, "oper_limit_full"), dialogText());
		confirm();
		assertTrue(Vars.myprefs.contains("tel_sms"));

		Consts.FREE_VERSION = false;
		// dts_porog100 is moved away from its default so the clearing can be seen setting it back
		// to 20.
		Vars.dts_porog100 = 77;
		h = open("data_Clear_all_settings");
		confirm();
		assertFalse(Vars.myprefs.contains("tel_sms"));
		assertEquals(20, Vars.dts_porog100);
		Intent restart = next(h);
		assertEquals(Start.class.getName(), restart.getComponent().getClassName());
		// The restart intent carries FLAG_ACTIVITY_CLEAR_TASK, so Start comes up on a fresh task
		// once settings are wiped.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// Once confirmed, each of these jobs opens the store page for its package and finishes;
		// the site update job also lands on this app's own store page.
		String[][] store = { { "data_update_app", app.getPackageName() },
				{ "data_load_Teamviewer_app", MyU.gs(app, "Teamviewer_package") },
				{ "data_update_app_from_site", app.getPackageName() } };
		for (String[] s : store) {
			h = open(s[0]);
			confirm();
			assertEquals("market://details?id=" + s[1], next(h).getDataString());
			assertTrue(h.isFinishing());
		}

		h = open("data_reboot_fun");
		assertEquals(MyU.gs(app, "oper_reboot_fun"), dialogText());
		confirm();
		// hasRoot was set false in setUp, so confirming the reboot only shows the no-root toast.
		assertEquals(MyU.gs(app, "no_root"), ShadowToast.getTextOfLatestToast());

		// logging out of YouTube: the core's session data goes
		CloudUtils.cloud_core[1] = new ACloudCoreClass(-1, app, start.alarmObj, "/", 1, null, null);
		Vars.myprefs.edit().putString(ACloudCoreClass.AUTH_DATA[1], "session").commit();
		open("data_logout_youtube");
		// Opening the job selects cloud service 1 before anything is confirmed.
		assertEquals(1, Vars.cur_cloude_service);
		confirm();
		// The key may be removed only after later main-looper work, so the loop advances the
		// looper in 100 ms steps for up to 10 s until it is gone.
		long end = System.currentTimeMillis() + 10000;
		while (Vars.myprefs.contains(ACloudCoreClass.AUTH_DATA[1]) && System.currentTimeMillis() < end)
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(Vars.myprefs.contains(ACloudCoreClass.AUTH_DATA[1]));
	}

	@Test
	public void clearingTheCloudAsksThePasswordAndCanChangeIt() {
		final boolean[] deleted = { false };
		// The cloud object only records delete_all_films_ON_CLOUDE, so the test can see whether
		// the password gate let the deletion through.
		start.alarmObj.CloudeObj = start.alarmObj.new TCloudeObj() {
			@Override
			public void delete_all_films_ON_CLOUDE() {
				deleted[0] = true;
			}
		};
		HelpActivity h = open("data_clear_cloude");
		Dialog d = ShadowDialog.getLatestDialog();
		// The first dialog's id_positive2 button opens the password dialog, which is then the
		// latest dialog.
		MyU.gv(d, h, "id_positive2").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// no password and no server id: only the empty password opens it
		Dialog pw = ShadowDialog.getLatestDialog();
		EditText ed = (EditText) MyU.gv(pw, h, "id_ed_password");
		Button ok = (Button) MyU.gv(pw, h, "id_neutral");
		assertTrue(ok.isEnabled());
		ed.setText("x");
		assertFalse(ok.isEnabled());
		// the stored password (any case) or text holding the server id
		Vars.Password_to_clear_cloud = "pw1";
		Vars.id_server_my_phone_as_server = "ID42";
		ed.setText("");
		assertFalse(ok.isEnabled());
		ed.setText("wrong");
		assertFalse(ok.isEnabled());
		ed.setText("my ID42");
		assertTrue(ok.isEnabled());
		ed.setText("PW1");
		assertTrue(ok.isEnabled());

		// The change-password dialog stores the new value both in Vars and in the preferences, and
		// deletes nothing.
		MyU.gv(pw, h, "id_change_password").performClick();
		Dialog ch = ShadowDialog.getLatestDialog();
		((EditText) MyU.gv(ch, h, "id_password")).setText("pw2");
		MyU.gv(ch, h, "id_neutral").performClick();
		assertEquals("pw2", Vars.Password_to_clear_cloud);
		assertEquals("pw2", Vars.myprefs.getString("Password_to_clear_cloud", null));
		assertFalse(deleted[0]);

		// A second pass through both dialogs with the new password presses OK, which starts the
		// deletion, shows a toast and finishes the page.
		h = open("data_clear_cloude");
		MyU.gv(ShadowDialog.getLatestDialog(), h, "id_positive2").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pw = ShadowDialog.getLatestDialog();
		((EditText) MyU.gv(pw, h, "id_ed_password")).setText("pw2");
		MyU.gv(pw, h, "id_neutral").performClick();
		assertTrue(deleted[0]);
		assertEquals(MyU.gs(app, "start_deleted_films_on_cloude"), ShadowToast.getTextOfLatestToast());
		assertTrue(h.isFinishing());
	}

	@Test
	public void pagesItOpens() throws Exception {
		Vars.my_sip_addr = "1001@127.0.0.1";
		Intent i = next(open("data_my_sip_addr"));
		Activity a = Robolectric.buildActivity(Show_sip_account_Activity.class, i).setup().get();
		assertTrue(texts(a).contains("1001@127.0.0.1\n" + MyU.gs(app, "sip_account_bad_registered")));

		// A line written to the log file must show up among the archive page's texts.
		try (FileWriter w = new FileWriter(AlarmClass.log_file())) {
			w.write("12:00 alarm: motion");
		}
		a = Robolectric.buildActivity(Archive_Activity.class, next(open("data_archive_log"))).setup().get();
		assertTrue(texts(a).contains("12:00 alarm: motion"));

		a = Robolectric.buildActivity(Get_addr_netcam_Activity.class, next(open("data_ip_address"))).setup().get();
		// Saving on the address page writes the address into Vars.camera_url_rtsp.
		saveAddress(a, "rtsp://127.0.0.1/cam1");
		assertEquals("rtsp://127.0.0.1/cam1", Vars.camera_url_rtsp);

		Vars.amount_netcams = 3;
		// amount_netcams 3 gives one button per camera; the first button ends with the address
		// just saved.
		a = Robolectric.buildActivity(Aa_net_camera_Activity.class, next(open("data_what_ip_cam"))).setup().get();
		LinearLayout ll = (LinearLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, ll.getChildCount());
		assertTrue(((Button) ll.getChildAt(0)).getText().toString().endsWith("rtsp://127.0.0.1/cam1"));
		// The second button opens HelpActivity with data_net_cam_2, which sets
		// cur_number_net_camera to 2 and opens the manual page; an address saved there is stored
		// under camera_url_rtsp2.
		ll.getChildAt(1).performClick();
		i = next(a);
		assertPage(i, HelpActivity.class, "data_net_cam_2", app);
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
		assertEquals(2, Vars.cur_number_net_camera);
		a = Robolectric.buildActivity(Aa_net_camera_manual.class, next(h)).setup().get();
		saveAddress(a, "rtsp://127.0.0.1/cam2");
		assertEquals("rtsp://127.0.0.1/cam2", Vars.myprefs.getString("camera_url_rtsp2", null));

		// The wifi page is started from Start; the hotspot test opens the system wireless settings
		// instead.
		open("data_select_wifi");
		assertPage(next(start), Pref_wifi.class, null, app);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next(open("data_my_hotspot_test")).getAction());
	}

	static String texts(Activity a) {
		// Collects the text of every TextView in the window, one per line, depth first, so a test
		// can search the whole page with contains.
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), sb);
	}

	static void saveAddress(Activity a, String addr) {
		// Both address pages are cast to Get_addr_netcam_Activity, so Aa_net_camera_manual must be
		// one too, or the cast fails.
		EditText ed = ((Get_addr_netcam_Activity) a).ed_addr;
		ed.setText(addr);
		((ViewGroup) ed.getParent()).getChildAt(2).performClick();
		assertTrue(a.isFinishing());
	}
}
