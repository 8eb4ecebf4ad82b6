package com.norneno.realvisori;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.TextureView;
import android.widget.Toast;

import com.norneno.c.Consts;

import com.norneno.c.Vars;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;


import relay.RelayBoard;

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
	/** The Vars settings as the class is first loaded, before any Read_preferences. */
	static final Map<Field, Object> DEFAULTS = new HashMap<Field, Object>();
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
		for (Field f : Vars.class.getFields())
			if (!Modifier.isFinal(f.getModifiers()) && (f.getType().isPrimitive() || f.getType() == String.class))
				try {
					DEFAULTS.put(f, f.get(null));
				} catch (IllegalAccessException e) {
				}
	}

	/** Puts every Vars setting back to its default (Clear_all_settings). */
	public static void restore_defaults() {
		for (Map.Entry<Field, Object> e : DEFAULTS.entrySet())
			try {
				e.getKey().set(null, e.getValue());
			} catch (IllegalAccessException x) {
			}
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
		if (MyU.Str_is_empty(Vars.box_email_from)) Vars.box_email_from = MyU.gs(ctx, "own_box_email_from"); // none typed: the app's mailbox sends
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

	/** True when box holds one or more mail addresses (separated by commas, semicolons or spaces), all valid. */
	public static boolean check_legal_box_email_to(Context c, String box) {
		if (MyU.Str_is_empty(box)) return false;
		for (String to : box.trim().split("[\\s,;]+"))
			if (!AlarmClassUtils.is_mailbox(to)) return false;
		return true;
	}

	/**
	 * True when the chosen sender mailbox can send: a valid address, a known SMTP server, and its
	 * password, which the app's own mailbox does not need.
	 */
	public static boolean check_legal_mailbox() {
		String[] box = AlarmClassUtils.sender_mailbox();
		boolean own = !Vars.use_custom_box_email && Vars.alarmObj != null && Vars.alarmObj.is_my_camvizor_emailaddr(null, box[0]);
		return AlarmClassUtils.is_mailbox(box[0]) && !MyU.Str_is_empty(box[2]) && (own || !MyU.Str_is_empty(box[1]));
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

	TextureView cam_holder = null;
	Camera camera = null;
	SurfaceTexture offscreen = null;
	int frame_w, frame_h;
	byte[] last_frame = null;
	long motion_since = 0;
	boolean motion_posted = false;
	BroadcastReceiver battery_receiver = null;
	boolean battery_low = false;
	PowerManager.WakeLock bright_lock = null;
	MediaPlayer ringtone = null;

	/** The app's folders under cur_sd_card_dir (found first when still unknown). */
	public void create_data_app() {
		if (MyU.Str_is_empty(Vars.cur_sd_card_dir)) read_device_facts(mcontext);
		new File(Vars.cur_sd_card_dir, "films").mkdirs();
	}

	/** Where the next try_open_camera_2015_proc previews: the monitor, or offscreen when null. */
	public void set_common_param_for_camera(Context c, TextureView holder, StartServiceCamera service, int cn_opening) {
		cam_holder = holder;
	}

	final Runnable open_camera_runn = new Runnable() {
		public void run() {
			if (camera != null) return;
			try {
				camera = Camera.open(Vars.camera_index);
				Camera.Size s = camera.getParameters().getPreviewSize();
				frame_w = s.width;
				frame_h = s.height;
				if (cam_holder != null && cam_holder.isAvailable()) camera.setPreviewTexture(cam_holder.getSurfaceTexture());
				else camera.setPreviewTexture(offscreen = new SurfaceTexture(10));
				camera.setPreviewCallback(preview_cb);
				camera.startPreview();
				Vars.cn_all_cameras++;
			} catch (Exception e) {
				add_log(MyU.gs(mcontext, "camera_error") + " " + e, true);
				do_close_camera();
			}
			if (for_service) On_use_Audio_recorderer(false);
			if (for_service && Vars.writemode == 1) start_film(Vars.recordleng);
		}
	};

	/** The preview frames go to the motion detection. */
	final Camera.PreviewCallback preview_cb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera cam) {
			on_frame(data, SystemClock.uptimeMillis());
		}
	};

	/** Opens camera camera_index after delay_ms and starts comparing its preview frames. */
	public void try_open_camera_2015_proc(int delay_ms) {
		mHandler.removeCallbacks(open_camera_runn);
		mHandler.postDelayed(open_camera_runn, delay_ms);
	}

	public void do_close_camera() {
		mHandler.removeCallbacks(open_camera_runn);
		stop_film(true);
		mHandler.removeCallbacks(audio_runn);
		stop_audioRecoderer(true);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (offscreen != null) offscreen.release();
		offscreen = null;
		last_frame = null;
		motion_since = 0;
		motion_posted = false;
	}

	/**
	 * The share (0..100) of the frame's rows in which some pixel's brightness (the Y plane of the
	 * NV21 frames) changed by more than porog_dtc_recognition_procent100 % between two frames.
	 */
	static int changed_rows100(byte[] a, byte[] b, int w, int h) {
		int lim = 255 * Vars.porog_dtc_recognition_procent100 / 100, rows = 0;
		for (int y = 0; y < h; y++)
			for (int x = y * w; x < y * w + w; x++)
				if (Math.abs((a[x] & 255) - (b[x] & 255)) > lim) {
					rows++;
					break;
				}
		return rows * 100 / h;
	}

	/** A moving object: its height between the min and max parts of the frame. */
	static boolean is_motion(int rows100) {
		return rows100 >= Vars.min_height_object_as_part_of_frame100 && rows100 <= Vars.max_height_object_as_part_of_frame100;
	}

	/** Motion that lasts minimal_Continuous_duration_msec posts code 8 once, until a still frame. */
	void on_frame(byte[] data, long now) {
		if (data == null || data.length < frame_w * frame_h) return;
		boolean moving = last_frame != null && is_motion(changed_rows100(last_frame, data, frame_w, frame_h));
		last_frame = data.clone();
		if (!moving) {
			motion_since = 0;
			motion_posted = false;
			return;
		}
		if (motion_since == 0) motion_since = now;
		if (!motion_posted && now - motion_since >= Vars.minimal_Continuous_duration_msec) {
			motion_posted = true;
			to_service(8, 1, MyU.new_Text_in_status_bar(MyU.gs(mcontext, "dtc_is_done")));
		}
	}

	// ---- films ----

	public MediaRecorder recorder = null;
	String film_path;

	/** A film of sec seconds (MP4, with sound when enable_audio_record) from the open camera into the films folder, unless one is being made. */
	public void start_film(int sec) {
		if (camera == null || recorder != null) return;
		if (Vars.enable_audio_record) { // the microphone goes to the film
			mHandler.removeCallbacks(audio_runn);
			stop_audioRecoderer(true);
		}
		create_data_app();
		film_path = new File(new File(Vars.cur_sd_card_dir, "films"), System.currentTimeMillis() + ".mp4").getPath();
		recorder = new MediaRecorder();
		try {
			camera.unlock();
			recorder.setCamera(camera);
			if (Vars.enable_audio_record) recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (Vars.enable_audio_record) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoSize(frame_w, frame_h);
			recorder.setOutputFile(film_path);
			recorder.prepare();
			recorder.start();
			mHandler.postDelayed(film_end_runn, sec * 1000L);
		} catch (Exception e) {
			add_log(MyU.gs(mcontext, "camera_error") + " " + e, true);
			stop_film(false);
		}
	}

	/** The film's end: the camera goes back to the preview and the detection; in write_mode 1 the service's next film starts. */
	final Runnable film_end_runn = new Runnable() {
		public void run() {
			stop_film(true);
			camera.setPreviewCallback(preview_cb);
			camera.startPreview();
			if (for_service && Vars.writemode == 1) start_film(Vars.recordleng);
		}
	};

	/**
	 * Ends the film being made. A whole one (done) is counted by the service (code -2) and goes to
	 * the clouds switched on for films, Yandex Disk's folder too (local film kept); an unfinished
	 * one is deleted.
	 */
	void stop_film(boolean done) {
		mHandler.removeCallbacks(film_end_runn);
		if (recorder == null) return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			done = false;
		}
		recorder.release();
		recorder = null;
		try {
			camera.reconnect();
		} catch (IOException e) {
			add_log(MyU.gs(mcontext, "camera_error") + " " + e, true);
		}
		if (for_service) post_On_use_Audio_recorderer();
		if (!done) {
			new File(film_path).delete();
			return;
		}
		to_service(-2, 0, "");
		for (int i = 0; i < 2; i++) {
			com.norneno.google.drive.ACloudCoreClass core = com.norneno.google.drive.CloudUtils.cloud_core[i];
			if (core != null && (i == 0 ? Vars.can_videorecord_to_cloud : Vars.can_videorecord_to_youtube))
				core.upload_file(film_path, new File(film_path).length(), 0);
		}
		if (Vars.use_cloude_disk && Vars.can_videorecord_to_cloud) CloudeObj.upload_film(film_path);
	}

	/** A message to the service (via the main thread), logged when it has a text. In write_mode 0 a detection that records starts a film. */
	void to_service(int code, int param, String st) {
		if (!MyU.Str_is_empty(st)) add_log(st);
		if (Vars.writemode == 0 && (code == 8 && Vars.use_detector_dtc || code == 40 && Vars.use_detector_dts)) start_film(Vars.postrecoding_sec);
		postmess_from_thread(code, param, 0, 0, 0, 0, 0, st, "", "", null);
	}

	/** true: the charger relay goes on, false: off, null: it stays as it is. */
	static Boolean charge_relay_state(int level) {
		if (level < Vars.min_avail_Battery_Level) return true;
		if (level > Vars.max_avail_Battery_Level) return false;
		return null;
	}

	/** The battery level in percent, from the sticky battery broadcast; -1 when unknown. */
	int battery_level() {
		return level100(mcontext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
	}

	/** The level in percent that a battery broadcast carries; -1 when it has none. */
	static int level100(Intent i) {
		int level = i == null ? -1 : i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = i == null ? 100 : i.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	final Runnable autotest_runn = new Runnable() {
		public void run() {
			int level = battery_level();
			Boolean on = level < 0 ? null : charge_relay_state(level);
			if (on != null) RelayBoard.set(Consts.NUM_RELAY_TO_CONTROL_BATT, on);
			mHandler.postDelayed(this, Math.max(1, Vars.autotest_relay_minutes) * 60000L);
		}
	};

	/** In the recharge relay mode, every autotest_relay_minutes the charger relay follows the battery. */
	public void start_stop_autotesttimer(boolean yes_start) {
		mHandler.removeCallbacks(autotest_runn);
		if (yes_start && Vars.relays_mode == Consts.use_rele_to_recharge_battery_MODE) mHandler.post(autotest_runn);
	}

	/** Battery changes give the service 22 (level), 20 (below min_avail_Battery_Level), 21 (restored). */
	public void do_register_batteryLevelReceiver(boolean yes) {
		if (yes && battery_receiver == null) {
			battery_low = false;
			battery_receiver = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					int level = level100(i);
					if (level < 0) return;
					to_service(22, level, "");
					if (!battery_low && level < Vars.min_avail_Battery_Level) {
						battery_low = true;
						to_service(20, level, MyU.gs(mcontext, "Low_Battery_Level") + " " + level + " %");
					} else if (battery_low && level >= Vars.min_avail_Battery_Level) {
						battery_low = false;
						to_service(21, level, MyU.gs(mcontext, "restore_Battery_Level") + " " + level + " %");
					}
				}
			};
			mcontext.registerReceiver(battery_receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} else if (!yes && battery_receiver != null) {
			mcontext.unregisterReceiver(battery_receiver);
			battery_receiver = null;
		}
	}

	public void stop_Register_ReceiverService() {
		do_register_batteryLevelReceiver(false);
	}

	public void unregister_all_Receivers() {
		stop_Register_ReceiverService();
	}

	/** Clears the run-time state that a monitoring run leaves in Vars. */
	public void zero_all_Vars() {
		Vars.cn_all_cameras = 0;
		Vars.display_live_camera = 0;
		Vars.lib_was_loaded = false;
		Vars.cn_cur_trying_sip_register = 0;
	}

	/** Keeps the screen on and bright while yes; false lets it go. */
	public void lock_screen_bright(Context c, boolean yes, int level) {
		if (yes && bright_lock == null) {
			PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
			bright_lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "realvisori:bright");
			bright_lock.acquire();
		} else if (!yes && bright_lock != null) {
			bright_lock.release();
			bright_lock = null;
		}
	}

	/** With use_log on, appends a dated line to log_file(), as when_used_log says. */
	public void add_log(String s) {
		add_log(s, false);
	}

	/**
	 * With use_log on, appends a dated line to log_file() when when_used_log allows: 0 always, 1
	 * while the service runs, 2 errors only. The file keeps the latest Max_Len_log_StringBuilder
	 * characters, in whole lines.
	 */
	public synchronized void add_log(String s, boolean error) {
		if (!Vars.use_log || Vars.when_used_log == 1 && StartServiceCamera.it == null || Vars.when_used_log == 2 && !error) return;
		File f = log_file();
		try (FileWriter w = new FileWriter(f, true)) {
			w.write(MyU.get_datetime(0, 0) + " " + s + "\n");
		} catch (IOException e) {
		}
		if (f.length() <= Vars.Max_Len_log_StringBuilder) return; // no more characters than bytes: nothing to drop
		try {
			String t = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			int cut = t.length() - Vars.Max_Len_log_StringBuilder;
			if (cut <= 0) return;
			if (t.charAt(cut - 1) != '\n') cut = t.indexOf('\n', cut) + 1;
			Files.write(f.toPath(), t.substring(cut).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
		}
	}

	/** use_log was switched: the log notes it. */
	public void ON_use_log() {
		add_log(MyU.gs(mcontext, "log_started"));
	}

	/** The message of a code (string mess_code_N), when it has one, as a toast. */
	public void Show_warning_to_Screen(Context c, int code_message, int param, int param2, int param3, int param4,
			int param5, int param6, String st_param, String st_param2, boolean a, boolean b) {
		int id = MyU.res_id(c, "mess_code_" + code_message, "string");
		if (id != 0) Toast.makeText(c, c.getString(id), Toast.LENGTH_LONG).show();
	}

	/** Motion: with enable_all_alarms, each alarm that its setting enables (the SIP call on a worker thread). */
	public void On_alarm_dtc() {
		if (!Vars.enable_all_alarms) return;
		String text = MyU.gs(mcontext, "dtc_is_done") + " " + MyU.get_datetime(0, 0);
		if (Vars.can_ringtone_dtc) play_ringtone(Vars.ringtone_dtc);
		if (Vars.can_sms_dtc) send_sms(text);
		if (Vars.can_email_dtc) send_mail_async(text, text);
		if (Vars.can_call) make_call(Vars.tel_call);
		if (Vars.use_all_relay) relays_on_dtc();
		if (Vars.can_sip_call) new Thread(new Runnable() {
			public void run() {
				String to = Vars.tel_sip_call;
				int code = sip_call(to);
				add_log("SIP " + to + " " + code, code < 200 || code >= 300);
			}
		}).start();
	}

	/** Sound (code 40): with enable_all_alarms, the SMS when can_sms_dts asks. */
	public void On_alarm_dts() {
		if (Vars.enable_all_alarms && Vars.can_sms_dts) send_sms(MyU.gs(mcontext, "dts_is_done") + " " + MyU.get_datetime(0, 0));
	}

	/** Calls to by SIP (code 77 first) and hangs up once answered: the answer's code. Blocks: call it off the main thread. */
	public int sip_call(String to) {
		postmess_from_thread(77, 0, 0, 0, 0, 0, 0, to, "", "", null);
		int code = SipLine.call(to);
		if (code >= 200 && code < 300) do_HangUp(0, 0);
		return code;
	}

	/** Plays the ringtone (the default alarm sound when none is chosen) on the alarm stream. */
	public void play_ringtone(String uri) {
		Uri u = MyU.Str_is_empty(uri) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(uri);
		if (ringtone != null) ringtone.release();
		ringtone = new MediaPlayer();
		try {
			ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
			ringtone.setDataSource(mcontext, u);
			ringtone.prepare();
			ringtone.start();
		} catch (Exception e) {
			add_log(u + " " + e, true);
		}
	}

	public void send_sms(String text) {
		for (String t : AlarmClassUtils.send_sms_to_all(mcontext, text)) add_log("SMS " + t);
	}

	/** send_mail on a worker thread; the outcome goes to the log. */
	public Thread send_mail_async(final String subject, final String text) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					AlarmClassUtils.send_mail(subject, text);
					add_log("mail " + Vars.box_email_to);
				} catch (Exception e) {
					add_log("mail " + e, true);
				}
			}
		});
		t.start();
		return t;
	}

	public void make_call(String tel) {
		if (MyU.Str_is_empty(tel)) return;
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel.trim()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mcontext.startActivity(i);
	}

	/** Each relay set on_dtc goes on for its relay_leng_sec; in the battery mode the charging relay is left alone. */
	public void relays_on_dtc() {
		for (int n = 1; n <= 4; n++)
			if (MyU.get_relay(n).on_dtc && !AlarmClassUtils.is_charging_relay(n)) pulse_relay(n);
	}

	/** Relay n goes on, and off again relay_leng_sec after its latest pulse. */
	void pulse_relay(final int n) {
		RelayBoard.set(n, true);
		MyU.TRelay r = MyU.get_relay(n);
		mHandler.removeCallbacksAndMessages(r);
		mHandler.postAtTime(new Runnable() {
			public void run() {
				RelayBoard.set(n, false);
			}
		}, r, SystemClock.uptimeMillis() + r.relay_leng_sec * 1000L);
	}

	/** The low (20) or restored (21) battery by SMS and mail, when their settings ask. */
	public void send_sms_notification_battery_if_Can(Context c, int code_message) {
		String text = code_message == 20 ? MyU.gs(mcontext, "Low_Battery_Level") + " < " + Vars.min_avail_Battery_Level + " %"
				: MyU.gs(mcontext, "restore_Battery_Level");
		if (Vars.need_sms_notification_for_battery) send_sms(text);
		if (Vars.need_email_notification_for_battery) send_mail_async(text, text);
	}

	/** A message that the recorder broadcast (sender 7) reaches the service. */
	public void on_run_Reaction_from_AudioRecorder(int code_message, int param, int param2, int param3, int param4,
			int param5, int param6, String st_param, String st_param2, String st_param3, Object o) {
		to_service(code_message, param, st_param);
	}

	/**
	 * A message from a worker thread: on the main thread the clouds keep what they report, then the
	 * service, when it runs, publishes it.
	 */
	public void postmess_from_thread(final int code_message, final int param, final int param2, final int param3,
			final int param4, int param5, int param6, final String st_param, final String st_param2, String st_param3, Object o) {
		mHandler.post(new Runnable() {
			public void run() {
				on_cloud_mess(code_message, param, param2, st_param);
				if (StartServiceCamera.it != null)
					StartServiceCamera.it.publish_postmess(code_message, param, param2, param3, param4, st_param, st_param2);
			}
		});
	}

	/** The log file that add_log writes and the archive page shows. */
	public static File log_file() {
		return new File(Vars.cur_sd_card_dir, "log.txt");
	}

	/** Whether the films' folder can be written: a toast says when not, else the cleaner checks the space. */
	public void check_presence_SD_CARD(Context c, int mode) {
		if (!new File(Vars.cur_sd_card_dir).canWrite()) MyU.Show_toast(mcontext, MyU.gs(mcontext, "no_sd_card"), -1);
		else start_cleaner(mcontext, CleanerService.class, Vars.cur_sd_card_dir);
	}

	public static void start_cleaner(Context c, Class<?> cls, String dir) {
		c.startService(new Intent(c, cls).putExtra("dir", dir));
	}

	public static void stop_cleaner(Context c, Class<?> cls) {
		c.stopService(new Intent(c, cls));
	}

	// ---- microphone ----

	/** The microphone level meter: reads AudioRecord on its own thread; conver100(-1) is the level now. */
	public class AudioRecoderer implements Runnable {
		final int[] sources = { MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.CAMCORDER,
				MediaRecorder.AudioSource.VOICE_RECOGNITION, MediaRecorder.AudioSource.VOICE_COMMUNICATION };
		AudioRecord rec;
		volatile boolean running;
		volatile int level100 = 0;
		boolean over = false;
		Thread th;

		void start() {
			int n = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
			rec = new AudioRecord(sources[Math.min(Math.max(Vars.what_microphone, 0), sources.length - 1)], 8000,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, n);
			rec.startRecording();
			running = true;
			th = new Thread(this);
			th.start();
		}

		/** Each read gives the level; crossing over dts_porog100 with use_sound_detector on sends code 40 (sender 7). */
		public void run() {
			short[] buf = new short[800];
			while (running) {
				int n = rec.read(buf, 0, buf.length), max = 0;
				if (n <= 0) break;
				for (int i = 0; i < n; i++) max = Math.max(max, Math.abs(buf[i]));
				level100 = conver100(max);
				boolean now_over = Vars.use_sound_detector && level100 > Vars.dts_porog100;
				if (now_over && !over) {
					Intent i = new Intent("Receiver_camservice_ACTION");
					i.putExtra("broadcast_who_sender", 7);
					i.putExtra("broadcast_code_message", 40);
					i.putExtra("broadcast_param", level100);
					i.putExtra("broadcast_st_param", MyU.new_Text_in_status_bar(MyU.gs(mcontext, "dts_is_done")) + " " + level100);
					mcontext.sendBroadcast(i, StartServiceCamera.PERMISSION_CAMSERVICE);
				}
				over = now_over;
			}
		}

		/** A peak amplitude (0..32767) as 0..100; -1 gives the current level. */
		public int conver100(int raw) {
			return raw < 0 ? level100 : Math.min(100, raw * 100 / 32767);
		}

		void stop() {
			running = false;
			try {
				th.join(1000);
			} catch (InterruptedException e) {
			}
			rec.stop();
			rec.release();
		}
	}

	public AudioRecoderer audioRecoderer = null;

	/** Starts the level meter when the sound detector is on (or yes), else stops it. */
	public void On_use_Audio_recorderer(boolean yes) {
		if (!yes && !Vars.use_sound_detector) {
			stop_audioRecoderer(true);
			return;
		}
		if (audioRecoderer != null) return;
		try {
			audioRecoderer = new AudioRecoderer();
			audioRecoderer.start();
		} catch (Exception e) {
			audioRecoderer = null;
			add_log(MyU.gs(mcontext, "microphone_error") + " " + e, true);
		}
	}

	public void stop_audioRecoderer(boolean yes) {
		if (audioRecoderer != null) audioRecoderer.stop();
		audioRecoderer = null;
	}

	final Runnable audio_runn = new Runnable() {
		public void run() {
			On_use_Audio_recorderer(false);
		}
	};

	/** Starts the meter again shortly, once the microphone is free. */
	public void post_On_use_Audio_recorderer() {
		mHandler.postDelayed(audio_runn, 500);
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

		/** The folder's listing, oldest first: its public_url and its items (_embedded.items). */
		org.json.JSONObject list_folder() throws Exception {
			String[] body = new String[1];
			call("GET", "/resources?limit=1000&sort=created&path=" + folder(), body);
			return new org.json.JSONObject(body[0]);
		}

		/** Creates and publishes the folder, then reports its film count and size (45) and link (48). */
		public void report_folder() {
			new Thread(new Runnable() {
				public void run() {
					try {
						call("PUT", "/resources?path=" + folder(), null);
						call("PUT", "/resources/publish?path=" + folder(), null);
						org.json.JSONObject o = list_folder();
						org.json.JSONArray items = o.getJSONObject("_embedded").getJSONArray("items");
						int len = 0;
						long size = 0;
						for (int i = 0; i < items.length(); i++)
							if ("file".equals(items.getJSONObject(i).optString("type"))) {
								len++;
								size += items.getJSONObject(i).optLong("size");
							}
						postmess_from_thread(45, len, com.norneno.google.drive.CloudUtils.get_mb100(size), 0, 0, 0, 0, "", "", "", null);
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

		/**
		 * Sends a film to the folder (asks for the upload address, then PUTs the file there) and
		 * shows it (46), then applies the folder limit.
		 */
		public void upload_film(final String path) {
			new Thread(new Runnable() {
				public void run() {
					try {
						File f = new File(path);
						String[] body = new String[1];
						call("PUT", "/resources?path=" + folder(), null);
						if (call("GET", "/resources/upload?overwrite=true&path=" + folder()
								+ java.net.URLEncoder.encode("/" + f.getName(), "UTF-8"), body) >= 300) return;
						java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
								new org.json.JSONObject(body[0]).getString("href")).openConnection();
						c.setRequestMethod("PUT");
						c.setDoOutput(true);
						c.setFixedLengthStreamingMode(f.length());
						java.io.OutputStream os = c.getOutputStream();
						Files.copy(f.toPath(), os);
						os.close();
						int code = c.getResponseCode();
						c.disconnect();
						if (code >= 300) return;
						postmess_from_thread(46, 1, -1, 0, 0, 0, 0, com.norneno.google.drive.CloudUtils.getSizeString(f.length()), "", "", null);
						delete_oldest_films();
					} catch (Exception e) {
					}
				}
			}).start();
		}

		/**
		 * The folder limit (limit_space_for_cloude_folder_mb), as ACloudCoreClass.check_clear_disk
		 * applies it: when the disk's free space is at or below it, the oldest films are deleted
		 * until the films visited reach twice the limit (the one that reaches it is kept).
		 */
		void delete_oldest_films() throws Exception {
			String[] body = new String[1];
			call("GET", "", body);
			org.json.JSONObject disk = new org.json.JSONObject(body[0]);
			long leave_b = Vars.limit_space_for_cloude_folder_mb * 1048576L, all_size = 0;
			if (disk.getLong("total_space") - disk.getLong("used_space") > leave_b) return;
			org.json.JSONArray items = list_folder().getJSONObject("_embedded").getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				org.json.JSONObject f = items.getJSONObject(i);
				if (!"file".equals(f.optString("type"))) continue;
				all_size += f.optLong("size");
				if (all_size >= leave_b * 2) break;
				call("DELETE", "/resources?permanently=true&path=" + java.net.URLEncoder.encode(f.getString("path"), "UTF-8"), null);
			}
		}
	}

	public TCloudeObj CloudeObj = new TCloudeObj();

	/**
	 * Keeps what a cloud reports: share links (48: 0 Yandex Disk, else Google Drive; 174 the
	 * YouTube channel) as the public links; a logout (170, 173 with 0) drops that link. The login
	 * state, the folder's film count and size (45: param2 in MB x 100), uploads, deletions and the
	 * free-version limit are shown.
	 */
	void on_cloud_mess(int code_message, int param, int param2, String st_param) {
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
			text = MyU.gs(mcontext, "cloud_films_on_disk") + " " + param + ", " + MyU.generate_float(param2, 100) + " MB";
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
		String port = Vars.my_server_port;
		try {
			int p = Integer.parseInt(port.trim()) + port_offset;
			port = "" + p;
			return ServerClass.listen(this, p,
					Vars.id_server_my_phone_as_server, Vars.password_my_smart_as_server);
		} catch (Exception e) {
			MyU.Show_toast(mcontext, MyU.gs(mcontext, "my_server_not_started") + " " + port, -1);
			return null;
		}
	}

	/** The next renewal of the SIP registration: one waits for the whole program. */
	static final Handler sip_dog = new Handler(Looper.getMainLooper());

	/**
	 * Registers my_private_identity at my_private_sip_server (yes, or while can_sip_call keeps it)
	 * or unregisters it, on a worker thread: code 74 while trying, then 71 with 1 (registered,
	 * my_sip_addr set) or 0. While on, it is renewed every timer_dog_sip_registed_sec seconds,
	 * and a lost one is tried again after auto_restart_sip minutes (none when 0).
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
				sip_dog.removeCallbacksAndMessages(null);
				long next = registered == 1 ? Vars.timer_dog_sip_registed_sec * 1000L : Vars.auto_restart_sip * 60000L;
				if (on && next > 0)
					sip_dog.postDelayed(new Runnable() {
						public void run() {
							On_use_my_phone_as_sip_server(Vars.use_my_phone_as_sip_server, true, true, 0, true);
						}
					}, next);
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
