package com.norneno.realvisori;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.google.drive.CloudUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MyPreferencesActivity2 extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	/**
	 * Static reference to the live instance. onDestroy clears it only while it still points to
	 * this object.
	 */
	public static MyPreferencesActivity2 it =null;
	
	CheckBoxPreference cbox;
	int curr_relay =-1;
	boolean page_dts =false;
	
	
	private void start_MainPageActivity_ifneed(Context context)
	{
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onResume() 
	{
		super.onResume();

		// All the refresh calls share one try block, so an exception in any of them skips every
		// call after it.
		try
		{
			set_controls_vpn();
			start_control_microphone(Vars.use_sound_detector);
			
			
			
			// Drops the stored cloud token when the account changed. This method does not reset
			// the flag.
			if(Vars.was_changed_account_for_cloude)
			{
				On_was_changed_account_for_cloude();
			}
			show_my_telephone();
			show_tel_call();
			show_tel_sip_call();
			show_sms_call();
			set_controls_when_enable_camera(this);
			set_controls_on_can_automatic_camera_dvr_address();
			show_icons_for_cloude();
			set_controls_when_from_email_mode2(false);
			set_controls_hotspot();
			MyU.set_list(this, this, "dtc_mode", Vars.dtc_mode, true);
		}
		catch (Exception e)
		{
		}
	}
	
	private void On_was_changed_account_for_cloude()
	{
		try
		{
			Start.it.alarmObj.CloudeObj.make_null_Token();
		}
		catch (Exception e) 
		{
		}
	}


	private void start_control_microphone(boolean yes_use_sound_detector)
	{
		// Does nothing unless page_dts is set.
		if(page_dts)
		{
			Vars.use_sound_detector = yes_use_sound_detector;
			
			boolean null_main_Activity =  (Start.it == null);
			if(!null_main_Activity)	Start.it.alarmObj.On_use_Audio_recorderer(false); 
					
			// One flag drives the enabled state of all three microphone controls and whether the
			// level timer runs.
			boolean vis = yes_use_sound_detector;
			
			sb_microphone = (SeekBarPreference_smp)findPreference("input_sound");
			sb_dts = (SeekBarPreference)findPreference("dts_porog100");
			
			MyU.set_sb_pref(this, "dts_porog100", Vars.dts_porog100); 

			
			ListPreference what_microphone   = (ListPreference)findPreference("what_microphone");
			
			if(what_microphone != null)	what_microphone.setEnabled(vis); 
			if(sb_microphone != null)	sb_microphone.setEnabled(vis);			
			if(sb_dts != null)	 sb_dts.setEnabled(vis);			
					
			start_stop_microphone_timer(vis);
		} 
	}
	 
	
	private void do_get_sound() 
	{ 
		// Skips the level readout while a mirror mission is running.
		if( ! MyU.now_mirrow_mission() )
		{
			// Guards each link of Start.it.alarmObj.audioRecoderer, since the recorder may not
			// exist yet.
			boolean escape = (Start.it == null); 
			if(!escape) escape = (Start.it.alarmObj.audioRecoderer == null);
			if(!escape)
			{
				try
				{ 
					int signal100 = Start.it.alarmObj.audioRecoderer.conver100(-1); 
					if(sb_microphone != null) 
					{ 
						sb_microphone.on_change_seekbar2(signal100); 
						{
							// The threshold is read from preferences on every tick, with a default
							// of 20, so a slider change shows within one tick.
							Vars.dts_porog100 = Vars.myprefs.getInt("dts_porog100", 20);
							// Strict comparison: signal 25 against threshold 20 gives true, and
							// signal 20 gives false.
							boolean 
							encoded_sound = signal100 > Vars.dts_porog100;
							sb_microphone.set_right_seekbar_color(encoded_sound);
						}
					} 
				}
				catch (Exception e) 
				{
				}
			}
		}
	}


	Timer timer_microphone=null;

	/**
	 * Calling this with true while a timer already runs does nothing, so only one timer ever
	 * exists per instance.
	 */
	public void start_stop_microphone_timer(boolean yes_start)
	{
		try
		{
			if(yes_start)
			{
				if(timer_microphone == null)
				{
					timer_microphone=new Timer(); 
					// A 200 ms period gives five level samples per second.
					int interval_timer = 200;// 5 раз за 1 сек
					timer_microphone.scheduleAtFixedRate(new TimerTask() 
					{ 
						// This runs on the Timer thread, so the UI work is handed to mHandler,
						// which was created with the activity on the main thread.
						public void run() 
						{ 
							// Removing before posting keeps at most one pending get_sound, so
							// ticks cannot pile up when the main thread is slow.
							mHandler.removeCallbacks(get_sound);  
							mHandler.post(get_sound);
						}
					}, 0, interval_timer); 	
				}
			}
			else
			{
				if(timer_microphone != null)
				{
					// A cancelled Timer cannot be rescheduled, so the field is nulled and the next
					// start builds a new one.
					timer_microphone.cancel();
					timer_microphone = null;			
				}
			}
		}
		catch (Exception e2) 
		{}
	}

	final Handler mHandler = new Handler(); 
	final Runnable get_sound= new Runnable() 
	{ 
	      public void run() 
	      { 
	    	  do_get_sound(); 
	      } 
	    }; 
	    
    SeekBarPreference sb_dts = null;
    SeekBarPreference_smp sb_microphone = null;
	
	private void show_my_telephone()
	{
		// The telephone screen is always disabled here.
		boolean yes_enable = false;
		PreferenceScreen ps2;
		
		yes_enable = false;
		ps2 =(PreferenceScreen) findPreference("telephone");
		if(ps2 != null) 
		{
			ps2.setEnabled(yes_enable);
		} 
	}
	

	private void setIcon(PreferenceScreen ps,  boolean yes_enable)
	{
		try
		{
			if(ps != null)
			{
				// A disabled screen gets no icon. The "shop" icon marks an enabled one.
				Drawable ico = (yes_enable)?getResources().getDrawable(MyU.gd(this, "shop")):null;
				ps.setIcon(ico);
			
			}
		}catch (Exception e) 
		{
		}
		
	}

	
	private void set_controls_when_photo_write_mode()
	{
		boolean yes_enabled = true;
		
		PreferenceScreen ps;
		Drawable ico = getResources().getDrawable(MyU.gd(this, "shop"));
		
		ps =(PreferenceScreen) findPreference("photo_record_common_scr");
		if(ps != null)
		{
			ps.setIcon(ico);
			ps.setEnabled(yes_enabled); 
		}
	}

	private void set_controls_when_photo_write_mode22222()
	{
		boolean yes_enable = false;
		PreferenceScreen ps2;
		
		yes_enable = MyU.check_photo_record_by_dtc();
		ps2 =(PreferenceScreen) findPreference("photo_record_dtc_scr");
		if(ps2 != null) 
		{
			ps2.setEnabled(yes_enable); 
			setIcon(ps2,  yes_enable);
		}
		
		yes_enable = MyU.check_photo_record_by_continuosly();
		ps2 =(PreferenceScreen) findPreference("photo_record_continuosly_scr");
		if(ps2 != null) 
		{
			ps2.setEnabled(yes_enable); 
			setIcon(ps2, yes_enable);
		}
	}
	
	
	private void fill_edit(EditTextPreference edit, String s_var, boolean yes_enable)
	{
		if(edit != null) 
		{
			
			edit.setEnabled(yes_enable);
			// A disabled field shows a single space instead of the stored value. Only the local
			// copy of s_var changes.
			s_var = (yes_enable)?s_var:" ";
			 
			edit.setText(s_var);
		}
	}
	
	private void set_controls_when_from_email_mode22222222222()
	{
		EditTextPreference edit;
		boolean disable = MyU.check_use_CORPORATIVE_MAILBOX_FROM();
 
		{
			edit = (EditTextPreference)findPreference("custom_box_email_from");
			fill_edit(edit, Vars.custom_box_email_from, !disable);
				
			edit = (EditTextPreference)findPreference("custom_password_box_email");
			fill_edit(edit, Vars.custom_password_box_email, !disable);
			
			edit = (EditTextPreference)findPreference("custom_smtp_email_from");
			fill_edit(edit, Vars.custom_smtp_email_from, !disable);	
		}
		 
		
	}
	
	
	/**
	 * Returns the screen, or null when the key is missing or the lookup throws. An icon is set
	 * only when yes_enable is true.
	 */
	public static PreferenceScreen set_controls_when_enable(
			PreferenceActivity prefActivity,  
			boolean yes_enable, String key, int id)
	{
		PreferenceScreen ps2 = null;
		
		try 
		{
			ps2 =(PreferenceScreen) prefActivity.findPreference(key);
			if(ps2 != null) 
			{
				Drawable ico = prefActivity.getResources().getDrawable(id);
				if(!yes_enable) ico = null;
				ps2.setIcon(ico);
			}
		} 
		catch (Exception e) 
		{ 
		} 
		
		return ps2;
		
	}
	

	public static void set_controls_when_enable_camera(PreferenceActivity who_is)
	{ 
		set_controls_when_enable(who_is,Vars.enable_usb_cam,"USB_camera_scr",MyU.gd(who_is,"shop"));
		set_controls_when_enable(who_is,Vars.enable_ip_cam,"setup_enable_ip_cam_scr",MyU.gd(who_is,"shop"));
		set_controls_when_enable(who_is,Vars.enable_native_cam,"native_camera_scr",MyU.gd(who_is,"shop"));
		
		
		// The DVR icon needs both the user flag and the DAHUA build flag. The screen's enabled
		// state follows the build flag alone.
		PreferenceScreen ps2 = set_controls_when_enable(who_is,Vars.enable_dvr_cam && Consts.DAHUA_DVR_VERSION,"setup_enable_dvr_cam_scr",MyU.gd(who_is,"shop"));
		if(ps2 != null) 
		{
			boolean yes_enable = Consts.DAHUA_DVR_VERSION; 
			ps2.setEnabled(yes_enable);
			if(!yes_enable)
			{ 
				MyU.set_screen(who_is, "setup_enable_dvr_cam_scr", "", "", yes_enable, yes_enable,null);
			}
		}
		
		
		// On LTE the USB and IP camera screens are disabled; otherwise both are enabled again.
		if(Vars.LTE )
		{
			ps2 = MyU.set_screen(who_is, "USB_camera_scr", null, null, false, false,null);
			if(ps2 != null) ps2.setEnabled(false);
			
			ps2 = MyU.set_screen(who_is, "setup_enable_ip_cam_scr", null, null, false, false,null);
			if(ps2 != null) ps2.setEnabled(false);
		}
		else
		{
			ps2 = MyU.set_screen(who_is, "USB_camera_scr", null, null, true, true, null);
			if(ps2 != null) ps2.setEnabled(true);

			ps2 = MyU.set_screen(who_is, "setup_enable_ip_cam_scr", null, null, true, true, null);
			if(ps2 != null) ps2.setEnabled(true);
		}
	}
	
	private void check_cleaner()
	{
		boolean was_changed = false;
		try
		{
			// Reloads preferences so the "cleaner" value saved on this page is seen. The default
			// is 170.
			Vars.myprefs = MyU.get_my_pref(this, null);
			int 
			Vars_meg_need_leave_at_SD = Vars.myprefs.getInt("cleaner", 170);
			
			boolean differ = (Vars_meg_need_leave_at_SD != Vars.meg_need_leave_at_SD);
			
			if(differ) 
			{
				was_changed = true;
				Vars.meg_need_leave_at_SD = Vars_meg_need_leave_at_SD;
			}
			
			// The SD card check runs only when the value differs. A null Start.it ends up in the
			// empty catch.
			if(was_changed) 
			{
				Start.it.alarmObj.check_presence_SD_CARD(null,0);
			}
		
		}
		catch(Exception e)
		{
		}
	}
	
	
	@Override
	public void onDestroy()
	{ 
		// Only a positive relay index counts; 0 and -1 skip the update.
		boolean need_upd_relay = (curr_relay>0);
		if(need_upd_relay)
		{
			update_relay_arr();
			curr_relay =-1;
			Vars.curr_relay = -1; 
		}
		
		check_cleaner();
		
		
		try
		{
			// Cleared only when it still refers to this instance, so a newer instance stays
			// registered.
			if(this == it) it = null;
			boolean uvolitsa_otsuda = Start.it != null;
			if(uvolitsa_otsuda) Start.it.do__destroy_MyPreferencesActivity();
		} catch (Exception e) {}

		try
		{
			// Stops the level timer before super.onDestroy so it no longer posts reads to a
			// destroyed activity.
			start_stop_microphone_timer(false);
		} catch (Exception e) {}
			
		super.onDestroy();
	}

	private void set_cbox_ver(String key, String st_summary, boolean s_var, 
			boolean yes_enable, boolean show_onoff)
	{
		try
		{
			String s2;
			CheckBoxPreference cbox = (CheckBoxPreference)findPreference(key);
			
			// With show_onoff the summary starts with an on/off line, for example "on\n" followed
			// by the summary text.
			s2 = MyU.get_state_bool_ver(this, s_var) +"\n";
			s2 = (show_onoff)?s2:"";
			
			if(cbox != null)
			{
				cbox.setSummary(s2 + st_summary);
				cbox.setOnPreferenceChangeListener(this);
				cbox.setChecked(s_var);
				cbox.setEnabled(yes_enable); 
			}
		}
		catch (Exception e) 
		{
		}
	}
	
	
	/**
	 * preferences_was_changed is set even when the key does not match. The key compare ignores
	 * case. On a match the summary loses its on/off line, the value is saved, and the method
	 * returns true.
	 */
	public static boolean onPreferenceChange_cbox(Preference preference, Object newValue, String key, String s_summary)
	{ 
		boolean res = false;
	
		try
		{
			Vars.preferences_was_changed = true;
			if(preference.getKey().equalsIgnoreCase(key))
			{
				String s1, s2;
				
				CheckBoxPreference cbox = (CheckBoxPreference)preference;
				
				s1 = "" ;
				s2 = s_summary;
				cbox.setSummary(s1 + s2);
				
				MyU.Save_bool_preferences(preference.getKey(), (Boolean)newValue);
				res = true; 
			}
			
		} catch (Exception e) {}
		
		return res;
	}

	/**
	 * Each key is tried only if the previous one did not match, so at most one flag in Vars
	 * changes per call.
	 */
	public static boolean onPreferenceChange_cbox_PREF_DTC_NANO(PreferenceActivity who_is, Preference preference, Object newValue)
	{
		boolean res = false;
				
		if(!res)
			if(onPreferenceChange_cbox(preference, newValue, "enable_smoke_slow_dtc",MyU.gs(who_is, "enable_smoke_slow_dtc_summary")))
			{
				Vars.enable_smoke_slow_dtc = (Boolean)newValue;
				res = true;
			} 
		
		if(!res)
			if(onPreferenceChange_cbox(preference, newValue, "enable_fluence_motion",MyU.gs(who_is, "enable_fluence_motion_summary")))
			{
				Vars.enable_fluence_motion = (Boolean)newValue;
				res = true;
			} 
		
		if(res)
		{
			MyU.Save_bool_preferences(preference.getKey(), (Boolean)newValue);
		}
		
		return res;
	}
	
	
	private void when_changed_dtc_mode(int dtc_mode)
	{
		int 
		new_porog_dtc_recognition_procent100 = 20;
		int 
		new_min_height_object_as_part_of_frame100 = 10;   
		int 
		new_minimal_Continuous_duration_msec = 800; 
		int 
		new_fps_dtc = 7;
		
		boolean yes_changed =true;
		
		// Mode 1 keeps the current values. Mode 2 lowers the minimum object height to 8. Mode 3
		// raises the thresholds to 35, 15, 1300 ms and 6 fps. Any other mode applies the defaults
		// 20, 10, 800 and 7. The toast appears only when values change.
		switch(dtc_mode)
		{
			case 1: yes_changed=false;break;
			case 2:
			{
				new_porog_dtc_recognition_procent100 = 20;  
				new_min_height_object_as_part_of_frame100 = 8; 
				new_minimal_Continuous_duration_msec = 800;  
				new_fps_dtc = 7;
			}break;
			case 3:
			{
				new_porog_dtc_recognition_procent100 = 35;  
				new_min_height_object_as_part_of_frame100 = 15; 
				new_minimal_Continuous_duration_msec = 1300;  
				new_fps_dtc = 6;
			}break;
		}
		
		if(yes_changed)
		{
			set_new_dtc_mode
			(
				 new_porog_dtc_recognition_procent100 
				,new_min_height_object_as_part_of_frame100  
				,new_minimal_Continuous_duration_msec 
				,new_fps_dtc 
			);
			
			String s1 = MyU.gs(this, "dtc_settings_changed"); 
			MyU.Show_toast(this, s1, -2); 
		}
	}

	/**
	 * Each value goes through the same three steps: store it in Vars, update the slider, and save
	 * it to preferences.
	 */
	private void set_new_dtc_mode
	(
			int new_porog_dtc_recognition_procent100
		,int new_min_height_object_as_part_of_frame100 
		,int new_minimal_Continuous_duration_msec
		,int new_fps_dtc
	)
	{
		Vars.porog_dtc_recognition_procent100 = 
				new_porog_dtc_recognition_procent100; 
		MyU.set_sb_pref(this, "porog_dtc_recognition_procent100", 
				Vars.porog_dtc_recognition_procent100);
		MyU.Save_int_preferences("porog_dtc_recognition_procent100", Vars.porog_dtc_recognition_procent100);
		
		
		Vars.min_height_object_as_part_of_frame100 = new_min_height_object_as_part_of_frame100; 
		MyU.set_sb_pref_size(this, "min_height_object_as_part_of_frame100", 
				Vars.min_height_object_as_part_of_frame100);
		MyU.Save_int_preferences("min_height_object_as_part_of_frame100", 
				Vars.min_height_object_as_part_of_frame100);
		
		// The maximum height slider is redrawn with its current value and is not changed.
		MyU.set_sb_pref_size(this, "max_height_object_as_part_of_frame100", 
				Vars.max_height_object_as_part_of_frame100); 
		
		
		Vars.minimal_Continuous_duration_msec = 
				new_minimal_Continuous_duration_msec; 
		MyU.set_sb_pref(this, "minimal_Continuous_duration_msec", 
				Vars.minimal_Continuous_duration_msec);
		MyU.Save_int_preferences("minimal_Continuous_duration_msec", 
				Vars.minimal_Continuous_duration_msec);
		
		
		Vars.fps_dtc = new_fps_dtc; 
		MyU.set_sb_pref(this, "fps_dtc", 
				Vars.fps_dtc);
		MyU.Save_int_preferences("fps_dtc", 
				Vars.fps_dtc);
	
		
	}
	 
	
	public static void set_controls_pref_dtc_nano(PreferenceActivity who_is, Preference.OnPreferenceChangeListener listener)
	{ 
		MyU.set_list(who_is,listener, "dtc_mode", Vars.dtc_mode, true);
	}
	
	public static void set_controls_pref_dtc_nano2(PreferenceActivity who_is, Preference.OnPreferenceChangeListener listener)
	{
		try
		{
			MyU.set_sb_pref(who_is, "porog_dtc_recognition_procent100", //Порог зрительного распознования
					Vars.porog_dtc_recognition_procent100);
			
			MyU.set_sb_pref_size(who_is, "min_height_object_as_part_of_frame100", //Размер минимального обьекта
					Vars.min_height_object_as_part_of_frame100); 
			MyU.set_sb_pref_size(who_is, "max_height_object_as_part_of_frame100", //Размер максимального обьекта
					Vars.max_height_object_as_part_of_frame100); 
			MyU.set_sb_pref(who_is, "minimal_Continuous_duration_msec", //Минимальная длительность движения
				Vars.minimal_Continuous_duration_msec);

			MyU.set_sb_pref(who_is, "fps_dtc", //Скорость обработки до пауз
				Vars.fps_dtc);

			MyU.set_sb_pref(who_is, "delay_dtc_before_zoom_sec",
				Vars.delay_dtc_before_zoom_sec);

			//отображаем иконку Дружелюб режима
			{
				PreferenceScreen ps2;
				Drawable ico;
				 
				ps2 =(PreferenceScreen) who_is.findPreference("PreferenceScreen_dtc_setup");
				if(ps2 != null)
				{
					ico = who_is.getResources().getDrawable(MyU.gd(who_is,"free"));
					ps2.setIcon(ico);
				}
			}
			
			
		}
		catch (Exception e) 
		{
		}
		
		
	}

	private void show_icons_for_cloude()
	{
		PreferenceScreen ps; 
		Drawable ico;
		
		ps = (PreferenceScreen) findPreference("cloud_yandex_disk_scr");
		if(ps != null)
		{
			ico = getResources().getDrawable(MyU.gd(this, "yandex_disk32"));
			if(!Vars.use_cloude_disk) ico = null;
			ps.setIcon(ico);
		} 
		
		
		ps = (PreferenceScreen) findPreference("cloud_google_disk_scr");
		if(ps != null)
		{
			ico = getResources().getDrawable(MyU.gd(this, "google32"));
			if(!Vars.use_cloude_google_disk) ico = null;
			ps.setIcon(ico);
		} 
	}

	
	public void show_controls_for_cloude_yandex()
	{
		show_controls_for_cloude(
				Vars.use_cloude_disk, 
				"use_cloude_disk", "use_cloude_disk_summary",
				
				Vars.public_url_to_cloude_drive, 
				"public_link_to_cloude" ,
				"PreferenceCategory_public_link_to_cloude_summary",

				"limit_space_for_cloude_folder_mb",
				Vars.limit_space_for_cloude_folder_mb, 

				"scr_public_link_to_cloude",
				null
				,null
				,null
		);
	}

	public void show_controls_for_cloude_google()
	{
		String user_name = null; 
		{
			int ind_service = 0;
			// Slot 0 is the service used here. user_name stays null when that slot is empty.
			if(CloudUtils.cloud_core[ind_service]!= null)
			{
				user_name = CloudUtils.cloud_core[ind_service].user_name;
			}
		}
		
		show_controls_for_cloude(
				Vars.use_cloude_google_disk, 
				"use_cloude_google_disk", "use_cloude_disk_summary",
				
				Vars.public_url_to_cloude_google_drive, 
				"public_url_to_cloude_google_drive",
				"PreferenceCategory_public_link_to_cloude_summary",
				
				"limit_space_for_cloude_google_folder_mb",
				Vars.limit_space_for_cloude_google_folder_mb, 

				"scr_public_link_to_cloude_google",
				"scr_logout_cloud"
				,user_name
				,null
		);
	}
	

	public void start_google_disk_settings()
	{ 
		int preference_cloude_google = MyU.gl(this, "preference_cloude_google");
		// The screens must be inflated first, because the controls that follow are looked up by
		// key.
		addPreferencesFromResource(preference_cloude_google);
		
		show_controls_for_cloude_google();
	}
	
}
