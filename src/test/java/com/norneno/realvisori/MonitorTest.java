/*
 * Runs the monitoring end to end under Robolectric: Start is built and paused, its service button
 * is clicked, and the StartServiceCamera the app asked for is created from that intent. Camera
 * preview frames, sticky battery broadcasts, a fake microphone and broadcasts on
 * Receiver_camservice_ACTION then drive it, and the tests check notifications, SMS, calls, relays,
 * films, the log and the cleaner. Settings go in through the app's preferences before the service
 * starts. tearDown undoes each test's changes to Vars, the service and Start statics, the audio
 * source and the relays.
 */
package com.norneno.realvisori;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norneno.c.Consts;
import com.norneno.c.Vars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;
import java.time.Duration;

import relay.RelayBoard;

/** The monitoring jobs, each run from Start and the service as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
	Application app;
	SharedPreferences prefs;
	ActivityController<Start> startc;
	Start start;

	/**
	 * Vars' public fields as first seen, filled once and written back after each test.
	 */
	static final Map<Field, Object> VARS = new HashMap<Field, Object>();

	@Before
	public void setUp() throws Exception {
		if (VARS.isEmpty()) for (Field f : Vars.class.getFields()) VARS.put(f, f.get(null));
		app = RuntimeEnvironment.getApplication();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		prefs = MyU.get_my_pref(app, null);
		// A delay of 0 lets the service open the camera at once; serviceStartsAfterDelayAndStops
		// raises it to 3 s and sees no camera before then.
		prefs.edit().putInt("delay_before_slepping_sec", 0).commit();
	}

	@After
	public void tearDown() throws Exception {
		// The static handles to the service, Start and the alarm object would otherwise carry into
		// the next test's startService.
		if (StartServiceCamera.it != null) StartServiceCamera.it.onDestroy();
		if (start != null) startc.pause().stop().destroy();
		Start.it = null;
		StartServiceCamera.it = null;
		StartServiceCamera.alarmObj = null;
		for (Map.Entry<Field, Object> e : VARS.entrySet()) e.getKey().set(null, e.getValue());
		ShadowAudioRecord.clearSource();
		for (int n = 1; n <= 4; n++) RelayBoard.set(n, false);
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms, running the tasks due in that span, then runs
		// any still ready.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Start's service button, then the service the program asked for. */
	StartServiceCamera startService() {
		// Start is built once per test and left paused, so it is not in front; clearing its
		// started activities leaves only those started afterwards to be checked.
		if (start == null) {
			startc = Robolectric.buildActivity(Start.class).setup();
			start = startc.get();
			startc.pause();
			shadowOf(start).clearNextStartedActivities();
		}
		MyU.gv(start, "id_service").performClick();
		// The click asks for the service by intent; building the service from that intent runs it
		// as the app would, and idle(0) runs its posted start-up work.
		Intent i = shadowOf(app).getNextStartedService();
		StartServiceCamera s = Robolectric.buildService(StartServiceCamera.class, i).create().get();
		idle(0);
		return s;
	}

	Notification notif(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** An NV21 frame of 640x480 whose top rows (a share of the frame) are bright. */
	static byte[] frame(int bright_rows100) {
		// NV21 is a 640x480 luminance plane followed by half as many chroma bytes; only luminance
		// is filled, so 50 gives 153600 bright bytes, the top 240 rows.
		byte[] f = new byte[640 * 480 * 3 / 2];
		java.util.Arrays.fill(f, 0, 640 * 480 * bright_rows100 / 100, (byte) 200);
		return f;
	}

	void motion(StartServiceCamera s) {
		// Five frames 300 ms apart alternate dark and half bright, so each frame after the first
		// differs from the one before, over 1500 ms of idling.
		for (int k = 0; k < 5; k++) {
			shadowOf(s.alarmObj.camera).invokePreviewCallback(frame(k % 2 == 0 ? 0 : 50));
			idle(300);
		}
	}

	@Test
	public void serviceStartsAfterDelayAndStops() {
		prefs.edit().putInt("delay_before_slepping_sec", 3).commit();
		StartServiceCamera s = startService();
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertTrue(text(n).contains(MyU.gs(app, "was_started_at")));
		// Starting the service also started CleanerService, registered a battery receiver and
		// scheduled an alarm.
		assertEquals(CleanerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertNull(s.alarmObj.camera);
		// After the 3 s delay the camera exists and previews.
		idle(3000);
		android.hardware.Camera cam = s.alarmObj.camera;
		assertTrue(shadowOf(cam).isPreviewing());

		startc.resume();
		idle(0);
		MyU.gv(start, "id_service").performClick(); // Start sends 24
		idle(0);
		// Stopping undoes the start: the alarm is cancelled, and after onDestroy the camera is
		// released, the battery receiver gone, notification 1 removed and fl_resumed_extern_app
		// saved as 0.
		assertTrue(shadowOf(s).isStoppedBySelf());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		s.onDestroy();
		assertTrue(shadowOf(cam).isReleased());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
		assertNull(notif(1));
		assertEquals(0, prefs.getInt("fl_resumed_extern_app", -1));
	}

	@Test
	public void motionGivesNotificationAndTheAlarmsSet() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp")); // a fresh install: the app's mailbox
		mail.start();
		// A local SIP registrar at r.port receives the call, so its INVITE and BYE can be checked.
		RemoteTest.Registrar r = new RemoteTest.Registrar();
		try {
			prefs.edit().putBoolean("can_sip_call", true).putString("tel_sip_call", "101").putString("my_private_identity", "cam")
					.putString("my_private_sip_server", "127.0.0.1:" + r.port).putBoolean("enable_all_alarms", true)
					.putBoolean("can_sms_dtc", true).putString("tel_sms", "+100")
					.putBoolean("can_call", true).putString("tel_call", "+200").putBoolean("use_ringtone_dtc", true)
					.putBoolean("can_email_dtc", true).putString("box_email_to", "to@example.com")
					.putBoolean("use_all_relay", true).putBoolean("relay2_on_dtc", true).putInt("relay2_leng_sec", 5).commit();
			// The default alarm ringtone gets media info of 1000 ms, which the shadow MediaPlayer
			// needs before that source can play.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
			StartServiceCamera s = startService();
			motion(s);
			// One motion fires every alarm switched on: notification 2, the code 8 toast, SMS,
			// call, SIP call, ringtone, relay 2 and e-mail.
			assertTrue(text(notif(2)).startsWith(MyU.gs(app, "dtc_is_done")));
			assertEquals(MyU.gs(app, "mess_code_8"), ShadowToast.getTextOfLatestToast());
			assertEquals("+100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
			Intent call = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:+200", call.getDataString());
			assertNull(shadowOf(app).getNextStartedActivity()); // Start, paused, raises no second alarm
			// The SIP call ends with a BYE; waiting for it means the INVITE has surely arrived
			// before it is checked.
			RemoteTest.waitFor(() -> r.methods().contains("BYE"));
			assertTrue(r.got.toString().contains("INVITE sip:101@127.0.0.1:" + r.port));
			assertTrue(s.alarmObj.ringtone.isPlaying());
			assertTrue(RelayBoard.is_on(2));
			// relay2_leng_sec of 5 keeps relay 2 on for 5 s, then it goes off.
			idle(5000);
			assertFalse(RelayBoard.is_on(2));
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			assertEquals("to@example.com", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
			assertEquals(MyU.gs(app, "own_box_email_from"), mail.getReceivedMessages()[0].getFrom()[0].toString());
		} finally {
			mail.stop();
			r.stop();
			// SipLine is stopped as well, so no SIP line stays open into the next test.
			SipLine.stop();
		}
	}

	/** The recorder's film gets its bytes, as a camera would have written them. */
	static File film(AlarmClass a) throws Exception {
		// Writes 100 bytes at the recorder's output path, so the film exists as a file.
		File f = new File(shadowOf(a.recorder).getOutputPath());
		Files.write(f.toPath(), new byte[100]);
		return f;
	}

	String films(int n) {
		// The notification text expected after n films: the app name, then n and the cn_videos
		// string.
		return MyU.gs(app, "app_name") + ", " + n + " " + MyU.gs(app, "cn_videos");
	}

	// Mode 0: sound or motion starts a film of postrecord_dtc s, none during a film; the service counts it. Mode 2: none.
	@Test
	public void detectionRecordsAFilmTheServiceCounts() throws Exception {
		prefs.edit().putString("write_mode", "0").putBoolean("use_detector_dtc", true).putBoolean("use_detector_dts", true)
				.putInt("postrecord_dtc", 3).putBoolean("enable_audio_record", true).commit();
		StartServiceCamera s = startService();
		assertEquals(View.GONE, MyU.gv(start, "id_record").getVisibility());
		// After code 40 from sender 7 a recorder exists, with camcorder sound since
		// enable_audio_record is on; in mode 0 the record button is gone.
		app.sendBroadcast(new Intent("Receiver_camservice_ACTION").putExtra("broadcast_who_sender", 7).putExtra("broadcast_code_message", 40));
		idle(0);
		MediaRecorder r = s.alarmObj.recorder;
		assertEquals(MediaRecorder.AudioSource.CAMCORDER, shadowOf(r).getAudioSource());
		File f = film(s.alarmObj);
		assertEquals(new File(Vars.cur_sd_card_dir, "films"), f.getParentFile());
		motion(s);
		// Motion during a film neither replaces nor stops the recorder.
		assertSame(r, s.alarmObj.recorder);
		// The motion took 1500 ms, so 1500 more make the 3 s of postrecord_dtc; the recorder is
		// then gone, the camera locked again and the film counted.
		idle(1500);
		assertNull(s.alarmObj.recorder);
		assertTrue(shadowOf(s.alarmObj.camera).isLocked());
		assertEquals(films(1), text(notif(1)));
		assertTrue(f.exists());
		// With writemode 2 motion records nothing; back at 0 it records again.
		Vars.writemode = 2;
		motion(s);
		assertNull(s.alarmObj.recorder);
		Vars.writemode = 0;
		motion(s);
		assertNotNull(s.alarmObj.recorder);
	}

	// Mode 1: films of recordleng s one after another while the service runs.
	@Test
	public void continuousModeRecordsFilmAfterFilm() throws Exception {
		prefs.edit().putString("write_mode", "1").putInt("recordleng", 2).commit();
		StartServiceCamera s = startService();
		File f = film(s.alarmObj);
		idle(2000);
		assertEquals(films(1), text(notif(1)));
		// After each 2 s film a new one starts at another output path, and the count in
		// notification 1 rises.
		assertNotEquals(f, film(s.alarmObj));
		idle(2000);
		assertEquals(films(2), text(notif(1)));
	}

	// Mode 3: Start's record button, shown in this mode only, records a film of recordleng s.
	@Test
	public void recordButtonRecordsAFilm() throws Exception {
		prefs.edit().putString("write_mode", "3").putInt("recordleng", 2).commit();
		StartServiceCamera s = startService();
		startc.resume();
		// In mode 3 no film runs until the button, visible only in this mode, is clicked.
		assertNull(s.alarmObj.recorder);
		View b = MyU.gv(start, "id_record");
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		film(s.alarmObj);
		idle(2000);
		assertEquals(films(1), text(notif(1)));
		assertNull(s.alarmObj.recorder);
	}

	@Test
	public void withStartInFrontMotionAlarmsOnceThroughStart() {
		prefs.edit().putBoolean("enable_all_alarms", true).putBoolean("can_call", true).putString("tel_call", "+200").commit();
		StartServiceCamera s = startService();
		// Start's status shows that the service runs and its button now stops it.
		assertEquals(MyU.gs(app, "service_runs"), ((TextView) MyU.gv(start, "id_status")).getText());
		assertEquals(MyU.gs(app, "stop_service"), ((TextView) MyU.gv(start, "id_service")).getText());
		startc.resume();
		idle(0);
		// Toasts from earlier steps are cleared, so the count below is only the motion's.
		ShadowToast.reset();
		motion(s);
		// With Start resumed, the motion gives exactly one call and one mess_code_8 toast.
		assertEquals("tel:+200", shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(MyU.gs(app, "mess_code_8"), ShadowToast.getTextOfLatestToast());
	}

	void battery(int level) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle(0);
	}

	@Test
	public void lowBatteryAndRestoreNotifySmsAndDriveTheChargingRelay() {
		// With relays_mode "2" and a 5 minute timer, relay 4 follows the battery: at 10 %, under
		// 30, it comes on by the next tick; at 90 %, over 80, it goes off by the next.
		prefs.edit().putString("relays_mode", "2").putInt("autotest_relay_minutes", 5).putInt("min_avail_Battery_Level", 30)
				.putInt("max_avail_Battery_Level", 80).putBoolean("need_sms_notification_for_battery", true)
				.putString("tel_sms", "+300").commit();
		battery(50);
		StartServiceCamera s = startService();
		// 50 % lies between 30 and 80, so relay 4 starts off.
		assertFalse(RelayBoard.is_on(4));
		battery(10);
		// Falling under 30 % writes the low notice to notification 1 and sends it by SMS to +300.
		assertTrue(text(notif(1)).contains(MyU.gs(app, "Low_Battery_Level") + " < 30 %"));
		SmsManager sms = SmsManager.getDefault();
		assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().startsWith(MyU.gs(app, "Low_Battery_Level")));
		idle(5 * 60000);
		assertTrue(RelayBoard.is_on(4));
		battery(90);
		assertEquals(MyU.gs(app, "restore_Battery_Level"), text(notif(1)));
		assertEquals(MyU.gs(app, "restore_Battery_Level"), shadowOf(sms).getLastSentTextMessageParams().getText());
		idle(5 * 60000);
		assertFalse(RelayBoard.is_on(4));
		assertEquals(90, s.cur_battery_level_glb);
	}

	void command(int code, int param, String st) {
		// Sends a command on the service's action as sender 2, with its code, number and text,
		// then lets it run.
		app.sendBroadcast(new Intent("Receiver_camservice_ACTION").putExtra("broadcast_who_sender", 2)
				.putExtra("broadcast_code_message", code).putExtra("broadcast_param", param).putExtra("broadcast_st_param", st));
		idle(0);
	}

	@Test
	public void broadcastCommandsDoWhatDecodeBundleSays() throws Exception {
		android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
		other.packageName = "org.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		Context o = app.createPackageContext("org.other", 0);
		// A receiver in another package's context records any broadcast from sender 1 on the same
		// action; the test ends by checking it heard none.
		final List<Intent> heard = new ArrayList<Intent>();
		o.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { if (i.getIntExtra("broadcast_who_sender", 0) == 1) heard.add(i); }
		}, new IntentFilter("Receiver_camservice_ACTION"));
		StartServiceCamera s = startService();
		startc.resume(); // Start in front: 16 with 1
		idle(0);
		assertEquals(1, s.fl_resumed_extern_app);
		assertEquals(1, prefs.getInt("fl_resumed_extern_app", -1));
		startc.pause(); // leaves: 16 with 0
		idle(0);
		assertEquals(0, s.fl_resumed_extern_app);
		// Code 14 sets fl_resumed_extern_app to 1, and code 18 stores its text as mclassname.
		command(14, 0, "");
		assertEquals(1, s.fl_resumed_extern_app);
		command(18, 1, "Other");
		assertEquals("Other", s.mclassname);
		command(25, 0, "");
		command(86, 0, "");
		command(122, 0, "");
		// After codes 25, 86 and 122 the next started activity is Start, and the service keeps
		// running.
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(Start.class.getName(), restart.getComponent().getClassName());
		assertFalse(shadowOf(s).isStoppedBySelf());
		// another app neither commands the service nor hears it
		o.sendBroadcast(new Intent("Receiver_camservice_ACTION").putExtra("broadcast_who_sender", 2).putExtra("broadcast_code_message", 24));
		idle(0);
		assertFalse(shadowOf(s).isStoppedBySelf());
		// The same code 24 from the app's own context stops the service, and notification 2 was
		// never raised.
		command(24, 0, "");
		assertTrue(shadowOf(s).isStoppedBySelf());
		assertNull(notif(2));
		assertTrue(heard.isEmpty());
	}

	@Test
	public void loudSoundGivesTheSoundNotification() throws Exception {
		prefs.edit().putBoolean("use_sound_detector", true).putInt("dts_porog100", 20).putBoolean("enable_all_alarms", true)
				.putBoolean("can_sms_dts", true).putString("tel_sms", "+400").putBoolean("use_log", true).commit();
		// A one-element array lets the test change the heard level after the source is set.
		short[] lvl = { 0 };
		sound(lvl);
		soundPage().pause().stop().destroy(); // opened and left: its meter stops
		StartServiceCamera s = startService();
		lvl[0] = 16000;
		// Each read sleeps 20 ms of real time, so the test sleeps and idles in turn, up to about 5
		// s, until notification 2 appears.
		for (int k = 0; k < 250 && notif(2) == null; k++) {
			Thread.sleep(20);
			idle(0);
		}
		// 200 ms more gives any second SMS time to show up before the log is counted.
		Thread.sleep(200);
		idle(0);
		// Splitting on "SMS +400" gives 2 parts only when the log holds that entry once.
		assertEquals(2, new String(Files.readAllBytes(AlarmClass.log_file().toPath())).split("SMS \\+400").length); // one sound, one SMS
		// 48 is 16000 of the 32767 maximum, about 48.8 %, without its fraction.
		assertEquals(48, s.alarmObj.audioRecoderer.conver100(-1));
		assertTrue(text(notif(2)).startsWith(MyU.gs(app, "dts_is_done")));
		assertEquals("+400", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith(MyU.gs(app, "dts_is_done")));
	}

	@Test
	public void soundPageShowsTheLevelLiveRedOverTheThreshold() throws Exception {
		prefs.edit().putBoolean("use_sound_detector", true).putInt("dts_porog100", 20).commit();
		sound(new short[] { 16000 });
		ActivityController<MyPreferencesActivity2> c = soundPage();
		SeekBarPreference_smp sb = (SeekBarPreference_smp) c.get().findPreference("input_sound");
		for (int k = 0; k < 10; k++) {
			Thread.sleep(20);
			idle(200);
		}
		// The page's meter shows the same 48 and, being over the threshold of 20, tints the bar's
		// first layer red.
		assertEquals(48, sb.getValue());
		android.graphics.drawable.LayerDrawable d = (android.graphics.drawable.LayerDrawable) sb.bar.getProgressDrawable();
		assertEquals(new android.graphics.PorterDuffColorFilter(android.graphics.Color.RED, android.graphics.PorterDuff.Mode.SRC_IN),
				d.getDrawable(0).getColorFilter());
		c.pause().stop().destroy();
	}

	/** The microphone hears lvl[0]. */
	static void sound(final short[] lvl) {
		// Each read fills the n requested samples with lvl[0] and waits 20 ms, returning n as
		// read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				java.util.Arrays.fill(a, off, off + n, lvl[0]);
				try { Thread.sleep(20); } catch (InterruptedException e) { }
				return n;
			}
		});
	}

	/** The sound page, opened from Start's settings through the detection page. */
	ActivityController<MyPreferencesActivity2> soundPage() {
		// Overwrites startc and start, so tearDown destroys this Start too.
		startc = Robolectric.buildActivity(Start.class).setup();
		start = startc.get();
		MyU.gv(start, "id_settings").performClick();
		startc.pause().stop();
		// Clicking settings started MyPreferences; from it the detection page is opened, and from
		// that the sound page.
		android.preference.PreferenceActivity pa = Robolectric.buildActivity(MyPreferences.class, shadowOf(start).getNextStartedActivity()).setup().get();
		pa = Robolectric.buildActivity(MyPreferencesActivity2.class, page(pa, "data_dtc")).setup().get();
		return Robolectric.buildActivity(MyPreferencesActivity2.class, page(pa, "data_dts")).setup();
	}

	/** The intent of the screen's entry that opens the page named data. */
	static Intent page(android.preference.PreferenceActivity pa, String data) {
		android.preference.PreferenceScreen ps = pa.getPreferenceScreen();
		// Returns the intent of the first entry whose data equals the string resource named data,
		// or null when none does.
		for (int k = 0; k < ps.getPreferenceCount(); k++) {
			Intent i = ps.getPreference(k).getIntent();
			if (i != null && MyU.gs(pa, data).equals(i.getDataString())) return i;
		}
		return null;
	}

	@Test
	public void logWritesEventsWhenOn() throws Exception {
		startc = Robolectric.buildActivity(Start.class).setup();
		start = startc.get();
		File log = AlarmClass.log_file();
		// The file is deleted first, so its absence shows that add_log wrote nothing with use_log
		// off.
		log.delete();
		start.alarmObj.add_log("x");
		assertFalse(log.exists());
		Vars.use_log = true; // as the settings page does, then tells the log
		start.alarmObj.ON_use_log();
		start.alarmObj.add_log(MyU.gs(app, "dtc_is_done"));
		String s = new String(Files.readAllBytes(log.toPath()));
		// Turning the log on writes log_started first; each entry is one line ending in \n.
		assertTrue(s.contains(MyU.gs(app, "log_started") + "\n"));
		assertTrue(s.contains(MyU.gs(app, "dtc_is_done") + "\n"));
		Vars.when_used_log = 2; // errors only
		start.alarmObj.add_log("a");
		start.alarmObj.add_log("b", true);
		Vars.when_used_log = 1; // while monitoring, and the service is not running
		start.alarmObj.add_log("c", true);
		Vars.when_used_log = 0;
		Vars.Max_Len_log_StringBuilder = 70; // characters: the oldest lines go
		start.alarmObj.add_log("d");
		// Only b and d remain: a fell to errors-only mode, c to mode 1 with no service running,
		// and the 70 character limit dropped the older lines; each kept line has two space-free
		// fields before its text.
		assertTrue(new String(Files.readAllBytes(log.toPath())).matches("\\S+ \\S+ b\n\\S+ \\S+ d\n"));
	}

	@Test
	public void freeVersionStopsThe11thStartWithItsNoticeThePaidRuns() {
		// The counter starts at 8, so the starts below are the 9th, 10th and 11th.
		prefs.edit().putInt("cn_camera_started_free_version", 8).commit();
		startService(); // the 9th start, whose process ends without on_stop_service
		StartServiceCamera.it = null;
		StartServiceCamera s = startService(); // the 10th start runs
		assertFalse(shadowOf(s).isStoppedBySelf());
		MyU.gv(start, "id_service").performClick();
		idle(0);
		s.onDestroy();
		// The 11th start stops itself and puts the free-version limit in notification 1.
		s = startService();
		assertTrue(shadowOf(s).isStoppedBySelf());
		assertEquals(MyU.gs(app, "id_runvideo_limit_FREEVERSION_camvizor"), text(notif(1)));
		s.onDestroy();
		// FREE_VERSION is not a Vars field, so the finally block restores it.
		Consts.FREE_VERSION = false;
		try {
			assertFalse(shadowOf(startService()).isStoppedBySelf());
		} finally {
			Consts.FREE_VERSION = true;
		}
	}

	@Test
	public void cleanerDeletesOldestFilmsUnderTheFreeSpace() throws Exception {
		prefs.edit().putBoolean("can_cleaner2", true).putInt("cleaner", 2).commit();
		startc = Robolectric.buildActivity(Start.class).setup();
		start = startc.get();
		File dir = new File(Vars.cur_sd_card_dir, "films");
		dir.mkdirs();
		File[] f = new File[4];
		// Four 1 MB files: f0 is the newest by its time of 5,000,000, f1 and f2 are the oldest
		// films, f3 is a text file.
		for (int k = 0; k < 4; k++) {
			f[k] = new File(dir, "f" + k + (k == 3 ? ".txt" : ".mp4"));
			Files.write(f[k].toPath(), new byte[1048576]);
			f[k].setLastModified(1000000L * (k == 0 ? 5 : k));
		}
		ShadowStatFs.registerStats(Vars.cur_sd_card_dir, 1000, 200, 200); // 200 x 4 KB free
		// The SD card check starts CleanerService; the test runs it from the started intent.
		start.alarmObj.check_presence_SD_CARD(null, 0);
		Intent i = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CleanerService.class, i).create().startCommand(0, 1);
		idle(0);
		// With free space registered fixed at 800 KB, the two oldest films go, the newest stays
		// and the .txt file is left.
		assertTrue(f[0].exists()); // the newest
		assertFalse(f[1].exists());
		assertFalse(f[2].exists());
		assertTrue(f[3].exists()); // not a film
	}

	void help(String data) {
		// Opens the help page with the string resource named data as its URI.
		Robolectric.buildActivity(HelpActivity.class, new Intent(start, HelpActivity.class).setData(Uri.parse(MyU.gs(start, data)))).setup();
	}

	@Test
	public void startShowsTheMonitorAndOpensDetectionSettings() {
		startc = Robolectric.buildActivity(Start.class).setup();
		start = startc.get();
		start.restart_monitor_w_dtc_screen();
		idle(0);
		android.hardware.Camera first = start.alarmObj.camera;
		assertTrue(shadowOf(first).isPreviewing());
		// A second restart releases the first camera and previews on a new one.
		start.restart_monitor_w_dtc_screen();
		idle(0);
		assertTrue(shadowOf(first).isReleased());
		assertTrue(shadowOf(start.alarmObj.camera).isPreviewing());

		help("data_dtc_setup"); // the help page's command calls dtc_setup(-1)
		// The help command opens MyPreferencesActivity2 on the data_change_dtc page; the smoke
		// entry opens data_dtc_smoke.
		Intent i = shadowOf(start).getNextStartedActivity();
		assertEquals(MyPreferencesActivity2.class.getName(), i.getComponent().getClassName());
		assertEquals(MyU.gs(start, "data_change_dtc"), i.getDataString());
		help("data_dtc_smoke_setup");
		assertEquals(MyU.gs(start, "data_dtc_smoke"), shadowOf(start).getNextStartedActivity().getDataString());
	}
}
