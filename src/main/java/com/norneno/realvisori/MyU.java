/*
 * Looks up resources by name at run time, fills the settings pages' preferences with values,
 * listeners and enabled states, and writes settings through Vars.myprefs. It also keeps four relay
 * records in the preferences, schedules a repeating alarm that starts StartServiceCamera, and
 * restarts the app. The Save_ helpers and check_free_version_app use Vars.myprefs without checking
 * it, so it has to be set before they are called.
 */
package com.norneno.realvisori;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The program's helpers: resources by name, the preference binders the settings pages share,
 * saving settings, and small service helpers.
 */
public class MyU {

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists; the helpers below
	 * test for that 0.
	 */
	public static int res_id(Context c, String name, String type) {
		return c.getResources().getIdentifier(name, type, c.getPackageName());
	}

	public static String gs(Context c, String name) {
		int id = res_id(c, name, "string");
		// A missing string resource gives back the name itself, so the page shows the key instead
		// of failing.
		return id == 0 ? name : c.getString(id);
	}

	public static int gl(Context c, String name) {
		int id = res_id(c, name, "layout");
		// Tries a layout first and then an xml resource; for example "preference_main" resolves as
		// an xml resource when no layout has that name, and the result is 0 when neither exists.
		return id != 0 ? id : res_id(c, name, "xml");
	}

	public static int gd(Context c, String name) {
		return res_id(c, name, "drawable");
	}

	public static int garr(Context c, String name) {
		return res_id(c, name, "array");
	}

	public static View gv(Activity a, String name) {
		return a.findViewById(res_id(a, name, "id"));
	}

	public static View gv(Dialog d, Context c, String name) {
		return d.findViewById(res_id(c, name, "id"));
	}

	public static SharedPreferences get_my_pref(Context c, String name) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static boolean Str_is_empty(String s) {
		// Whitespace counts as empty, so "  " gives true, as does null.
		return s == null || s.trim().length() == 0;
	}

	public static boolean Str_is_url(String s) {
		return !Str_is_empty(s) && (s.startsWith("http://") || s.startsWith("https://"));
	}

