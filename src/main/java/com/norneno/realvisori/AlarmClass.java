package com.norneno.realvisori;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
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
		KEY_OF_FIELD.put("postrecoding_sec", "postrecord_dtc");
		KEY_OF_FIELD.put("smallest_size_of_smoke_proc100", "smallest_size_of_smoke_proc");
		KEY_OF_FIELD.put("can_ringtone_dtc", "use_ringtone_dtc");
		KEY_OF_FIELD.put("need_bootupreceiver_flag", "BootUpReceiver");
		KEY_OF_FIELD.put("ringtone_dtc", "notification");
		KEY_OF_FIELD.put("ringtone_videocall", "notification_videocall");
		KEY_OF_FIELD.put("writemode", "write_mode");
		KEY_OF_FIELD.put("my_server_port", "port_server_my_phone_as_server");
		KEY_OF_FIELD.put("old_custom_box_email_from_server", "old_custom_box_email_from_server_KEY");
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
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			Vars.LTE = tm != null && tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
		} catch (Exception e) {
			Vars.LTE = false;
		}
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

	/** True when every comma-separated address of box looks like name@domain.tld. */
	public static boolean check_legal_box_email_to(Context c, String box) {
		if (MyU.Str_is_empty(box)) return false;
		for (String a : box.split(","))
			if (!a.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return false;
		return true;
	}

	/** True when the chosen sender mailbox can send: its address is valid and its password known. */
	public static boolean check_legal_mailbox() {
		if (Vars.use_custom_box_email)
			return check_legal_box_email_to(null, Vars.custom_box_email_from) && !MyU.Str_is_empty(Vars.custom_password_box_email);
		return check_legal_box_email_to(null, Vars.box_email_from)
				&& (!MyU.Str_is_empty(Vars.password_box_email) || Vars.alarmObj != null && Vars.alarmObj.is_my_camvizor_emailaddr(null, Vars.box_email_from));
	}

	/**
	 * The recipients in one form: lower case, no spaces, separated by single commas (";" and
	 * spaces count as separators). With to_vars the result also becomes Vars.box_email_to.
	 */
	public String make_legal_box_email_to(String s, boolean to_vars) {
		StringBuilder b = new StringBuilder();
		if (s != null)
			for (String a : s.toLowerCase(Locale.ROOT).split("[,;\\s]+"))
				if (a.length() > 0) b.append(b.length() > 0 ? "," : "").append(a);
		if (to_vars) Vars.box_email_to = b.toString();
		return b.toString();
	}

	/** True for the app's own sender mailbox (own_box_email_from), whose password the user does not type. */
	public boolean is_my_camvizor_emailaddr(Context c, String s) {
		return s != null && s.trim().equalsIgnoreCase(MyU.gs(c != null ? c : mcontext, "own_box_email_from"));
	}

	/** The network camera and the DVR camera exclude each other: the one just switched on (prima = network) wins. */
	public void resolve_conflict_DVR_and_net_cam(boolean prima) {
		if (prima && Vars.enable_ip_cam && Vars.enable_dvr_cam) switch_off("enable_dvr_cam");
		if (!prima && Vars.enable_dvr_cam && Vars.enable_ip_cam) switch_off("enable_ip_cam");
	}

	/** The built-in camera and the USB camera exclude each other: the one just switched on (prima = built-in) wins. */
	public void resolve_conflict_native_usb_cam(boolean prima) {
		if (prima && Vars.enable_native_cam && Vars.enable_usb_cam) switch_off("enable_usb_cam");
		if (!prima && Vars.enable_usb_cam && Vars.enable_native_cam) switch_off("enable_native_cam");
	}

	/** Sets a boolean setting false in Vars and in the preferences. */
	static void switch_off(String key) {
		try {
			Vars.class.getField(key).setBoolean(null, false);
		} catch (Exception e) {
		}
		MyU.Save_bool_preferences(key, false);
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

	/** Joins films with the ffmpeg binary (Debian's; its concat demuxer, streams copied). */
	public class Ffmpeg {
		public String bin = "/usr/bin/ffmpeg";

		/** Joins a and b into out on a worker thread, then posts r on h whatever the outcome. */
		public void do_concat(final String a, final String b, final String out, final Handler h, final Runnable r) {
			new Thread(new Runnable() {
				public void run() {
					File list = new File(out + ".txt");
					try {
						java.io.FileWriter w = new java.io.FileWriter(list);
						w.write("file '" + a.replace("'", "'\\''") + "'\nfile '" + b.replace("'", "'\\''") + "'\n");
						w.close();
						Process p = new ProcessBuilder(bin, "-y", "-v", "error", "-f", "concat", "-safe", "0",
								"-i", list.getPath(), "-c", "copy", out).redirectErrorStream(true).start();
						java.io.InputStream is = p.getInputStream();
						while (is.read() >= 0) ;
						p.waitFor();
					} catch (Exception e) {
					}
					list.delete();
					if (h != null && r != null) h.post(r);
				}
			}).start();
		}
	}

	public final Ffmpeg ffmpeg = new Ffmpeg();

	/**
	 * The Yandex Disk client over its REST API (base address: the string yandex_disk_api). The
	 * OAuth token comes back from the sign-in page to CloudeTest, which keeps and checks it.
	 */
	public class TCloudeObj {
		/** The REST API's base address; null reads the string yandex_disk_api. */
		public String api = null;

		public String token() {
			return MyU.get_my_pref(mcontext, null).getString("yandex_token", "");
		}

		public void set_Token(String token) {
			MyU.get_my_pref(mcontext, null).edit().putString("yandex_token", token).commit();
		}

		public void make_null_Token() {
			MyU.get_my_pref(mcontext, null).edit().remove("yandex_token").commit();
		}

		/** Opens the OAuth sign-in page; yes asks for the account again. */
		public void start_AuthDialogFragment(boolean yes) {
			String url = MyU.gs(mcontext, "yandex_oauth_url") + (yes ? "&force_confirm=yes" : "");
			android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
			i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			mcontext.startActivity(i);
		}

		/** One request with the token; out[0] gets the body. Returns the HTTP status. */
		public int call(String method, String path_query, String[] out) throws java.io.IOException {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					(api != null ? api : MyU.gs(mcontext, "yandex_disk_api")) + path_query).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Authorization", "OAuth " + token());
			int code = c.getResponseCode();
			java.io.InputStream is = code < 400 ? c.getInputStream() : c.getErrorStream();
			java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
			if (is != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
				is.close();
			}
			if (out != null) out[0] = bo.toString("UTF-8");
			c.disconnect();
			return code;
		}

		String folder() throws java.io.UnsupportedEncodingException {
			return java.net.URLEncoder.encode("disk:/" + com.norneno.google.drive.ACloudCoreClass.MY_CLOUD_FOLDER, "UTF-8");
		}

		/** The folder's listing: its public_url and its items (_embedded.items). */
		org.json.JSONObject list_folder() throws Exception {
			String[] body = new String[1];
			call("GET", "/resources?limit=1000&path=" + folder(), body);
			return new org.json.JSONObject(body[0]);
		}

		/** Creates and publishes the folder, then reports its film count (45) and link (48). */
		public void report_folder() {
			new Thread(new Runnable() {
				public void run() {
					try {
						call("PUT", "/resources?path=" + folder(), null);
						call("PUT", "/resources/publish?path=" + folder(), null);
						org.json.JSONObject o = list_folder();
						org.json.JSONArray items = o.getJSONObject("_embedded").getJSONArray("items");
						int len = 0;
						for (int i = 0; i < items.length(); i++)
							if ("file".equals(items.getJSONObject(i).optString("type"))) len++;
						postmess_from_thread(45, len, 0, 0, 0, 0, 0, "", "", "", null);
						postmess_from_thread(48, 0, 0, 0, 0, 0, 0, o.optString("public_url", ""), "", "", null);
					} catch (Exception e) {
					}
				}
			}).start();
		}

		/** Deletes every file in the folder and reports the megabytes freed (97). */
		public void delete_all_films_ON_CLOUDE() {
			new Thread(new Runnable() {
				public void run() {
					try {
						org.json.JSONArray items = list_folder().getJSONObject("_embedded").getJSONArray("items");
						long size = 0;
						for (int i = 0; i < items.length(); i++) {
							org.json.JSONObject f = items.getJSONObject(i);
							if (!"file".equals(f.optString("type"))) continue;
							int code = call("DELETE", "/resources?permanently=true&path="
									+ java.net.URLEncoder.encode(f.getString("path"), "UTF-8"), null);
							if (code < 300) size += f.optLong("size");
						}
						String mb = MyU.generate_float(com.norneno.google.drive.CloudUtils.get_mb100(size), 100);
						postmess_from_thread(97, -1, 0, 0, 0, 0, 0, mb, "", "", null);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	public TCloudeObj CloudeObj = new TCloudeObj();

	/**
	 * Keeps what a cloud reports: share links (48: 0 Yandex Disk, else Google Drive; 174 the
	 * YouTube channel) as the public links; a logout (170, 173 with 0) drops that link. The login
	 * state and the counts, uploads, deletions and the free-version limit are shown.
	 */
	void on_cloud_mess(int code_message, int param, String st_param) {
		String text = null;
		switch (code_message) {
		case 48:
			if (MyU.Str_is_empty(st_param)) break;
			keep_link(param == 0 ? "public_url_to_cloude_drive" : "public_url_to_cloude_google_drive", st_param);
			break;
		case 174:
			keep_link("public_link_to_youtube", st_param);
			break;
		case 170:
			keep_link(param == 0 ? "public_url_to_cloude_drive" : "public_url_to_cloude_google_drive", "");
			text = MyU.gs(mcontext, "cloud_logged_out");
			break;
		case 173:
			if (param == 0) keep_link("public_link_to_youtube", "");
			text = MyU.gs(mcontext, param == 0 ? "cloud_logged_out" : "cloud_logged_in");
			break;
		case 45:
			text = MyU.gs(mcontext, "cloud_films_on_disk") + " " + param;
			break;
		case 46:
			text = MyU.gs(mcontext, "cloud_film_uploaded") + " " + st_param;
			break;
		case 47:
			text = MyU.gs(mcontext, "cloud_film_uploading");
			break;
		case 97:
			text = MyU.gs(mcontext, "cloud_films_deleted") + " " + st_param + " MB";
			break;
		case 169:
			text = MyU.gs(mcontext, st_param);
			break;
		}
		if (text != null) MyU.Show_toast(mcontext, text, 0);
	}

	/** Sets the Vars field of that name and saves it as the setting of the same name. */
	void keep_link(String name, String link) {
		try {
			Vars.class.getField(name).set(null, link);
		} catch (Exception e) {
		}
		MyU.get_my_pref(mcontext, null).edit().putString(name, link).apply();
	}

	/**
	 * Yandex Disk per use_cloude_disk: with a token its folder is reported; without one, mode 1
	 * opens the sign-in page (asking for the account again after an account change).
	 */
	public void On_use_cloude(boolean yes, int mode) {
		if (!yes || !Vars.use_cloude_disk) return;
		if (!MyU.Str_is_empty(CloudeObj.token())) CloudeObj.report_folder();
		else if (mode == 1) CloudeObj.start_AuthDialogFragment(Vars.was_changed_account_for_cloude);
	}

	/**
	 * Google Drive (ind_service 0) or YouTube (1) per use_cloude_google_disk / use_youtube: on,
	 * the core is made (it restores a saved login) and without a saved login its login button
	 * opens the sign-in page; off, the core is dropped and r is posted on h.
	 */
	public void On_use_cloude_google(Context c, boolean yes, int ind_service, Handler h, Runnable r) {
		boolean on = yes && (ind_service == 0 ? Vars.use_cloude_google_disk : Vars.use_youtube);
		com.norneno.google.drive.ACloudCoreClass core = com.norneno.google.drive.CloudUtils.cloud_core[ind_service];
		if (!on) {
			if (core != null) core.destroy();
			com.norneno.google.drive.CloudUtils.cloud_core[ind_service] = null;
			if (h != null && r != null) h.post(r);
			return;
		}
		boolean saved = MyU.get_my_pref(c, null).contains(com.norneno.google.drive.ACloudCoreClass.AUTH_DATA[ind_service]);
		if (core == null) {
			core = new com.norneno.google.drive.ACloudCoreClass(ind_service == 0 ? 1 : -1, c, this, Build.MODEL, ind_service, h, r);
			core.set_params(Vars.max_files_in_1_video_youtube, Vars.max_silence_between_2_files_minuts);
			core.set_Leave_space_to_cloud_disk_mb(Vars.limit_space_for_cloude_google_folder_mb);
			com.norneno.google.drive.CloudUtils.cloud_core[ind_service] = core;
		}
		if (!saved) core.Click_login_button(c);
	}

	// ---- remote access, SIP ----

	public void On_use_my_phone_as_server(int mode, int p) {
	}

	public void On_use_my_phone_as_sip_server(boolean yes, boolean a, boolean b, int c, boolean d) {
	}

	public void do_HangUp(int a, int yes_diagnostics) {
	}
}
