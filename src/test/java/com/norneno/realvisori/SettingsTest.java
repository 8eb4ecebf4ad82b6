/*
 * Checks the settings pages as a user reaches them, from Start's settings button through the root
 * screen to every page. Every control bound to a setting must show the value Vars holds, and each
 * kind of control must reach Vars and the saved preferences and be read back after a restart. The
 * page rules checked include presets, address completion, paid-only limits, relay saving, rival
 * cameras and restarts. DEFAULTS snapshots the public static Vars fields when the class loads, and
 * restoreVars writes them back, so each test starts from the same values. change and tap imitate
 * the framework's handling of a user's edit, while varsField pairs a preference key with its Vars
 * field.
 */
package com.norneno.realvisori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The settings pages as the program opens them: Start, its settings button, the root screen, the pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Filled in the static initialiser, before any test changes Vars, so it holds the values as
	 * loaded. Fields whose read throws are left out.
	 */
	static final Map<Field, Object> DEFAULTS = new HashMap<Field, Object>();
	static {
		for (Field f : Vars.class.getFields())
			if (Modifier.isStatic(f.getModifiers()))
				try {
					DEFAULTS.put(f, f.get(null));
				} catch (Exception e) {
				}
	}

	Start start;

	@Before
	public void setUp() {
		start = Robolectric.buildActivity(Start.class).setup().get();
	}

	/**
	 * The free flag, the activity references and Vars are reset. Relays 1 to 4 live in objects
	 * from MyU.get_relay that DEFAULTS does not cover, so their triggers and pulse length are
	 * reset by hand.
	 */
	@After
	public void tearDown() throws Exception {
		Consts.FREE_VERSION = true;
		Start.it = null;
		MyPreferencesActivity2.it = null;
		restoreVars();
		for (int n = 1; n <= 4; n++) {
			MyU.TRelay r = MyU.get_relay(n);
			r.on_dtc = r.on_smoke = r.on_sms = r.on_videocall = false;
			r.relay_leng_sec = 1;
		}
	}

	static void restoreVars() throws Exception {
		for (Map.Entry<Field, Object> e : DEFAULTS.entrySet()) e.getKey().set(null, e.getValue());
	}

	/**
	 * The controller is returned so a test can later close the page, which is when the page saves
	 * and settings are re-read.
	 */
	ActivityController<MyPreferencesActivity2> page(String data) {
		Intent i = new Intent(start, MyPreferencesActivity2.class).setData(Uri.parse(MyU.gs(start, data)));
		return Robolectric.buildActivity(MyPreferencesActivity2.class, i).setup();
	}

	/**
	 * Pause, stop and destroy in that order, as when the user leaves a page.
	 */
	static void close(ActivityController<?> c) {
		c.pause().stop().destroy();
	}

	/** What the framework does on a user's change: the listener first, then the control keeps the value. */
	static void change(PreferenceActivity pa, String key, Object v) {
		Preference p = pa.findPreference(key);
		assertNotNull(key, p);
		if (p instanceof SeekBarPreference) {
			((SeekBarPreference) p).onProgressChanged(null, (Integer) v, true);
			return;
		}
		if (!p.getOnPreferenceChangeListener().onPreferenceChange(p, v)) return;
		if (p instanceof CheckBoxPreference) ((CheckBoxPreference) p).setChecked((Boolean) v);
		else if (p instanceof ListPreference) ((ListPreference) p).setValue((String) v);
		else if (p instanceof EditTextPreference) ((EditTextPreference) p).setText((String) v);
	}

	/** A user's tap on the row of key; a text is then typed into its dialog and confirmed. */
	static void tap(PreferenceActivity pa, String key, String text) {
		Preference p = pa.findPreference(key);
		ListView lv = pa.getListView();
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) == p) lv.performItemClick(null, i, 0);
		// For a text row, the text is typed into the dialog's field, the positive button is
		// pressed, and the looper is idled so the listener's posted work runs.
		if (text == null) return;
		((EditTextPreference) p).getEditText().setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	SharedPreferences prefs() {
		return MyU.get_my_pref(start, null);
	}

	String dialogText() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/**
	 * Depth first: each preference's intent is collected before those inside it when it is a
	 * group, so nested screens are searched too.
	 */
	static void intents(PreferenceGroup g, List<Intent> out) {
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			Preference p = g.getPreference(i);
			if (p.getIntent() != null) out.add(p.getIntent());
			if (p instanceof PreferenceGroup) intents((PreferenceGroup) p, out);
		}
	}

	/**
	 * Pairs a preference key with its Vars field. A field name is lowercased and, if
	 * AlarmClass.KEY_OF_FIELD maps it, replaced by its key; the match ignores case. For example,
	 * field porog_flash_ON matches key porog_flash_ON. The first match in map order wins, and null
	 * means the control holds no Vars setting and is skipped.
	 */
	static Field varsField(String key) {
		for (Field f : DEFAULTS.keySet()) {
			String k = f.getName().toLowerCase(Locale.ROOT);
			if (AlarmClass.KEY_OF_FIELD.containsKey(k)) k = AlarmClass.KEY_OF_FIELD.get(k).toLowerCase(Locale.ROOT);
			if (k.equalsIgnoreCase(key)) return f;
		}
		return null;
	}

	/** Every checkbox, list and bar whose key is a setting shows the value Vars holds. */
	static void assertBoundFromVars(String page, PreferenceGroup g) throws Exception {
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			Preference p = g.getPreference(i);
			if (p instanceof PreferenceGroup) assertBoundFromVars(page, (PreferenceGroup) p);
			Field f = p.getKey() == null ? null : varsField(p.getKey());
			if (f == null) continue;
			String at = page + " " + p.getKey();
			if (p instanceof CheckBoxPreference) assertEquals(at, f.getBoolean(null), ((CheckBoxPreference) p).isChecked());
			if (p instanceof ListPreference) {
				ListPreference l = (ListPreference) p;
				for (int k = 0; k < l.getEntryValues().length; k++) // the listener parses the entry value as the index
					assertEquals(at, String.valueOf(k), String.valueOf(l.getEntryValues()[k]));
				assertEquals(at, String.valueOf(f.getInt(null)), l.getValue());
				if (!p.getKey().equals("invoke_mode_public_ip")) // titled with its name by the code
					assertEquals(at, String.valueOf(l.getEntry()), String.valueOf(l.getTitle()));
			}
			if (p instanceof SeekBarPreference) {
				SeekBarPreference s = (SeekBarPreference) p;
				assertEquals(at, Math.min(s.max, f.getInt(null)), s.getValue());
				assertTrue(at, s.getSummary().toString().startsWith(String.valueOf(s.getValue())));
			}
		}
	}

	@Test
	public void rootLeadsToEveryPageAndCommandWithControlsBoundFromVars_freeAndPaid() throws Exception {
		Vars.use_flash = true;
		Vars.ringer_mode = 2;
		Vars.porog_flash_ON = 77;
		Vars.camera_index = 1;
		Vars.can_sms_dtc = true;
		Set<String> reached = new HashSet<String>();
		for (boolean free : new boolean[] { true, false }) {
			Consts.FREE_VERSION = free;
			MyU.gv(start, "id_settings").performClick();
			Intent root = shadowOf(start).getNextStartedActivity();
			ActivityController<MyPreferences> rc = Robolectric.buildActivity(MyPreferences.class, root).setup();
			List<Intent> todo0 = new ArrayList<Intent>();
			intents(rc.get().getPreferenceScreen(), todo0);
			Deque<Intent> todo = new ArrayDeque<Intent>(todo0);
			Set<String> seen = new HashSet<String>();
			while (!todo.isEmpty()) {
				Intent i = todo.poll();
				String cls = i.getComponent().getClassName();
				// The package check runs before the seen check, so repeated links are checked too.
				assertEquals(start.getPackageName(), i.getComponent().getPackageName());
				if (!seen.add(i.getDataString() + cls)) continue;
				reached.add(i.getDataString());
				if (!cls.equals(MyPreferencesActivity2.class.getName())) {
					assertEquals(HelpActivity.class.getName(), cls);
					continue;
				}
				ActivityController<MyPreferencesActivity2> c = Robolectric.buildActivity(MyPreferencesActivity2.class, i).setup();
				// two pages show their controls without binding them, as the code writes them
				boolean unbound = i.getDataString().equals(MyU.gs(start, "data_test_flash"))
						|| i.getDataString().equals(MyU.gs(start, "data_photo_record_common"));
				if (c.get().getPreferenceScreen() != null) {
					if (!unbound) assertBoundFromVars(i.getDataString(), c.get().getPreferenceScreen());
					List<Intent> more = new ArrayList<Intent>();
					intents(c.get().getPreferenceScreen(), more);
					todo.addAll(more);
				}
				close(c);
			}
			close(rc);
		}
		Set<String> hidden = new HashSet<String>();
		for (Field f : R.string.class.getFields()) {
			if (!f.getName().startsWith("data_")) continue;
			String d = start.getString(f.getInt(null));
			if (!reached.contains(d)) hidden.add(f.getName());
		}
		// Only the DVR camera page and its search are left: the code takes its entry off while
		// Consts.DAHUA_DVR_VERSION is false.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("data_setup_enable_dvr_cam", "data_what_dvr_cam")), hidden);
		// The DVR page still builds and shows its option when opened directly.
		ActivityController<MyPreferencesActivity2> dvr = page("data_setup_enable_dvr_cam");
		assertNotNull(dvr.get().findPreference("enable_dvr_cam"));
	}

	@Test
	public void eachKindOfControlReachesVarsAndPrefsAndIsReadAgainAfterRestart() throws Exception {
		ActivityController<MyPreferencesActivity2> c = page("data_flash");
		change(c.get(), "use_flash", true);
		change(c.get(), "porog_flash_ON", 55);
		close(c);
		c = page("data_common");
		change(c.get(), "ringer_mode", "2");
		assertEquals(2, Vars.ringer_mode);
		close(c);
		c = page("data_where_tel_call");
		change(c.get(), "tel_call2", "+100200300");
		assertEquals("+100200300", Vars.tel_call2);
		close(c);
		c = page("data_ringtone_summary");
		change(c.get(), "notification", "content://media/internal/audio/media/7");
		// The ringtone value is shown as the row's title and is held in Vars as ringtone_dtc.
		assertEquals("content://media/internal/audio/media/7", c.get().findPreference("notification").getTitle());
		close(c);

		assertTrue(prefs().getBoolean("use_flash", false));
		assertEquals(55, prefs().getInt("porog_flash_ON", 0));
		assertEquals("2", prefs().getString("ringer_mode", null));
		assertEquals("+100200300", prefs().getString("tel_call2", null));
		assertEquals("content://media/internal/audio/media/7", prefs().getString("notification", null));

		restoreVars();
		Robolectric.buildActivity(Start.class).setup();
		assertTrue(Vars.use_flash);
		assertEquals(55, Vars.porog_flash_ON);
		assertEquals(2, Vars.ringer_mode);
		assertEquals("+100200300", Vars.tel_call2);
		assertEquals("content://media/internal/audio/media/7", Vars.ringtone_dtc);
	}

	@Test
	public void dtcModeAppliesItsPresetWithAToast() {
		ActivityController<MyPreferencesActivity2> c = page("data_change_dtc");
		change(c.get(), "dtc_mode", "3");
		assertEquals(35, Vars.porog_dtc_recognition_procent100);
		assertEquals(15, Vars.min_height_object_as_part_of_frame100);
		assertEquals(1300, Vars.minimal_Continuous_duration_msec);
		assertEquals(6, Vars.fps_dtc);
		assertEquals(35, ((SeekBarPreference) c.get().findPreference("porog_dtc_recognition_procent100")).getValue());
		assertEquals(1300, prefs().getInt("minimal_Continuous_duration_msec", 0));
		assertEquals(MyU.gs(start, "dtc_settings_changed"), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		change(c.get(), "dtc_mode", "1");
		assertEquals(35, Vars.porog_dtc_recognition_procent100);
		assertNull(ShadowToast.getTextOfLatestToast());
		change(c.get(), "dtc_mode", "2");
		assertEquals(8, Vars.min_height_object_as_part_of_frame100);
		assertEquals(20, Vars.porog_dtc_recognition_procent100);
		change(c.get(), "dtc_mode", "0");
		assertEquals(10, Vars.min_height_object_as_part_of_frame100);
		assertEquals(800, Vars.minimal_Continuous_duration_msec);
		assertEquals(7, Vars.fps_dtc);
		close(c);
		assertEquals("0", prefs().getString("dtc_mode", null));
	}

	@Test
	public void listValueIsParsedFromTheEntryValue() {
		ActivityController<MyPreferencesActivity2> c = page("data_common");
		ListPreference l = (ListPreference) c.get().findPreference("ringer_mode");
		change(c.get(), "ringer_mode", "2");
		assertEquals(2, Vars.ringer_mode);
		assertEquals(l.getEntries()[2], l.getTitle());
		change(c.get(), "ringer_mode", "1");
		close(c);
		assertEquals("1", prefs().getString("ringer_mode", null));
		assertEquals(1, Vars.ringer_mode);
	}

	@Test
	public void customSenderDPlus8DigitsIsCompletedAndItsSmtpServerPicked() {
		ActivityController<MyPreferencesActivity2> c = page("data_pref_box_email_from");
		change(c.get(), "custom_box_email_from", "d12345678");
		assertEquals("d12345678@yandex.ru", Vars.custom_box_email_from);
		assertEquals("zxcvbnmnbvcxz", Vars.custom_password_box_email);
		assertEquals("smtp.yandex.ru", Vars.custom_smtp_email_from);
		assertEquals("smtp.yandex.ru", ((EditTextPreference) c.get().findPreference("custom_smtp_email_from")).getText());

		change(c.get(), "custom_box_email_from", "me@gmail.com");
		assertEquals("smtp.gmail.com", Vars.custom_smtp_email_from);
		change(c.get(), "custom_box_email_from", "me@nowhere.example");
		assertEquals("", Vars.custom_smtp_email_from);
		for (String s : new String[] { "d1234567", "d123456789", "d1234567x", "x12345678" }) {
			change(c.get(), "custom_box_email_from", s);
			assertEquals(s, Vars.custom_box_email_from);
		}
		change(c.get(), "custom_box_email_from", "d87654321");
		close(c);
		assertEquals("d87654321@yandex.ru", prefs().getString("custom_box_email_from", null));
		assertEquals("d87654321@yandex.ru", Vars.custom_box_email_from);
		assertEquals("smtp.yandex.ru", Vars.custom_smtp_email_from);
	}

	@Test
	public void recipientsAreNormalisedAndTheOwnMailboxLocksItsPassword() {
		ActivityController<MyPreferencesActivity2> c = page("data_EMAIL_summary");
		change(c.get(), "box_email_to", " A@x.ru; b@y.com  c@z.org,");
		assertEquals("a@x.ru,b@y.com,c@z.org", c.get().findPreference("box_email_to").getTitle());
		close(c);
		assertEquals("a@x.ru,b@y.com,c@z.org", prefs().getString("box_email_to", null));
		assertEquals("a@x.ru,b@y.com,c@z.org", Vars.box_email_to);

		// The app's own mailbox disables the password row and shows it masked. Any other sender
		// enables it.
		c = page("data_box_email_from");
		Preference pass = c.get().findPreference("password_box_email");
		assertFalse(pass.isEnabled()); // a fresh install: the app's mailbox
		change(c.get(), "box_email_from", "me@mail.ru");
		assertTrue(pass.isEnabled());
		change(c.get(), "box_email_from", MyU.gs(start, "own_box_email_from"));
		assertFalse(pass.isEnabled());
		assertEquals("********", pass.getTitle());
	}

	@Test
	public void customStyleChoosesTheDialogPages() {
		Consts.FREE_VERSION = false;
		assertNull(page("data_change_dtc").get().findPreference("page_dialog"));
		ActivityController<MyPreferencesActivity2> c = page("data_personalization");
		change(c.get(), "custom_style", "1");
		assertTrue(Vars.Use_Dialog_theme);
		close(c);
		assertTrue(Vars.Use_Dialog_theme);
		assertNotNull(page("data_change_dtc").get().findPreference("page_dialog"));
		assertNotNull(page("data_dtc_smoke").get().findPreference("page_dialog"));
	}

	/**
	 * Sets all four triggers and a 5 s pulse through relay page n, and the page saves on close.
	 * The relay is then read back from storage with read_save_relay_arr(true). The pulse is
	 * checked here, and the triggers are returned for the caller to check.
	 */
	boolean[] saveRelay(int n) {
		ActivityController<MyPreferencesActivity2> c = page("data_relay" + n);
		assertEquals(MyU.gs(start, "relay") + " " + n, c.get().findPreference("scr_relay_help").getTitle());
		for (String k : new String[] { "can_relay_dtc", "can_relay_smoke", "can_relay_sms", "can_relay_videocall" })
			change(c.get(), k, true);
		change(c.get(), "relay_leng_sec", 5);
		close(c);
		MyU.TRelay r = MyU.get_relay(n);
		r.read_save_relay_arr(true, start);
		assertEquals(5, r.relay_leng_sec);
		return new boolean[] { r.on_dtc, r.on_smoke, r.on_sms, r.on_videocall };
	}

	@Test
	public void relayPageSavesItsTriggersOnClose_paidOnlyInThePaidVersion() {
		assertEquals("[false, false, false, false]", java.util.Arrays.toString(saveRelay(2)));
		assertEquals(MyU.gs(start, "oper_limit_full"), dialogText());
		Consts.FREE_VERSION = false;
		assertEquals("[true, true, true, true]", java.util.Arrays.toString(saveRelay(4)));

		// Relay 3's help row opens its test, which pulses the relay for the 6 s just set: on at 5
		// s, off by 7 s.
		Vars.use_all_relay = true;
		ActivityController<MyPreferencesActivity2> c = page("data_relay3");
		change(c.get(), "relay_leng_sec", 6);
		tap(c.get(), "scr_relay_help", null);
		c.pause(); // the relay test comes to the front
		Robolectric.buildActivity(HelpActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertTrue(relay.RelayBoard.is_on(3));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertFalse(relay.RelayBoard.is_on(3));

		// In battery mode the battery relay's page shows a battery-level bar instead of triggers.
		// read_save_relay_arr(false) first stores a 7 s pulse, which must survive the page's
		// close.
		Vars.relays_mode = Consts.use_rele_to_recharge_battery_MODE;
		MyU.TRelay r = MyU.get_relay(Consts.NUM_RELAY_TO_CONTROL_BATT);
		r.relay_leng_sec = 7;
		r.read_save_relay_arr(false, start);
		c = page("data_relay" + Consts.NUM_RELAY_TO_CONTROL_BATT);
		assertNull(c.get().findPreference("can_relay_dtc"));
		assertEquals(Vars.min_avail_Battery_Level, ((SeekBarPreference) c.get().findPreference("min_avail_Battery_Level")).getValue());
		close(c); // the page has no pulse bar nor triggers: the stored ones stay
		r.read_save_relay_arr(true, start);
		assertEquals(7, r.relay_leng_sec);
		assertTrue(r.on_dtc && r.on_sms);
	}

	@Test
	public void aTappedSettingReachesVarsAsItsPageLeavesTheFront() {
		ActivityController<MyPreferencesActivity2> c = page("data_geo");
		tap(c.get(), "can_send_sms_geo", null);
		c.pause(); // the user opens the page's location test, or another page
		assertTrue(Vars.can_send_sms_geo);
	}

	@Test
	public void writeModeReopensTheVideoPageInTheNewLayout() {
		ActivityController<MyPreferencesActivity2> c = page("data_videorecord");
		assertNotNull(c.get().findPreference("prerecord_dtc"));
		change(c.get(), "write_mode", "1");
		assertTrue(c.get().isFinishing());
		Intent again = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MyU.gs(start, "data_videorecord"), again.getDataString());
		close(c);
		MyPreferencesActivity2 p = Robolectric.buildActivity(MyPreferencesActivity2.class, again).setup().get();
		assertNull(p.findPreference("prerecord_dtc"));
		assertNotNull(p.findPreference("recordleng"));
		assertEquals("1", ((ListPreference) p.findPreference("write_mode")).getValue());
	}

	@Test
	public void newUsbDriverTypeRestartsTheApp() {
		ActivityController<MyPreferencesActivity2> c = page("data_USB_camera");
		assertNull(c.get().findPreference("usb_bandwidth100"));
		change(c.get(), "usbcam_drivertype", "1");
		assertEquals(MyU.gs(start, "restart_app"), ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString("usbcam_drivertype", null));
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		Intent i = shadowOf(start).getNextStartedActivity();
		assertEquals(Start.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void switchingACameraOnSwitchesItsRivalOff() {
		Vars.enable_dvr_cam = true;
		Vars.enable_usb_cam = true;
		ActivityController<MyPreferencesActivity2> c = page("data_setup_enable_ip_cam");
		change(c.get(), "enable_ip_cam", true);
		assertFalse(Vars.enable_dvr_cam);
		assertFalse(prefs().getBoolean("enable_dvr_cam", true));
		close(c);
		c = page("data_native_camera");
		change(c.get(), "enable_native_cam", true);
		assertFalse(Vars.enable_usb_cam);
		assertFalse(prefs().getBoolean("enable_usb_cam", true));
		close(c);
		assertTrue(Vars.enable_ip_cam && Vars.enable_native_cam);
	}

	@Test
	public void closingAPageReReadsSettings_cameraChangesReopenTheCamera_cleanerChecked() {
		ActivityController<MyPreferencesActivity2> c = page("data_native_camera");
		change(c.get(), "camera_index", "1");
		assertTrue(Vars.preferences_was_changed_need_restart_camera);
		Vars.camera_index = 0;
		close(c);
		assertEquals(1, Vars.camera_index);
		assertFalse(Vars.preferences_was_changed_need_restart_camera);

		// The cleaner bar's 500 is saved but reaches Vars only when the page closes and settings
		// are re-read. Until then Vars keeps 170.
		c = page("data_sd_card");
		change(c.get(), "cleaner", 500);
		assertEquals(170, Vars.meg_need_leave_at_SD);
		close(c);
		assertEquals(500, Vars.meg_need_leave_at_SD);
	}

	@Test
	public void paidOnlyOptionsAreRefusedWithTheirNoticeInTheFreeVersion() {
		assertNull(page("data_cloud_yandex_disk").get().getPreferenceScreen());
		assertEquals(MyU.gs(start, "oper_limit_full"), dialogText());
		assertNull(page("data_dtc_smoke").get().getPreferenceScreen());
		assertEquals(MyU.gs(start, "oper_limit_full_smoke"), dialogText());
		assertFalse(page("data_sip_call_summary").get().findPreference("can_video_by_sip_call").isEnabled());

		ActivityController<MyPreferencesActivity2> c = page("data_videorecord");
		change(c.get(), "can_videorecord_to_youtube", true);
		assertEquals(MyU.gs(start, "oper_limit_full"), dialogText());
		close(c);
		assertFalse(prefs().getBoolean("can_videorecord_to_youtube", true));
		assertFalse(Vars.can_videorecord_to_youtube);

		Consts.FREE_VERSION = false;
		assertNotNull(page("data_cloud_yandex_disk").get().findPreference("use_cloude_disk"));
		c = page("data_videorecord");
		change(c.get(), "can_videorecord_to_youtube", true);
		close(c);
		assertTrue(Vars.can_videorecord_to_youtube);
	}
}
