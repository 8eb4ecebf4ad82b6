package com.norneno.realvisori;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import com.norneno.c.Vars;

import java.util.Timer;

/**
 * Preference screen that is also its own change listener; it passes itself as the listener when
 * the MyU helpers bind controls.
 */
public class MyPreferencesActivity2 extends PreferenceActivity implements Preference.OnPreferenceChangeListener  {
	

	
	/**
	 * Holds the newest instance and is replaced on every onCreate, so other code reaches whichever
	 * screen was created last.
	 */
	public static MyPreferencesActivity2 it=null;



	CheckBoxPreference cbox; 
	EditTextPreference editext;
	RingtonePreference ringlist;
	String tests;
	
	boolean testb;

	ListPreference list=null;
	ListPreference list2=null;
	CheckBoxPreference cbox_use_raspisanie_nowrite=null;
	int curr_relay=-1;
	int old_relays_mode=0;
	boolean page_dts=false;
	boolean was_changed_preferces=false;
	Timer timer_microphone=null;
	final Handler mHandler = new Handler();
	/**
	 * Runnables are kept as fields so the same instance is posted each time, which
	 * Handler.removeCallbacks needs to match.
	 */
	final Runnable get_sound = new Runnable() {
		@Override
		public void run() {
			do_get_sound();
		}
	};
	String senderActivity=null;
	String st_data_from_intent=null;
	SeekBarPreference sb=null;
	SeekBarPreference sb_dts=null;
	SeekBarPreference_smp sb_microphone=null;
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
	final Runnable show_mess_use_custom_box_email_runn = new Runnable() {
		@Override
		public void run() {
			show_mess_use_custom_box_email();
		}
	};
	final Runnable show_monitor_runn = new Runnable() {
		@Override
		public void run() {
			Start.it.restart_monitor_w_dtc_screen();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyPreferencesActivity2.it = this;
		
		// Reset the per-screen state before reading the intent, since fields could still hold
		// earlier values.
		was_changed_preferces = false;
		curr_relay =-1;
		page_dts =false;
		st_data_from_intent =null;
		
		Intent i=this.getIntent();
		if(i!=null){
			// Stays null when there is no intent or it carries no data; updatePreferences receives
			// it either way.
			st_data_from_intent = i.getDataString();
		}

		MyPreferences.add_overView_notification_bottom(this);		
				
		updatePreferences(st_data_from_intent);

		MyPreferences.setIcons(this);
		
	
	}


	

	/**
	 * Static so any PreferenceActivity can use it, and a no-op when that screen has no such key.
	 * Vars.invoke_mode_public_ip must be a valid index into the list's entry values, or
	 * setValueIndex fails.
	 */
	public static void when_invoke_mode_public_ip(PreferenceActivity pa,OnPreferenceChangeListener opcl, String m) {
		ListPreference list = (ListPreference) pa.findPreference("invoke_mode_public_ip");
		if(list!=null){
				list.setValueIndex(Vars.invoke_mode_public_ip);
				list.setTitle(m);
				list.setOnPreferenceChangeListener(opcl);
		}
	}
	


	private void show_PreferenceCategory_sip_call_test_summary() {
		PreferenceScreen ps = (PreferenceScreen) findPreference("PreferenceCategory_sip_call_test");
		if(ps!=null){
			String sum = get_summary_test_sip(this,false);
			ps.setSummary(sum);
		}
	}



	/**
	 * With yes_add_summary false only summary3 is returned and the built suffix is discarded.
	 */
	public static String get_summary_test_sip(Context context,boolean yes_add_summary) {
		String add = "\n\n"+MyU.gs(context, "PreferenceCategory_sip_call_test_summary2")+" "+Vars.tel_sip_call;
		String res = MyU.gs(context, "PreferenceCategory_sip_call_test_summary3");
		if(yes_add_summary)
			res+=add;
		return res;
	}
	
	
	
	/**
	 * Saves the three custom mailbox values, then redraws the fields with false so the
	 * confirmation message is not posted again.
	 */
	private void when_yes_use_custom_box_email(boolean yes_use_custom_box_email) {	
			MyU.Save_preferences("custom_box_email_from",Vars.custom_box_email_from);
			MyU.Save_preferences("custom_password_box_email",Vars.custom_password_box_email);
			MyU.Save_preferences("custom_smtp_email_from",Vars.custom_smtp_email_from);
			set_controls_when_from_email_mode2(false);	
	}
	
	

	/**
	 * Wording and runnable follow the current Vars.use_custom_box_email, so this must run after
	 * that value is updated.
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
		boolean b=true;
		if(Vars.My_device_is_ij5) {
			b=false;
		}
			if(b) 
				Start.submit(this, title_header, title, mHandler, runn);						
			else
				mHandler.post(runn);			
	}
	

	

	
	

	/**
	 * When the checkbox changed, only the checkbox is redrawn here. The three fields are redrawn
	 * later by the posted runnable, after the current change callback returns.
	 */
	private void set_controls_when_from_email_mode2(boolean was_changed_use_custom_box_email) {		
		boolean is_hidden = MyU.check_use_CORPORATIVE_MAILBOX_FROM();

		
		MyU.set_cbox(this,this,"use_custom_box_email", MyU.gs(this,"use_custom_box_email_summary"),  Vars.use_custom_box_email, true,false);					
		
		if(was_changed_use_custom_box_email) {
			mHandler.post(show_mess_use_custom_box_email_runn);
		}
		else {		
			// All three fields share one hidden flag and one flag taken from
			// !Vars.use_custom_box_email, so they switch together.
			MyU.set_edit(this, this,"custom_box_email_from",Vars.custom_box_email_from, MyU.gs(this,"custom_box_email_from_summary"),  false, is_hidden, !Vars.use_custom_box_email, false);	
	
			MyU.set_edit(this, this,"custom_password_box_email",Vars.custom_password_box_email, MyU.gs(this,"password_box_email_summary"),  true, is_hidden, !Vars.use_custom_box_email, false);
		
			MyU.set_edit(this, this,"custom_smtp_email_from",Vars.custom_smtp_email_from, MyU.gs(this,"custom_smtp_email_from_summary"),  false, is_hidden, !Vars.use_custom_box_email, false);
					
		}
		
		
	}

	
	

	private void set_controls_on_can_automatic_camera_ip_address() {
		
		String s_title = "what_ip_cam";
		String s_summ = "what_ip_cam_summary";
		String s_data = "data_what_ip_cam";
		
		boolean is_enabled = true;
		boolean is_visible=true;		
		
		// Without automatic detection, the same screen shows the manual address texts instead.
		if(Vars.can_automatic_camera_ip_address!=true) {
			s_title = "manual_ip_address";
			s_summ = "manual_ip_address_summary";
			s_data = "data_ip_address";
		}
		
		
		
		MyU.set_screen(this,"what_ip_cam_scr", MyU.gs(this,s_title), MyU.gs(this,s_summ), is_enabled, is_visible, MyU.gs(this,s_data));		
		
		MyU.set_screen(this,"prokladka_scr", " ", " ", is_enabled, is_visible, null);
		
	}
	
	private void set_controls_on_can_automatic_camera_dvr_address() {

		// The DVR address field is hidden while automatic detection is on.
		boolean is_hidden = Vars.can_automatic_camera_dvr_address;
						
		MyU.set_edit(this, this,"camera_dvr_addr",Vars.camera_dvr_addr, MyU.gs(this,"NETCAM_getIP_dvr"),  false, is_hidden, true, false);	
	
	}
	


	private void set_scr_alarm_mail_series_pic() {
	}
	
	

	/**
	 * With load false the drawable stays null, which clears any icon. A null screen is ignored.
	 */
	private void set_icon(PreferenceScreen ps,boolean load) {
		Drawable d=null;
		if(load) {
			d=getResources().getDrawable(MyU.gd(this,"free"));		
		}
		if(ps!=null){
	        ps.setIcon(d);
		}
	}


	/**
	 * Returns true when the app is installed; the screen is then disabled and its summary gets the
	 * "implemented" prefix.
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
		PreferenceScreen ps= MyU.set_screen(this,"scr_load_vpn_app", MyU.gs(this,"load_vpn_app"), summary, is_visible, is_enabled, null);
		set_icon(ps,!is_enabled);
		if(ps!=null){
			ps.setSummary(summary);
		}
		return !is_enabled;
	}


	/**
	 * In each block a non-null result from whatsappInstalledOrNot counts as installed, which swaps
	 * the summary to "implemented" and shows the icon.
	 */
	private void set_controls_Service_funs() {
		
		
		boolean ok2=true;

		
		//load_HDplayer_app
		String pac = "org.rtspplr.app";
		ok2=true;	
		if(MyU.whatsappInstalledOrNot(this,pac)==null) {
			ok2=false;
		}
		String summary = MyU.gs(this,"load_HDplayer_app_summary");	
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
			// This entry depends on Vars.hasRoot instead of an installed package.
			ok2=Vars.hasRoot;	
			MyU.set_screen(this,"scr_reboot_fun", MyU.gs(this,"reboot_fun"), MyU.gs(this,"reboot_fun_summary"), ok2, true, null);

		}		
			
		
	}

	
}