	public static void Show_toast(Context c, String s, int len) {
		// A negative len gives a long toast; zero or a positive len gives a short one.
		Toast.makeText(c, s, len < 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void Save_preferences(String key, String value) {
		// commit writes synchronously and returns only after the write has finished.
		Vars.myprefs.edit().putString(key, value).commit();
	}

	public static void Save_bool_preferences(String key, boolean value) {
		Vars.myprefs.edit().putBoolean(key, value).commit();
	}

	public static void Save_int_preferences(String key, int value) {
		Vars.myprefs.edit().putInt(key, value).commit();
	}

	/** Opens an activity of this program; the uri becomes the intent data, which pages read. */
	public static void Call_page(Context c, Class<?> cls, Uri uri, String help_file, String sender) {
		Intent i = new Intent(c, cls);
		if (uri != null) i.setData(uri);
		if (help_file != null) i.putExtra("name_help_file", help_file);
		if (sender != null) i.putExtra("sender", sender);
		// A context that is not an Activity has no task to start into, so the new activity needs a
		// task of its own.
		if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}

	public static void call_help(Context c, String help_file) {
		Call_page(c, HelpActivity.class, null, help_file, null);
	}

	public static String get_state_bool(Context c, boolean b) {
		return gs(c, b ? "state_on" : "state_off");
	}

	public static String get_state_bool_ver(Context c, boolean b) {
		return get_state_bool(c, b);
	}

	/** Removes a preference from whichever group holds it. */
	static void remove_pref(PreferenceGroup g, Preference p) {
		// Depth-first search: the group that directly holds p removes it. A match inside a nested
		// group does not end this loop, which goes on through the remaining siblings.
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			Preference q = g.getPreference(i);
			if (q == p) {
				g.removePreference(p);
				return;
			}
			if (q instanceof PreferenceGroup) remove_pref((PreferenceGroup) q, p);
		}
	}

	public static CheckBoxPreference set_cbox(PreferenceActivity pa, Preference.OnPreferenceChangeListener l, String key,
			String summary, boolean value, boolean enabled, boolean show_onoff) {
		// A key missing from the page gives null, and nothing is set.
		CheckBoxPreference cbox = (CheckBoxPreference) pa.findPreference(key);
		if (cbox != null) {
			// With show_onoff, the summary starts with the state_on or state_off text on its own
			// line, followed by the given summary.
			String s2 = show_onoff ? get_state_bool_ver(pa, value) + "\n" : "";
			cbox.setSummary(s2 + summary);
			cbox.setOnPreferenceChangeListener(l);
			cbox.setChecked(value);
			cbox.setEnabled(enabled);
		}
		return cbox;
	}

	public static EditTextPreference set_edit(PreferenceActivity pa, Preference.OnPreferenceChangeListener l, String key,
			String value, String summary, boolean is_password, boolean is_hidden, boolean enabled, boolean flag) {
		EditTextPreference e = (EditTextPreference) pa.findPreference(key);
		if (e != null) {
			// A hidden field is taken off the screen, and none of its other settings are applied.
			if (is_hidden) {
				remove_pref(pa.getPreferenceScreen(), e);
				return e;
			}
			// A non-empty password shows eight asterisks as the title; an empty one shows the
			// empty value.
			e.setTitle(is_password && !Str_is_empty(value) ? "********" : value);
			e.setText(value);
			if (summary != null) e.setSummary(summary);
			e.setOnPreferenceChangeListener(l);
			e.setEnabled(enabled);
		}
		return e;
	}

	public static ListPreference set_list(PreferenceActivity pa, Preference.OnPreferenceChangeListener l, String key,
			int index, boolean enabled) {
		ListPreference list = (ListPreference) pa.findPreference(key);
		if (list != null) {
			// An index outside the entry values throws; the title then stays as it was, but the
			// listener and the enabled state are still set.
			try {
				list.setValueIndex(index);
				list.setTitle(list.getEntry());
			} catch (Exception e) {
			}
			list.setOnPreferenceChangeListener(l);
			list.setEnabled(enabled);
		}
		return list;
	}

	public static PreferenceScreen set_screen(PreferenceActivity pa, String key, String title, String summary,
			boolean enabled, boolean visible, String data) {
		PreferenceScreen ps = (PreferenceScreen) pa.findPreference(key);
		if (ps != null) {
			if (!visible) {
				remove_pref(pa.getPreferenceScreen(), ps);
				return ps;
			}
			if (title != null) ps.setTitle(title);
			if (summary != null) ps.setSummary(summary);
			ps.setEnabled(enabled);
			// The page this screen opens reads its data from the intent, so the data is set on the
			// screen's own intent.
			if (data != null && ps.getIntent() != null) ps.getIntent().setData(Uri.parse(data));
		}
		return ps;
	}

	public static SeekBarPreference set_sb_pref(PreferenceActivity pa, String key, int value) {
		SeekBarPreference sb = (SeekBarPreference) pa.findPreference(key);
		if (sb != null) {
			sb.setValue(value);
			// The listener is attached only when the activity itself implements it.
			if (pa instanceof Preference.OnPreferenceChangeListener)
				sb.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) pa);
		}
		return sb;
	}

	public static SeekBarPreference set_sb_pref_size(PreferenceActivity pa, String key, int value) {
		return set_sb_pref(pa, key, value);
	}

	public static int get_sb_pref(PreferenceActivity pa, String key) {
		SeekBarPreference sb = (SeekBarPreference) pa.findPreference(key);
		// A missing seek bar reads as 0.
		return sb == null ? 0 : sb.getValue();
	}

	public static boolean get_cbox(PreferenceActivity pa, String key) {
		CheckBoxPreference cbox = (CheckBoxPreference) pa.findPreference(key);
		return cbox != null && cbox.isChecked();
	}

	public static boolean is_rus(Context c) {
		return Locale.getDefault().getLanguage().equals("ru");
	}

	public static boolean is_eng(Context c) {
		return Locale.getDefault().getLanguage().equals("en");
	}

	public static boolean is_client_mission() {
		return Vars.what_mission == 1;
	}

	public static boolean now_mirrow_mission() {
		return Vars.what_mission == 2;
	}

	/** True in a corporate edition, whose sender mailbox is fixed and hides the user's own; this build has none. */
	public static boolean check_use_CORPORATIVE_MAILBOX_FROM() {
		return false;
	}

	public static boolean check_photo_record_by_dtc() {
		return Vars.photo_write_mode == 0;
	}

	public static boolean check_photo_record_by_continuosly() {
		return Vars.photo_write_mode == 1;
	}

	public static boolean Check_enable_smoke_and_flame() {
		return !Consts.FREE_VERSION;
	}

	public static boolean check_zapret_use_old_api_camera() {
		return false;
	}

	public static boolean can_apply_clear_work_service() {
		return !Consts.FREE_VERSION;
	}

	/** The domain of a mail address, "" when it has none. */
	public static String extract_mail_server(String email) {
		if (email == null) return "";
		int i = email.indexOf('@');
		return i < 0 ? "" : email.substring(i + 1).trim().toLowerCase(Locale.ROOT);
	}

	/** Non-null (the package's info) when the package is installed. */
	public static PackageInfo whatsappInstalledOrNot(Context c, String pac) {
		try {
			// Flag 0 asks only for the basic package info; an unknown package throws
			// NameNotFoundException, which becomes null.
			return c.getPackageManager().getPackageInfo(pac, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean check_vpn_proga_installed(Context c) {
		// The package name comes from the vpn_package string; if that resource is missing, gs
		// returns the name itself, which is then looked up as a package.
		return whatsappInstalledOrNot(c, gs(c, "vpn_package")) != null;
	}

	/** A relay of the board: what triggers it and how long it stays on. */
	public static class TRelay {
		public int num;
		public boolean on_dtc, on_smoke, on_sms, on_videocall;
		/**
		 * The relay stays on for 1 second until the settings say otherwise.
		 */
		public int relay_leng_sec = 1;

		TRelay(int num) {
			this.num = num;
		}

		/** Reads the relay from the preferences, or saves it there. */
		public void read_save_relay_arr(boolean read, Context c) {
			// Falls back to the default preferences when Vars.myprefs is not yet set, so relays
			// can be read early.
			SharedPreferences p = Vars.myprefs != null ? Vars.myprefs : get_my_pref(c, null);
			// For example, relay 2 uses relay2_on_dtc, relay2_on_smoke, relay2_on_sms,
			// relay2_on_videocall and relay2_leng_sec.
			String k = "relay" + num + "_";
			if (read) {
				on_dtc = p.getBoolean(k + "on_dtc", false);
				on_smoke = p.getBoolean(k + "on_smoke", false);
				on_sms = p.getBoolean(k + "on_sms", false);
				on_videocall = p.getBoolean(k + "on_videocall", false);
				relay_leng_sec = p.getInt(k + "leng_sec", 1);
			} else {
				// All five values are written in one commit.
				p.edit().putBoolean(k + "on_dtc", on_dtc).putBoolean(k + "on_smoke", on_smoke)
						.putBoolean(k + "on_sms", on_sms).putBoolean(k + "on_videocall", on_videocall)
						.putInt(k + "leng_sec", relay_leng_sec).commit();
			}
		}
	}

	/**
	 * Relays are numbered 1 to 4; get_relay maps n to index n - 1 and gives null outside that
	 * range.
	 */
	static final TRelay[] relays = { new TRelay(1), new TRelay(2), new TRelay(3), new TRelay(4) };

	public static TRelay get_relay(int n) {
		return n >= 1 && n <= relays.length ? relays[n - 1] : null;
	}

	/** Shows the text, then after delay_ms starts cls anew as the only page of the app. */
	public static void restart_app(final Context c, final Class<?> cls, int flags, int delay_ms, String text) {
		if (text != null) Show_toast(c, text, 0);
		// Posting to the main looper lets this be called from any thread. CLEAR_TASK together with
		// NEW_TASK drops the activities already open, so cls becomes the only page.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				Intent i = new Intent(c, cls);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				c.startActivity(i);
			}
		}, delay_ms);
	}

	public static boolean check_presence_Internet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		// No ConnectivityManager, or no active network, means false.
		return ni != null && ni.isConnected();
	}

	/** Opens the phone's settings page named by what (a Settings action), else its main settings. */
	public static void Run_settings_smartphone(Context c, String what) {
		Intent i = new Intent(what == null ? Settings.ACTION_SETTINGS : what);
		if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			c.startActivity(i);
		} catch (android.content.ActivityNotFoundException e) {
			// When no activity handles the requested action, the main settings page opens instead.
			c.startActivity(i.setAction(Settings.ACTION_SETTINGS));
		}
	}

	// ---- service helpers ----

	public static void set_need_AlarmService_flag(Context c, int flag) {
		Save_int_preferences("need_AlarmService_flag", flag);
	}

	static PendingIntent restart_intent(Context c) {
		// The same request code 0 and the same intent are used each time, so cancel_alarmManager
		// finds the alarm that prep_alarmManager set. Recent Android versions require a mutability
		// flag on a PendingIntent.
		return PendingIntent.getService(c, 0, new Intent(c, StartServiceCamera.class), PendingIntent.FLAG_IMMUTABLE);
	}

	/** A repeating alarm every alarmService_interval minutes that restarts the service. */
	public static void prep_alarmManager(Context c) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// The interval is at least one minute; for example 5 gives 300000 ms, and the first alarm
		// fires one interval from now.
		long ms = Math.max(1, Vars.alarmService_interval) * 60000L;
		// RTC_WAKEUP wakes the device so the service is restarted even while the phone sleeps.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ms, ms, restart_intent(c));
	}

	public static void cancel_alarmManager(Context c, boolean yes) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		am.cancel(restart_intent(c));
	}

	public static void launtch_lower_brightness(Context c) {
		if (Start.it != null) {
			WindowManager.LayoutParams lp = Start.it.getWindow().getAttributes();
			// The brightness percentage becomes the window's 0..1 fraction, for example 30 gives
			// 0.3; the change applies only while Start.it exists.
			lp.screenBrightness = Vars.brigtness_workmode / 100f;
			Start.it.getWindow().setAttributes(lp);
		}
	}

	/**
	 * The free version's purchase check: a start from Start's button (or the first) is counted in
	 * the settings; past Consts.FREE_LIMIT starts, code 12 stops the service with its notice.
	 */
	public static void check_free_version_app() {
		if (!Consts.FREE_VERSION) return;
		// The stored counter defaults to 0 on the first start.
		int cn = Vars.myprefs.getInt("cn_camera_started_free_version", 0);
		// The counter goes up, and is saved, only while the flag is set; the flag defaults to
		// true.
		if (Vars.myprefs.getBoolean("need_increase_cn_camera_started_free_version", true))
			Save_int_preferences("cn_camera_started_free_version", ++cn);
		Vars.need_increase_cn_camera_started_free_version = false;
		// The flag is cleared both in Vars and in the preferences, so later checks do not count
		// again until it is set anew.
		Save_bool_preferences("need_increase_cn_camera_started_free_version", false);
		// Once the count is greater than Consts.FREE_LIMIT, message 12 is posted through
		// Vars.alarmObj, which must then be set.
		if (cn > Consts.FREE_LIMIT) Vars.alarmObj.postmess_from_thread(12, 0, 0, 0, 0, 0, 0, "", "", "", null);
	}

	public static void save_sets() {
		// Without preferences there is nowhere to save, so nothing happens.
		if (Vars.myprefs == null) return;
		Save_bool_preferences("need_increase_cn_camera_started_free_version", Vars.need_increase_cn_camera_started_free_version);
		Save_int_preferences("time_restart_proga_incday", Vars.time_restart_proga_incday);
		Save_int_preferences("seconds_in_cur_day", Vars.seconds_in_cur_day);
	}

	public static void restart_proga(Context c, boolean yes) {
		// Restarts at once, showing no toast.
		restart_app(c, Start.class, 0, 0, null);
	}

	public static String new_Text_in_status_bar(String s) {
		return s;
	}

	public static String get_datetime(int a, int b) {
		// Gives the current local time as yyyy-MM-dd HH:mm:ss; Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** value/div as text with two decimals, e.g. 1234/100 = "12.34". */
	public static String generate_float(int value, int div) {
		// A div of 0 gives "Infinity" or "NaN" rather than throwing.
		return String.format(Locale.US, "%.2f", value / (double) div);
	}

	public static boolean del_file(String path) {
		// null gives false, and so does a file that could not be deleted.
		return path != null && new File(path).delete();
	}

	/** The server s performs its commands with a from now on (none while a is null). */
	public static void change_params_for_myServer(ServerClass s, AlarmClass a, boolean yes) {
		// A null server is ignored.
		if (s != null) s.alarmObj = a;
	}
}
