/*
 * Builds one settings page per launch: the data string of the starting intent is matched, ignoring
 * case, against localized string resources, and the matching branch inflates a preference layout
 * and fills its controls from the static Vars fields through the MyU helpers. The activity
 * registers itself as the change listener, so onPreferenceChange writes each edit back into Vars
 * and the saved preferences and, for some keys, calls into Start.it and its alarmObj. onResume
 * redraws controls whose state other pages may have changed, while onPause and onDestroy save the
 * current relay, re-read the storage reserve and stop the microphone meter. The meter is a Timer
 * that posts a runnable to mHandler five times a second while the sound-detector page is open.
 */
package com.norneno.realvisori;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.google.drive.CloudUtils;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is built on the deprecated PreferenceActivity API, whose activity-level
 * addPreferencesFromResource and findPreference every binding below uses. Because it also
 * implements OnPreferenceChangeListener, each control bound with this as listener reports to
 * onPreferenceChange, and every later addPreferencesFromResource call appends to the same screen
 * rather than replacing it.
 */
@SuppressWarnings("deprecation")
public class MyPreferencesActivity2 extends PreferenceActivity implements Preference.OnPreferenceChangeListener  {
	

	
	/**
	 * Static handle to the running page, assigned in onCreate and cleared in onDestroy only when
	 * it still points at the instance being destroyed; an older instance destroyed after a newer
	 * one was created leaves the newer handle in place.
	 */
	public static MyPreferencesActivity2 it=null;



	/**
	 * Scratch checkbox reused by many branches: each findPreference result overwrites it, so it
	 * only refers to the control bound last, and onPreferenceChange also reassigns it from the
	 * changed preference.
	 */
	CheckBoxPreference cbox; 
	EditTextPreference editext;
	/**
	 * Set by the ringtone branches (alarm, video call and battery relay) to the RingtonePreference
	 * they bind; its title shows the stored ringtone text.
	 */
	RingtonePreference ringlist;
	String tests;
	
	boolean testb;

