package com.norneno.realvisori;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.google.drive.CloudUtils;

import java.io.IOException;

/**
 * The main page: the camera monitor and the buttons for settings, help and the monitoring
 * service.
 */
public class Start extends Activity {

	public static Start it = null;
	public AlarmClass alarmObj = null;
	TextureView monitor = null;
	final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		it = this;
		alarmObj = new AlarmClass(this, false);
		Vars.alarmObj = alarmObj;
		alarmObj.Read_preferences(this, false);
		alarmObj.check_custom_style();
		// the clouds switched on in the saved settings start as their switches start them
		if (Vars.use_cloude_google_disk) alarmObj.On_use_cloude_google(this, true, 0, null, null);
		if (Vars.use_youtube) alarmObj.On_use_cloude_google(this, true, 1, null, null);
		alarmObj.On_use_cloude(true, 0);
		alarmObj.On_use_my_phone_as_server(1, 0); // the servers follow the settings: one switched off (cleared) stops
		alarmObj.On_use_my_phone_as_server(2, 0);
		if (Vars.use_my_phone_as_hotspot) AlarmClassUtils.On_use_my_phone_as_hotspot(alarmObj);
		if (Vars.use_my_phone_as_sip_server || Vars.can_sip_call)
			alarmObj.On_use_my_phone_as_sip_server(Vars.use_my_phone_as_sip_server, true, true, 0, true);
		setContentView(MyU.gl(this, "main"));
		monitor = (TextureView) MyU.gv(this, "monitor");
		monitor.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
				restart_monitor_w_dtc_screen();
			}

			public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
			}

			public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
				alarmObj.do_close_camera();
				return true;
			}

			public void onSurfaceTextureUpdated(SurfaceTexture st) {
			}
		});
		MyU.gv(this, "id_settings").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Start.this, MyPreferences.class));
			}
		});
		MyU.gv(this, "id_help").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyU.call_help(Start.this, MyU.gs(Start.this, get_help_main_file(Start.this)));
			}
		});
		MyU.gv(this, "id_service").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start_stop_service(!StartServiceCamera_runs());
			}
		});
		MyU.gv(this, "id_record").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// the camera that is open records: the monitor's, else the service's
				(alarmObj.camera == null && StartServiceCamera.alarmObj != null ? StartServiceCamera.alarmObj : alarmObj).start_film(Vars.recordleng);
			}
		});
		add_overView_notification_bottom(this, false);
		registerReceiver(service_receiver, new IntentFilter("Receiver_camservice_ACTION"), StartServiceCamera.PERMISSION_CAMSERVICE, null);
		// the dangerous permissions that the manifest declares are asked for at run time
		if (savedInstanceState == null && Build.VERSION.SDK_INT >= 23) try {
			requestPermissions(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions, 1);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		add_overView_notification_bottom(this, false);
		MyU.gv(this, "id_record").setVisibility(Vars.writemode == 3 ? View.VISIBLE : View.GONE);
		send_to_service(16, 1);
	}

	@Override
	protected void onPause() {
		send_to_service(16, 0);
		super.onPause();
	}

	/** A command to the service, which its decode_bundle reads (sender 2: this page). */
	void send_to_service(int code, int param) {
		Intent i = new Intent("Receiver_camservice_ACTION");
		i.putExtra("broadcast_who_sender", 2);
		i.putExtra("broadcast_code_message", code);
		i.putExtra("broadcast_param", param);
		sendBroadcast(i, StartServiceCamera.PERMISSION_CAMSERVICE);
	}

	/**
	 * The service's messages (sender 1): the status line follows the service; those the service
	 * leaves to this page in front are shown here, and motion (8 with 1) and sound (40) alarm here.
	 */
	final BroadcastReceiver service_receiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent i) {
			if (i.getIntExtra("broadcast_who_sender", 0) != 1) return;
			add_overView_notification_bottom(Start.this, false);
			if (!i.getBooleanExtra("broadcast_for_start", false)) return;
			int code = i.getIntExtra("broadcast_code_message", 0), param = i.getIntExtra("broadcast_param", 0);
			alarmObj.Show_warning_to_Screen(Start.this, code, param, i.getIntExtra("broadcast_param2", 0), i.getIntExtra("broadcast_param3", 0),
					i.getIntExtra("broadcast_param4", 0), 0, 0, i.getStringExtra("broadcast_st_param"), "", true, false);
			if (code == 8 && param == 1) alarmObj.On_alarm_dtc();
			if (code == 40) alarmObj.On_alarm_dts();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(service_receiver);
		if (it == this) it = null;
		super.onDestroy();
	}

	static boolean StartServiceCamera_runs() {
		return StartServiceCamera.it != null;
	}

	void start_stop_service(boolean yes_start) {
		Intent i = new Intent(this, StartServiceCamera.class);
		if (yes_start) {
			// each start from this button is counted in the free version, whatever ended the last run
			MyU.Save_bool_preferences("need_increase_cn_camera_started_free_version", true);
			startService(i);
		}
		else send_to_service(24, 0);
		add_overView_notification_bottom(this, false);
	}

	/** A line at the bottom of the page saying whether the monitoring service runs. */
	public static void add_overView_notification_bottom(Activity a, boolean yes) {
		TextView tv = (TextView) MyU.gv(a, "id_status");
		if (tv == null && a instanceof PreferenceActivity) {
			// a settings page has no such line in a layout: it goes below its list
			tv = new TextView(a);
			tv.setId(MyU.res_id(a, "id_status", "id"));
			tv.setPadding(16, 16, 16, 16);
			((PreferenceActivity) a).getListView().addFooterView(tv, null, false);
		}
		if (tv != null)
			tv.setText(MyU.gs(a, StartServiceCamera_runs() ? "service_runs" : "service_stopped"));
		Button b = (Button) MyU.gv(a, "id_service");
		if (b != null)
			b.setText(MyU.gs(a, StartServiceCamera_runs() ? "stop_service" : "start_service"));
	}

	/** The name of the string that names the main help page: the full one in the paid version. */
	public static String get_help_main_file(Context c) {
		return Consts.FREE_VERSION ? "help_main_file" : "help_main_file_full";
	}

	/** Opens the store page of a package; with yes_check_inet only when the internet is there. */
	public static void setup_app(Context c, String pac, boolean yes_check_inet) {
		if (yes_check_inet && !HelpActivity.check_presence_Internet2(c)) return;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pac));
		if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			c.startActivity(i);
		} catch (ActivityNotFoundException e) {
			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pac));
			c.startActivity(i);
		}
	}

	/**
	 * A dialog. With b null, a names an operation: its text is shown and confirming performs it.
	 * With b given, a is the message and b the button. Confirming then posts r on h. A help page
	 * opened only for the dialog closes with it.
	 */
	public static void submit(final Context c, final String a, final String b, final Handler h, final Runnable r) {
		AlertDialog.Builder db = new AlertDialog.Builder(c);
		db.setMessage(b == null ? MyU.gs(c, a) : a);
		db.setPositiveButton(b == null ? MyU.gs(c, "ok") : b, (d, w) -> {
			if (b == null) do_oper(c, a);
			if (r != null) (h != null ? h : new Handler()).post(r);
		});
		db.setNegativeButton(MyU.gs(c, "cancel"), null);
		if (c instanceof HelpActivity) db.setOnDismissListener(d -> ((Activity) c).finish());
		db.show();
	}

	/** The store package that an operation opens, null for other operations. */
	static String store_package(Context c, String oper) {
		switch (oper) {
		case "oper_update_app": return c.getPackageName();
		case "oper_load_vpn_app": return MyU.gs(c, "vpn_package");
		case "oper_load_HDplayer_app": return MyU.gs(c, "HDplayer_package");
		case "oper_my_mobiler_app": return MyU.gs(c, "my_mobiler_package");
		case "oper_load_root_app": return MyU.gs(c, "root_package");
		case "oper_load_Teamviewer_app": return MyU.gs(c, "Teamviewer_package");
		default: return null;
		}
	}

	/** Performs the operation named; the names of notices (oper_limit_full, ...) do nothing more. */
	static void do_oper(Context c, String oper) {
		String pac = store_package(c, oper);
		if (pac != null) {
			setup_app(c, pac, true);
		} else if (oper.equals("Clear_all_settings")) {
			if (Consts.FREE_VERSION) {
				MyU.Show_toast(c, MyU.gs(c, "oper_limit_full"), -1);
				return;
			}
			MyU.get_my_pref(c, null).edit().clear().commit();
			AlarmClass.restore_defaults();
			MyU.restart_proga(c, true);
		} else if (oper.equals("oper_reboot_fun")) {
			try {
				if (!Vars.hasRoot) throw new IOException("no su");
				Runtime.getRuntime().exec(new String[] { "su", "-c", "reboot" });
			} catch (IOException e) {
				MyU.Show_toast(c, MyU.gs(c, "no_root"), -1);
			}
		} else if (oper.equals("oper_logout_cloud")) {
			if (Vars.cur_cloude_type == 0) {
				if (it != null) it.alarmObj.CloudeObj.make_null_Token();
			} else if (CloudUtils.cloud_core[0] != null) CloudUtils.cloud_core[0].do_logout();
		} else if (oper.equals("oper_logout_cloud_service")) {
			if (CloudUtils.cloud_core[Vars.cur_cloude_service] != null)
				CloudUtils.cloud_core[Vars.cur_cloude_service].do_logout();
		}
	}

	/** Closes the camera and opens it again, previewing on the monitor. */
	public void restart_monitor_w_dtc_screen() {
		alarmObj.do_close_camera();
		alarmObj.set_common_param_for_camera(this, monitor, null, 0);
		alarmObj.try_open_camera_2015_proc(0);
	}

	/** Opens the settings page of a detection: -1 motion, 4 smoke. */
	public void dtc_setup(int mode) {
		MyU.Call_page(this, MyPreferencesActivity2.class, Uri.parse(MyU.gs(this, mode == 4 ? "data_dtc_smoke" : "data_change_dtc")), null, null);
	}

	/** A settings page paused or closed: the settings are read anew, and the camera reopened when a camera setting changed. */
	public void do__destroy_MyPreferencesActivity() {
		alarmObj.Read_preferences(this, false);
		alarmObj.check_custom_style();
		if (Vars.preferences_was_changed_need_restart_camera) {
			Vars.preferences_was_changed_need_restart_camera = false;
			restart_monitor_w_dtc_screen();
		}
	}

	/**
	 * Puts the remote-access keys that the settings listener only saves into Vars; a change of the
	 * server's port, id or password restarts the servers whose switch is on.
	 */
	public void onPreferenceChange_remote_access(Preference p, Object newValue) {
		String key = p.getKey(), s = String.valueOf(newValue);
		boolean restart = false;
		if (key.equalsIgnoreCase("use_my_phone_as_server")) Vars.use_my_phone_as_server = (Boolean) newValue;
		else if (key.equalsIgnoreCase("use_my_phone_as_server_wifi")) Vars.use_my_phone_as_server_wifi = (Boolean) newValue;
		else if (key.equalsIgnoreCase("use_period_searchForPeers")) Vars.use_period_searchForPeers = (Boolean) newValue;
		else if (key.equalsIgnoreCase("port_server_my_phone_as_server")) {
			restart = !s.equals(Vars.my_server_port);
			Vars.my_server_port = s;
		}
		else if (key.equalsIgnoreCase("id_server_my_phone_as_server")) {
			restart = !s.equals(Vars.id_server_my_phone_as_server);
			Vars.id_server_my_phone_as_server = s;
		}
		else if (key.equalsIgnoreCase("password_my_smart_as_server")) {
			restart = !s.equals(Vars.password_my_smart_as_server);
			Vars.password_my_smart_as_server = s;
		}
		else if (key.equalsIgnoreCase("ip_addr_remote_server")) Vars.ip_addr_remote_server = s;
		else if (key.equalsIgnoreCase("port_remote_server")) Vars.port_remote_server = s;
		else if (key.equalsIgnoreCase("tel_sms_to_invoke_server_inet")) Vars.tel_sms_to_invoke_server_inet = s;
		else if (key.equalsIgnoreCase("tel_sms_to_invoke_server_wifi")) Vars.tel_sms_to_invoke_server_wifi = s;
		else if (key.equalsIgnoreCase("my_private_identity")) Vars.my_private_identity = s;
		else if (key.equalsIgnoreCase("my_private_sip_password")) Vars.my_private_sip_password = s;
		else if (key.equalsIgnoreCase("my_private_sip_server")) Vars.my_private_sip_server = s;
		else if (key.equalsIgnoreCase("my_private_sip_proxyserver")) Vars.my_private_sip_proxyserver = s;
		else if (key.equalsIgnoreCase("name_my_hotspot")) {
			Vars.name_my_hotspot = s;
			AlarmClassUtils.On_use_my_phone_as_hotspot(alarmObj);
		}
		if (restart) {
			alarmObj.On_use_my_phone_as_server(1, 0);
			alarmObj.On_use_my_phone_as_server(2, 0);
		}
	}

	/**
	 * Connects to ip_addr_remote_server:port_remote_server with id_server (and the password the
	 * phone as server uses) and tells whether the server accepted; an accepted connection carries
	 * the commands (Vars.recepter).
	 */
	public void do_connect_via_internet(PreferenceActivity pa) {
		final String addr = Vars.ip_addr_remote_server.trim() + ":" + Vars.port_remote_server.trim();
		new Thread(new Runnable() {
			public void run() {
				String result;
				try {
					ServerClass c = ServerClass.connect(Vars.ip_addr_remote_server.trim(), Integer.parseInt(Vars.port_remote_server.trim()),
							Vars.id_server, Vars.password_my_smart_as_server, 10000);
					result = c != null ? "remote_server_accepted" : "remote_server_refused";
					if (c != null) {
						if (Vars.server_class_as_client != null) Vars.server_class_as_client.close();
						Vars.server_class_as_client = Vars.recepter = c;
					}
				} catch (Exception e) {
					result = "remote_server_no_connection";
				}
				final String text = MyU.gs(Start.this, result) + " " + addr;
				mHandler.post(new Runnable() {
					public void run() {
						MyU.Show_toast(Start.this, text, -1);
					}
				});
			}
		}).start();
	}

	static BroadcastReceiver peers_receiver = null;

	/** Searches for Wi-Fi Direct peers; the peers found are shown as they come. */
	public void call_wifi_direct() {
		if (peers_receiver == null) {
			peers_receiver = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					WifiP2pDeviceList list = i.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
					String names = "";
					if (list != null)
						for (WifiP2pDevice d : list.getDeviceList()) names += " " + d.deviceName;
					MyU.Show_toast(c, MyU.gs(c, "wifi_direct_peers") + names, -1);
				}
			};
			getApplicationContext().registerReceiver(peers_receiver, new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		}
		try {
			WifiP2pManager m = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
			m.discoverPeers(m.initialize(this, getMainLooper(), null), new WifiP2pManager.ActionListener() {
				public void onSuccess() {
					MyU.Show_toast(Start.this, MyU.gs(Start.this, "wifi_direct_searching"), -1);
				}

				public void onFailure(int reason) {
					MyU.Show_toast(Start.this, MyU.gs(Start.this, "wifi_direct_failed") + " " + reason, -1);
				}
			});
		} catch (Exception e) {
			MyU.Show_toast(this, MyU.gs(this, "wifi_direct_failed"), -1);
		}
	}

	/** Alarm calls by SIP need the registration: on keeps it, off drops it unless the SIP page keeps it. */
	public void On_can_sip_call(boolean yes) {
		Vars.can_sip_call = yes;
		if (!Vars.use_my_phone_as_sip_server) alarmObj.On_use_my_phone_as_sip_server(yes, true, true, 0, true);
	}

	/** Calls tel_sip_call by SIP and hangs up once answered; a bad address opens its settings page. */
	public void test_make_call(PreferenceActivity pa) {
		final String to = Vars.tel_sip_call;
		new Thread(new Runnable() {
			public void run() {
				final int code = alarmObj.sip_call(to);
				boolean answered = code >= 200 && code < 300;
				final String text = MyU.gs(Start.this, answered ? "sip_test_call_done" : "sip_test_call_failed") + " " + to + " (" + code + ")";
				mHandler.post(new Runnable() {
					public void run() {
						MyU.Show_toast(Start.this, text, -1);
						if (SipLine.is_bad_address(code))
							MyU.Call_page(Start.this, MyPreferencesActivity2.class, Uri.parse(MyU.gs(Start.this, "data_where_tel_sip_call")), null, null);
					}
				});
			}
		}).start();
	}
}
