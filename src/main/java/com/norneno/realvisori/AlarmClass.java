package com.norneno.realvisori;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.TextureView;

import com.norneno.c.Vars;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The program's working core, one per Start and one per StartServiceCamera: settings, camera and
 * detection, alarms, clouds and servers.
 */
public class AlarmClass {

	final Context mcontext;
	final boolean for_service;
	final Handler mHandler = new Handler();

	public AlarmClass(Context context, boolean for_service) {
		this.mcontext = context;
		this.for_service = for_service;
	}

	// ---- settings ----

	/** Preference keys that name a Vars field under another name. */
	static final Map<String, String> KEY_OF_FIELD = new HashMap<String, String>();
	static {
		KEY_OF_FIELD.put("meg_need_leave_at_sd", "cleaner");
		KEY_OF_FIELD.put("alarmservice_interval", "AlarmService_interval");
		KEY_OF_FIELD.put("index_pref_box_email_from", "pref_box_email_from");
		KEY_OF_FIELD.put("index_mail_server", "mail_server");
		KEY_OF_FIELD.put("min_interval_photo_sec", "min_interval_photo");
		KEY_OF_FIELD.put("yes_prerecord_dtc", "prerecord_dtc");
	}

	/**
	 * Loads every persisted setting into the Vars field of its key. Lists are stored as strings
	 * ("0", "1", ...), bars and counters as ints; a value of the other kind is converted.
	 */
	public void Read_preferences(Context ctx, boolean for_service) {
		SharedPreferences p = MyU.get_my_pref(ctx, null);
		Vars.myprefs = p;
		Map<String, ?> all = p.getAll();
		Map<String, Object> by_lower = new HashMap<String, Object>();
		for (Map.Entry<String, ?> e : all.entrySet())
			by_lower.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
		for (Field f : Vars.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) continue;
			String name = f.getName().toLowerCase(Locale.ROOT);
			String key = KEY_OF_FIELD.containsKey(name) ? KEY_OF_FIELD.get(name).toLowerCase(Locale.ROOT) : name;
			Object v = by_lower.get(key);
			if (v == null) continue;
			try {
				Class<?> t = f.getType();
				if (t == boolean.class) f.setBoolean(null, v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString()));
				else if (t == int.class) f.setInt(null, v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim()));
				else if (t == String.class) f.set(null, v.toString());
			} catch (Exception e) {
			}
		}
		read_device_facts(ctx);
		for (int n = 1; n <= 4; n++) MyU.get_relay(n).read_save_relay_arr(true, ctx);
	}

	void read_device_facts(Context ctx) {
		Vars.hasRoot = false;
		String path = System.getenv("PATH");
		if (path != null)
			for (String dir : path.split(":"))
				if (new File(dir, "su").exists()) Vars.hasRoot = true;
		Vars.can_ble = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		Vars.can_use_camera2 = Build.VERSION.SDK_INT >= 21;
		Vars.My_device_is_ij5 = Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).contains("ij5");
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wm.getConnectionInfo().getIpAddress();
			Vars.IpAddr_wifi2 = String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
		} catch (Exception e) {
		}
		File ext = ctx.getExternalFilesDir(null);
		Vars.cur_sd_card_dir = (ext != null ? ext : ctx.getFilesDir()).getAbsolutePath();
	}

	/** Applies custom_style: its second entry picks the dialog-styled pages. */
	public void check_custom_style() {
		Vars.Use_Dialog_theme = Vars.custom_style == 1;
	}

	public static boolean check_legal_box_email_to(Context c, String box) {
		return false;
	}

	public static boolean check_legal_mailbox() {
		return false;
	}

	public String make_legal_box_email_to(String s, boolean yes) {
		return s;
	}

	public boolean is_my_camvizor_emailaddr(Context c, String s) {
		return false;
	}

	public void resolve_conflict_DVR_and_net_cam(boolean prima) {
	}

	public void resolve_conflict_native_usb_cam(boolean prima) {
	}

	// ---- service, camera, detection, alarms ----

	public void create_data_app() {
	}

	public void set_common_param_for_camera(Context c, TextureView holder, StartServiceCamera service, int cn_opening) {
	}

	public void try_open_camera_2015_proc(int delay_ms) {
	}

	public void do_close_camera() {
	}

	public void start_stop_autotesttimer(boolean yes_start) {
	}

	public void do_register_batteryLevelReceiver(boolean yes) {
	}

	public void stop_Register_ReceiverService() {
	}

	public void unregister_all_Receivers() {
	}

	public void zero_all_Vars() {
	}

	public void lock_screen_bright(Context c, boolean yes, int level) {
	}

	public void add_log(String s) {
	}

	public void ON_use_log() {
	}

	public void Show_warning_to_Screen(Context c, int code_message, int param, int param2, int param3, int param4,
			int param5, int param6, String st_param, String st_param2, boolean a, boolean b) {
	}

	public void On_alarm_dtc() {
	}

	public void send_sms_notification_battery_if_Can(Context c, int code_message) {
	}

	public void on_run_Reaction_from_AudioRecorder(int code_message, int param, int param2, int param3, int param4,
			int param5, int param6, String st_param, String st_param2, String st_param3, Object o) {
	}

	/**
	 * A message from a worker thread: on the main thread the clouds keep what they report, then the
	 * service, when it runs, publishes it.
	 */
	public void postmess_from_thread(final int code_message, final int param, final int param2, final int param3,
			final int param4, int param5, int param6, final String st_param, final String st_param2, String st_param3, Object o) {
		mHandler.post(new Runnable() {
			public void run() {
				on_cloud_mess(code_message, param, st_param);
				if (StartServiceCamera.it != null)
					StartServiceCamera.it.publish_postmess(code_message, param, param2, param3, param4, st_param, st_param2);
			}
		});
	}

	/** The log file that add_log writes and the archive page shows. */
	public static File log_file() {
		return new File(Vars.cur_sd_card_dir, "log.txt");
	}

	public void check_presence_SD_CARD(Context c, int mode) {
	}

	public static void start_cleaner(Context c, Class<?> cls, String dir) {
	}

	public static void stop_cleaner(Context c, Class<?> cls) {
	}

	// ---- microphone ----

	/** The microphone level meter. */
	public class AudioRecoderer {
		public int conver100(int raw) {
			return 0;
		}
	}

	public AudioRecoderer audioRecoderer = null;

	public void On_use_Audio_recorderer(boolean yes) {
	}

	public void stop_audioRecoderer(boolean yes) {
	}

	public void post_On_use_Audio_recorderer() {
	}

	// ---- clouds ----

	/** Joins films with the ffmpeg binary. */
	public class Ffmpeg {
		public void do_concat(String a, String b, String out, Handler h, Runnable r) {
		}
	}

	public final Ffmpeg ffmpeg = new Ffmpeg();

	/** The Yandex Disk client. */
	public class TCloudeObj {
		public void make_null_Token() {
		}

		public void start_AuthDialogFragment(boolean yes) {
		}

		public void delete_all_films_ON_CLOUDE() {
		}
	}

	public TCloudeObj CloudeObj = new TCloudeObj();

	/** Keeps what a cloud reports (links, login state). */
	void on_cloud_mess(int code_message, int param, String st_param) {
	}

	public void On_use_cloude(boolean yes, int mode) {
	}

	public void On_use_cloude_google(Context c, boolean yes, int ind_service, Handler h, Runnable r) {
	}

	// ---- remote access, SIP ----

	/**
	 * Mode 1: the phone as server on my_server_port while use_my_phone_as_server is on; mode 2:
	 * the Wi-Fi Direct variant on the next port while use_my_phone_as_server_wifi is on, searching
	 * for peers when use_period_searchForPeers is on. A running server is stopped first, so a call
	 * after a change of port, id or password restarts it with the new ones.
	 */
	public void On_use_my_phone_as_server(int mode, int p) {
		if (mode == 2) {
			Vars.server_class_wifi = restart_server(Vars.server_class_wifi, Vars.use_my_phone_as_server_wifi, 1);
			if (Vars.server_class_wifi != null && Vars.use_period_searchForPeers && Start.it != null) Start.it.call_wifi_direct();
		} else
			Vars.server_class = restart_server(Vars.server_class, Vars.use_my_phone_as_server, 0);
	}

	ServerClass restart_server(ServerClass old, boolean on, int port_offset) {
		if (old != null) old.close();
		if (!on) return null;
		try {
			return ServerClass.listen(this, Integer.parseInt(Vars.my_server_port.trim()) + port_offset,
					Vars.id_server_my_phone_as_server, Vars.password_my_smart_as_server);
		} catch (Exception e) {
			MyU.Show_toast(mcontext, MyU.gs(mcontext, "my_server_not_started") + " " + Vars.my_server_port, -1);
			return null;
		}
	}

	/**
	 * Registers my_private_identity at my_private_sip_server (yes, or while can_sip_call keeps it)
	 * or unregisters it, on a worker thread: code 74 while trying, then 71 with 1 (registered,
	 * my_sip_addr set) or 0.
	 */
	public void On_use_my_phone_as_sip_server(boolean yes, boolean a, boolean b, int c, boolean d) {
		final boolean on = yes || Vars.can_sip_call;
		new Thread(new Runnable() {
			public void run() {
				if (on) postmess_from_thread(74, 0, 0, 0, 0, 0, 0, "", "", "", null);
				int registered = sip_registered(SipLine.register(on ? 3600 : 0)) && on ? 1 : 0;
				if (!on) SipLine.stop();
				Vars.my_sip_addr = registered == 1 ? SipLine.my_address().substring(4) : "";
				if (on && registered == 0) Vars.cn_cur_trying_sip_register++;
				postmess_from_thread(71, registered, 0, 0, 0, 0, 0, Vars.my_sip_addr, "", "", null);
			}
		}).start();
	}

	/** A 2xx answer to REGISTER means registered. */
	static boolean sip_registered(int code) {
		return code >= 200 && code < 300;
	}

	/** Ends the SIP call; code 73 tells the call has ended. */
	public void do_HangUp(int a, int yes_diagnostics) {
		SipLine.hang_up();
		postmess_from_thread(73, 0, 0, 0, 0, 0, 0, "", "", "", null);
	}
}