	/**
	 * Scratch list reference shared by several branches of updatePreferences and by
	 * show_controls_for_remote_my_phone_as_sip_server; each lookup overwrites it.
	 */
	ListPreference list=null;
	ListPreference list2=null;
	/**
	 * setcontrols does nothing while this reference is null, so the schedule screen is enabled or
	 * disabled only once it has been assigned.
	 */
	CheckBoxPreference cbox_use_raspisanie_nowrite=null;
	/**
	 * Index of the relay whose page is open: -1 when none, 1 to 4 when one of the relay branches
	 * loaded it. onPause saves the relay only while this is positive, and onDestroy sets it and
	 * Vars.curr_relay back to -1.
	 */
	int curr_relay=-1;
	/**
	 * Holds Vars.relays_mode as it was just before the relays_mode list last changed it.
	 */
	int old_relays_mode=0;
	/**
	 * True only after the sound-detector branch loaded its layout; start_control_microphone does
	 * nothing while it is false, and onPause stops the recorder meter only when it is true, so
	 * other pages never touch the microphone.
	 */
	boolean page_dts=false;
	/**
	 * Set by every call to onPreferenceChange, alongside the global Vars.preferences_was_changed.
	 */
	boolean was_changed_preferces=false;
	/**
	 * The microphone meter timer, or null while none runs; start_stop_microphone_timer creates one
	 * only when this is null, so repeated starts do not stack timers.
	 */
	Timer timer_microphone=null;
	/**
	 * Created together with the activity on its main thread, so runnables posted to it from the
	 * Timer thread or from dialogs run on the UI thread, where preferences may be changed.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Posted by the meter timer; each run reads the current input level and redraws the microphone
	 * seek bar through do_get_sound.
	 */
	final Runnable get_sound = new Runnable() {
		@Override
		public void run() {
			do_get_sound();
		}
	};
	String senderActivity=null;
	/**
	 * The intent's data string as read in onCreate; it names the page and is handed to
	 * updatePreferences. It is null when the intent has no data, and then no layout is loaded.
	 */
	String st_data_from_intent=null;
	/**
	 * sb is reused for seek bars looked up on the SIP server page; sb_dts and sb_microphone are
	 * filled by start_control_microphone, and sb_microphone is the bar that do_get_sound updates
	 * with the live level.
	 */
	SeekBarPreference sb=null;
	SeekBarPreference sb_dts=null;
	SeekBarPreference_smp sb_microphone=null;
	/**
	 * This and the next runnable both end in when_yes_use_custom_box_email, which saves the custom
	 * sender fields and redraws their editors; the pair differs only in the argument passed.
	 */
	final Runnable when_YES_use_custom_box_email_runn = new Runnable() {
		@Override
		public void run() {
			when_yes_use_custom_box_email(true);
		}
	};
	final Runnable when_NO_use_custom_box_email_runn = new Runnable() {
		@Override
		public void run() {
			when_yes_use_custom_box_email(false);
		}
	};
	/**
	 * Posted by set_controls_when_from_email_mode2 when the custom mailbox checkbox has just
	 * changed, so the confirmation runs after the change listener has returned.
	 */
	final Runnable show_mess_use_custom_box_email_runn = new Runnable() {
		@Override
		public void run() {
			show_mess_use_custom_box_email();
		}
	};
	/**
	 * Handed to the dialog opened by After_changed_can_new_camera2; when it runs it calls
	 * Start.it.restart_monitor_w_dtc_screen.
	 */
	final Runnable show_monitor_runn = new Runnable() {
		@Override
		public void run() {
			Start.it.restart_monitor_w_dtc_screen();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The handle is published before any layout is loaded, so code reached from the binding
		// branches can already find this page.
		MyPreferencesActivity2.it = this;
		
		// Page flags start from their neutral values; the branch chosen in updatePreferences then
		// sets curr_relay or page_dts for the page it loads.
		was_changed_preferces = false;
		curr_relay =-1;
		page_dts =false;
		st_data_from_intent =null;
		
		// getDataString returns the intent's data URI as text, or null when there is none;
		// updatePreferences treats null as no page to load.
		Intent intent=this.getIntent();
		if(intent!=null){
			st_data_from_intent = intent.getDataString();
		}

		MyPreferences.add_overView_notification_bottom(this);		
				
		// Loads exactly the layout named by the data string; everything the later lifecycle
		// callbacks redraw is looked up by key among the preferences this call added.
		updatePreferences(st_data_from_intent);

		// Runs after updatePreferences, so it sees the preferences the chosen page has just added.
		MyPreferences.setIcons(this);
		
	
	}


	

	/**
	 * Static so other PreferenceActivity pages can bind the same list. The list is moved to the
	 * entry at Vars.invoke_mode_public_ip and, unlike the other lists in this class, titled with
	 * the passed text m instead of the chosen entry; a layout without the key is left untouched.
	 */
	public static void when_invoke_mode_public_ip(PreferenceActivity pa,OnPreferenceChangeListener opcl, String m) {
		ListPreference list = (ListPreference) pa.findPreference("invoke_mode_public_ip");
		if(list!=null){
				list.setValueIndex(Vars.invoke_mode_public_ip);
				list.setTitle(m);
				list.setOnPreferenceChangeListener(opcl);
		}
	}
	


	/**
	 * Passes false, so the summary is only the base text and never includes the SIP number.
	 */
	private void show_PreferenceCategory_sip_call_test_summary() {
		PreferenceScreen ps = (PreferenceScreen) findPreference("PreferenceCategory_sip_call_test");
		if(ps!=null){
			ps.setSummary(get_summary_test_sip(this,false));
		}
	}



	/**
	 * Builds the SIP test summary from two string resources. With yes_add_summary false only the
	 * third-summary text comes back; with true a blank line, the second-summary label, a space and
	 * Vars.tel_sip_call are appended, so for tel_sip_call "100" the result ends with a space
	 * followed by "100".
	 */
	public static String get_summary_test_sip(Context context,boolean yes_add_summary) {
		String add = "\n\n"+MyU.gs(context, "PreferenceCategory_sip_call_test_summary2")+" "+Vars.tel_sip_call;
		String res = MyU.gs(context, "PreferenceCategory_sip_call_test_summary3");
		if(yes_add_summary)
			res+=add;
		return res;
	}
	
	
	
	/**
	 * Saves the three custom sender values currently held in Vars and then redraws their editors
	 * with false, which goes straight to the editors; passing true here would post
	 * show_mess_use_custom_box_email again and start the flow over.
	 */
	private void when_yes_use_custom_box_email(boolean yes_use_custom_box_email) {	
			MyU.Save_preferences("custom_box_email_from",Vars.custom_box_email_from);
			MyU.Save_preferences("custom_password_box_email",Vars.custom_password_box_email);
			MyU.Save_preferences("custom_smtp_email_from",Vars.custom_smtp_email_from);
			set_controls_when_from_email_mode2(false);	
	}
	
	

	/**
	 * Picks texts and the follow-up runnable from Vars.use_custom_box_email: the yes runnable with
	 * the checkbox texts when it is on, the no runnable with the sender-address texts when it is
	 * off. Start.submit receives the handler and runnable; when confirmation is skipped the
	 * runnable is posted directly, so either way the editors are redrawn afterwards.
	 */
	private void show_mess_use_custom_box_email() {		
		String title_header = MyU.gs(this,"use_custom_box_email_summary");
		String title = MyU.gs(this,"use_custom_box_email");
		
		
		Runnable runn =  when_YES_use_custom_box_email_runn;

		if(Vars.use_custom_box_email==false) {
			runn = when_NO_use_custom_box_email_runn;
			title_header = MyU.gs(this,"custom_box_email_from_summary");
			title = MyU.gs(this,"custom_box_email_from");
		}
		// on this device the confirmation dialog is skipped
		boolean ask_confirmation=true;
		if(Vars.My_device_is_ij5) {
			ask_confirmation=false;
		}
			// Posting instead of calling keeps the redraw out of the onPreferenceChange call that
			// led here.
			if(ask_confirmation) 
				Start.submit(this, title_header, title, mHandler, runn);						
			else
				mHandler.post(runn);			
	}
	

	

	
	

	/**
	 * Works in two modes. With true (the checkbox was just toggled) only the checkbox is redrawn
	 * and the confirmation is posted; the editors are redrawn later, when that flow calls back
	 * with false. With false the checkbox and the three custom sender editors are redrawn from
	 * Vars at once.
	 */
	private void set_controls_when_from_email_mode2(boolean was_changed_use_custom_box_email) {		
		// The corporate-mailbox check result goes to each editor in the same hidden slot, so all
		// three share one visibility.
		boolean is_hidden = MyU.check_use_CORPORATIVE_MAILBOX_FROM();

		
		MyU.set_cbox(this,this,"use_custom_box_email", MyU.gs(this,"use_custom_box_email_summary"),  Vars.use_custom_box_email, true,false);					
		
		if(was_changed_use_custom_box_email) {
			mHandler.post(show_mess_use_custom_box_email_runn);
		}
		else {		
			// Each editor receives !Vars.use_custom_box_email in the slot the hotspot page uses
			// for its enabled flag, so switching the custom mailbox flips all three together; only
			// the password editor sets the password flag.
			MyU.set_edit(this, this,"custom_box_email_from",Vars.custom_box_email_from, MyU.gs(this,"custom_box_email_from_summary"),  false, is_hidden, !Vars.use_custom_box_email, false);	
	
			MyU.set_edit(this, this,"custom_password_box_email",Vars.custom_password_box_email, MyU.gs(this,"password_box_email_summary"),  true, is_hidden, !Vars.use_custom_box_email, false);
		
			MyU.set_edit(this, this,"custom_smtp_email_from",Vars.custom_smtp_email_from, MyU.gs(this,"custom_smtp_email_from_summary"),  false, is_hidden, !Vars.use_custom_box_email, false);
					
		}
		
		
	}

	
	

	/**
	 * Chooses which pair of texts and which data string the camera-address screen gets: the
	 * automatic-address texts with "data_what_ip_cam" while automatic addressing is on, the manual
	 * texts with "data_ip_address" otherwise. Both screens stay enabled and visible in either
	 * case.
	 */
	private void set_controls_on_can_automatic_camera_ip_address() {
		
		String s_title = "what_ip_cam";
		String s_summ = "what_ip_cam_summary";
		String s_data = "data_what_ip_cam";
		
		boolean is_enabled = true;
		boolean is_visible=true;		
		
		if(Vars.can_automatic_camera_ip_address!=true) {
			s_title = "manual_ip_address";
			s_summ = "manual_ip_address_summary";
			s_data = "data_ip_address";
		}
		
		
		
		MyU.set_screen(this,"what_ip_cam_scr", MyU.gs(this,s_title), MyU.gs(this,s_summ), is_enabled, is_visible, MyU.gs(this,s_data));		
		
		// The spacer screen gets single spaces as title and summary and no data string.
		MyU.set_screen(this,"prokladka_scr", " ", " ", is_enabled, is_visible, null);
		
	}
	
	/**
	 * The DVR address editor is passed hidden while automatic DVR addressing is on, and shown with
	 * its current address when it is off.
	 */
	private void set_controls_on_can_automatic_camera_dvr_address() {

		boolean is_hidden = Vars.can_automatic_camera_dvr_address;
						
		MyU.set_edit(this, this,"camera_dvr_addr",Vars.camera_dvr_addr, MyU.gs(this,"NETCAM_getIP_dvr"),  false, is_hidden, true, false);	
	
	}
	


	private void set_scr_alarm_mail_series_pic() {
	}
	
	

	/**
	 * load true puts the "free" drawable on the screen; false sets a null icon, which removes any
	 * icon. A null screen is ignored, though with load true the drawable is still loaded first.
	 */
	private void set_icon(PreferenceScreen ps,boolean load) {
		Drawable icon=null;
		if(load) {
			icon=getResources().getDrawable(MyU.gd(this,"free"));		
		}
		if(ps!=null){
	        ps.setIcon(icon);
		}
	}


	/**
	 * Returns true exactly when MyU finds the VPN app installed. In that case the install screen
	 * is disabled, its summary gets the "implemented" text on its own first line, and it shows the
	 * free icon; when the app is absent the screen stays enabled with the plain summary and no
	 * icon.
	 */
	private boolean set_controls_vpn() {
		boolean is_installed = MyU.check_vpn_proga_installed(this);
		boolean is_enabled = !is_installed;
		boolean is_visible=true;
		
		String summ = MyU.gs(this,"load_vpn_app_summary");
		String summary = summ;
		if(!is_enabled) {
			summary = MyU.gs(this,"implemented")+"\n"+summ;
		}
		// The summary goes in through set_screen and then once more directly on the returned
		// screen, which is null when the layout has no such key.
		PreferenceScreen ps= MyU.set_screen(this,"scr_load_vpn_app", MyU.gs(this,"load_vpn_app"), summary, is_enabled, is_visible, null);
		set_icon(ps,!is_enabled);
		if(ps!=null){
			ps.setSummary(summary);
		}
		// The caller uses this to decide whether the vpn_mode list can be changed, so that list is
		// usable only while the app is installed.
		return !is_enabled;
	}


	/**
	 * Fills the service-functions page. For each helper app the same three steps repeat: look the
	 * package up, swap the summary for the "implemented" text when it is present, and show the
	 * free icon only then. The clear-settings screen is always shown and enabled, and the reboot
	 * screen is enabled only with root access.
	 */
	private void set_controls_Service_funs() {
		
		
		boolean ok2=true;

		
		//load_HDplayer_app
		String pac = "org.rtspplr.app";
		ok2=true;	
		// A null answer from whatsappInstalledOrNot is read as "package not installed", here and
		// in every following package check.
		if(MyU.whatsappInstalledOrNot(this,pac)==null) {
			ok2=false;
		}
		String summary = MyU.gs(this,"load_HDplayer_app_summary");	
		// An installed app replaces the download summary completely instead of adding to it.
		if(ok2==true)	{
			summary = MyU.gs(this,"implemented");;
		}			
		PreferenceScreen ps= MyU.set_screen(this,"scr_load_HDplayer_app", MyU.gs(this,"load_HDplayer_app"), summary, true,true, null);
		set_icon(ps,ok2);
		
		
		//load_vpn_app
		set_controls_vpn();
		
			
			
		//load_root_app
		{
			pac = "com.kingouser.com";
			ok2=true;	
			if(MyU.whatsappInstalledOrNot(this,pac)==null) {
				ok2=false;
			}
			summary = MyU.gs(this,"load_root_app_summary");	
			if(ok2==true)	{
				summary = MyU.gs(this,"implemented");;
			}			
			ps= MyU.set_screen(this,"scr_load_root_app", MyU.gs(this,"load_root_app"), summary, true,true, null);
			set_icon(ps,ok2);			
		}
		
		
		//Clear_all_settings	
		{
			ok2=true;	
			// ok2 is set to true just above, so the clear-settings screen is always visible and
			// enabled.
			MyU.set_screen(this,"scr_Clear_all_settings", MyU.gs(this,"Clear_all_settings"), MyU.gs(this,"Clear_all_settings_summary"), true, ok2, null);

		}		
		
		
		//load_Teamviewer_app
		{
			pac = "com.teamviewer.host.market";
			ok2=true;	
			if(MyU.whatsappInstalledOrNot(this,pac)==null) {
				ok2=false;
			}
				summary = MyU.gs(this,"oper_load_Teamviewer_app2");	
			if(ok2==true)	{
				summary = MyU.gs(this,"implemented");;
			}			
			ps= MyU.set_screen(this,"scr_load_Teamviewer_app", MyU.gs(this,"oper_load_Teamviewer_app"), summary, true,true, null);
			set_icon(ps,ok2);			
		}
	

		//load_my_mobiler_app
		{
			pac = "com.mymobiler.android";
			ok2=true;	
			if(MyU.whatsappInstalledOrNot(this,pac)==null) {
				ok2=false;
			}
			summary = MyU.gs(this,"my_mobiler_app_summary");	
			if(ok2==true)	{
				summary = MyU.gs(this,"implemented");;
			}			
			ps= MyU.set_screen(this,"scr_my_mobiler_app", MyU.gs(this,"my_mobiler_app"), summary, true,true, null);
			set_icon(ps,ok2);			
		}

		{
			// Only the enabled flag depends on root here; the reboot screen stays visible either
			// way.
			ok2=Vars.hasRoot;	
			MyU.set_screen(this,"scr_reboot_fun", MyU.gs(this,"reboot_fun"), MyU.gs(this,"reboot_fun_summary"), ok2, true, null);

		}		
			
		
	}

	
	
	// Loads the preference screen named by the intent data and binds its controls
	private void updatePreferences(String st_data_from_intent) 
	{
		// One try covers every branch: an exception, such as a null returned by findPreference for
		// a key missing from a layout, ends the branch where it happens and keeps the controls
		// bound so far, with nothing reported.
		try
		{
			// Each test compares against a string resource, so the intent must carry exactly that
			// resource text, ignoring case; a string that matches no branch leaves the page empty,
			// as does null.
			if ( st_data_from_intent != null ) 
			{
				// This layout and its Internet variant further down share
				// show_controls_for_remote_access, which binds whichever of its keys the loaded
				// layout contains.
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_remote_computer"))) 	
				{  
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
					// The two relay checkboxes are enabled only when Vars.can_ble is set; the
					// relays_mode list is always enabled.
					boolean enabled=Vars.can_ble;

					addPreferencesFromResource(MyU.gl(this,"preference_relay_all"));
					
					MyU.set_cbox(this,this,"can_pause_bluetooth",MyU.gs(this,"can_pause_bluetooth_summary"),Vars.can_pause_bluetooth,enabled,false);
					MyU.set_cbox(this,this,"use_all_relay",MyU.gs(this,"use_all_relay_summary"),Vars.use_all_relay,enabled,false);
					MyU.set_list(this,this,"relays_mode",Vars.relays_mode,true);
					
					// Redraws the first relay screen's summary for the current relays_mode.
					set_controls_relay();
				}					
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_relay1"))) 	
				{  
					// The relay number is stored before show_controls_for_relay runs, because that
					// method copies it into Vars.curr_relay and picks the battery layout from it;
					// relays 2 to 4 repeat the pattern.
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
					// The video-call ringtone page binds two checkboxes and the ringtone picker;
					// the picker's title shows the stored ringtone text rather than a sound name.
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_sip_call_melody"));

					String s=MyU.gs(this,"use_ringtone_videocall_summary");
					MyU.set_cbox(this,this,"use_ringtone_videocall",s,Vars.use_ringtone_videocall,true,false);
				
					s=MyU.gs(this,"use_vibro_videocall_summary");
					MyU.set_cbox(this,this,"use_vibro_videocall",s,Vars.use_vibro_videocall,true,false);
					
					ringlist = (RingtonePreference) findPreference("notification_videocall");
					if(null!=ringlist) 
					{
						ringlist.setTitle(Vars.ringtone_videocall);
						ringlist.setOnPreferenceChangeListener(this);
					}		
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_flash"))) 
				{
					// The flash checkbox shows its on/off state line, and the three seek bars are
					// filled from the on and off thresholds and the lighting period.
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
					// The cloud overview has a Russian-language layout chosen by MyU.is_rus;
					// either way show_icons_for_cloude then marks the services that are switched
					// on.
					String s="preference_cloud_common";
					if(MyU.is_rus(this)) s="preference_cloud_common_rus";
					
					addPreferencesFromResource(MyU.gl(this,s));
					
					show_icons_for_cloude();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_all_update_app"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_update_app"));
					
					// The update-from-site screen is shown and enabled in the free version or on a
					// Russian system, and never while Vars.ndscp is set; in the full version on a
					// non-Russian system, for example, b is false and the screen is hidden.
					boolean b=Consts.FREE_VERSION || MyU.is_rus(this);
					if(Vars.ndscp) b=false;
					
					MyU.set_screen(this,"scr_update_app_from_site",MyU.gs(this,"update_app_from_site"),MyU.gs(this,"update_app_from_site_summary"),b,b,null);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_cloud_yandex_disk"))) 	
				{  
					// In the free version this page shows the limit notice and loads no layout, so
					// the activity stays empty.
					boolean enabled=!Consts.FREE_VERSION;
					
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
					// The Google Drive layout is loaded unconditionally;
					// show_controls_for_cloude_google takes the account name from cloud_core slot
					// 0.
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
					// Both YouTube option bars come back through onPreferenceChange, which stores
					// them and forwards them to the running YouTube core.
					addPreferencesFromResource(MyU.gl(this,"preference_youtube_options"));
					
					MyU.set_sb_pref(this,"max_files_in_1_video_youtube",Vars.max_files_in_1_video_youtube);
					MyU.set_sb_pref(this,"max_silence_between_2_files_minuts",Vars.max_silence_between_2_files_minuts);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_enhance_smoke_recognition"))) 	
				{  
					// Uses the static variant, which loads the dialog layout itself and binds only
					// the two seek bars; the smoke-options branch above loads its own layout first
					// and also binds the orientation list.
					set_cotrols_on_dtc_smoke_options(this,this);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_phone_as_server_type"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_server"));
					
					// The Wi-Fi Direct screen is switched on explicitly, whatever the layout
					// declares.
					PreferenceScreen ps =	(PreferenceScreen) findPreference("PreferenceCategory_my_phone_as_server_WIFI_DIRECT");
					if(ps!=null)
						ps.setEnabled(true);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_phone_as_server_WIFI_DIRECT"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_my_phone_as_server_wifi_direct"));
					
					// Both checkboxes share one try, so a missing first checkbox leaves the
					// peer-search checkbox unbound as well.
					try{
						cbox = (CheckBoxPreference) findPreference("use_my_phone_as_server_wifi");
						String s=	get_on_off_bool(Vars.use_my_phone_as_server_wifi);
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
					// The server checkbox summary puts the on/off text from get_on_off_bool on its
					// own first line.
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
						// A client mission loads the client variant of the SIP server layout; both
						// are bound by show_controls_for_remote_my_phone_as_sip_server.
						if (MyU.is_client_mission()) pr_file="preference_sip_serverclient";
						
						addPreferencesFromResource(MyU.gl(this,pr_file));

						show_controls_for_remote_my_phone_as_sip_server();

						// Without the video-call build the notice is shown while the bound layout
						// stays; the return also skips the second chain of tests further down.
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
					// showon_of false: the enable checkbox shows only its summary, without the
					// state line.
					MyU.set_cbox(this,this,"enable_dvr_cam",s,Vars.enable_dvr_cam,true,showon_of);
					MyU.set_cbox(this,this,"can_automatic_camera_dvr_address",MyU.gs(this,"can_automatic_camera_dvr_address_summary"),Vars.can_automatic_camera_dvr_address,true,false);
					MyU.set_cbox(this,this,"prerecord_dtc_ipcam",MyU.gs(this,"prerecord_dtc_summary"),Vars.prerecord_dtc_ipcam,true,false);
					
					// Must follow the checkbox binding so the DVR address editor reflects
					// Vars.can_automatic_camera_dvr_address.
					set_controls_on_can_automatic_camera_dvr_address();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_PreferenceCategory_my_phone_as_HOTSPOT"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_hotspot"));
					
					// Titles the Wi-Fi spot screen for the current mission before the hotspot
					// controls are bound.
					set_controls_hotspot();
					
					boolean enabled,is_password;
					
					enabled=true;
					MyU.set_cbox(this,this,"use_my_phone_as_hotspot",MyU.gs(this,"use_my_phone_as_hotspot_summary"),Vars.use_my_phone_as_hotspot,enabled,false);
					MyU.set_edit(this,this,"name_my_hotspot",Vars.name_my_hotspot,MyU.gs(this,"name_my_hotspot_summary"),false,false,enabled,false);
					is_password=true;
					enabled=true;
					// The hotspot password editor is the only one on this page with the password
					// flag set.
					MyU.set_edit(this,this,"password_my_hotspot",Vars.password_my_hotspot,MyU.gs(this,"password_my_hotspot_summary"),is_password,false,enabled,false);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_stability"))) 	
				{  
					// The two restart checkboxes sit in separate tries, so a layout without the
					// second one still gets the first bound; the second is also guarded by a null
					// check.
					addPreferencesFromResource(MyU.gl(this,"preference_stability"));

					try{
						cbox = (CheckBoxPreference) findPreference("use_restart_proga");
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.use_restart_proga);
					}catch(Exception e){};
					try{
						cbox = (CheckBoxPreference) findPreference("use_restart_proga2");
						if(cbox!=null)
						{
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
				
					// The storage-reserve bar uses key "cleaner"; onPreferenceChange has no branch
					// for it, and check_cleaner reads the saved value back when the page pauses or
					// closes.
					MyU.set_sb_pref(this,"cleaner",Vars.meg_need_leave_at_SD);
					set_cbox_ver("can_cleaner2",MyU.gs(this,"can_cleaner_summary"),Vars.can_cleaner2,true,false);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_pref_box_email_from"))) 
				{
					// The sender-mode and mail-server lists come first, then
					// set_controls_when_from_email_mode2(false) draws the custom sender editors
					// directly.
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_mail_custom_from"));

					MyU.set_list(this,this,"pref_box_email_from",Vars.index_pref_box_email_from,true);
					MyU.set_list(this,this,"mail_server",Vars.index_mail_server,true);

					set_controls_when_from_email_mode2(false);
				}	
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_change_my_sip_addr"))) 	
				{  
					// Unlike most checkboxes here this one is not null-checked; if the layout
					// lacks it, the exception ends the branch and the editors below stay unbound.
					addPreferencesFromResource(MyU.gl(this,"preference_change_my_sip_addr"));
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
							// The SIP server editor alone also gets its value as the default
							// value.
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
				
				
				
				// This test starts a second if/else chain, which is evaluated even after a branch
				// of the first chain has run, unless that branch returned early.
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

					// The field list is reused; setValueIndex moves the selection to the stored
					// provider index and the title then shows that entry's text.
					list = (ListPreference) findPreference("geo_provider");
					if(list!=null)
					{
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
					
					// Whether photos are taken on detection picks which layout appears; neither
					// layout gets controls bound here.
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
					// ENABLE_NEW_DTC_VERSION chooses between the older layout, whose seek bars and
					// mode list are bound here, and the newer one, which only gets its mode list.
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
					// The detector pages are loaded and bound by static helpers so that other
					// PreferenceActivity pages can reuse them.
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
					// Must be set before start_control_microphone below, which does nothing unless
					// page_dts is true.
					page_dts=true;
					

					addPreferencesFromResource(MyU.gl(this,"preference_dts"));
					String s;

					cbox = (CheckBoxPreference) findPreference("use_sound_detector");
					s=	MyU.get_state_bool(this,Vars.use_sound_detector);
					cbox.setSummary(s+"\n"+MyU.gs(this,"use_voice_detector_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.use_sound_detector);
					
					// Changing this list sets Vars.what_microphone and restarts the recorder from
					// onPreferenceChange.
					MyU.set_list(this,this,"what_microphone",Vars.what_microphone,true);

					// Enables the microphone controls and starts the level meter only when the
					// sound detector is on.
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
					// This summary uses get_on_off_bool, whose text starts with a space, while
					// most other checkboxes use MyU.get_state_bool.
					s=	get_on_off_bool(Vars.send_sms_to_invoke_server_wifi);
					cbox.setSummary(s+"\n"+MyU.gs(this,"send_sms_to_invoke_server_wifi_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.send_sms_to_invoke_server_wifi);
					{
						editext = (EditTextPreference) findPreference("tel_sms_to_invoke_server_wifi");
						editext.setTitle(Vars.tel_sms_to_invoke_server_wifi);
						editext.setDefaultValue(Vars.tel_sms_to_invoke_server_wifi);
						editext.setOnPreferenceChangeListener(this);
					}		
				}
				else				
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_ringtone_summary"))) 	
				{
					// Only the first checkbox sits inside the try; the smoke ringtone checkbox and
					// the picker below are bound even if it fails.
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
					// With Vars.ndscp set the SMS battery checkbox is shown disabled; the e-mail
					// one stays enabled.
					if(Vars.ndscp) enabled=false;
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
					// The list's title is the fixed resource text rather than the chosen entry.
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
						// Same pattern as the other index lists: select the stored index, show
						// that entry as title, listen for changes.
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
					
					
					
					// hidden_mode and lockscreen_mode are both handled by the index-list block of
					// onPreferenceChange, which saves the chosen index.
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

					// Asks alarmObj whether the stored sender address is the application's own
					// mailbox; for such an address the password editor is disabled and shows a
					// mask instead of the password.
					boolean use_system_password=Start.it.alarmObj.is_my_camvizor_emailaddr(this,Vars.box_email_from);
					set_enabled_for_password_box_emai(!use_system_password,Vars.password_box_email);
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_EMAIL_summary"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_mail2"));
					String s;

					// An invalid recipient only raises a toast; the page still loads and shows the
					// stored address.
					boolean ok_email_to=AlarmClass.check_legal_box_email_to(this,Vars.box_email_to);
					
					if(!ok_email_to)
					{
						s=MyU.gs(this,"bad_email_to2");
						MyU.Show_toast(this,s,-2);
					}
					
					MyU.set_edit(this,this,"box_email_to",Vars.box_email_to,MyU.gs(this,"box_email_to_summary"),false,false,true,false);
					
					set_cbox_ver("can_email_dtc",MyU.gs(this,"can_email_dtc_summary"),Vars.can_email_dtc,true,false);
					set_cbox_ver("can_email_smoke_dtc",MyU.gs(this,"can_email_smoke_dtc_summary"),Vars.can_email_smoke_dtc,true,false);

							cbox = (CheckBoxPreference) findPreference("can_express_EMAIL");
							// The state line here comes from get_state_bool_ver, the same helper
							// set_cbox_ver uses for the two checkboxes above.
							s=	MyU.get_state_bool_ver(this,Vars.can_express_EMAIL);
							if(cbox!=null)
							{
								cbox.setSummary(s+"\n"+MyU.gs(this,"can_express_EMAIL_summary"));
								cbox.setOnPreferenceChangeListener(this);
								cbox.setChecked(Vars.can_express_EMAIL);
							}	

							{
								// A local ListPreference shadows the field inside this block.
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
					// Changing custom_style in onPreferenceChange also makes alarmObj re-check the
					// style and rebinds this list.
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
					
					// Fills the recipient screen's summary with the SMS numbers before the
					// checkboxes are bound.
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
						boolean enabled=false;
						// The English-SMS option can only be switched when MyU.is_eng reports a
						// non-English interface; on an English one it is disabled.
						if(!MyU.is_eng(this)) enabled=true;
						
						MyU.set_cbox(this,this,"use_sms_in_english",MyU.gs(this,"use_sms_in_english_summary"),Vars.use_sms_in_english,enabled,true);
						MyU.set_cbox(this,this,"can_sms_dtc",MyU.gs(this,"can_sms_dtc_summary"),Vars.can_sms_dtc,true,true);
						MyU.set_cbox(this,this,"can_sms_dts",MyU.gs(this,"can_sms_dts_summary"),Vars.can_sms_dts,true,true);
						
						
						boolean enable_smoke=true;
						// enable_smoke is always true on this page, unlike the SIP call page,
						// which asks MyU.Check_enable_smoke_and_flame.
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
					// Summary of the call recipients screen; onResume redraws it, so numbers
					// changed on the recipient page show on return.
					show_tel_call();
					
					{
						String s;
						
						// A local checkbox shadows the field inside this block.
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

						// Smoke and flame SIP calls can be switched only when
						// MyU.Check_enable_smoke_and_flame allows them.
						enable_smoke=MyU.Check_enable_smoke_and_flame();
						
						MyU.set_cbox(this,this,"can_sip_call_smoke",MyU.gs(this,"can_sip_call_smoke_summary"),Vars.can_sip_call_smoke,enable_smoke,true);
						MyU.set_cbox(this,this,"can_sip_call_flame",MyU.gs(this,"can_sip_call_flame_summary"),Vars.can_sip_call_flame,enable_smoke,true);
						MyU.set_cbox(this,this,"can_sms_by_sip_call",MyU.gs(this,"can_sms_by_sip_call_summary"),Vars.can_sms_by_sip_call,true,false);

						{
							boolean enabled=false;
							// Video over SIP call can be switched only in the full version.
							if(!Consts.FREE_VERSION) enabled=true;
							
							MyU.set_cbox(this,this,"can_video_by_sip_call",MyU.gs(this,"can_video_by_sip_call_summary"),Vars.can_video_by_sip_call,enabled,false);
						}

						show_PreferenceCategory_sip_call_test_summary();
						
						// Outside the client mission the video-call ringtone screen gets single
						// spaces as title and summary.
						if(!MyU.is_client_mission())
						{
							MyU.set_screen(this,"scr_select_ringtone_videocall"," "," ",true,true,null);
						}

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
					// false loads the layout for the current Vars.writemode; true is used after a
					// mode change, when the whole page is reopened.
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

					// Opening this page always sets the current net camera index back to the first
					// camera.
					Vars.cur_number_net_camera=0;
					
					MyU.set_cbox(this,this,"can_automatic_camera_ip_address",MyU.gs(this,"can_automatic_camera_ip_address_summary"),Vars.can_automatic_camera_ip_address,true,false);
					MyU.set_cbox(this,this,"prerecord_dtc_ipcam",MyU.gs(this,"prerecord_dtc_summary"),Vars.prerecord_dtc_ipcam,true,false);
					
					// Redraws the camera-address screen for the stored automatic-address flag
					// bound just above.
					set_controls_on_can_automatic_camera_ip_address();
					
					MyU.set_list(this,this,"amount_netcams",Vars.amount_netcams,true);

					{
						list = (ListPreference) findPreference("ping_alg");
						if(list!=null)
						{
							list.setValueIndex(Vars.ping_alg);
							list.setTitle(list.getEntry());
							list.setOnPreferenceChangeListener(this);
						}	
					}

					
					// In a build without IP cameras the notice appears over the fully bound page.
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
					// With Vars.ndscp set the alternative service-functions layout is used;
					// set_controls_Service_funs binds whichever of its keys it has.
					if(Vars.ndscp) res="preference_common_service_fun_endo";
					addPreferencesFromResource(MyU.gl(this,res));
					
					set_controls_Service_funs();
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_USB_camera"))) 	
				{  
					String res="preference_camera_usb";
					
					// The free version has its own USB camera layout.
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

							// The driver type can be chosen only with root access; any real change
							// to it restarts the application from onPreferenceChange.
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
					// With s empty the photo checkbox shows only its summary, without an on/off
					// line.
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
					// Sets the common photo screen's icon and enables it; the result does not
					// depend on the chosen write mode.
					set_controls_when_photo_write_mode();
				}
						else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_camera_options"))) 	
				{  
					addPreferencesFromResource(MyU.gl(this,"preference_camera_options"));
					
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
					// The flash-test page reuses the camera-options layout without binding any of
					// its controls.
					addPreferencesFromResource(MyU.gl(this,"preference_camera_options"));
				}
				else
				if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_native_camera"))) 
				{
					addPreferencesFromResource(MyU.gl(this,"preference_camera"));

					MyU.set_cbox(this,this,"enable_native_cam",MyU.gs(this,"enable_native_cam_summary"),Vars.enable_native_cam,true,false);
					
					// Each list has its own try, so a stored index that is out of range for one
					// list does not stop the others.
					try {
						ListPreference lst = (ListPreference) findPreference("camera_formatsize");
						if(lst!=null)
						{
							lst.setValueIndex(Vars.camera_formatsize);
							lst.setTitle(lst.getEntry());
							lst.setOnPreferenceChangeListener(this);
							lst.setEnabled(true);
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
					// Vars.ndscp picks the alternative common layout; both are expected to hold
					// BootUpReceiver and enable_all_alarms, which are used without null checks.
					String res="preference_common";
					if(Vars.ndscp) res="preference_common_endo";
					addPreferencesFromResource(MyU.gl(this,res));

					cbox = (CheckBoxPreference) findPreference("BootUpReceiver");
					cbox.setChecked(Vars.need_BootUpReceiver_flag);
					cbox.setOnPreferenceChangeListener(this);
					
					cbox = (CheckBoxPreference) findPreference("enable_all_alarms");
					cbox.setChecked(Vars.enable_all_alarms);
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
					// Burst e-mail settings: only the frame count and interval bars are bound.
					addPreferencesFromResource(MyU.gl(this,"preference_alarm_mail_series_pic"));

					MyU.set_sb_pref(this,"cn_jpeg_frames",Vars.cn_jpeg_frames);
					MyU.set_sb_pref(this,"interval_jpeg_frames",Vars.interval_jpeg_frames);
				}
				
			}
		
		} catch(Exception e) {
		}

	}



	/**
	 * Binds the remote-access editors and checkbox that the loaded layout contains. Every control
	 * has its own try and null check, so layouts that carry only some of these keys still get the
	 * rest bound. Each editor shows its current value as title and default value.
	 */
	private void show_controls_for_remote_access()
	{	
		try{	
			EditTextPreference editext = (EditTextPreference)this.findPreference("id_server"); 
			if(editext!=null)
			{
				editext.setDefaultValue(Vars.id_server);
				editext.setTitle(Vars.id_server);
				editext.setOnPreferenceChangeListener(this);
			}
		}
		catch (Exception e)
		{}

		// The checkbox summary puts MyU.get_state_bool's state text on a line above the summary
		// text.
		try{
			///**** запрос интернет-части
			cbox = (CheckBoxPreference)this.findPreference("send_sms_to_invoke_server_inet");
			if(cbox!=null)
			{
				String	summary=MyU.get_state_bool(this, Vars.send_sms_to_invoke_server_inet);
				cbox.setSummary(summary+"\n"+MyU.gs(this,"send_sms_to_invoke_server_inet_summary"));
				cbox.setChecked(Vars.send_sms_to_invoke_server_inet);
				cbox.setOnPreferenceChangeListener(this);
			}
		}
		catch (Exception e)
		{}
		try{
			//****** номер телефона для сообщения
			editext = (EditTextPreference)this.findPreference("tel_sms_to_invoke_server_inet");
			if(editext!=null)
			{
				editext.setTitle(Vars.tel_sms_to_invoke_server_inet);
				editext.setDefaultValue(Vars.tel_sms_to_invoke_server_inet);

				editext.setOnPreferenceChangeListener(this);
			}
		}
		catch (Exception e)
		{}
		try{
			editext = (EditTextPreference)this.findPreference("cur_stroka_of_all_canals");
			if(editext!=null)
			{
				editext.setTitle(Vars.cur_stroka_of_all_canals);
				editext.setDefaultValue(Vars.cur_stroka_of_all_canals);

				editext.setOnPreferenceChangeListener(this);
			}
		}
		catch (Exception e)
		{}
		try{
			///**** адрес интернет-части
			editext = (EditTextPreference)this.findPreference("ip_addr_remote_server");
			if(editext!=null)
			{
				editext.setTitle(Vars.ip_addr_remote_server);
				editext.setDefaultValue(Vars.ip_addr_remote_server);
				editext.setOnPreferenceChangeListener(this);
			}
		}
		catch (Exception e)
		{}

		try{
			///**** порт интернет-части
			editext = (EditTextPreference)this.findPreference("port_remote_server");
			if(editext!=null)
			{
				editext.setTitle(Vars.port_remote_server);
				editext.setDefaultValue(Vars.port_remote_server);
				editext.setOnPreferenceChangeListener(this);
			}
		}
		catch (Exception e)
		{}

	}
	/**
	 * Static so other pages can apply the same rules. The local-network and Internet server screen
	 * is enabled for mission 0 or a mirror mission; the remote-computer and no-public-IP screens
	 * for mission 1 or a mirror mission; the hotspot screen always. For mission 2 without
	 * mirroring, for example, all three dependent screens are disabled.
	 */
	public static void show_controls_for_remote_access_all(PreferenceActivity pref) {
		boolean yes_enable=false;;
		
		try{
			 if((Vars.what_mission==0) ||
					 MyU.now_mirrow_mission())
			 {
		 		yes_enable=true;
			 }
	
			 PreferenceScreen ps=(PreferenceScreen)pref.findPreference("PreferenceCategory_my_phone_as_server_localnet_internet"); 
		
			 if(ps!=null)
			 {
				 ps.setEnabled(yes_enable);
			 }
			 PreferenceScreen ps1=(PreferenceScreen)pref.findPreference("PreferenceCategory_my_phone_as_HOTSPOT"); 
			 if(ps1!=null)
			 {
				 ps1.setEnabled(true);
			 }

			 // yes_enable is decided afresh here; the value from the first test is not carried
			 // over.
			 if((Vars.what_mission==1) ||
					 MyU.now_mirrow_mission()
					   )	 
			 {
		 		yes_enable=true;
			 }
			 else
			 {
		 		yes_enable=false;
			 }
			 PreferenceScreen ps2=(PreferenceScreen)pref.findPreference("PreferenceCategory_remote_computer"); 
			 if(ps2!=null)
			 {
				 ps2.setEnabled(yes_enable);
			 }
			 PreferenceScreen ps3=(PreferenceScreen)pref.findPreference("if_server_nas_no_real_ip"); 
			 if(ps3!=null)
			 {
				 ps3.setEnabled(yes_enable);
			 }
			 
		}
		catch (Exception e)
		{}
		 
	}

	/**
	 * Shared binder for the cloud and YouTube pages: keys and values arrive as parameters so one
	 * routine serves every service. The checkbox is always enabled; the logout and test screens
	 * are enabled only when user_name is non-empty; the public-link screen only when a URL is
	 * stored. A null key skips its screen.
	 */
	private void show_controls_for_cloude(boolean Vars_use_cloude_disk,
		String Consts_use_cloude_disk_KEY, String use_cloude_disk_summary, String Vars_public_url_to_cloude_drive, String Consts_public_link_to_cloude_KEY, String PreferenceCategory_public_link_to_cloude_summary, String Consts_limit_space_for_cloude_folder_mb_KEY,  int Vars_limit_space_for_cloude_folder_mb, String scr_public_link_to_cloude_KEY, String scr_logout_cloud, String user_name, String scr_test_KEY) {
		// Everything but the space-limit bar sits in this try, so a missing checkbox stops the
		// screens below while the limit bar is still bound.
		try{
			String st_summary;
			cbox = (CheckBoxPreference)this.findPreference(Consts_use_cloude_disk_KEY);
			cbox.setSummary(MyU.gs(this,use_cloude_disk_summary));
			cbox.setOnPreferenceChangeListener(this);
			cbox.setEnabled(true);
			cbox.setChecked(Vars_use_cloude_disk);
			PreferenceScreen ps_log=null;
			boolean yes_enable_user=true;
			// Str_is_empty decides both whether the logout and test screens can be used and the
			// logout summary, which is the account name or an empty string.
			if(MyU.Str_is_empty(user_name))
			{
		 		yes_enable_user=false;
			}
			else
			{
		 		yes_enable_user=true;
			}
			if(scr_logout_cloud!=null)
			{
				ps_log=(PreferenceScreen)findPreference(scr_logout_cloud);
			}
			if(ps_log!=null)
			{
				ps_log.setEnabled(yes_enable_user);
				String st_summ="";
				if(yes_enable_user)
				{
					st_summ=user_name;
				}
				ps_log.setSummary(st_summ);
			}
			//******  bnt_test
			if(scr_test_KEY!=null)
			{
				PreferenceScreen ps_test=(PreferenceScreen)findPreference(scr_test_KEY);
				if(ps_test!=null)
				{
					ps_test.setEnabled(yes_enable_user);
				}
			}
			//******  end  bnt_test
			boolean yes_enable=false;
			if(MyU.Str_is_empty(Vars_public_url_to_cloude_drive))
			{
		 		yes_enable=false;
			}
			else
			{
		 		yes_enable=true;
			}
			PreferenceScreen ps;
			ps=(PreferenceScreen)this.findPreference(scr_public_link_to_cloude_KEY);
			if(ps!=null)
			{
				ps.setEnabled(yes_enable);
				st_summary="";
				if(yes_enable)
				{
					st_summary=Vars_public_url_to_cloude_drive;
					st_summary=st_summary+"\n";
				}
				// With a stored URL the summary is the URL, a newline and the explanation text, so
				// the link sits on its own first line; without one it is just the text.
				st_summary=st_summary+MyU.gs(this,PreferenceCategory_public_link_to_cloude_summary);
				ps.setSummary(st_summary);
			}
		}
		catch (Exception e)
		{}
		//***********cloud limit size	
		if(Consts_limit_space_for_cloude_folder_mb_KEY!=null)
		{
			// Only a non-null key gets the bar; the Yandex and Google pages pass their limit keys,
			// and YouTube passes an empty key with -1.
			MyU.set_sb_pref(this,Consts_limit_space_for_cloude_folder_mb_KEY, Vars_limit_space_for_cloude_folder_mb);
		}
		//***** end***cloud limit size	
	}
	/**
	 * Binds the own-phone SIP server page. The VPN list comes first, then the server checkbox and
	 * bars, then the SIP address screen, whose enabled state is reused by the session-length bar,
	 * the video/audio list and the fps bar. The 3G preference is always shown disabled.
	 */
	public void show_controls_for_remote_my_phone_as_sip_server()
	{
		//**** VPN controls
		// The return value of set_controls_vpn decides whether the vpn_mode list is enabled.
		boolean enable_list=set_controls_vpn();
		MyU.set_list(this,this,"vpn_mode",Vars.vpn_mode,enable_list);
		//**** end VPN controls
		boolean enabled=true;
		// One try for the first group: a missing server checkbox leaves the video-record checkbox
		// and the two bars unbound.
		try{//**** СИП -  свой телефон
			cbox = (CheckBoxPreference)this.findPreference("use_my_phone_as_sip_server");
			cbox.setSummary(MyU.gs(this,"use_my_phone_as_sip_server_summary"));
			cbox.setOnPreferenceChangeListener(this);
			cbox.setChecked(Vars.use_my_phone_as_sip_server);

			//****enable_videorecord_at_videocall
			MyU.set_cbox(this,this,"enable_videorecord_at_videocall",MyU.gs(this,"enable_videorecord_at_videocall_summary"),Vars.enable_videorecord_at_videocall,true,false);

			///****sip_fps
			MyU.set_sb_pref(this,"sip_fps",Vars.sip_fps);
						
			///*****max_long_sip_session_sec
			MyU.set_sb_pref(this,"max_long_sip_session_sec", Vars.max_long_sip_session_sec);
		}
		catch (Exception e)
		{}
		//**** end СИП -  свой телефон
		//****  свой сип-адрес
		try{
			PreferenceScreen ps=(PreferenceScreen)this.findPreference("PreferenceCategory_my_sip_addr"); 
			if(ps!=null)
			{
				try{
					enabled=true;
					// enabled becomes false when no SIP address is known or the server is off, and
					// stays false for the controls that follow; when the address screen is missing
					// from the layout it stays true.
					if(MyU.Str_is_empty(Vars.my_sip_addr)||!Vars.use_my_phone_as_sip_server)
					{
						enabled=false;
					}
					ps.setEnabled(enabled);
					String my_sip=MyU.gs(this,"PreferenceCategory_my_sip_addr");
					String out_sip=my_sip+":  "+Vars.my_sip_addr;
					if(MyU.Str_is_empty(Vars.my_sip_addr))
					{
						out_sip=my_sip+" "+MyU.gs(this,"sip_addr_not_defined2");
					}
					ps.setTitle(out_sip);
					ps.setSummary(MyU.gs(this,"PreferenceCategory_my_sip_addr_summary"));
				}
				catch (Exception e)
				{}
			}

			///****set_max_long_sip_session_sec_enabled
			sb = (SeekBarPreference)this.findPreference("max_long_sip_session_sec");
			// The session-length bar follows the SIP address state, not the server checkbox alone.
			if(sb!=null)
			{
				sb.setEnabled(enabled);
			}
			//*****sip_formatsize
			list = (ListPreference)this.findPreference("sip_formatsize");
			if(list!=null)
			{
				// A negative stored size is clamped to 0 and saved back, so the list always
				// receives a valid first index; -1, for example, becomes 0 in both Vars and
				// storage.
				if(Vars.sip_formatsize<0)
				{
					Vars.sip_formatsize=0;
				}
				MyU.Save_int_preferences("sip_formatsize",Vars.sip_formatsize);
				try{
					list.setValueIndex(Vars.sip_formatsize);
				}
				catch (Exception e)
				{}
				list.setTitle(list.getEntry().toString());
				list.setOnPreferenceChangeListener(this);
				// The format-size list is always shown disabled; it only displays the stored
				// choice.
				list.setEnabled(false);
			}
			//**** end  sip_formatsize
			
			//**** sip_video_audio
			list = (ListPreference)this.findPreference("sip_video_audio");
			if(list!=null)
			{
				if(Vars.sip_video_audio<0)
				{
					Vars.sip_video_audio=0;
				}
				MyU.Save_int_preferences("sip_video_audio",Vars.sip_video_audio);
				try{
					list.setValueIndex(Vars.sip_video_audio);
				}
				catch (Exception e)
				{}
				list.setTitle(list.getEntry());
				list.setOnPreferenceChangeListener(this);
				list.setEnabled(enabled);
			}
			//**** end  sip_video_audio
						
		
			///*****SEEK_BAR sip_fps
			sb = (SeekBarPreference)this.findPreference("sip_fps");
			if(sb!=null)
			{
				sb.setEnabled(enabled);
			}
			//*****end SEEK_BAR sip_fps
			
		}
		catch (Exception e)
		{}
		//****end свой сип-адрес
		
		//**** use_prefer_3G
		MyU.set_cbox(this,this,"use_prefer_3G",MyU.gs(this,"use_prefer_3G_summary"),Vars.use_prefer_3G,false,false);
	}

	/**
	 * Enables or disables the public-link screen of the Yandex layout.
	 */
	private void set_enabled_for_cloude(boolean yes_enable) {
		PreferenceScreen ps;
		ps=(PreferenceScreen)this.findPreference("public_link_to_cloude"); 
		if(ps!=null)
		{
			ps.setEnabled(yes_enable);
		}
	}
	/**
	 * With yes_enable false the editor shows a fixed mask as title and default value and is
	 * disabled, so the stored password is neither shown nor editable; with true the real password
	 * is shown.
	 */
	private void set_enabled_for_password_box_emai(boolean yes_enable,String passwrd) {
		try{
			 editext = (EditTextPreference)this.findPreference("password_box_email"); 
			 if(editext!=null)
			 {
				 String st_pass=passwrd;
				 // hide the password when the field is disabled
				 if(!yes_enable)
				 {
					 st_pass="********";
				 }
				 editext.setTitle(st_pass);
				 editext.setDefaultValue(st_pass);
				 editext.setOnPreferenceChangeListener(this);
				 editext.setEnabled(yes_enable);
			 }
		}
		catch (Exception e)
		{}
		 
	}

	/**
	 * Binds the own-phone server page. The port editor is looked up only when the ID editor
	 * exists, inside the same try. The IP address editor only displays: it is disabled and shows
	 * Vars.IpAddr_wifi2 or, when that is empty, a resource label.
	 */
	private void show_controls_for_remote_my_phone_as_server()
	{
		//**** самодельный сервер  ID - общий
		EditTextPreference editext = (EditTextPreference)this.findPreference("id_server_my_phone_as_server");
		if(editext!=null)
		{
			try{
				editext.setTitle(Vars.id_server_my_phone_as_server);
				editext.setDefaultValue(Vars.id_server_my_phone_as_server);
	
				editext.setOnPreferenceChangeListener(this);
				
				editext = (EditTextPreference)this.findPreference("port_server_my_phone_as_server");
				editext.setTitle(Vars.my_server_port);
				editext.setDefaultValue(Vars.my_server_port);
				
				editext.setOnPreferenceChangeListener(this);				
			}
			catch (Exception e)
			{}
		}
		try{
			editext = (EditTextPreference)this.findPreference("password_my_smart_as_server");
			if(editext!=null)
			{
				editext.setTitle(Vars.password_my_smart_as_server);
				editext.setDefaultValue(Vars.password_my_smart_as_server);
				editext.setOnPreferenceChangeListener(this);
			}
		}
		catch (Exception e)
		{}
		try
		{
			editext = (EditTextPreference)this.findPreference("IPaddress_my_phone_as_server");
			if(editext!=null)
			{
				// An empty address is replaced by the label text; a null address throws, is
				// caught, and leaves the editor as the layout defined it.
				String st_ip=Vars.IpAddr_wifi2;
				if(st_ip.equalsIgnoreCase(""))
				{
					st_ip=MyU.gs(this,"PreferenceCategory_IPaddress_my_phone_as_server");
				}
				editext.setTitle(st_ip);
				editext.setDefaultValue(st_ip);
				editext.setEnabled(false);
			}
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Enables or disables the recording schedule screen, but only once cbox_use_raspisanie_nowrite
	 * has been set.
	 */
	private void setcontrols(boolean yes_enable) {
		if( cbox_use_raspisanie_nowrite!=null)
		{
			PreferenceScreen ps;
			ps=(PreferenceScreen)this.findPreference("raspisanie_nowrite_screen"); 
			if(ps!=null)
			{
				ps.setEnabled(yes_enable);					
			}
		}
	}

	/**
	 * Returns the localized on or off text with a leading space; callers then add a newline and
	 * the summary, so the state reads as its own first line.
	 */
	private String get_on_off_bool(boolean src) {
		String res="";
		if(src)
		{
			res=MyU.gs(this, "turn_on");
		}
		else
		{
			res=MyU.gs(this, "turn_off");
		}
		return (" "+res);
	}
	

    /**
     * Central change listener for every control bound with this. Both changed flags are set first;
     * then the key picks a branch that updates Vars, saves the value through MyU and redraws
     * affected controls. The index-list block returns early; every other path reaches Start.it's
     * remote-access hook, then the checkbox chains, and returns true. The whole body sits in one
     * try, so a bad cast or missing object ends processing silently and the change is still
     * accepted.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        was_changed_preferces = true;
        Vars.preferences_was_changed = true;
        try
        {

            // These keys must deliver Integer values. Any other type makes the cast throw,
            // the Vars field keeps its old value, and nothing after this chain runs for the
            // change.
            if (preference.getKey().equalsIgnoreCase("porog_dtc_recognition_procent100")) {
                Vars.porog_dtc_recognition_procent100 = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("min_height_object_as_part_of_frame100")) {
                Vars.min_height_object_as_part_of_frame100 = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("max_height_object_as_part_of_frame100")) {
                Vars.max_height_object_as_part_of_frame100 = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("minimal_Continuous_duration_msec")) {
                Vars.minimal_Continuous_duration_msec = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("fps_dtc")) {
                Vars.fps_dtc = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("max_files_in_1_video_youtube")
                    || preference.getKey().equalsIgnoreCase("max_silence_between_2_files_minuts")) {
                // The YouTube options reach the running YouTube core.
                if (preference.getKey().equalsIgnoreCase("max_files_in_1_video_youtube")) Vars.max_files_in_1_video_youtube = (Integer) newValue;
                else Vars.max_silence_between_2_files_minuts = (Integer) newValue;
                // The new pair is pushed to the YouTube core only when cloud_core slot 1 exists;
                // otherwise the values just stay in Vars.
                if (CloudUtils.cloud_core[1] != null)
                    CloudUtils.cloud_core[1].set_params(Vars.max_files_in_1_video_youtube, Vars.max_silence_between_2_files_minuts);
            }
            else {
                // Every key in this list belongs to a ListPreference whose entry values are
                // numeric strings; the block stores the index and returns before the rest of the
                // method runs.
                if (preference.getKey().equalsIgnoreCase("write_mode") || preference
                        .getKey().equalsIgnoreCase("when_used_log") ||
                        preference
                                .getKey().equalsIgnoreCase("custom_style")|| preference.getKey().equalsIgnoreCase("vpn_mode") ||


                        preference.getKey().equalsIgnoreCase("ringer_mode") || preference

                        .getKey().equalsIgnoreCase("hidden_mode")

                        || preference.getKey().equalsIgnoreCase("cam_api_mode")

                        || preference

                        .getKey().equalsIgnoreCase("invoke_mode_public_ip") ||

                        preference.getKey().equalsIgnoreCase("mail_server")

                        || preference

                        .getKey()
                        .equalsIgnoreCase("email_mode") ||
                        preference
                                .getKey()
                                .equalsIgnoreCase("pref_box_email_from") ||




                        preference.getKey().equalsIgnoreCase("relays_mode")||	preference.getKey().equalsIgnoreCase("smoke_orientation")||

                        preference.getKey().equalsIgnoreCase("lockscreen_mode")||
                        preference.getKey().equalsIgnoreCase("display_live_camera")|
                        preference.getKey().equalsIgnoreCase("camera_formatsize")||
                        preference.getKey().equalsIgnoreCase("photo_formatsize")||
                        preference.getKey().equalsIgnoreCase("photo_write_mode")||
                        preference.getKey().equalsIgnoreCase("usbcam_formatsize")||
                        preference.getKey().equalsIgnoreCase("usbcam_drivertype")||
                        preference.getKey().equalsIgnoreCase("ping_alg")        ||
                        preference.getKey().equalsIgnoreCase("what_use_camera") ||
                        preference.getKey().equalsIgnoreCase("what_netcam_interface")||
                        preference.getKey().equalsIgnoreCase("amount_netcams")||

                        preference.getKey().equalsIgnoreCase("camera_formatsize_net")||
                        preference.getKey().equalsIgnoreCase("usbcamera_formatsize_net")||
                        preference.getKey().equalsIgnoreCase("usbcam_mediatype")||
                        preference.getKey().equalsIgnoreCase("sip_formatsize")||
                        preference.getKey().equalsIgnoreCase("sip_video_audio")||
                        preference.getKey().equalsIgnoreCase("my_server_works_via_internet_or_locally")||
                        preference.getKey().equalsIgnoreCase("camera_index")||
                        preference.getKey().equalsIgnoreCase("geo_provider")||
                        preference.getKey().equalsIgnoreCase("dtc_mode") ||
                        preference.getKey().equalsIgnoreCase("what_microphone")||
                        preference.getKey().equalsIgnoreCase("heightimage") || preference.getKey().equalsIgnoreCase("FPS"))
                {

                    // new_index stays 0 when parsing fails, so a non-numeric value selects and
                    // saves the first entry; the value "3", for example, becomes index 3.
                    int new_index = 0;
                    String my_key = preference.getKey();
                    boolean yes_sip_formatsize_KEY = preference.getKey().equalsIgnoreCase("sip_formatsize");
                    boolean yes_sip_video_audio_KEY = preference.getKey().equalsIgnoreCase("sip_video_audio");
                    boolean what_microphone_KEY = preference.getKey().equalsIgnoreCase("what_microphone");
                    boolean yes_sip = yes_sip_formatsize_KEY||yes_sip_video_audio_KEY;
                    boolean zapret_change = false;

                    // The cast relies on every key in the test above being a ListPreference.
                    ListPreference list = (ListPreference) preference;

                    if(zapret_change){
                        new_index = Vars.camera_formatsize;
                        ((ListPreference) list).setValueIndex(new_index);
                        MyU.Save_preferences(preference.getKey(),
                                String.valueOf(new_index));
                        Start.it.submit(this, "oper_limit_full", null,
                                null, null);
                    } else {
                        try {
                            String new_value = (String) newValue;
                            new_index = Integer.parseInt(new_value);
                            // The preference is marked persistent only after the value has parsed.
                            preference.setPersistent(true);
                        } catch (Exception ex) {
                        }

                        if (preference.getKey().equalsIgnoreCase("ringer_mode")) {
                            Vars.ringer_mode = new_index;
                        }

                        if (preference.getKey().equalsIgnoreCase("vpn_mode")) {
                            Vars.vpn_mode = new_index;
                        }

                        // Sets the list to the new index before the title is read further down; an
                        // index outside the entries throws here and is ignored, leaving the old
                        // selection.
                        try {
                            list.setValueIndex(new_index);
                        } catch (Exception ex) {
                        }


                        // The microphone choice takes effect at once: the recorder is stopped and
                        // restarted with the new source.
                        if (  what_microphone_KEY)
                        {
                            Vars.what_microphone = new_index;
                            restart_microphone();
                        }else

                        if (preference.getKey().equalsIgnoreCase("write_mode")) {
                            // Only a real change of write mode reopens the page, because each mode
                            // has its own layout and layouts only append to the screen.
                            int old_val = Vars.writemode;

                            Vars.writemode = new_index;

                            if (old_val != new_index)
                                set_controls_videorecord(true);

                        } else if (preference.getKey().equalsIgnoreCase("relays_mode")) {
                            // The relay screen summary is redrawn for the new mode, and choosing
                            // the battery-recharge mode also shows a notice through
                            // Start.it.submit.
                            old_relays_mode = Vars.relays_mode;
                            Vars.relays_mode = new_index;
                            set_controls_relay();

                            if (new_index == Consts.use_rele_to_recharge_battery_MODE)
                                Start.it
                                        .submit(
                                                this,
                                                MyU.gs(this,
                                                        "can_use_rele_to_recharge_battery2"),
                                                MyU.gs(this,
                                                        "can_use_rele_to_recharge_battery"), mHandler,
                                                null);
                        }
                    }

                    // Camera keys that change the capture setup flag that the camera needs a
                    // restart.
                    if (my_key.equalsIgnoreCase("camera_index") ||
                            my_key.equalsIgnoreCase("camera_formatsize")
                            ||   my_key.equalsIgnoreCase("usbcam_formatsize")
                            ||   my_key.equalsIgnoreCase("usbcam_mediatype")
                            || my_key.equalsIgnoreCase("amount_netcams") )

                    {
                        Vars.preferences_was_changed_need_restart_camera = true;
                    }

                    // restart app to apply the changed USB camera driver type
                    if (my_key.equalsIgnoreCase("usbcam_drivertype")) {
                        {
                            // Compared with the driver type held in Vars; when it differs the
                            // index is saved at once and the whole application is restarted
                            // through MyU.restart_app so the new driver type takes effect. Picking
                            // the current type does nothing.
                            boolean made_change = Vars.usbcam_drivertype !=  new_index;
                            if(made_change) {
                                Vars.preferences_was_changed_need_restart_camera = true;

                                MyU.Save_preferences(my_key, String.valueOf(new_index));

                                String text = MyU.gs(this, "restart_app");
                                MyU.restart_app(Start.it, Start.class, 0, 300, text);
                            }
                        }
                    }


                    else if (preference.getKey().equalsIgnoreCase("photo_write_mode")) {
                        // The photo write mode is stored and the common photo screen redrawn; the
                        // keys tested in this else-chain differ, so at most one branch runs.
                        Vars.photo_write_mode = new_index;
                        set_controls_when_photo_write_mode();
                    } else if (preference.getKey().equalsIgnoreCase("email_mode")) {
                        Vars.email_mode = new_index;
                        set_scr_alarm_mail_series_pic();
                    } else if (preference.getKey()
                            .equalsIgnoreCase("pref_box_email_from")) {
                        Vars.index_pref_box_email_from = new_index;
                    }
                    else if (preference.getKey()
                            .equalsIgnoreCase("custom_style")) {
                        // The style is applied through alarmObj first and the list is then rebound
                        // so its title shows the new entry.
                        Vars.custom_style = new_index;
                        Start.it.alarmObj.check_custom_style();
                        MyU.set_list(this, MyPreferencesActivity2.this,
                                "custom_style", Vars.custom_style, true);
                    }

                    else if (preference.getKey()
                            .equalsIgnoreCase("geo_provider")) {
                        Vars.geo_provider = new_index;
                    } else if (preference.getKey()
                            .equalsIgnoreCase("mail_server")) {
                        // Choosing another mail server redraws the custom sender editors.
                        Vars.index_mail_server = new_index;
                        set_controls_when_from_email_mode2(false);
                    }
                    try {

                        // The two SIP keys are saved as integers; every other list key is saved as
                        // the index turned into text, for example "2".
                        if (!yes_sip)
                            MyU.Save_preferences(my_key,
                                    String.valueOf(new_index));
                        else
                            MyU.Save_int_preferences(my_key, new_index);

                    } catch (Exception ex) {
                    }
                    // Read after setValueIndex, so the title shows the newly chosen entry.
                    preference.setTitle(list.getEntry());
                    preference.setPersistent(true);
                    if (preference.getKey()
                            .equalsIgnoreCase("dtc_mode")) {

                        // A detector mode change also rewrites the four detector tuning values
                        // through when_changed_dtc_mode.
                        when_changed_dtc_mode(new_index);

                    }
                    // Returning here skips the remote-access hook and all checkbox handling below
                    // for list keys.
                    return true;

                }


                else if (preference.getKey().equalsIgnoreCase("tel_sms")) {
                    String legal =(String) newValue;
                    Vars.tel_sms =legal;
                    // When the call number is still empty or equals the SMS default, the new SMS
                    // number is copied into it and saved, so one entry fills both; a call number
                    // the user already set is kept.
                    if(MyU.Str_is_empty(Vars.tel_call) || (Vars.tel_call.equalsIgnoreCase(Vars.tel_sms_default) )     )
                    { // fill tel_call from tel_sms
                        Vars.tel_call=Vars.tel_sms;
                        MyU.Save_preferences ("tel_call", Vars.tel_call);
                    }
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),legal);

                }   else if (preference.getKey().equalsIgnoreCase("tel_sms2")) {
                    String  legal =(String) newValue;
                    Vars.tel_sms2 = legal;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),legal);

                }

                else if (preference.getKey().equalsIgnoreCase("tel_sms3")) {
                    String legal =(String) newValue;
                    Vars.tel_sms3 = legal;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),legal);

                }

                else if (preference.getKey().equalsIgnoreCase("tel_call")
                        ||preference.getKey().equalsIgnoreCase("tel_call2")
                        ||preference.getKey().equalsIgnoreCase("my_sip_prefix")
                        ||preference.getKey().equalsIgnoreCase("my_private_identity")
                        ||preference.getKey().equalsIgnoreCase("my_private_sip_password")
                        ||preference.getKey().equalsIgnoreCase("my_private_sip_server")
                        ||preference.getKey().equalsIgnoreCase("Password_to_enter_to_proga_oper")
                        ||preference.getKey().equalsIgnoreCase("my_private_sip_proxyserver")
                        ||preference.getKey().equalsIgnoreCase("tel_call3")) {
                    // For these keys the text is shown as title and saved; only the three call
                    // numbers are also copied into Vars here, while the SIP identity, server,
                    // proxy and password keys are saved only.
                    String legal =(String) newValue;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),legal);

                    if (preference.getKey().equalsIgnoreCase("tel_call"))
                      Vars.tel_call = legal;
                    if (preference.getKey().equalsIgnoreCase("tel_call2"))
                        Vars.tel_call2 = legal;
                    if (preference.getKey().equalsIgnoreCase("tel_call3"))
                        Vars.tel_call3 = legal;

                }

                else if (preference.getKey().equalsIgnoreCase("tel_sip_call")) {

                    // Vars.tel_sip_call is updated before the test summary is redrawn.
                    String legal =(String) newValue;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    Vars.tel_sip_call = legal;
                    show_PreferenceCategory_sip_call_test_summary();

                    MyU.Save_preferences(preference.getKey(),legal);
                }
                else if (preference.getKey().equalsIgnoreCase("tel_sip_call2")) {
                    String legal =(String) newValue;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    Vars.tel_sip_call2 = legal;
                    MyU.Save_preferences(preference.getKey(),legal);
                }
                else if (preference.getKey().equalsIgnoreCase("box_email_to")
                ) {
                    // The text is normalised first. The title and the MyU-saved copy both use the
                    // normalised text; the key is not persistent, so the raw input is not saved over it.
                    String legal = Start.it.alarmObj.make_legal_box_email_to((String)newValue, true);
                    preference.setTitle(legal);
                    MyU.Save_preferences(preference.getKey(), legal);
                }
                else if (preference.getKey().equalsIgnoreCase(
                        "camera_url_rtsp")) {
                    // The RTSP address goes into Vars and the camera-address screen is redrawn
                    // before the value is saved.
                    Vars.camera_url_rtsp = (String)newValue;
                    set_controls_on_can_automatic_camera_ip_address();
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),
                            Vars.camera_url_rtsp);
                }
                else if (preference.getKey().equalsIgnoreCase("id_server_my_phone_as_server")||preference.getKey().equalsIgnoreCase("password_my_smart_as_server")||preference.getKey().equalsIgnoreCase("port_server_my_phone_as_server")) {

                    // The saved value is read back from the title, so it is the same text the user
                    // sees.
                    preference.setTitle((CharSequence)newValue);
                    MyU.Save_preferences(preference.getKey(),preference.getTitle().toString());
                }
                else if (preference.getKey().equalsIgnoreCase("id_server_my_phone_as_server")||preference.getKey().equalsIgnoreCase("ip_addr_remote_server")||preference.getKey().equalsIgnoreCase("port_remote_server")
                        ||preference.getKey().equalsIgnoreCase("custom_box_email_from")
                        ||preference.getKey().equalsIgnoreCase("custom_password_box_email")
                        ||preference.getKey().equalsIgnoreCase("custom_smtp_email_from")

                        ||preference.getKey().equalsIgnoreCase("password_my_hotspot")
                        ||preference.getKey().equalsIgnoreCase("name_my_hotspot")
                        ||preference.getKey().equalsIgnoreCase("camera_dvr_addr")

                        ||preference.getKey().equalsIgnoreCase("cur_stroka_of_all_canals")||preference.getKey().equalsIgnoreCase("tel_sms_to_invoke_server_wifi")||preference.getKey().equalsIgnoreCase("tel_sms_to_invoke_server_inet")||preference.getKey().equalsIgnoreCase("id_server") || preference.getKey().equalsIgnoreCase("notification") || preference.getKey().equalsIgnoreCase("notification_videocall")
                        ||preference.getKey().equalsIgnoreCase("notification_relay")

                        ||preference.getKey().equalsIgnoreCase("name_system")) {

                    // For the ringtone keys the new value is the chosen sound's URI as text, so
                    // the title shows that URI; every key in this group is saved as its title
                    // text.
                    preference.setTitle((CharSequence)newValue);
                    String str = preference.getTitle().toString();
                    MyU.Save_preferences(preference.getKey(), str);
                    // A changed custom sender address may be completed for a Yandex box and may
                    // bring a new SMTP server; on_change_custom_box_email_from does both before
                    // the editors are redrawn.
                    if (preference.getKey().equalsIgnoreCase("custom_box_email_from")) {
                        {
                            Vars.custom_box_email_from = str;
                            on_change_custom_box_email_from();
                            set_controls_when_from_email_mode2(false);
                        }
                    }  else if (preference.getKey().equalsIgnoreCase("camera_dvr_addr")) {
                        Vars.camera_dvr_addr = str; set_controls_on_can_automatic_camera_dvr_address();
                    }
                    else if (preference.getKey().equalsIgnoreCase("password_my_hotspot")) {
                        Vars.password_my_hotspot = str;
                        // A new hotspot password is applied straight away through AlarmClassUtils.
                        AlarmClassUtils.On_use_my_phone_as_hotspot(Start.it.alarmObj);
                    }else if (preference.getKey().equalsIgnoreCase("custom_password_box_email"))
                        Vars.custom_password_box_email = str;

                    else if (preference.getKey().equalsIgnoreCase("custom_smtp_email_from"))
                        Vars.custom_smtp_email_from = str;


                    if (preference.getKey().equalsIgnoreCase("id_server")) {
                        Vars.id_server = preference.getTitle().toString();
                        MyU.Save_preferences("id_server", Vars.id_server);
                    }

                }

                else if (preference.getKey().equalsIgnoreCase("password_box_email")) {

                    {
                        // Title first, then the saved copy is taken from the title; Vars holds the
                        // same text afterwards.
                        preference.setTitle((CharSequence)newValue);
                        MyU.Save_preferences(preference.getKey(),
                                preference.getTitle().toString());
                        String st_new_stroka =  (String) newValue;
                        Start.it.alarmObj.is_my_camvizor_emailaddr(this, st_new_stroka);
                        Vars.password_box_email= st_new_stroka;
                    }
                }
                else if (preference.getKey().equalsIgnoreCase("box_email_from")) {
                    {
                        preference.setTitle((CharSequence)newValue);
                        MyU.Save_preferences(preference.getKey(),
                                preference.getTitle().toString());
                        // A new sender address decides whether the password editor is usable: it
                        // is disabled and masked when alarmObj recognises the application's own
                        // mailbox.
                        boolean is_own_mailbox = Start.it.alarmObj.is_my_camvizor_emailaddr(this, (String)newValue);
                        set_enabled_for_password_box_emai(!is_own_mailbox, Vars.password_box_email);
                    }
                }

            }


            // Every key not handled by the list block is also offered to Start.it, which may react
            // to remote-access settings.
            if (Start.it != null)
                Start.it.onPreferenceChange_remote_access( preference, newValue);

            // =========[:Check if can use SMS:]==========
            if (preference.getKey().equalsIgnoreCase("can_sms")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_SMS_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }
            else  if (preference.getKey().equalsIgnoreCase("can_sms_callback")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_sms_callback_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }
            else  if (preference.getKey().equalsIgnoreCase("use_password_enter_to_proga")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"use_password_enter_to_proga_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }


            else if (preference.getKey().equalsIgnoreCase("can_EMAIL")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_EMAIL_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

            }

            else if (preference.getKey().equalsIgnoreCase("can_express_EMAIL")) {
                // can_express_EMAIL is the only key in this group that is also copied into Vars.
                String s = MyU.get_state_bool(this, (Boolean) newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" + MyU.gs(this, "can_express_EMAIL_summary"));
                MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
                {Vars.can_express_EMAIL = (Boolean) newValue;}
            }


            else if (preference.getKey().equalsIgnoreCase("can_call")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_call_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }

            else if (preference.getKey().equalsIgnoreCase("can_sip_call")) {
                String s = MyU.get_state_bool(this, (Boolean) newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" + MyU.gs(this, "can_sip_call_summary"));
                // The SIP call switch is also passed on to Start.it.On_can_sip_call.
                boolean new_val = (Boolean) newValue;
                MyU.Save_bool_preferences(preference.getKey(), new_val);
                Start.it.On_can_sip_call(new_val);
            }

            else if (preference.getKey().equalsIgnoreCase("prerecord_dtc")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"prerecord_dtc_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }


            else if (preference.getKey().equalsIgnoreCase("can_show_dtc_results")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_show_dtc_results_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

            }


            else if (preference.getKey().equalsIgnoreCase("can_black_screen_for_service")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_black_screen_for_service_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

            }


            else if (preference.getKey().equalsIgnoreCase("can_change_my_sip_addr")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_change_my_sip_addr_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "need_sms_notification_for_battery",  MyU.gs(this ,"need_sms_notification_for_battery_summary"))

            ||
                    onPreferenceChange_cbox( preference,  newValue,"use_ringtone_on_smoke",

                    		MyU.gs(this, "use_ringtone_on_smoke_summary"))


||
onPreferenceChange_cbox( preference,  newValue,"can_use_old_api_camera",

		MyU.gs(this, "can_use_old_api_camera_summary"))
            ||


            onPreferenceChange_cbox( preference,  newValue,
    	                     "need_email_notification_for_battery",  MyU.gs(this ,"need_email_notification_for_battery_summary"))

    ){   }



            else  if(onPreferenceChange_cbox( preference,  newValue,
                  "can_email_dtc",  MyU.gs(this ,"can_email_dtc_summary"))){
                // Through onPreferenceChange_cbox the summary becomes just the summary text,
                // without a state line, and the helper saves the value; this branch only adds the
                // Vars copy.
                Vars.can_email_dtc = (Boolean)newValue;

            }


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_email_smoke_dtc",  MyU.gs(this ,"can_email_smoke_dtc_summary"))){
                Vars.can_email_smoke_dtc = (Boolean)newValue;

            }

            // A new if chain starts here, so it is tested even after a checkbox branch above has
            // matched.
            if (preference.getKey().equalsIgnoreCase("enable_auto_reply_to_incoming_voice_ring")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"enable_auto_reply_to_incoming_voice_ring_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }


            else if (preference.getKey().equalsIgnoreCase("use_log")) {
                boolean new_val = (Boolean)newValue;
                String s = MyU.get_state_bool(this, new_val);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" + MyU.gs(this, "use_log_summary"));
                MyU.Save_bool_preferences(preference.getKey(), new_val);
                Vars.use_log = new_val;
                // Logging is switched through alarmObj as soon as the flag changes.
                Start.it.alarmObj.ON_use_log();
            }

            else if (preference.getKey().equalsIgnoreCase("BootUpReceiver")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"need_BootUpReceiver_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_sms_dtc",  MyU.gs(this ,"can_sms_dtc_summary"))){   }

                else  if(onPreferenceChange_cbox( preference,  newValue, "use_sms_in_english",  MyU.gs(this, "use_sms_in_english_summary"))){    Vars.use_sms_in_english = (Boolean)newValue;}


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_sms_dtc_smoke",  MyU.gs(this ,"can_sms_dtc_smoke_summary"))


||    onPreferenceChange_cbox( preference,  newValue,
                    "can_call_smoke",  MyU.gs(this ,"can_call_smoke_summary"))
    ||    onPreferenceChange_cbox( preference,  newValue,
            "can_call_flame",  MyU.gs(this ,"can_call_flame_summary"))

    ){    }

            else  if(onPreferenceChange_cbox( preference,  newValue, "use_black_scr_at_call",  MyU.gs(this, "use_black_scr_at_call_summary"))){    Vars.use_black_scr_at_call = (Boolean)newValue;}

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_sip_call_smoke",  MyU.gs(this ,"can_sip_call_smoke_summary"))

    ||onPreferenceChange_cbox( preference,  newValue, "enable_videorecord_at_videocall",  MyU.gs(this, "enable_videorecord_at_videocall_summary"))

    ||    onPreferenceChange_cbox( preference,  newValue,
            "can_sip_call_flame",  MyU.gs(this ,"can_sip_call_flame"))
    ||    onPreferenceChange_cbox( preference,  newValue, "can_sms_by_sip_call",  MyU.gs(this, "can_sms_by_sip_call_summary"))

    ){   }
            else  if(onPreferenceChange_cbox( preference,  newValue, "can_video_by_sip_call",  MyU.gs(this, "can_video_by_sip_call_summary"))){    Vars.can_video_by_sip_call = (Boolean)newValue;}


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_sms_dtc_flame",  MyU.gs(this ,"can_sms_dtc_flame"))

    ||    onPreferenceChange_cbox( preference,  newValue,
            "use_prefer_3G",  MyU.gs(this ,"use_prefer_3G"))


    ||    onPreferenceChange_cbox( preference,  newValue,
            "can_sms_dts",  MyU.gs(this ,"can_sms_dts"))

    ||    onPreferenceChange_cbox( preference,  newValue,
            "use_detector_smoke",  MyU.gs(this ,"use_detector_smoke_summary"))

    ||    onPreferenceChange_cbox( preference,  newValue,
            "use_detector_dtc",  MyU.gs(this ,"use_detector_dtc_summary"))

      ||   onPreferenceChange_cbox( preference,  newValue,
            "use_detector_dts",  MyU.gs(this ,"use_detector_dts_summary"))

    ){   }
    else if(onPreferenceChange_cbox( preference,  newValue,
                "enable_ip_cam",  MyU.gs(this ,"enable_ip_cam_summary"))){

    // Switching the IP camera flags a camera restart, lets alarmObj settle its clash with the DVR
    // camera (true here, false from the DVR branch below) and redraws the camera icons.
    Vars.enable_ip_cam = (Boolean)newValue;boolean prima = true;Vars.preferences_was_changed_need_restart_camera = true;
                Start.it.alarmObj.resolve_conflict_DVR_and_net_cam(prima);
                MyPreferencesActivity2.set_controls_when_enable_camera(MyPreferencesActivity2.this);



    }
    else if(onPreferenceChange_cbox( preference,  newValue,
            "enable_dvr_cam",  MyU.gs(this ,"enable_dvr_cam_summary"))){

    		Vars.enable_dvr_cam = (Boolean)newValue;boolean prima = false;Vars.preferences_was_changed_need_restart_camera = true;
                Start.it.alarmObj.resolve_conflict_DVR_and_net_cam(prima);
                MyPreferencesActivity2.set_controls_when_enable_camera(MyPreferencesActivity2.this);
}

                    else if(onPreferenceChange_cbox( preference,  newValue,
                            "enable_native_cam",  MyU.gs(this ,"enable_native_cam_summary"))){

                        // The native camera passes true to resolve_conflict_native_usb_cam, while
                        // the USB camera branch below passes false.
                        Vars.enable_native_cam = (Boolean)newValue;
                        boolean prima = true;
                        Start.it.alarmObj.resolve_conflict_native_usb_cam(prima);

                        Vars.preferences_was_changed_need_restart_camera
                       	 = true;

                        MyPreferencesActivity2.set_controls_when_enable_camera(MyPreferencesActivity2.this);

                     }

    else if(onPreferenceChange_cbox( preference,  newValue,
        "enable_low_fps",  MyU.gs(this ,"enable_low_fps_summary"))){
        Vars.enable_low_fps = (Boolean)newValue;
    }
                    else  if(onPreferenceChange_cbox( preference,  newValue,
                            "enable_flash_on_start_camera",  MyU.gs(this ,"enable_flash_on_start_camera_summary"))){

                        // Turning the start flash on opens the monitor dialog; turning it off only
                        // stores the flag.
                        Vars.enable_flash_on_start_camera = (Boolean)newValue;
                        if (Vars.enable_flash_on_start_camera) After_changed_can_new_camera2();



                    }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "enable_usb_cam",  MyU.gs(this ,"enable_usb_cam_summary"))){
                Vars.enable_usb_cam = (Boolean)newValue;
                Start.it.alarmObj.resolve_conflict_native_usb_cam(false);
                MyPreferencesActivity2.set_controls_when_enable_camera(MyPreferencesActivity2.this);

                // A USB camera change also flags a restart; enabling it sets cn_read_inifile to 2
                // and saves it.
                Vars.preferences_was_changed_need_restart_camera
               	 = true;
                if (Vars.enable_usb_cam)
                {Vars.cn_read_inifile=2;MyU.Save_int_preferences("cn_read_inifile", Vars.cn_read_inifile);
                }

                }

            else if (preference.getKey().equalsIgnoreCase("use_ringtone_dtc")) {
            	String s = MyU.get_state_bool(this,(Boolean)newValue);
            cbox = (CheckBoxPreference) preference;
            cbox.setSummary(s +"\n"+ MyU.gs(this, "use_ringtone_dtc_summary"));
            MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }


            // Another separate chain begins here.
            if (preference.getKey().equalsIgnoreCase("use_ringtone_videocall")) {
            	String s = MyU.get_state_bool(this,(Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "use_ringtone_videocall_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                }
            else if (preference.getKey().equalsIgnoreCase("send_sms_to_invoke_server_wifi")) {
            	String s = MyU.get_state_bool(this,(Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "send_sms_to_invoke_server_wifi_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                }
            else if (preference.getKey().equalsIgnoreCase("send_sms_to_invoke_server_inet")) {
            	String s = MyU.get_state_bool(this,(Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "send_sms_to_invoke_server_inet_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                }


            // The two restart flags are only saved; each has its own if, and the else-branches
            // below hang off the second.
            if (preference.getKey().equalsIgnoreCase("use_restart_proga")) {
            	 boolean chk_news=(Boolean)newValue;
                cbox = (CheckBoxPreference) preference;

                MyU.Save_bool_preferences (preference.getKey(),chk_news);
                }


            if (preference.getKey().equalsIgnoreCase("use_restart_proga2")) {
            	 boolean chk_news=(Boolean)newValue;
                cbox = (CheckBoxPreference) preference;

                MyU.Save_bool_preferences (preference.getKey(),chk_news);
                }


            else if (preference.getKey().equalsIgnoreCase("use_my_phone_as_server")) {

            	String s = get_on_off_bool((Boolean)newValue);
            	try {
            cbox = (CheckBoxPreference) preference;
            cbox.setSummary(s +"\n"+ MyU.gs(this, "use_my_phone_as_server_summary"));
            	} catch(Exception ex) {};
            MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            // The server is restarted through alarmObj with 1 as first argument for this switch;
            // the two Wi-Fi Direct switches pass 2.
            Start.it.alarmObj.On_use_my_phone_as_server(1,0);
                }


            else if (preference.getKey().equalsIgnoreCase("use_my_phone_as_sip_server")) {
                boolean new_val = (Boolean)newValue;

                String s = get_on_off_bool(new_val);
                try {
                    cbox = (CheckBoxPreference) preference;
                    cbox.setSummary(s + "\n" + MyU.gs(this, "use_my_phone_as_sip_server_summary"));
                } catch (Exception ex) {
                }

                {
                    MyU.Save_bool_preferences(preference.getKey(), new_val);
                    Vars.use_my_phone_as_sip_server = new_val;
                    // The new state is saved and copied into Vars before alarmObj applies it.
                    Start.it.alarmObj.On_use_my_phone_as_sip_server(new_val, true, true, 0, true);
                }

            }

            else   if (preference.getKey().equalsIgnoreCase("use_my_phone_as_server_wifi")) {

            	String s = get_on_off_bool((Boolean)newValue);
            	try {
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "use_my_phone_as_server_wifi_summary"));
            	} catch(Exception ex) {};
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

                Start.it.alarmObj.On_use_my_phone_as_server(2,0);
            }

            else   if (preference.getKey().equalsIgnoreCase("use_period_searchForPeers")) {

                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

                Start.it.alarmObj.On_use_my_phone_as_server(2,0);


    }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "use_sound_detector",  MyU.gs(this ,"use_voice_detector_summary"))){

    // start_control_microphone acts only on the sound page, where it enables the microphone
    // controls and starts or stops the meter.
    Vars.use_sound_detector = (Boolean)newValue;

        start_control_microphone(Vars.use_sound_detector);

    }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_use_black_color_smoke",  MyU.gs(this ,"can_use_black_color_smoke_summary")) ||

                    onPreferenceChange_cbox( preference,  newValue,
                            "enable_smoke_recognition",  MyU.gs(this ,"enable_smoke_recognition_summary"))


					||  onPreferenceChange_cbox_PREF_DTC_NANO( this,preference,  newValue)


||    onPreferenceChange_cbox( preference,  newValue, "enable_flame_recognition",  MyU.gs(this ,"enable_flame_recognition_summary")))

            {
            }

            else  if(onPreferenceChange_cbox( preference,  newValue, "use_my_phone_as_hotspot",  MyU.gs(this ,"use_my_phone_as_hotspot_summary"))){
                // Applied at once, like a hotspot password change.
                Vars.use_my_phone_as_hotspot = (Boolean)newValue;
                AlarmClassUtils.On_use_my_phone_as_hotspot(Start.it.alarmObj);
            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "use_geo_location",  MyU.gs(this ,"use_geo_location_summary"))) {}else  if(onPreferenceChange_cbox( preference,  newValue,
                            "use_vibro_videocall",  MyU.gs(this ,"use_vibro_videocall_summary"))) {}else  if(onPreferenceChange_cbox( preference,  newValue,
                                    "can_pause_bluetooth",  MyU.gs(this ,"can_pause_bluetooth_summary"))) {}



                    else  if(onPreferenceChange_cbox( preference,  newValue,
                            "use_ringtone_relay",  MyU.gs(this ,"use_ringtone_relay_summary"))) {
                    }



            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "use_custom_box_email",  MyU.gs(this ,"use_custom_box_email_summary"))){
                // Passing true shows the confirmation first; the custom sender editors are redrawn
                // when it completes.
                Vars.use_custom_box_email = (Boolean)newValue;

                set_controls_when_from_email_mode2(true);
            }

                    else  if(  preference.getKey().equalsIgnoreCase("can_relay_dtc")|| preference.getKey().equalsIgnoreCase("can_relay_smoke")
                            || preference.getKey().equalsIgnoreCase("can_relay_sms")|| preference.getKey().equalsIgnoreCase("can_relay_videocall")){


        // The four relay trigger keys reach only the paid-version notice here; their checked
        // states are collected from the checkboxes by update_relay_arr when the page pauses.
        Show_mess_payed_version_only();

    }


    else  if(onPreferenceChange_cbox( preference,  newValue,
            "can_relay_sms",  MyU.gs(this ,"can_relay_sms_summary"))){
        zapret_on_set_cbox_freever("can_relay_sms");


    }
    else  if(onPreferenceChange_cbox( preference,  newValue,
            "can_relay_videocall",  MyU.gs(this ,"can_relay_videocalls_summary"))){

        zapret_on_set_cbox_freever("can_relay_videocall");

    }

                    else  if(onPreferenceChange_cbox( preference,  newValue,
                            "use_all_relay",  MyU.gs(this ,"use_all_relay_summary")) ||

                            onPreferenceChange_cbox( preference,  newValue,
                                    "can_send_mail_geo",  MyU.gs(this ,"can_send_mail_geo_summary"))
                            ||    onPreferenceChange_cbox( preference,  newValue,
                            "can_send_sms_geo",  MyU.gs(this ,"can_send_sms_geo_summary"))
                            )
                    {   }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_cleaner2",  MyU.gs(this ,"can_cleaner_summary"))){
                // Stored in Vars; the reserve size itself is handled by check_cleaner.
                Vars.can_cleaner2 = (Boolean)newValue;


            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "use_raspisanie_nowrite",  MyU.gs(this ,"use_raspisanie_nowrite_summary"))){

            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_use_USB_cam",  MyU.gs(this ,"can_use_USB_cam_summary"))){

            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photo_record",  MyU.gs(this ,"can_photo_record_summary"))){
            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photorecord_to_cloud",  MyU.gs(this ,"can_photorecord_to_cloud_summary"))){
            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photorecord_to_mail",  MyU.gs(this ,"can_photorecord_to_mail_summary"))){
            }


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photo_record_by_button",  MyU.gs(this ,"can_photo_record_by_button_summary"))){
            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photorecord_to_sdcard",  MyU.gs(this ,"can_photorecord_to_sdcard_summary"))){
            }


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "enable_all_alarms",  MyU.gs(this ,"enable_all_alarms_summary"))){
            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "enable_audio_record",  MyU.gs(this ,"enable_audio_record_summary"))){
            }



            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_automatic_camera_ip_address",  MyU.gs(this ,"can_automatic_camera_ip_address_summary"))){
                // The address screen is redrawn right after Vars changes, so its texts switch
                // between the automatic and manual pair.
                Vars.can_automatic_camera_ip_address = (Boolean)newValue;set_controls_on_can_automatic_camera_ip_address();
            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_automatic_camera_dvr_address",  MyU.gs(this ,"can_automatic_camera_dvr_address_summary"))){
                // The DVR address editor is redrawn right after Vars changes.
                Vars.can_automatic_camera_dvr_address = (Boolean)newValue;set_controls_on_can_automatic_camera_dvr_address();
            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_videorecord_to_cloud",  MyU.gs(this ,"can_videorecord_to_cloud_summary"))){
            }




            else if ( onPreferenceChange_cbox( preference,  newValue,
                    "can_videorecord_to_youtube",  MyU.gs(this ,"can_videorecord_to_youtube_summary"))){


        boolean vvalue = (Boolean)newValue;
         // paid is false only for the free version outside a mirror mission. Turning the option on
         // there saves false over the true that onPreferenceChange_cbox has just saved and shows
         // the limit notice, leaving Vars unchanged; any other change is copied into Vars.
         boolean paid = ! (Consts.FREE_VERSION && !MyU.now_mirrow_mission());
           if(!paid  && vvalue ){
              MyU.Save_bool_preferences (preference.getKey(),false);
            Start.it.submit(this, "oper_limit_full", null,null, null);
          } else Vars.can_videorecord_to_youtube = vvalue;

         }


            else  if(onPreferenceChange_cbox( preference,  newValue,
		                    "prerecord_dtc_ipcam",  MyU.gs(this ,"prerecord_dtc_summary")) || onPreferenceChange_cbox( preference,  newValue,
		     	                    "can_use_native_cam",  MyU.gs(this ,"can_use_native_cam_summary")) || onPreferenceChange_cbox( preference,  newValue,
				                    "use_flash",  MyU.gs(this ,"use_flash_summary"))){}

            // =========[:Enable Clouds:]==========
            else if (preference.getKey().equalsIgnoreCase("use_cloude_disk")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue );
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "use_cloude_disk_summary"));
                 MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                Vars.use_cloude_disk = (Boolean)newValue;
                setcontrols(Vars.use_cloude_disk);
                // Applies the Yandex switch through alarmObj and updates the service icons.
                Start.it.alarmObj.On_use_cloude(true,1);
                show_icons_for_cloude();
            }
            // =========[:Enable Google cloud:]==========
            else if (preference.getKey().equalsIgnoreCase("use_cloude_google_disk")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue );
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "use_cloude_disk_summary"));
                 MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                Vars.use_cloude_google_disk = (Boolean)newValue;
                setcontrols(Vars.use_cloude_google_disk);
                // Google Drive uses On_use_cloude_google with service index 0; YouTube below uses
                // index 1.
                Start.it.alarmObj.On_use_cloude_google(this, true,0,null,null);
                show_icons_for_cloude();
            }
            //=========use_youtube
            else if (preference.getKey().equalsIgnoreCase("use_youtube")) {
                boolean iyoutube=(Boolean)newValue;
                cbox = (CheckBoxPreference) preference;
                 MyU.Save_bool_preferences (preference.getKey(),iyoutube);
                Vars.use_youtube = iyoutube;
                Start.it.alarmObj.On_use_cloude_google(this, true,1,null,null);
            }
            else if (preference.getKey().equalsIgnoreCase("public_link_to_cloude")) {
            }


        }
        catch (Exception e) {
        }

        // Every change is accepted, even when a branch threw, so the control always takes the new
        // value.
        return true;
    }



	
	
	private void start_MainPageActivity_ifneed(Context context)
	{
	}
	
	/**
	 * Redraws, on every return to the page, the controls whose state can change on other pages or
	 * in Start, such as the VPN app state, the call and SMS number summaries, camera and cloud
	 * icons; the calls only act on keys present in the loaded layout.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onResume() 
	{
		super.onResume();

		// One try: an exception in any redraw skips the ones after it.
		try
		{
			set_controls_vpn();
			// Restarts the meter after a pause; outside the sound page this does nothing.
			start_control_microphone(Vars.use_sound_detector);
			
			
			
			// A changed cloud account drops the stored token; the flag itself is not cleared here.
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
			// The detector mode list is rebound in case the mode changed elsewhere.
			MyU.set_list(this, this, "dtc_mode", Vars.dtc_mode, true);
		}
		catch (Exception e)
		{
		}
	}

	/** The settings are read again as the page leaves the front, so its tests and other pages see them. */
	@Override
	public void onPause()
	{
		// The relay is saved first, while its controls still hold the user's choices.
		if (curr_relay>0) update_relay_arr();
		// Picks up a changed storage reserve.
		check_cleaner();
		// Start's level meter, which start_control_microphone started, runs only while the sound page is in front.
		if (page_dts && Start.it != null) Start.it.alarmObj.stop_audioRecoderer(true);
		// Start.it is told the settings page is going away each time it pauses, and again in
		// onDestroy.
		if (Start.it != null) Start.it.do__destroy_MyPreferencesActivity();
		super.onPause();
	}
	
	private void On_was_changed_account_for_cloude()
	{
		try
		{
			// Clears the token through alarmObj.CloudeObj; a missing Start.it or cloud object
			// throws and is ignored.
			Start.it.alarmObj.CloudeObj.make_null_Token();
		}
		catch (Exception e) 
		{
		}
	}


	/**
	 * Does nothing unless the sound page is loaded. It copies the flag into Vars, calls
	 * Start.it.alarmObj.On_use_Audio_recorderer(false), enables the microphone list and both bars
	 * only while the detector is on, and starts or stops the meter to match.
	 */
	private void start_control_microphone(boolean yes_use_sound_detector)
	{
		if(page_dts)
		{
			Vars.use_sound_detector = yes_use_sound_detector;
			
			boolean null_main_Activity =  (Start.it == null);
			if(!null_main_Activity)	Start.it.alarmObj.On_use_Audio_recorderer(false); 
					
			boolean vis = yes_use_sound_detector;
			
			sb_microphone = (SeekBarPreference_smp)findPreference("input_sound");
			sb_dts = (SeekBarPreference)findPreference("dts_porog100");
			
			// The threshold bar is refilled from Vars.dts_porog100 on each call.
			MyU.set_sb_pref(this, "dts_porog100", Vars.dts_porog100); 

			
			ListPreference what_microphone   = (ListPreference)findPreference("what_microphone");
			
			if(what_microphone != null)	what_microphone.setEnabled(vis); 
			if(sb_microphone != null)	sb_microphone.setEnabled(vis);			
			if(sb_dts != null)	 sb_dts.setEnabled(vis);			
					
			start_stop_microphone_timer(vis);
		} 
	}
	 
	
	/**
	 * Runs on the UI thread from the meter timer. It is skipped in a mirror mission and whenever
	 * Start.it or its recorder is missing. The level comes from conver100(-1), is drawn on the
	 * microphone bar, and the bar colour marks whether it exceeds the saved threshold.
	 */
	private void do_get_sound() 
	{ 
		if( ! MyU.now_mirrow_mission() )
		{
			boolean escape = (Start.it == null); 
			if(!escape) escape = (Start.it.alarmObj.audioRecoderer == null);
			if(!escape)
			{
				try
				{ 
					// A failure while reading or drawing is swallowed, so the next tick simply
					// tries again.
					int signal100 = Start.it.alarmObj.audioRecoderer.conver100(-1); 
					if(sb_microphone != null) 
					{ 
						sb_microphone.on_change_seekbar2(signal100); 
						{
							// The threshold is re-read from the saved preferences on every tick,
							// with 20 when none is saved, so a moved threshold bar takes effect at
							// the next tick; a level of 35 against 20, for example, counts as
							// above.
							Vars.dts_porog100 = Vars.myprefs.getInt("dts_porog100", 20);
							boolean 
							above_threshold = signal100 > Vars.dts_porog100;
							sb_microphone.set_right_seekbar_color(above_threshold);
						}
					} 
				}
				catch (Exception e) 
				{
				}
			}
		}
	}



	/**
	 * Starting creates one fixed-rate timer with no initial delay, at most one at a time; stopping
	 * cancels it and clears the field so the next start creates a fresh one, since a cancelled
	 * Timer cannot be scheduled again.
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
					int interval_timer = 200;// 5 раз за 1 сек
					timer_microphone.scheduleAtFixedRate(new TimerTask() 
					{ 
						public void run() 
						{ 
							// Removing any pending post first keeps at most one sound update
							// queued, so a busy UI thread does not build a backlog.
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
					timer_microphone.cancel();
					timer_microphone = null;			
				}
			}
		}
		catch (Exception e2) 
		{}
	}

	
	/**
	 * The telephone screen is always disabled.
	 */
	private void show_my_telephone()
	{
		boolean yes_enable = false;
		PreferenceScreen ps2;
		
		ps2 =(PreferenceScreen) findPreference("telephone");
		if(ps2 != null) 
		{
			ps2.setEnabled(yes_enable);
		} 
	}
	

	/**
	 * Shows the "shop" icon when yes_enable is true and removes the icon otherwise; errors are
	 * ignored.
	 */
	private void setIcon(PreferenceScreen ps,  boolean yes_enable)
	{
		try
		{
			if(ps != null)
			{
				Drawable ico = (yes_enable)?getResources().getDrawable(MyU.gd(this, "shop")):null;
				ps.setIcon(ico);
			
			}
		}catch (Exception e) 
		{
		}
		
	}

	
	/**
	 * The common photo screen always gets the "shop" icon and stays enabled, whatever the photo
	 * write mode.
	 */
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

	/**
	 * Enables and marks the per-detection and continuous photo screens according to the two MyU
	 * checks.
	 */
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
	
	
	/**
	 * A disabled editor shows a single space instead of the value. EditTextPreference.setText also
	 * stores the text when the preference is persistent, so the stored value under that key
	 * becomes the space too.
	 */
	private void fill_edit(EditTextPreference edit, String s_var, boolean yes_enable)
	{
		if(edit != null) 
		{
			
			edit.setEnabled(yes_enable);
			s_var = (yes_enable)?s_var:" ";
			 
			edit.setText(s_var);
		}
	}
	
	/**
	 * Fills the three custom sender editors through fill_edit, disabled and blanked when the
	 * corporate-mailbox check is on.
	 */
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
	 * Static icon helper: finds the screen by key, loads the drawable by resource id and shows it
	 * only when yes_enable is true. Returns the screen, or null when the key is missing; an
	 * exception such as an unknown resource id is swallowed and the screen found so far is
	 * returned.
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
	

	/**
	 * Static so other pages can redraw the same camera entries. Each camera screen gets the "shop"
	 * icon while its camera is enabled; the DVR screen also needs the DVR build flag. With
	 * Vars.LTE the USB and IP camera screens are hidden and disabled; otherwise both are shown and
	 * enabled.
	 */
	public static void set_controls_when_enable_camera(PreferenceActivity who_is)
	{ 
		set_controls_when_enable(who_is,Vars.enable_usb_cam,"USB_camera_scr",MyU.gd(who_is,"shop"));
		set_controls_when_enable(who_is,Vars.enable_ip_cam,"setup_enable_ip_cam_scr",MyU.gd(who_is,"shop"));
		set_controls_when_enable(who_is,Vars.enable_native_cam,"native_camera_scr",MyU.gd(who_is,"shop"));
		
		
		PreferenceScreen ps2 = set_controls_when_enable(who_is,Vars.enable_dvr_cam && Consts.DAHUA_DVR_VERSION,"setup_enable_dvr_cam_scr",MyU.gd(who_is,"shop"));
		if(ps2 != null) 
		{
			// Without the DVR build the DVR screen is disabled, and set_screen blanks its texts
			// and hides it.
			boolean yes_enable = Consts.DAHUA_DVR_VERSION; 
			ps2.setEnabled(yes_enable);
			if(!yes_enable)
			{ 
				MyU.set_screen(who_is, "setup_enable_dvr_cam_scr", "", "", yes_enable, yes_enable,null);
			}
		}
		
		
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
	
	/**
	 * The reserve value lives only in the saved preferences under "cleaner", so this reloads them
	 * through MyU.get_my_pref and compares with Vars.meg_need_leave_at_SD, taking 170 when none is
	 * saved. Only a difference updates Vars and asks alarmObj to check the SD card; 200 saved
	 * against 170 in Vars, for example, sets 200 and runs the check. Errors, including a missing
	 * Start.it, are ignored.
	 */
	private void check_cleaner()
	{
		boolean was_changed = false;
		try
		{
			Vars.myprefs = MyU.get_my_pref(this, null);
			int 
			Vars_meg_need_leave_at_SD = Vars.myprefs.getInt("cleaner", 170);
			
			boolean differ = (Vars_meg_need_leave_at_SD != Vars.meg_need_leave_at_SD);
			
			if(differ) 
			{
				was_changed = true;
				Vars.meg_need_leave_at_SD = Vars_meg_need_leave_at_SD;
			}
			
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
		// Only a positive relay index counts; 0 and -1 skip the reset (onPause saved the relay).
		boolean need_upd_relay = (curr_relay>0);
		if(need_upd_relay)
		{
			curr_relay =-1;
			Vars.curr_relay = -1; 
		}
		
		check_cleaner();
		
		
		try
		{
			// Clears the static handle only if it still points at this instance.
			if(this == it) it = null;
			boolean uvolitsa_otsuda = Start.it != null;
			if(uvolitsa_otsuda) Start.it.do__destroy_MyPreferencesActivity();
		} catch (Exception e) {}

		try
		{
			// The meter timer is cancelled here so no tick posts to a destroyed page.
			start_stop_microphone_timer(false);
		} catch (Exception e) {}
			
		super.onDestroy();
	}

	/**
	 * Like set_cbox, but the optional state line comes from MyU.get_state_bool_ver; show_onoff
	 * false gives the plain summary. Errors are swallowed.
	 */
	private void set_cbox_ver(String key, String st_summary, boolean s_var, 
			boolean yes_enable, boolean show_onoff)
	{
		try
		{
			String s2;
			CheckBoxPreference cbox = (CheckBoxPreference)findPreference(key);
			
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
	 * Static so it can serve other pages. Sets the global changed flag on every call, even when
	 * the key does not match. On a match it replaces the summary with s_summary, with no state
	 * line, and saves the Boolean; it returns true only then, which lets callers chain calls with
	 * || and stop at the first match.
	 */
	public static boolean onPreferenceChange_cbox(Preference preference, Object newValue, String key, String s_summary)
	{ 
		boolean res = false;
	
		try
		{
			Vars.preferences_was_changed = true;
			if(preference.getKey().equalsIgnoreCase(key))
			{
				CheckBoxPreference cbox = (CheckBoxPreference)preference;
				
				cbox.setSummary(s_summary);
				
				// A non-Boolean value throws here after the summary has changed; res then stays
				// false.
				MyU.Save_bool_preferences(preference.getKey(), (Boolean)newValue);
				res = true; 
			}
			
		} catch (Exception e) {}
		
		return res;
	}

	/**
	 * Static handler for the two detector-option checkboxes; the value is saved by
	 * onPreferenceChange_cbox and once more here, after Vars has been updated.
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
	
	
	/**
	 * Translates a detector mode into four tuning values. Mode 1 changes nothing and shows no
	 * toast; mode 2 sets 20, 8, 800 and 7; mode 3 sets 35, 15, 1300 and 6; any other mode, 0
	 * included, takes the starting values 20, 10, 800 and 7. Each change is written to Vars, the
	 * bars and storage, then a toast reports it.
	 */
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
			
			MyU.Show_toast(this, MyU.gs(this, "dtc_settings_changed"), -2); 
		}
	}

	/**
	 * Each value goes to Vars, its seek bar and storage, in that order; the maximum-height bar is
	 * only redrawn with its existing value.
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
	 
	
	/**
	 * The newer detector page binds only the mode list.
	 */
	public static void set_controls_pref_dtc_nano(PreferenceActivity who_is, Preference.OnPreferenceChangeListener listener)
	{ 
		MyU.set_list(who_is,listener, "dtc_mode", Vars.dtc_mode, true);
	}
	
	/**
	 * Binds all detector tuning bars for the second detector page and marks its setup screen with
	 * the free icon; any error is swallowed.
	 */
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

	/**
	 * Shows each cloud screen's logo only while its service is switched on; the drawable is loaded
	 * even when it is then dropped.
	 */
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

	
	/**
	 * The Yandex page has no account name, logout or test screen, so those parameters are null.
	 */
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
		// The account name comes from cloud_core slot 0 and stays null when that slot is empty.
		String user_name = null; 
		{
			int ind_service = 0;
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
	

	/**
	 * Adds the Google Drive layout to whatever the page already holds and binds it.
	 */
	public void start_google_disk_settings()
	{ 
		int preference_cloude_google = MyU.gl(this, "preference_cloude_google");
		addPreferencesFromResource(preference_cloude_google);
		
		show_controls_for_cloude_google();
	}
	


	
	public void show_controls_for_youtube()
	{
		String user_name=null;
		
		int ind_for_youtube=1;
		 
		// Slot 1 of cloud_core is the one shown as YouTube, matching case 1 below; when it is
		// empty, user_name stays null.
		if (CloudUtils.cloud_core[ind_for_youtube]!=null)
		{
			user_name=CloudUtils.cloud_core[ind_for_youtube].user_name;
		}
		 
		
		// YouTube has no space limit; it passes an empty limit key and -1.
		show_controls_for_cloude
			 (
					Vars.use_youtube,
	  			    "use_youtube",
			        "youtube_summary",
			        Vars.public_link_to_youtube,
			        "public_link_to_youtube",
			 
			        "PreferenceCategory_public_link_to_youtube_summary",
			     		 
			        "",
			        -1,
			        
			        "scr_public_link_to_youtube",
					 
			        "scr_logout_youtube",
			 
			        user_name,
			        "scr_test_youtube"
			 );	
		
	}
	
	
	/**
	 * Index 0 redraws Google Drive and 1 YouTube; any other value does nothing.
	 */
	public void show_controls_for_cloud_service(int ind_for_service)
	{
		switch (ind_for_service)
		{
		   case 0:
			   show_controls_for_cloude_google();
		       break;
		       
		   case 1:
			   show_controls_for_youtube();
		       break;
		}
	}	
	
	//если это почта яндекса вида d + 8 цифр, то добавляет @yandex.ru (если адрес без @),
	//иначе возвращает null
	private static String correct_email_from(String custom_box_email_from) 
	{
		// Worked cases: "d12345678" comes back with the Yandex suffix appended; an address of that
		// form that already contains @ comes back unchanged; "d1234567" has only seven digits and
		// gives null, as does "a12345678". The lowercase copy is only used for the tests, so the
		// returned text keeps the user's case.
		String res=custom_box_email_from;
		if (MyU.Str_is_empty(custom_box_email_from))
			return null;
		
		custom_box_email_from=custom_box_email_from.toLowerCase();
		final String YANDEX_MAIL="@yandex.ru";
		
		final String AT_SIGN ="@";
		boolean my_yandex=custom_box_email_from.startsWith("d");
		if (my_yandex)
		{
			String mail_name;
			int    pos1;
			pos1=custom_box_email_from.indexOf(AT_SIGN);
			if (pos1!=-1) 
			{
				mail_name=custom_box_email_from.substring(1, pos1);
			}else
			{
				mail_name=custom_box_email_from.substring(1);
			}
			mail_name=mail_name.trim();
			// Exactly eight characters must follow the leading "d", ignoring spaces at the ends;
			// Integer.parseInt then decides whether they form a number, and a leading sign also
			// parses.
			my_yandex=mail_name.length()==8;			 
			if (my_yandex)
			{   //if only digits
				boolean err=false;
				try
				{
					Integer.parseInt(mail_name);
					err=false;
				}catch (Exception e)
				{
					err=true;
				}
				//это не числа
				my_yandex=!err;
			}
			if (my_yandex)
			{
				//если название без @
				if (!custom_box_email_from.contains(AT_SIGN))
				{//то добавляем @yandex.ru
					// Spaces at the ends are trimmed before the suffix is added, so "d12345678 "
					// gets the suffix directly after the digits.
					res=res.trim();
					res=res+YANDEX_MAIL;
				}
			}
			if (!my_yandex)
			{
				res=null;
			}
	 	}
		else
		{
			res=null;
		}
		return res;
	}
	
	
	
	
	//for yandex
	public static void on_change_custom_box_email_from() {
		boolean my_yandex;
		 
		// correct_email_from returns null for anything but the d-plus-eight-digits form, so
		// email_new doubles as the match flag.
		String email_new=correct_email_from(Vars.custom_box_email_from);	
		my_yandex =email_new!=null; 
		// A non-matching address is left as the user typed it; a completed one is saved with the
		// password and SMTP keys.
		if (my_yandex) 
		{
			Vars.custom_box_email_from=email_new;
			MyU.Save_preferences("custom_box_email_from", Vars.custom_box_email_from);
			//пароль пустой - записываем пароль по умолчанию
			if 	(MyU.Str_is_empty(Vars.custom_password_box_email))
			{	 
				// An empty password is replaced by a fixed default and saved along with the
				// address.
				Vars.custom_password_box_email="zxcvbnmnbvcxz";
				MyU.Save_preferences("custom_password_box_email", Vars.custom_password_box_email);
			}
		}
		
	   //если сменился почтовый сервер - подбираем его smtp
		String server=MyU.extract_mail_server(Vars.custom_box_email_from);	
		// The SMTP server is chosen again only when the mail server taken from the address differs
		// from the one remembered last time; typing another address at the same server keeps the
		// current SMTP value. The remembered server is saved together with the new SMTP value.
		boolean can_abort=server.equalsIgnoreCase(Vars.old_custom_box_email_from_server);  
		if (!can_abort)
		{
			Vars.old_custom_box_email_from_server=server;  
			String custom_smtp_email_from=AlarmClassUtils.get_custom_smtp(server);                
			// An unknown server gives an empty SMTP value rather than null.
			if (custom_smtp_email_from==null)  custom_smtp_email_from="";
			Vars.custom_smtp_email_from=custom_smtp_email_from;
			 
			MyU.Save_preferences("custom_smtp_email_from", Vars.custom_smtp_email_from);  
			MyU.Save_preferences("old_custom_box_email_from_server_KEY",             Vars.old_custom_box_email_from_server);
		}	
	}
	
	

	 
	/**
	 * Titles the Wi-Fi spot screen with the wifi_names entry chosen by Pref_wifi for the current
	 * mission; an index outside the array throws, is caught, and leaves the title unchanged.
	 */
	private void set_controls_hotspot()
	{ 
		int index_wifi;
		String[]  arr_wifi;
		
		PreferenceScreen prefsc;
		prefsc=(PreferenceScreen) findPreference("scr_enable_wifi_spot2");
		
		String s_title="";		
		if (prefsc!=null)
		{
			try
			{  
				arr_wifi= this.getResources().getStringArray(MyU.garr(this,"wifi_names"));                
			    index_wifi=Pref_wifi.get_select_wifi_spot(Vars.what_mission);
			    s_title=arr_wifi[index_wifi];
			    prefsc.setTitle(s_title);
			}
		    catch(Exception e) 
		    {
		    	 
		    }
		}
		
 		 
	}
	
	
	
	 
	   /**
	    * Shows a toast, stops the recorder and posts a restart through alarmObj; nothing happens
	    * while Start.it is null.
	    */
	   private void  restart_microphone()
	   {  
		   if (Start.it!=null)
		   {
			   try
			   { 
					String button_title=MyU.gs(this,"restart_microphone");
					MyU.Show_toast(this, button_title, -2);
				 
					Start.it.alarmObj.stop_audioRecoderer(false);
					Start.it.alarmObj.post_On_use_Audio_recorderer();	 
			   }
			   catch (Exception e)
			   {
				   
			   }	
		   }
	   }
	
	 
   /**
    * Loads one relay's page. The relay number goes into Vars.curr_relay first, because the battery
    * layout is used only when relays_mode is the recharge mode and this is the battery relay. The
    * battery page binds the charge-level and autotest bars and the relay ringtone; any other relay
    * gets its four triggers and pulse length from MyU.get_relay.
    */
   private void show_controls_for_relay() 
   {
	   Vars.curr_relay=curr_relay;
	   MyU.TRelay relay;
	   
	   final boolean can_use_rele_to_recharge_battery=Vars.relays_mode==Consts.use_rele_to_recharge_battery_MODE 
			                                          && Vars.curr_relay==Consts.NUM_RELAY_TO_CONTROL_BATT;
	   
	   String  res_file="preference_relay";

	   if (can_use_rele_to_recharge_battery) //зарядка
	   {
		   res_file="preference_relay_battery";
	   }
	   
	   addPreferencesFromResource(MyU.gl(this,res_file));
	   
	   PreferenceScreen btn1;
	   btn1=(PreferenceScreen) findPreference("scr_relay_help");
	   
	   // The help screen's title is the relay word, a space and the number, so relay 3 ends in "
	   // 3".
	   String butt_title=MyU.gs(this, "relay")+" "+curr_relay;
	   if (btn1!=null) btn1.setTitle(butt_title);  
		 
	   if (can_use_rele_to_recharge_battery)
	   {
		   MyU.set_sb_pref(this, "min_avail_Battery_Level", Vars.min_avail_Battery_Level);
		   MyU.set_sb_pref(this, "max_avail_Battery_Level", Vars.max_avail_Battery_Level); 
		   
		  	MyU.set_sb_pref(this, "autotest_relay_minutes", Vars.autotest_relay_minutes);
			MyU.set_cbox(this, this, "use_ringtone_relay", MyU.gs(this,"use_ringtone_relay_summary"), Vars.use_ringtone_relay, true,false);
			
			ringlist=(RingtonePreference) findPreference("notification_relay");
			if (ringlist!=null)
			{
				ringlist.setTitle(Vars.notification_relay);
				ringlist.setOnPreferenceChangeListener(this);
				
			}	   
	   }	   

	   if (!can_use_rele_to_recharge_battery)
	   {
		   
		   // A null relay record leaves the trigger boxes and the pulse bar as the layout defines
		   // them.
		   relay=MyU.get_relay(curr_relay);
		   if (relay!=null)
		   {
			   MyU.set_cbox(this, this, "can_relay_dtc", MyU.gs(this,"can_relay_dtc_summary"), relay.on_dtc, true,false);
		   	   MyU.set_cbox(this, this, "can_relay_smoke", MyU.gs(this,"can_relay_smoke_summary"), relay.on_smoke, true,false);
		   	   MyU.set_cbox(this, this, "can_relay_sms", MyU.gs(this,"can_relay_sms_summary"), relay.on_sms, true,false);
		   	   MyU.set_cbox(this, this, "can_relay_videocall", MyU.gs(this,"can_relay_videocalls_summary"), relay.on_videocall, true, false);
		   	   
		   	   MyU.set_sb_pref(this, "relay_leng_sec", relay.relay_leng_sec);

		   }    
	   
	   }
	    
   }
		  
		
   private void update_relay_arr() 
   {
	    try
	    {
			MyU.TRelay relay=MyU.get_relay(curr_relay);
			if (relay!=null)
			{
				 // The free version clears the detection, smoke and video-call triggers whatever
				 // the boxes show, while on_sms keeps its stored value.
				 if (Consts.FREE_VERSION)
			     {
					relay.on_dtc=false;
					relay.on_smoke=false;
			 		relay.on_videocall=false; 
			     }
				 else if (findPreference("can_relay_dtc") != null) // the battery relay's page keeps the stored triggers
				 {  
					 relay.on_dtc=MyU.get_cbox(this, "can_relay_dtc");
			   		 relay.on_smoke=MyU.get_cbox(this, "can_relay_smoke");
			   		 relay.on_sms=MyU.get_cbox(this, "can_relay_sms");
			   		 relay.on_videocall=MyU.get_cbox(this, "can_relay_videocall");
			 	}	   
	
				
		   	   // The pulse length is read from the seek bar in both versions; the battery relay's
		   	   // page has no bar and keeps the stored length.
		   	   if (findPreference("relay_leng_sec") != null) relay.relay_leng_sec=MyU.get_sb_pref(this, "relay_leng_sec");
				 
			   relay.read_save_relay_arr(false,this);
			}    
	    }
	    catch (Exception e)
		{

		}
   }
		  
   
   /**
    * The first relay screen's summary switches to the battery-recharge text when relays_mode is
    * the recharge mode or Vars.can_ble is false; otherwise it shows the general relay settings
    * text.
    */
   private void  set_controls_relay()
   { 

	   boolean anybody_relay=	!(Vars.relays_mode==Consts.use_rele_to_recharge_battery_MODE) && Vars.can_ble;
	   
       PreferenceScreen prefs;

       prefs=(PreferenceScreen) findPreference("scr_relay1");
	   String relay_summary=MyU.gs(this,"settings_relay");
	   if (prefs!=null)
	   { 
		   if (!anybody_relay)
		   {
			   relay_summary=MyU.gs(this,"can_use_rele_to_recharge_battery_summary");
		   }   
			
		   prefs.setSummary(relay_summary);
	   }	 
   }

   
	/**
	 * Joins the SMS numbers with ", ", skipping an empty second or third one; with tel_sms "111",
	 * an empty tel_sms2 and tel_sms3 "333" the summary is "111, 333". The first number is always
	 * placed in front, even when empty.
	 */
	private void  show_sms_call()
	{
        try
	    { 
           
		    PreferenceScreen screen=(PreferenceScreen) findPreference("scr_where_sms_call");
		    
		    if (screen!=null) 
		    {
		   
		    	 String numbers="";
		    	 if (!MyU.Str_is_empty(Vars.tel_sms2)) numbers=numbers+", " + Vars.tel_sms2;
		    	 if (!MyU.Str_is_empty(Vars.tel_sms3)) numbers=numbers+", " + Vars.tel_sms3;
		    	 numbers=Vars.tel_sms+numbers;
		 
		    	 screen.setSummary(numbers);
		    	 
		    }
		    
	    }            
	    catch (Exception e)
	    {
	       
	    }	
    
		
	}
	

	/**
	 * Same joining for the three call numbers, with the first always in front.
	 */
	private void  show_tel_call()
	{
       try
	   { 
		   PreferenceScreen screen=(PreferenceScreen) findPreference("scr_where_tel_call");
	   
		   if (screen!=null) 
		   {
              final String separator=", ";    
              
	    	  String numbers="";
	    	  if (!MyU.Str_is_empty(Vars.tel_call2)) numbers=numbers+separator + Vars.tel_call2;
	    	  if (!MyU.Str_is_empty(Vars.tel_call3)) numbers=numbers+separator + Vars.tel_call3;
	    	  numbers=Vars.tel_call+numbers;
	 
	    	  screen.setSummary(numbers);
		   }    
	   }
       catch (Exception e)
	   {   
		 
       }	

	}
	

	/**
	 * Same joining for the two SIP numbers.
	 */
	private void  show_tel_sip_call()
	{
	      try
		  { 
	        PreferenceScreen screen=(PreferenceScreen) findPreference("scr_where_tel_sip_call");
	    
	        if (screen!=null) 
	        {
	        	String numbers="";
		    	  if (!MyU.Str_is_empty(Vars.tel_sip_call2)) numbers=numbers+", " + Vars.tel_sip_call2; 
		    	  numbers=Vars.tel_sip_call+numbers;
		    	  
		          screen.setSummary(numbers);
	        }    
	      }
		  catch (Exception e)
		  {
		  }	
		 
	}
	
	
	//в бесплатной версии сбрасывает флажок key и показывает сообщение об ограничении
	private boolean zapret_on_set_cbox_freever(String key) 
	{
		// Returns the free-version flag. In the free version the key, when not null, is saved as
		// false and the limit notice appears; in the full version nothing happens.
		boolean zapret= Consts.FREE_VERSION;
		                      
		if (zapret)
		{
			if (key!=null) MyU.Save_bool_preferences(key, false);
			Start.it.submit(this, "oper_limit_full", null, null, null);		
		}	   
		return zapret;
	}
	
	
	private  void Show_mess_payed_version_only() 
	{ 
		// The limit notice appears only in the free version; the full version does nothing here.
		if (Consts.FREE_VERSION)
		{
			String info=MyU.gs(this, "oper_limit_full2");
			
	        info=MyU.gs(this, "id_limitations_FREEVERSION");

	  		Start.it.submit(this, "oper_limit_full", null, null, null);		
		}	
    }


	/**
	 * Offers to restart the monitor; the dialog receives mHandler and show_monitor_runn.
	 */
	private void After_changed_can_new_camera2()
	{ 
		final String butt_title=MyU.gs(this, "show_monitor");

		final String mess_header=MyU.gs(this, "show_monitor2");
		Start.it.submit(this, mess_header, butt_title,mHandler, show_monitor_runn);
	 
	}	
	

	/**
	 * Static loader for the second detector page. Vars.Use_Dialog_theme picks the dialog variant,
	 * then the tuning bars are bound and the maximum-height bar once more.
	 */
	public static void  on_data_change_dtc(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener eventListener)
	{
		String pref="preference_dtc_nano2";
		if (Vars.Use_Dialog_theme)	   pref="preference_dtc_nano2_dialog";
		
		prefActivity.addPreferencesFromResource(MyU.gl(prefActivity,pref));
		set_controls_pref_dtc_nano2(prefActivity, eventListener);
		MyU.set_sb_pref_size(prefActivity, "max_height_object_as_part_of_frame100", Vars.max_height_object_as_part_of_frame100);
	}
	
	/**
	 * Static loader for the detector options page: two checkboxes with their "_summary" resources
	 * and the fluence bar.
	 */
	public static void  on_data_dtc_options(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener eventListener)
	{ 
		String dialog_sc="";
		 
		prefActivity.addPreferencesFromResource(MyU.gl(prefActivity,"preference_dtc_nano_options"+dialog_sc));		         		

		String   key;
		

		key=    "enable_fluence_motion";
		 
		MyU.set_cbox(prefActivity, eventListener, key, MyU.gs(prefActivity,key+"_summary"), Vars.enable_fluence_motion, true,false);
		   
		key=    "enable_smoke_slow_dtc";
		 
		MyU.set_cbox(prefActivity, eventListener, key, MyU.gs(prefActivity,key+"_summary"), Vars.enable_smoke_slow_dtc, true,false);
		 
		MyU.set_sb_pref(prefActivity, "fluence_motion", Vars.fluence_motion);
		   

	}	
	
	
	/**
	 * Static loader for smoke and flame detection. It proceeds when smoke and flame are enabled or
	 * in a mirror mission; otherwise only the smoke limit notice appears and no layout is loaded.
	 * The flame checkbox can only be changed in the full version.
	 */
	public static void  on_data_dtc_smoke(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener eventListener) 
	{       
		boolean ok=MyU.Check_enable_smoke_and_flame() || MyU.now_mirrow_mission();
		if (!ok)
		{
	  		Start.it.submit(prefActivity, "oper_limit_full_smoke", null, null, null);
		}	  
		else
		{	   
			String dialog_sc="";
			if (Vars.Use_Dialog_theme)	   dialog_sc="_dialog";
			 
			prefActivity.addPreferencesFromResource(MyU.gl(prefActivity,"preference_dtc_smoke_and_flame"+dialog_sc));		         		

			String   key;
			
			key=    "enable_smoke_recognition";
	 
			MyU.set_cbox(prefActivity, eventListener, key, MyU.gs(prefActivity,key+"_summary"), Vars.enable_smoke_recognition, ok,false);
			 
			key=    "enable_flame_recognition";
 			 
			MyU.set_cbox(prefActivity, eventListener, key, MyU.gs(prefActivity,key+"_summary"), Vars.enable_flame_recognition, !Consts.FREE_VERSION,false);
			
			 MyU.set_sb_pref(prefActivity, "Period_analysis_smoke_and_flame_dtc_ms", Vars.Period_analysis_smoke_and_flame_dtc_ms);		   
			 MyU.set_sb_pref(prefActivity, "porog_dtc_recognition_procent100", Vars.porog_dtc_recognition_procent100);		   
			 MyU.set_sb_pref_size(prefActivity, "smallest_size_of_smoke_proc", Vars.smallest_size_of_smoke_proc100);		   
			 MyU.set_sb_pref_size(prefActivity, "max_height_object_as_part_of_frame100", Vars.max_height_object_as_part_of_frame100);		   
	    }
		
	}

	
    /**
     * Binds the recording page for whichever write-mode layout set_controls_videorecord has just
     * loaded.
     */
    private  void set_controls_preference_videorecord()	    	
	{
            MyU.set_list(this, this, "write_mode", Vars.writemode, true);
            
   		    MyU.set_sb_pref(this, "recordleng", Vars.recordleng);
   		    MyU.set_sb_pref(this, "Num_buffer_frames", Vars.Num_buffer_frames);
    		
    		MyU.set_sb_pref(this, "postrecord_dtc", Vars.postrecoding_sec);
	        
	        MyU.set_cbox(this, this, "prerecord_dtc", MyU.gs(this,"prerecord_dtc_summary"), Vars.yes_prerecord_dtc, true,false);
	        
	        MyU.set_cbox(this, this, "use_raspisanie_nowrite", MyU.gs(this,"use_raspisanie_nowrite_summary"), Vars.use_raspisanie_nowrite, true,false);
	          
	        // Enables the schedule screen from the stored flag; setcontrols acts only once
	        // cbox_use_raspisanie_nowrite is set.
	        setcontrols(Vars.use_raspisanie_nowrite);
	         
	       final boolean can=true;
	       MyU.set_cbox(this, this, "enable_audio_record", MyU.gs(this,"enable_audio_record_summary"), Vars.enable_audio_record, true,false);   
		   
	       MyU.set_cbox(this, this, "can_videorecord_to_cloud", MyU.gs(this,"can_videorecord_to_cloud_summary"), Vars.can_videorecord_to_cloud, true,false);
	       // The photo-by-button option is enabled only in the free version.
	       boolean enabled=Consts.FREE_VERSION;
	       
	       MyU.set_cbox(this, this, "can_photo_record_by_button", MyU.gs(this,"can_photo_record_by_button_summary"), Vars.can_photo_record_by_button, enabled,false);  
	       
	       MyU.set_cbox(this, this, "can_videorecord_to_youtube", MyU.gs(this,"can_videorecord_to_youtube_summary"), Vars.can_videorecord_to_youtube, can,false);
	       // The detectors screen always gets the flame icon.
	       PreferenceScreen btn1=(PreferenceScreen) findPreference("what_detectors_to_record_video");
          
	       if (btn1!=null)
	       {
		      Drawable dr = getResources().getDrawable(MyU.gd(this,"flame36"));
		      btn1.setIcon(dr);
	       }
	}
	
	
	/**
	 * With full_redraw true the page closes and a new one is opened with the same data string, so
	 * it loads the layout for the new write mode. Otherwise write modes 0 to 3 each load their own
	 * layout; any other value loads none, though the bindings still run.
	 */
	private void set_controls_videorecord(boolean full_redraw)
	{
		if (full_redraw) 
		{ 
			//перезапускаем страницу заново
			finish();
			// The URI is the "data_videorecord" resource text, which is what updatePreferences
			// matches for this page.
			Uri                uri=Uri.parse(MyU.gs(this,"data_videorecord"));
			MyU.Call_page(this, MyPreferencesActivity2.class, uri,null, null); 
		}
		else   
		{
			//свой экран для каждого режима записи
			if (Vars.writemode==0) 	addPreferencesFromResource(MyU.gl(this,"preference_videorecord")); 
			else
			  if (Vars.writemode==1) addPreferencesFromResource(MyU.gl(this,"preference_videorecord_cont"));
			  else
			    if (Vars.writemode==2) addPreferencesFromResource(MyU.gl(this,"preference_videorecord_nowrite"));
			    else
			      if (Vars.writemode==3) addPreferencesFromResource(MyU.gl(this,"preference_videorecord_by_button"));

			set_controls_preference_videorecord();
		}
		
	}
	

	/**
	 * Binds the smoke-options layout that the caller has already loaded, including the orientation
	 * list.
	 */
	private void set_cotrols_on_dtc_smoke_options()
	{
		MyU.set_sb_pref(this, "number_consecutive_detections", Vars.number_consecutive_detections);
		MyU.set_sb_pref(this, "max_interval_consecutive_detections_sec", Vars.max_interval_consecutive_detections_sec);
		MyU.set_list(this, this, "smoke_orientation", Vars.smoke_orientation, true);
	}
	
	/**
	 * Static variant that loads the dialog layout itself and binds only the two seek bars.
	 */
	public static void set_cotrols_on_dtc_smoke_options(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener eventListener)
	{
		String pref="preference_dtc_smoke_options_dialog";
		prefActivity.addPreferencesFromResource(MyU.gl(prefActivity,pref));
		MyU.set_sb_pref(prefActivity, "number_consecutive_detections", Vars.number_consecutive_detections);
		MyU.set_sb_pref(prefActivity, "max_interval_consecutive_detections_sec", Vars.max_interval_consecutive_detections_sec);
	}
	 
}
