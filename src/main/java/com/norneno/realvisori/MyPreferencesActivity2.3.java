package com.norneno.realvisori;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import com.norneno.c.Vars;

public class MyPreferencesActivity2 extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	CheckBoxPreference cbox;
	EditTextPreference editext;
	ListPreference list=null;
	CheckBoxPreference cbox_use_raspisanie_nowrite=null;

	SeekBarPreference sb=null; 

	/**
	 * Each preference has its own try, so one missing or mistyped key does not stop the others.
	 * Titles show the current Vars value.
	 */
	private void show_controls_for_remote_access()
	{	
		try{	
			// This local shadows the field; the later blocks assign the field instead.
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
	 * Static so any PreferenceActivity can apply it. The local/internet screen is enabled for
	 * what_mission 0 or mirror mode, the hotspot screen always, and the remote-computer screens
	 * for what_mission 1 or mirror mode.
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

			 // yes_enable is recomputed here, not carried over from the first check.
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

	private void show_controls_for_cloude(boolean Vars_use_cloude_disk,
		String Consts_use_cloude_disk_KEY, String use_cloude_disk_summary, String Vars_public_url_to_cloude_drive, String Consts_public_link_to_cloude_KEY, String PreferenceCategory_public_link_to_cloude_summary, String Consts_limit_space_for_cloude_folder_mb_KEY,  int Vars_limit_space_for_cloude_folder_mb, String scr_public_link_to_cloude_KEY, String scr_logout_cloud, String user_name, String scr_test_KEY) {
		try{
			String st_summary;
			// No null check: a missing key throws, and the catch skips the logout, test and
			// public-link screens.
			cbox = (CheckBoxPreference)this.findPreference(Consts_use_cloude_disk_KEY);
			String summary="";
			cbox.setSummary(summary+MyU.gs(this,use_cloude_disk_summary));
			cbox.setOnPreferenceChangeListener(this);
			boolean enabled=true;
			cbox.setEnabled(enabled);
			cbox.setChecked(Vars_use_cloude_disk);
			PreferenceScreen ps_log=null;
			boolean yes_enable_user=true;
			// The logout and test screens are enabled only when a user name is set; the logout
			// summary then shows that name.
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
			// The public link is enabled only for a non-empty URL; the URL goes on its own line
			// above the localized summary.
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
				if(!yes_enable)
				{
					MyU.gs(this,"url_path_no_taken");
				}
				st_summary="";
				if(yes_enable)
				{
					st_summary=Vars_public_url_to_cloude_drive;
					st_summary=st_summary+"\n";
				}
				st_summary=st_summary+MyU.gs(this,PreferenceCategory_public_link_to_cloude_summary);
				ps.setSummary(st_summary);
			}
		}
		catch (Exception e)
		{}
		//***********cloud limit size	
		if(Consts_limit_space_for_cloude_folder_mb_KEY!=null)
		{
			MyU.set_sb_pref(this,Consts_limit_space_for_cloude_folder_mb_KEY, Vars_limit_space_for_cloude_folder_mb);
		}
		//***** end***cloud limit size	
	}
	public void show_controls_for_remote_my_phone_as_sip_server()
	{
		//**** VPN controls
		boolean enable_list=false;
		// The return value of set_controls_vpn decides whether the vpn_mode list is enabled.
		enable_list=set_controls_vpn();
		MyU.set_list(this,this,"vpn_mode",Vars.vpn_mode,enable_list);
		//**** end VPN controls
		boolean enabled=true;
		// One try covers all four controls, so a missing use_my_phone_as_sip_server checkbox also
		// skips the video-record, fps and session-length settings.
		try{//**** СИП -  свой телефон
			cbox = (CheckBoxPreference)this.findPreference("use_my_phone_as_sip_server");
			String summary="";
			cbox.setSummary(summary+MyU.gs(this,"use_my_phone_as_sip_server_summary"));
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
					// This flag also gates max_long_sip_session_sec, sip_video_audio and sip_fps
					// below; if the screen is not found it stays true.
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
					String sum=MyU.gs(this,"PreferenceCategory_my_sip_addr_summary");
					ps.setSummary(sum);
				}
				catch (Exception e)
				{}
			}

			///****set_max_long_sip_session_sec_enabled
			boolean enable=true;
			sb = (SeekBarPreference)this.findPreference("max_long_sip_session_sec");
			if(sb!=null)
			{
				sb.setEnabled(enable&&enabled);
			}
			//*****sip_formatsize
			list = (ListPreference)this.findPreference("sip_formatsize");
			if(list!=null)
			{
				// A negative index is clamped to 0 and saved back before selection; an index past
				// the entries makes setValueIndex throw, which is swallowed here.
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
				// getEntry() is null when no entry matches the value, so toString() throws and the
				// outer catch skips sip_video_audio and sip_fps as well.
				String st=list.getEntry().toString();
				list.setTitle(st);
				list.setOnPreferenceChangeListener(this);
				// This list is always left disabled, whatever the SIP state.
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

	private void set_enabled_for_cloude(boolean yes_enable) {
		PreferenceScreen ps;
		ps=(PreferenceScreen)this.findPreference("public_link_to_cloude"); 
		if(ps!=null)
		{
			ps.setEnabled(yes_enable);
		}
	}
	/**
	 * While disabled, the title and default show a fixed mask instead of the password.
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
				// An empty address shows a localized placeholder; the field is read-only.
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
	
	private void setcontrols(boolean yes_enable) {
		// Does nothing until cbox_use_raspisanie_nowrite has been assigned.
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
		// A leading space lets the result be appended straight after other text.
		return (" "+res);
	}
	
}
