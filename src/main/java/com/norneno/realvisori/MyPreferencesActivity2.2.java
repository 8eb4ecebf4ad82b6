package com.norneno.realvisori;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

/**
 * Settings page whose content depends on the intent data string. PreferenceActivity's resource
 * loading and findPreference are deprecated from API 11 on, so the deprecation warnings are
 * suppressed for the whole class. It is also the change listener for every control it binds.
 */
@SuppressWarnings("deprecation")
public class MyPreferencesActivity2 extends PreferenceActivity  implements Preference.OnPreferenceChangeListener
{
	/**
	 * These fields hold the control most recently bound. Branches reuse them one after another, so
	 * after updatePreferences they point at the last control of that kind on the page.
	 */
	ListPreference list = null;
	EditTextPreference editext;
	CheckBoxPreference cbox;
	RingtonePreference ringlist;
	/**
	 * Stays -1 unless one of the four relay pages was opened. Those branches set it to 1..4.
	 */
	int curr_relay=-1;

	/**
	 * Set only by the sound detector page and never reset in this class.
	 */
	boolean page_dts=false;
	
	// Loads the preference screen named by the intent data and binds its controls
	private void updatePreferences(String st_data_from_intent) 
	{
		// Any exception from here on is swallowed. A ClassCastException, a null control or a bad
		// list index stops binding at that point, and the page shows whatever was added up to
		// then.
		try
		{
			// With no intent data nothing is added, and the activity shows an empty page.
			if ( st_data_from_intent != null ) 
			{
				// Keys are compared case-insensitively with the MyU.gs result for each name. If
				// two of those results ever compare equal, only the earlier branch runs.
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_remote_computer"))) 	
				{  
					// Every branch must add its XML before it looks up or binds controls.
					// findPreference returns null until the resource has been added.
					addPreferencesFromResource(MyU.gl(this,"preference_remote_computer"));
					show_controls_for_remote_access();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_PreferenceCategory_another"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preferenceendo_other"));
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_relay"))) 	
				{  
					// The two relay checkboxes are enabled only when Vars.can_ble is set. The
					// relays_mode list is always enabled.
					boolean enabled=Vars.can_ble;

					addPreferencesFromResource(MyU.gl(this,"preference_relay_all"));
					
					MyU.set_cbox(this,this,"can_pause_bluetooth",MyU.gs(this,"can_pause_bluetooth_summary"),Vars.can_pause_bluetooth,enabled,false);
					MyU.set_cbox(this,this,"use_all_relay",MyU.gs(this,"use_all_relay_summary"),Vars.use_all_relay,enabled,false);
					MyU.set_list(this,this,"relays_mode",Vars.relays_mode,true);
					
					set_controls_relay();
				}					
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_relay1"))) 	
				{  
					// curr_relay is set before show_controls_for_relay is called, which takes no
					// argument. The four relay branches differ only in this number and add no XML
					// here.
					curr_relay=1;
					show_controls_for_relay();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_relay2"))) 	
				{  
					curr_relay=2;
					show_controls_for_relay();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_relay3"))) 	
				{  
					curr_relay=3;
					show_controls_for_relay();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_relay4"))) 	
				{  
					curr_relay=4;
					show_controls_for_relay();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_select_ringtone_videocall"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_sip_call_melody"));

					String s=MyU.gs(this,"use_ringtone_videocall_summary");
					MyU.set_cbox(this,this,"use_ringtone_videocall",s,Vars.use_ringtone_videocall,true,false);
				
					s=MyU.gs(this,"use_vibro_videocall_summary");
					MyU.set_cbox(this,this,"use_vibro_videocall",s,Vars.use_vibro_videocall,true,false);
					
					ringlist = (RingtonePreference) findPreference("notification_videocall");
					if(null!=ringlist) 
					{
						// The ringtone entry's title shows the stored ringtone string rather than
						// a fixed label.
						ringlist.setTitle(Vars.ringtone_videocall);
						ringlist.setOnPreferenceChangeListener(this);
					}		
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_flash"))) 
				{
					addPreferencesFromResource(MyU.gl(this,"preference_flash"));

					String s=MyU.gs(this,"use_flash_summary");
					MyU.set_cbox(this,this,"use_flash",s,Vars.use_flash,true,true);
					
					MyU.set_sb_pref(this,"porog_flash_ON",Vars.porog_flash_ON);
					MyU.set_sb_pref(this,"porog_flash_OFF",Vars.porog_flash_OFF);
					
					MyU.set_sb_pref(this,"period_compute_lighting",Vars.period_compute_lighting);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_remote_computer_inet"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_remote_computer_inet"));
					show_controls_for_remote_access();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_smoke_dtc_options"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_dtc_smoke_options"));
					
					set_cotrols_on_dtc_smoke_options();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_youtube"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_youtube"));
					
					show_controls_for_youtube();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_cloude"))) 	
				{  
					String s="preference_cloud_common";
					// Russian locale gets its own cloud layout. Any other locale gets the common
					// one.
					if(MyU.is_rus(this)) s="preference_cloud_common_rus";
					
					addPreferencesFromResource(MyU.gl(this,s));
					
					show_icons_for_cloude();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_all_update_app"))) 	
				{  
					String s="preference_update_app";
					addPreferencesFromResource(MyU.gl(this,s));
					
					// The update-from-site screen is shown and enabled for the free build or a
					// Russian locale. When Vars.ndscp is set it is never shown, whatever the other
					// two say.
					boolean b=Consts.FREE_VERSION || MyU.is_rus(this);
					if(Vars.ndscp) b=false;
					
					MyU.set_screen(this,"scr_update_app_from_site",MyU.gs(this,"update_app_from_site"),MyU.gs(this,"update_app_from_site_summary"),b,b,null);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_cloud_yandex_disk"))) 	
				{  
					boolean enabled=!Consts.FREE_VERSION;
					
					// In the free build nothing is added and only the oper_limit_full request is
					// submitted, so this page opens empty.
					if(!enabled)
						Start.it.submit(this,"oper_limit_full", null, null,null);
					else
					{
						addPreferencesFromResource(MyU.gl(this,"preference_cloude"));
						
						show_controls_for_cloude_yandex();
					}
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_cloud_google_disk"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_cloude_google"));
					
					show_controls_for_cloude_google();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_ip_address"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_camera_net_manual"));
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_options_youtube"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_youtube_options"));
					
					MyU.set_sb_pref(this,"max_files_in_1_video_youtube",Vars.max_files_in_1_video_youtube);
					MyU.set_sb_pref(this,"max_silence_between_2_files_minuts",Vars.max_silence_between_2_files_minuts);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_enhance_smoke_recognition"))) 	
				{  
					// Unlike the smoke options branch above, no XML is added before this call. The
					// overload taking (this,this) is the only step.
					set_cotrols_on_dtc_smoke_options(this,this);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_phone_as_server_type"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_server"));
					
					// When this screen exists in the XML it is forced enabled here.
					PreferenceScreen ps =	(PreferenceScreen) findPreference("PreferenceCategory_my_phone_as_server_WIFI_DIRECT");
					if(ps!=null)
						ps.setEnabled(true);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_phone_as_server_WIFI_DIRECT"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_my_phone_as_server_wifi_direct"));
					
					// One try covers both checkboxes. If the first key is missing, the second one
					// is left unbound as well.
					try{
						cbox = (CheckBoxPreference) findPreference("use_my_phone_as_server_wifi");
						String s=	get_on_off_bool(Vars.use_my_phone_as_server_wifi);
						// Summaries in this class are built as a state text, a newline, and then
						// the descriptive summary string.
						cbox.setSummary(s+"\n"+MyU.gs(this,"use_my_phone_as_server_wifi_summary"));
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.use_my_phone_as_server_wifi);
						
						cbox = (CheckBoxPreference) findPreference("use_period_searchForPeers");
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.use_period_searchForPeers);
					}catch(Exception e){};
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_phone_as_server"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_remote_my_phone_as_server"));

					try{
						cbox = (CheckBoxPreference) findPreference("use_my_phone_as_server");
						String s=	get_on_off_bool(Vars.use_my_phone_as_server);
						cbox.setSummary(s+"\n"+MyU.gs(this,"use_my_phone_as_server_summary"));
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.use_my_phone_as_server);
					}catch(Exception e){};

					show_controls_for_remote_my_phone_as_server();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_sip_stability"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_sip_server_stability"));
					
					MyU.set_sb_pref(this,"timer_dog_sip_registed_sec",Vars.timer_dog_sip_registed_sec);
					MyU.set_sb_pref(this,"auto_restart_sip",Vars.auto_restart_sip);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_phone_as_sip_server"))) 	
				{  
					boolean enabled=true;
					if(!enabled)
						Start.it.submit(this,"oper_limit_full", null, null,null);
					else
					{
						String pr_file="preference_sip_server";
						// Client mission uses a different SIP server layout file.
						if (MyU.is_client_mission()) pr_file="preference_sip_serverclient";
						
						addPreferencesFromResource(MyU.gl(this,pr_file));

						show_controls_for_remote_my_phone_as_sip_server();

						// The page is already built when the notice is submitted. The return only
						// skips the second chain of keys below.
						if (!Consts.ENABLE_VIDEOCALL_VERSION)
						{	
							Start.it.submit(this,"oper_NO_VIDEOCALL_VERSION", null, null,null);
							return;
						}
					}	
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_setup_enable_dvr_cam"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_camera_dvr"));
				
					boolean showon_of;
					String s;
					
					showon_of=false;
					s=MyU.gs(this,"enable_dvr_cam_summary");
					MyU.set_cbox(this,this,"enable_dvr_cam",s,Vars.enable_dvr_cam,true,showon_of);
					MyU.set_cbox(this,this,"can_automatic_camera_dvr_address",MyU.gs(this,"can_automatic_camera_dvr_address_summary"),Vars.can_automatic_camera_dvr_address,true,false);
					MyU.set_cbox(this,this,"prerecord_dtc_ipcam",MyU.gs(this,"prerecord_dtc_summary"),Vars.prerecord_dtc_ipcam,true,false);
					
					set_controls_on_can_automatic_camera_dvr_address();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_PreferenceCategory_my_phone_as_HOTSPOT"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_hotspot"));
					
					set_controls_hotspot();
					
					if(Vars.what_mission!=0 && !MyU.now_mirrow_mission()) {}
					
					boolean enabled,is_password;
					
					enabled=true;
					MyU.set_edit(this,this,"name_my_hotspot",Vars.name_my_hotspot,MyU.gs(this,"name_my_hotspot_summary"),false,false,enabled,false);
					is_password=true;
					enabled=true;
					MyU.set_edit(this,this,"password_my_hotspot",Vars.password_my_hotspot,MyU.gs(this,"password_my_hotspot_summary"),is_password,false,enabled,false);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_stability"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_stability"));

					// Each checkbox has its own try, so a failure on the first one still lets the
					// second be bound.
					try{
						cbox = (CheckBoxPreference) findPreference("use_restart_proga");
						get_on_off_bool(Vars.use_restart_proga);
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.use_restart_proga);
					}catch(Exception e){};
					try{
						cbox = (CheckBoxPreference) findPreference("use_restart_proga2");
						// use_restart_proga2 may be absent from the XML and is then skipped.
						// use_restart_proga above has no such check.
						if(cbox!=null)
						{
							get_on_off_bool(Vars.use_restart_proga2);
							cbox.setOnPreferenceChangeListener(this);
							cbox.setChecked(Vars.use_restart_proga2);
						}	
					}catch(Exception e){};
					
					MyU.set_sb_pref(this,"AlarmService_interval",Vars.alarmService_interval);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_sd_card"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_sd_card"));
				
					// The "cleaner" key is fed from Vars.meg_need_leave_at_SD, not from a field of
					// the same name.
					MyU.set_sb_pref(this,"cleaner",Vars.meg_need_leave_at_SD);
					set_cbox_ver("can_cleaner2",MyU.gs(this,"can_cleaner_summary"),Vars.can_cleaner2,true,false);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_pref_box_email_from"))) 
				{
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_mail_custom_from"));

					MyU.set_list(this,this,"pref_box_email_from",Vars.index_pref_box_email_from,true);
					MyU.set_list(this,this,"mail_server",Vars.index_mail_server,true);

					set_controls_when_from_email_mode2(false);
				}	
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_change_my_sip_addr"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_change_my_sip_addr"));
					// No null check here. If the key is missing from the XML, the outer catch ends
					// binding for this page.
					cbox = (CheckBoxPreference) findPreference("can_change_my_sip_addr");
					String s=	MyU.get_state_bool(this,Vars.can_change_my_sip_addr);
					cbox.setSummary(s+"\n"+MyU.gs(this,"can_change_my_sip_addr_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.can_change_my_sip_addr);
					
					{
						editext = (EditTextPreference) findPreference("my_sip_prefix");
						if(null!=editext) 
						{
							editext.setTitle(Vars.my_sip_prefix);
							editext.setOnPreferenceChangeListener(this);
						}		
					}
					{
						editext = (EditTextPreference) findPreference("my_private_identity");
						if(null!=editext) 
						{
							editext.setTitle(Vars.my_private_identity);
							editext.setOnPreferenceChangeListener(this);
						}		
					}
					{
						editext = (EditTextPreference) findPreference("my_private_sip_password");
						if(null!=editext) 
						{
							editext.setTitle(Vars.my_private_sip_password);
							editext.setOnPreferenceChangeListener(this);
						}		
					}
					{
						editext = (EditTextPreference) findPreference("my_private_sip_server");
						if(null!=editext) 
						{
							editext.setTitle(Vars.my_private_sip_server);
							// Only the server field also gets the stored value as its default. The
							// other SIP fields set just title and listener.
							editext.setDefaultValue(Vars.my_private_sip_server);
							editext.setOnPreferenceChangeListener(this);
						}		
					}
					{
						editext = (EditTextPreference) findPreference("my_private_sip_proxyserver");
						if(null!=editext) 
						{
							editext.setTitle(Vars.my_private_sip_proxyserver);
							editext.setOnPreferenceChangeListener(this);
						}		
					}
				}	
				
				
				
				// A second, separate if-chain starts here, since there is no else before it. Every
				// key, including one already matched above, is compared again from this point.
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_geo"))) 	
				{
					addPreferencesFromResource(MyU.gl(this,"preference_geo"));
					String s;
					
					cbox = (CheckBoxPreference) findPreference("use_geo_location");
					s=	MyU.get_state_bool(this,Vars.use_geo_location);
					cbox.setSummary(s+"\n"+MyU.gs(this,"use_geo_location_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.use_geo_location);

					set_cbox_ver("can_send_mail_geo",MyU.gs(this,"can_send_mail_geo_summary"),Vars.can_send_mail_geo,true,true);
					MyU.set_cbox(this,this,"can_send_sms_geo",MyU.gs(this,"can_send_sms_geo_summary"),Vars.can_send_sms_geo,true,true);

					list = (ListPreference) findPreference("geo_provider");
					if(list!=null)
					{
						s=	list.getValue();
						// setValueIndex takes a position in the entry values. A stored index
						// outside 0..count-1 throws, and the outer catch then drops the two
						// interval bars below. The title is then set to the chosen entry's text.
						list.setValueIndex(Vars.geo_provider);
						list.setTitle(list.getEntry());
						list.setOnPreferenceChangeListener(this);
					}	

					MyU.set_sb_pref(this,"geo_min_interval_sec",Vars.geo_min_interval_sec);
					MyU.set_sb_pref(this,"geo_min_distance_m",Vars.geo_min_distance_m);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_photo_record_common"))) 
				{
					boolean yes_dtc;
					
					// Which photo layout is shown depends on whether photo recording is driven by
					// detection. No values are bound in either case.
					yes_dtc=MyU.check_photo_record_by_dtc();
					
					if(yes_dtc)
					{
						addPreferencesFromResource(MyU.gl(this,"preference_photo_dtc"));
					}
					else
					{
						addPreferencesFromResource(MyU.gl(this,"preference_photo_record_continuosly"));
					}	
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_photo_record_continuosly"))) 
				{
					addPreferencesFromResource(MyU.gl(this,"preference_photo_record_continuosly"));
					
					MyU.set_sb_pref(this,"interval_photo_record_sec",Vars.interval_photo_record_sec);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_photo_record_dtc"))) 
				{
					addPreferencesFromResource(MyU.gl(this,"preference_photo_dtc"));
					
					MyU.set_sb_pref(this,"photo_record_cn_jpeg_frames",Vars.photo_record_cn_jpeg_frames);
					MyU.set_sb_pref_size(this,"photo_record_fps_dtc",Vars.photo_record_fps_dtc);
					
					MyU.set_sb_pref_size(this,"min_interval_photo",Vars.min_interval_photo_sec);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_dtc"))) 
				{
					// The older detection page binds its values here. The newer one delegates all
					// binding to set_controls_pref_dtc_nano.
					if(!Consts.ENABLE_NEW_DTC_VERSION)
					{
						addPreferencesFromResource(MyU.gl(this,"preference_dtc"));

						MyU.set_sb_pref(this,"sensitivity_dtc",Vars.sensitivity_dtc);
						MyU.set_sb_pref_size(this,"min_width_object_as_part_of_frame100",Vars.min_width_object_as_part_of_frame100);
						MyU.set_sb_pref(this,"minimal_Continuous_duration_msec",Vars.minimal_Continuous_duration_msec);
						MyU.set_sb_pref(this,"fps_dtc",Vars.fps_dtc);
						MyU.set_sb_pref(this,"delay_dtc_before_zoom_sec",Vars.delay_dtc_before_zoom_sec);
						
						MyU.set_list(this,this,"dtc_mode",Vars.dtc_mode,true);
						
					}	
					else
					{
						addPreferencesFromResource(MyU.gl(this,"preference_dtc_nano"));

						set_controls_pref_dtc_nano(this,this);
					}	
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_dtc_options"))) 
				{
					on_data_dtc_options(this,this);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_change_dtc"))) 
				{
					on_data_change_dtc(this,this);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_dtc_smoke"))) 
				{
					on_data_dtc_smoke(this,this);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_dtc_flame"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_dtc_flame"));
					
					String s;
					
					s=MyU.gs(this,"beta_version_dtc_flame");
					
					MyU.set_sb_pref_size(this,"smallest_size_of_flame_pix",Vars.smallest_size_of_flame_pix);
					MyU.set_sb_pref(this,"Minimal_Brit_of_FLAME",Vars.Minimal_Brit_of_FLAME);
					MyU.set_sb_pref(this,"ALL_Period_analysis_flame_dtc_ms",Vars.ALL_Period_analysis_flame_dtc_ms);
					MyU.set_sb_pref(this,"MIN_PERIOD_MOVE_SMOKE_msec_flame",Vars.MIN_PERIOD_MOVE_SMOKE_msec_flame);
					MyU.set_sb_pref(this,"MAX_PERIOD_MOVE_SMOKE_msec_flame",Vars.MAX_PERIOD_MOVE_SMOKE_msec_flame);
					MyU.set_sb_pref(this,"min_needed_square_for_flame_proc100",Vars.min_needed_square_for_flame_proc100);
					MyU.set_sb_pref(this,"amount_verification_dtc_flame",Vars.amount_verification_dtc_flame);
					
					MyU.set_cbox(this,this,"enable_flame_recognition",MyU.gs(this,"enable_flame_recognition_summary"),Vars.enable_flame_recognition,true,true);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_dts"))) 	
				{  
					// Marks this activity instance as the sound detector page before anything else
					// on the page is built.
					page_dts=true;
					

					addPreferencesFromResource(MyU.gl(this,"preference_dts"));
					String s;

					cbox = (CheckBoxPreference) findPreference("use_sound_detector");
					s=	MyU.get_state_bool(this,Vars.use_sound_detector);
					cbox.setSummary(s+"\n"+MyU.gs(this,"use_voice_detector_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.use_sound_detector);
					
					MyU.set_list(this,this,"what_microphone",Vars.what_microphone,true);

					// Started with the current enabled state of the sound detector, after the
					// checkbox and microphone list are bound.
					start_control_microphone(Vars.use_sound_detector);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_remote_access"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_remote_access"));

					show_controls_for_remote_access_all(this);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_remoteaccess_another"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_remote_access_another"));
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_remote_client_wifi"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_remote_client_wifi"));
					String s;

					cbox = (CheckBoxPreference) findPreference("send_sms_to_invoke_server_wifi");
					s=	get_on_off_bool(Vars.send_sms_to_invoke_server_wifi);
					cbox.setSummary(s+"\n"+MyU.gs(this,"send_sms_to_invoke_server_wifi_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.send_sms_to_invoke_server_wifi);
					{
						editext = (EditTextPreference) findPreference("tel_sms_to_invoke_server_wifi");
						// No null check on this edit field. A missing key throws into the outer
						// catch after the checkbox above is already bound.
						editext.setTitle(Vars.tel_sms_to_invoke_server_wifi);
						editext.setDefaultValue(Vars.tel_sms_to_invoke_server_wifi);
						editext.setOnPreferenceChangeListener(this);
					}		
				}
				else				
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_ringtone_summary"))) 	
				{
					try{
						addPreferencesFromResource(MyU.gl(this,"preference_alarm_ringtone"));
						cbox = (CheckBoxPreference) findPreference("use_ringtone_dtc");
						String s=	MyU.get_state_bool(this,Vars.can_ringtone_dtc);
						if(cbox!=null)
						{
							cbox.setSummary(s+"\n"+MyU.gs(this,"use_ringtone_dtc_summary"));
							cbox.setOnPreferenceChangeListener(this);
							cbox.setChecked(Vars.can_ringtone_dtc);
						}	
					}catch(Exception e){};	
					
					MyU.set_cbox(this,this,"use_ringtone_on_smoke",MyU.gs(this,"use_ringtone_on_smoke_summary"),Vars.use_ringtone_on_smoke,true,true);
					
					ringlist = (RingtonePreference) findPreference("notification");
					if(null!=ringlist) 
					{
						ringlist.setTitle(Vars.ringtone_dtc);
						ringlist.setOnPreferenceChangeListener(this);
					}		
					
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_incoming_calls"))) 	
				{
					addPreferencesFromResource(MyU.gl(this,"preference_data_incoming_calls"));
					
					String s;
					s=MyU.gs(this,"enable_auto_reply_to_incoming_voice_ring_summary");
					MyU.set_cbox(this,this,"enable_auto_reply_to_incoming_voice_ring",s,Vars.enable_auto_reply_to_incoming_voice_ring,true,false);
					MyU.set_sb_pref(this,"MAX_WAITE_after_ringing_phone_call_sec",Vars.MAX_WAITE_after_ringing_phone_call_sec);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_battery"))) 	
				{
					addPreferencesFromResource(MyU.gl(this,"preference_battery"));

					boolean enabled=true;
					if(Vars.ndscp) enabled=false;
					// With Vars.ndscp set, only the SMS battery notice is disabled. The email one
					// stays enabled.
					MyU.set_cbox(this,this,"need_sms_notification_for_battery",MyU.gs(this,"need_sms_notification_for_battery_summary"),Vars.need_sms_notification_for_battery,enabled,true);
					MyU.set_cbox(this,this,"need_email_notification_for_battery",MyU.gs(this,"need_email_notification_for_battery_summary"),Vars.need_email_notification_for_battery,true,true);

					MyU.set_sb_pref(this,"min_avail_Battery_Level",Vars.min_avail_Battery_Level);
					MyU.set_sb_pref(this,"max_avail_Battery_Level",Vars.max_avail_Battery_Level);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_if_server_nas_no_real_ip"))) 
				{
					addPreferencesFromResource(MyU.gl(this,"preference_remote_access_w_public_ip"));
					
					String s=MyU.gs(this,"invoke_mode_public_ip");
					when_invoke_mode_public_ip(this,this,s);
				}	
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_mylog"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_log"));
					String s;

					cbox = (CheckBoxPreference) findPreference("use_log");
					s=	MyU.get_state_bool(this,Vars.use_log);
					cbox.setSummary(s+"\n"+MyU.gs(this,"use_log_summary"));
					cbox.setChecked(Vars.use_log);
					cbox.setOnPreferenceChangeListener(this);

					MyU.set_sb_pref(this,"Max_Len_log_StringBuilder",Vars.Max_Len_log_StringBuilder);
					{
						list = (ListPreference) findPreference("when_used_log");
						if(list!=null)
						{
							list.setValueIndex(Vars.when_used_log);
							list.setTitle(list.getEntry());
							list.setOnPreferenceChangeListener(this);
						}	
					}
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_work"))) 	
				{
					addPreferencesFromResource(MyU.gl(this,"preference_work_mode"));
					boolean enabled;
					
					enabled=MyU.can_apply_clear_work_service();
					MyU.set_cbox(this,this,"can_show_dtc_results",MyU.gs(this,"can_show_dtc_results_summary"),Vars.can_show_dtc_results,true,false);
					enabled=true;
					MyU.set_cbox(this,this,"can_black_screen_for_service",MyU.gs(this,"can_black_screen_for_service_summary"),Vars.can_black_screen_for_service,enabled,true);
					
					if(MyU.check_zapret_use_old_api_camera()||Vars.ndscp) {}
					
					
					MyU.set_list(this,this,"hidden_mode",Vars.hidden_mode,true);
					MyU.set_list(this,this,"lockscreen_mode",Vars.lockscreen_mode,true);
					
					MyU.set_sb_pref(this,"brigtness_workmode",Vars.brigtness_workmode);
					MyU.set_sb_pref(this,"delay_before_slepping_sec",Vars.delay_before_slepping_sec);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_box_email_from"))) 	
				{
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_mail3_from"));

					{
						editext = (EditTextPreference) findPreference("box_email_from");
						if(null!=editext) 
						{
							editext.setDefaultValue(Vars.box_email_from);
							editext.setTitle(Vars.box_email_from);
							editext.setOnPreferenceChangeListener(this);
						}		
					}
					{
						editext = (EditTextPreference) findPreference("password_box_email");
						if(null!=editext) 
						{
							editext.setTitle(Vars.password_box_email);
							editext.setOnPreferenceChangeListener(this);
						}		
					}					

					boolean use_system_password=Start.it.alarmObj.is_my_camvizor_emailaddr(this,Vars.box_email_from);
					set_enabled_for_password_box_emai(!use_system_password,Vars.password_box_email);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_EMAIL_summary"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_mail2"));
					String s;

					// An invalid recipient only raises a toast. The page is still built and the
					// value can be edited.
					boolean ok_email_to=AlarmClass.check_legal_box_email_to(this,Vars.box_email_to);
					
					if(!ok_email_to)
					{
						s=MyU.gs(this,"bad_email_to2");
						MyU.Show_toast(this,s,-2);
					}
					
					MyU.set_edit(this,this,"box_email_to",Vars.box_email_to,MyU.gs(this,"box_email_to_summary"),false,false,true,false);
					
					set_cbox_ver("can_email_dtc",MyU.gs(this,"can_email_dtc_summary"),Vars.can_email_dtc,true,false);
					boolean yes_enabled=true;
					set_cbox_ver("can_email_smoke_dtc",MyU.gs(this,"can_email_smoke_dtc_summary"),Vars.can_email_smoke_dtc,yes_enabled,false);

							cbox = (CheckBoxPreference) findPreference("can_express_EMAIL");
							s=	MyU.get_state_bool_ver(this,Vars.can_express_EMAIL);
							if(cbox!=null)
							{
								cbox.setSummary(s+"\n"+MyU.gs(this,"can_express_EMAIL_summary"));
								cbox.setOnPreferenceChangeListener(this);
								cbox.setChecked(Vars.can_express_EMAIL);
							}	

							{
								// This local list shadows the field, so the field keeps whatever
								// it pointed to before.
								ListPreference list = (ListPreference) findPreference("email_mode");
								if(list!=null)
								{
									list.setValueIndex(Vars.email_mode);
									list.setTitle(list.getEntry());
									list.setOnPreferenceChangeListener(this);
								}	
							}		

					set_scr_alarm_mail_series_pic();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_personalization"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_personalization"));

					{
						editext = (EditTextPreference) findPreference("name_system");
						editext.setTitle(Vars.name_system);
						editext.setDefaultValue(Vars.name_system);
						editext.setOnPreferenceChangeListener(this);
					}	
					MyU.set_list(this,this,"custom_style",Vars.custom_style,true);
					{
						editext = (EditTextPreference) findPreference("Password_to_enter_to_proga_oper");
						if(null!=editext) 
						{
							editext.setDefaultValue(Vars.Password_to_enter_to_proga_oper);
							editext.setTitle(Vars.Password_to_enter_to_proga_oper);
							editext.setOnPreferenceChangeListener(this);
						}		
					}					
					{
						cbox = (CheckBoxPreference) findPreference("use_password_enter_to_proga");
						if(cbox!=null)
						{
							String s=	MyU.get_state_bool(this,Vars.use_password_enter_to_proga);
							cbox.setSummary(s+"\n"+MyU.gs(this,"use_password_enter_to_proga_summary"));
							cbox.setOnPreferenceChangeListener(this);
							cbox.setChecked(Vars.use_password_enter_to_proga);
						}
					}					
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_SMS_summary"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_sms"));
					
					show_sms_call();

					{
						cbox = (CheckBoxPreference) findPreference("can_sms_callback");
						String s=	MyU.get_state_bool(this,Vars.can_sms_callback);
						if(cbox!=null)
						{
							cbox.setSummary(s+"\n"+MyU.gs(this,"can_sms_callback_summary"));
							cbox.setChecked(Vars.can_sms_callback);
							cbox.setOnPreferenceChangeListener(this);
						}	
					}

					{
						// Sending SMS in English is offered only when the locale is not English
						// already.
						boolean enabled=false;
						if(!MyU.is_eng(this)) enabled=true;
						
						MyU.set_cbox(this,this,"use_sms_in_english",MyU.gs(this,"use_sms_in_english_summary"),Vars.use_sms_in_english,enabled,true);
						MyU.set_cbox(this,this,"can_sms_dtc",MyU.gs(this,"can_sms_dtc_summary"),Vars.can_sms_dtc,true,true);
						MyU.set_cbox(this,this,"can_sms_dts",MyU.gs(this,"can_sms_dts_summary"),Vars.can_sms_dts,true,true);
						
						
						// On the plain SMS page the smoke and flame options are always enabled.
						// The SIP call page below gates them with Check_enable_smoke_and_flame.
						boolean enable_smoke=true;
						MyU.set_cbox(this,this,"can_sms_dtc_smoke",MyU.gs(this,"can_sms_dtc_smoke_summary"),Vars.can_sms_dtc_smoke,enable_smoke,false);
						MyU.set_cbox(this,this,"can_sms_dtc_flame",MyU.gs(this,"can_sms_dtc_flame_summary"),Vars.can_sms_dtc_flame,enable_smoke,false);
					}
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_where_tel_call"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_call_who"));

					MyU.set_edit(this,this,"tel_call",Vars.tel_call,MyU.gs(this,"tel_call_summary"),false,false,true,false);
					MyU.set_edit(this,this,"tel_call2",Vars.tel_call2,MyU.gs(this,"tel_call_summary2"),false,false,true,false);
					MyU.set_edit(this,this,"tel_call3",Vars.tel_call3,MyU.gs(this,"tel_call_summary3"),false,false,true,false);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_where_tel_sip_call"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_sip_call_who"));

					MyU.set_edit(this,this,"tel_sip_call",Vars.tel_sip_call,MyU.gs(this,"tel_sip_call_summary"),false,false,true,false);
					MyU.set_edit(this,this,"tel_sip_call2",Vars.tel_sip_call2,MyU.gs(this,"tel_sip_call2_summary"),false,false,true,false);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_where_sms_call"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_sms_who"));

					MyU.set_edit(this,this,"tel_sms",Vars.tel_sms,MyU.gs(this,"tel_sms_summary"),false,false,true,false);
					MyU.set_edit(this,this,"tel_sms2",Vars.tel_sms2,MyU.gs(this,"tel_sms_summary2"),false,false,true,false);
					MyU.set_edit(this,this,"tel_sms3",Vars.tel_sms3,MyU.gs(this,"tel_sms_summary3"),false,false,true,false);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_call_summary"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_call"));
					show_tel_call();
					
					{
						String s;
						
						CheckBoxPreference cbox = (CheckBoxPreference) findPreference("can_call");
						s=MyU.get_state_bool(this,Vars.can_call);
						if(cbox!=null)
						{
							cbox.setSummary(s+"\n"+MyU.gs(this,"can_call_summary"));
							cbox.setChecked(Vars.can_call);
							cbox.setOnPreferenceChangeListener(this);
						}	
						
						boolean enable_smoke=true;
						MyU.set_cbox(this,this,"can_call_smoke",MyU.gs(this,"can_call_smoke_summary"),Vars.can_call_smoke,enable_smoke,false);
						MyU.set_cbox(this,this,"can_call_flame",MyU.gs(this,"can_call_flame_summary"),Vars.can_call_flame,enable_smoke,false);
						MyU.set_cbox(this,this,"use_black_scr_at_call",MyU.gs(this,"use_black_scr_at_call_summary"),Vars.use_black_scr_at_call,true,false);
					}
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_sip_call_summary"))) 	
				{  
					{
						addPreferencesFromResource(MyU.gl(this,"preference_alarm_sip_call"));

						show_tel_sip_call();
						
						boolean enable_smoke;
						
						MyU.set_cbox(this,this,"can_sip_call",MyU.gs(this,"can_sip_call_summary"),Vars.can_sip_call,true,true);

						// Enables both the smoke and flame SIP call options, or neither.
						enable_smoke=MyU.Check_enable_smoke_and_flame();
						
						MyU.set_cbox(this,this,"can_sip_call_smoke",MyU.gs(this,"can_sip_call_smoke_summary"),Vars.can_sip_call_smoke,enable_smoke,true);
						MyU.set_cbox(this,this,"can_sip_call_flame",MyU.gs(this,"can_sip_call_flame_summary"),Vars.can_sip_call_flame,enable_smoke,true);
						MyU.set_cbox(this,this,"can_sms_by_sip_call",MyU.gs(this,"can_sms_by_sip_call_summary"),Vars.can_sms_by_sip_call,true,false);

						{
							boolean enabled=false;
							// Video by SIP call is disabled in the free build, but its stored
							// state is still shown.
							if(!Consts.FREE_VERSION) enabled=true;
							
							MyU.set_cbox(this,this,"can_video_by_sip_call",MyU.gs(this,"can_video_by_sip_call_summary"),Vars.can_video_by_sip_call,enabled,false);
						}

						show_PreferenceCategory_sip_call_test_summary();
						
						// The videocall ringtone screen is enabled only outside client mission.
						// Blank title and summary are passed.
						if(!MyU.is_client_mission())
						{
							MyU.set_screen(this,"scr_select_ringtone_videocall"," "," ",true,true,null);
						}

						// Unlike the SIP server page, there is no return after the notice, and the
						// page stays fully bound.
						if (!Consts.ENABLE_VIDEOCALL_VERSION)
							Start.it.submit(this,"oper_NO_VIDEOCALL_VERSION", null, null,null); 
					}	
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_what_detectors_to_record_video"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_videorecord_detectors"));
					String s;
					
					boolean showon_of=true;
					s=MyU.gs(this,"use_detector_dtc_summary");
					MyU.set_cbox(this,this,"use_detector_dtc",s,Vars.use_detector_dtc,true,showon_of);
					s=MyU.gs(this,"use_detector_dts_summary");
					MyU.set_cbox(this,this,"use_detector_dts",s,Vars.use_detector_dts,true,showon_of);
					
					s=MyU.gs(this,"use_detector_smoke_summary");
					MyU.set_cbox(this,this,"use_detector_smoke",s,Vars.use_detector_smoke,true,showon_of);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_videorecord"))) 	
				{
					set_controls_videorecord(false);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_setup_enable_ip_cam"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_camera_net"));
					
					boolean showon_of;
					String s;
					
					showon_of=false;
					s=MyU.gs(this,"enable_ip_cam_summary");
					MyU.set_cbox(this,this,"enable_ip_cam",s,Vars.enable_ip_cam,true,showon_of);

					// Opening this page resets the global current net camera number to 0 as a side
					// effect, before any control is bound.
					Vars.cur_number_net_camera=0;
					
					MyU.set_cbox(this,this,"can_automatic_camera_ip_address",MyU.gs(this,"can_automatic_camera_ip_address_summary"),Vars.can_automatic_camera_ip_address,true,false);
					MyU.set_cbox(this,this,"prerecord_dtc_ipcam",MyU.gs(this,"prerecord_dtc_summary"),Vars.prerecord_dtc_ipcam,true,false);
					
					set_controls_on_can_automatic_camera_ip_address();
					
					MyU.set_list(this,this,"amount_netcams",Vars.amount_netcams,true);

					{
						list = (ListPreference) findPreference("ping_alg");
						if(list!=null)
						{
							// Same index rule as every list here: the stored value must be a valid
							// position in ping_alg's entries.
							list.setValueIndex(Vars.ping_alg);
							list.setTitle(list.getEntry());
							list.setOnPreferenceChangeListener(this);
						}	
					}

					
					// The page stays built. Only a notice is submitted when IP camera support is
					// not compiled in.
					if (!Consts.ENABLE_IPCAM_VERSION)
						Start.it.submit(this,"oper_NO_VIDEOCALL_VERSION", null, null,null); 
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_camera"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_camera_common"));

					set_controls_when_enable_camera(this);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_Service_funs"))) 	
				{  
					String res="preference_common_service_fun";
					// With Vars.ndscp set, a separate service layout is loaded.
					if(Vars.ndscp) res="preference_common_service_fun_endo";
					addPreferencesFromResource(MyU.gl(this,res));
					
					set_controls_Service_funs();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_USB_camera"))) 	
				{  
					String res="preference_camera_usb";
					
					// The free build loads a reduced USB camera layout. Lists missing from it are
					// skipped by the null checks.
					if(Consts.FREE_VERSION) res="preference_camera_usb_free";
					
					addPreferencesFromResource(MyU.gl(this,res));

					MyU.set_cbox(this,this,"enable_usb_cam",MyU.gs(this,"enable_usb_cam_summary"),Vars.enable_usb_cam,true,false);
					{
						list = (ListPreference) findPreference("usbcam_formatsize");
						if(list!=null)
						{
							list.setValueIndex(Vars.usbcam_formatsize);
							list.setTitle(list.getEntry());
							list.setOnPreferenceChangeListener(this);
						}	
					}	
					{
						list = (ListPreference) findPreference("usbcam_drivertype");
						if(list!=null)
						{
							list.setValueIndex(Vars.usbcam_drivertype);
							list.setTitle(list.getEntry());
							list.setOnPreferenceChangeListener(this);

							// The driver type can be changed only on a rooted device. The stored
							// index is still shown.
							boolean enabled=Vars.hasRoot;
							list.setEnabled(enabled);
						}	
					}
					{
						list = (ListPreference) findPreference("usbcamera_formatsize_net");
						if(list!=null)
						{
							list.setValueIndex(Vars.usbcamera_formatsize_net);
							list.setTitle(list.getEntry());
							list.setOnPreferenceChangeListener(this);
						}	
					}
					{
						list = (ListPreference) findPreference("usbcam_mediatype");
						if(list!=null)
						{
							list.setValueIndex(Vars.usbcam_mediatype);
							list.setTitle(list.getEntry());
							list.setOnPreferenceChangeListener(this);
						}	
					}
					MyU.set_sb_pref(this,"usb_bandwidth100",Vars.usb_bandwidth100);
					MyU.set_sb_pref(this,"Jpeg_Compress_Quality_usb",Vars.Jpeg_Compress_Quality_usb);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_photorecord"))) 	
				{
					addPreferencesFromResource(MyU.gl(this,"preference_photo_record"));
					String s;

					CheckBoxPreference cbox = (CheckBoxPreference) findPreference("can_photo_record");
					// s is empty, so this checkbox's summary has no state line, unlike the two
					// below.
					s="";
					if(cbox!=null)
					{
						cbox.setSummary(s+MyU.gs(this,"can_photo_record_summary"));
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.can_photo_record);
					}	
					
					cbox = (CheckBoxPreference) findPreference("can_photorecord_to_cloud");
					s=MyU.get_state_bool_ver(this,Vars.can_photorecord_to_cloud);
					if(cbox!=null)
					{
						cbox.setSummary(s+"\n"+MyU.gs(this,"can_photorecord_to_cloud_summary"));
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.can_photorecord_to_cloud);
					}	
					cbox = (CheckBoxPreference) findPreference("can_photorecord_to_mail");
					s=MyU.get_state_bool_ver(this,Vars.can_photorecord_to_mail);
					if(cbox!=null)
					{
						cbox.setSummary(s+"\n"+MyU.gs(this,"can_photorecord_to_mail_summary"));
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.can_photorecord_to_mail);
					}	
					MyU.set_cbox(this,this,"can_photorecord_to_sdcard",MyU.gs(this,"can_photorecord_to_sdcard_summary"),Vars.can_photorecord_to_sdcard,true,true);
					
					MyU.set_list(this,this,"photo_formatsize",Vars.photo_formatsize,true);
					
					MyU.set_list(this,this,"photo_write_mode",Vars.photo_write_mode,true);
					// Runs after photo_write_mode is bound, so it sees that list already set.
					set_controls_when_photo_write_mode();
				}
						else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_camera_options"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_camera_options"));
					
					boolean can_use_camera2=Vars.can_use_camera2;
					{	
						MyU.set_list(this,this,"cam_api_mode",Vars.cam_api_mode,true);
					}	
					
					MyU.set_cbox(this,this,"enable_low_fps",MyU.gs(this,"enable_low_fps_summary"),Vars.enable_low_fps,true,false);
					MyU.set_cbox(this,this,"enable_flash_on_start_camera",MyU.gs(this,"enable_flash_on_start_camera_summary"),Vars.enable_flash_on_start_camera,true,false);
					
					MyU.set_sb_pref(this,"Jpeg_Compress_Quality",Vars.Jpeg_Compress_Quality);
					MyU.set_sb_pref(this,"flash_on_start_camera_sec",Vars.flash_on_start_camera_sec);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_test_flash"))) 	
				{  
					// Loads the camera options XML without binding any stored values to it.
					addPreferencesFromResource(MyU.gl(this,"preference_camera_options"));
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_native_camera"))) 
				{
					addPreferencesFromResource(MyU.gl(this,"preference_camera"));

					MyU.set_cbox(this,this,"enable_native_cam",MyU.gs(this,"enable_native_cam_summary"),Vars.enable_native_cam,true,false);
					
					// Each list has its own try, so an out-of-range index on one list still lets
					// the next lists be bound.
					try {
						ListPreference lst = (ListPreference) findPreference("camera_formatsize");
						if(lst!=null)
						{
							lst.setValueIndex(Vars.camera_formatsize);
							lst.setTitle(lst.getEntry());
							lst.setOnPreferenceChangeListener(this);
							boolean enabled=true;
							
							lst.setEnabled(enabled);
						}	
					} catch(Exception e) {}
					try {
						ListPreference lst = (ListPreference) findPreference("camera_formatsize_net");
						if(lst!=null)
						{
							lst.setValueIndex(Vars.camera_formatsize_net);
							lst.setTitle(lst.getEntry());
							lst.setOnPreferenceChangeListener(this);
						}	
					} catch(Exception e) {}
					try {
						ListPreference lst = (ListPreference) findPreference("camera_index");
						if(lst!=null)
						{
							lst.setValueIndex(Vars.camera_index);
							lst.setTitle(lst.getEntry());
							lst.setOnPreferenceChangeListener(this);
						}	
					} catch(Exception e) {}
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_common"))) 
				{
					String s;
							
					String res="preference_common";
					if(Vars.ndscp) res="preference_common_endo";
					// With Vars.ndscp set, the common page uses its own layout. Both must define
					// BootUpReceiver and enable_all_alarms, since they are looked up without null
					// checks.
					addPreferencesFromResource(MyU.gl(this,res));

					cbox = (CheckBoxPreference) findPreference("BootUpReceiver");
					cbox.setChecked(Vars.need_BootUpReceiver_flag);
					cbox.setChecked(Vars.need_BootUpReceiver_flag);
					cbox.setOnPreferenceChangeListener(this);
					
					cbox = (CheckBoxPreference) findPreference("enable_all_alarms");
					cbox.setChecked(Vars.enable_all_alarms);
					s=	MyU.get_state_bool(this,Vars.enable_all_alarms);
					cbox.setOnPreferenceChangeListener(this);

					MyU.set_list(this,this,"ringer_mode",Vars.ringer_mode,true);
				}
						else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_raspisanie_nowrite"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_raspisanie"));
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_alarm_mail_series_pic"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_mail_series_pic"));

					// The frame count and interval for the picture series are bound together on
					// this page.
					MyU.set_sb_pref(this,"cn_jpeg_frames",Vars.cn_jpeg_frames);
					MyU.set_sb_pref(this,"interval_jpeg_frames",Vars.interval_jpeg_frames);
				}
				
			}
		
		} catch(Exception e) {
		}

	}


}
