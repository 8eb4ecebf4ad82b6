package com.norneno.realvisori;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.google.drive.CloudUtils;

public class MyPreferencesActivity2 extends 
		       android.preference.PreferenceActivity 
       implements Preference.OnPreferenceChangeListener 
{

	RingtonePreference  ringlist;
	// текущий релей
	int   curr_relay=-1;

	
    //+
	public void show_controls_for_youtube()
	{
		String subscribers_num=null;
		
		int ind_for_youtube=1;
		 
		// Slot 1 of cloud_core is the one shown as YouTube, matching case 1 below; when it is
		// empty, subscribers_num stays null.
		if (CloudUtils.cloud_core[ind_for_youtube]!=null)
		{
			subscribers_num=CloudUtils.cloud_core[ind_for_youtube].user_name;
		}
		 
		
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
			 
			        subscribers_num,
			        "scr_test_youtube"
			 );	
		
	}
	
	
	//+
	public void show_controls_for_cloud_service(int ind_for_service)
	{
		// Any index other than 0 or 1 shows nothing.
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
	
	//-
	//если это почта яндекса вида d + 8 цифр, то добавляет @yandex.ru (если адрес без @),
	//иначе возвращает null
	private static String correct_email_from(String custom_box_email_from) 
	{
		String res=custom_box_email_from;
		if (MyU.Str_is_empty(custom_box_email_from))
			return null;
		
		custom_box_email_from=custom_box_email_from.toLowerCase();
		final String YANDEX_MAIL="@yandex.ru";
		
		final String AMPERSAND ="@";
		boolean my_yandex=true;
		my_yandex=custom_box_email_from.startsWith("d");
		if (my_yandex)
		{
			String mail_name;
			int    pos1;
			pos1=custom_box_email_from.indexOf(AMPERSAND);
			if (pos1!=-1) 
			{
				mail_name=custom_box_email_from.substring(1, pos1);
			}else
			{
				mail_name=custom_box_email_from.substring(1);
			}
			mail_name=mail_name.trim();
			// Exactly eight characters after trimming; eight digits are at most 99,999,999, so the
			// int parse below cannot overflow on a valid name.
			my_yandex=mail_name.length()==8;			 
			if (my_yandex)
			{   //if only digits
				int val=0;
				boolean err=false;
				try
				{
					// Any parse failure marks the address as not matching and the method returns
					// null.
					val=Integer.valueOf(mail_name).intValue();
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
				if (!custom_box_email_from.contains(AMPERSAND))
				{//то добавляем @yandex.ru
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
	
	
	
	
	//-for yandex
	public static void on_change_custom_box_email_from() {
		boolean my_yandex;
		 
		String email_new=correct_email_from(Vars.custom_box_email_from);	
		my_yandex =email_new!=null; 
		// A non-matching address is left as the user typed it; only the password and SMTP keys are
		// saved here.
		if (my_yandex) 
		{
			Vars.custom_box_email_from=email_new;
			//пароль пустой - записываем пароль по умолчанию
			if 	(MyU.Str_is_empty(Vars.custom_password_box_email))
			{	 
				Vars.custom_password_box_email="zxcvbnmnbvcxz";
				MyU.Save_preferences("custom_password_box_email", Vars.custom_password_box_email);
			}
		}
		
	   //если сменился почтовый сервер - подбираем его smtp
		String server=MyU.extract_mail_server(Vars.custom_box_email_from);	
		// The match ignores case, so the SMTP server is looked up and saved only when the mail
		// domain actually changes.
		boolean can_abort=server.equalsIgnoreCase(Vars.old_custom_box_email_from_server);  
		if (!can_abort)
		{
			Vars.old_custom_box_email_from_server=server;  
			String custom_smtp_email_from=AlarmClassUtils.get_custom_smtp(server);                
			// An unknown server is stored as an empty string, never as null.
			if (custom_smtp_email_from==null)  custom_smtp_email_from="";
			Vars.custom_smtp_email_from=custom_smtp_email_from;
			 
			MyU.Save_preferences("custom_smtp_email_from", Vars.custom_smtp_email_from);  
			MyU.Save_preferences("old_custom_box_email_from_server_KEY",             Vars.old_custom_box_email_from_server);
		}	
	}
	
	

	
	/**
	 * Created with the activity, so the runnables it posts run on the thread that built it.
	 */
	final Handler mHandler = new Handler();
	 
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
				// A missing array or an out-of-range index is caught, and the title stays as the
				// layout set it.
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
	
	
	
	 
	   private void  restart_microphone()
	   {  
		   if (Start.it!=null)
		   {
			   try
			   { 
					String button_title=MyU.gs(this,"restart_microphone");
					MyU.Show_toast(this, button_title, -2);
				 
					// The recorder is stopped before a new start is posted; nothing happens when
					// Start.it is null.
					Start.it.alarmObj.stop_audioRecoderer(false);
					Start.it.alarmObj.post_On_use_Audio_recorderer();	 
			   }
			   catch (Exception e)
			   {
				   
			   }	
		   }
	   }
	
	 
   //+
   private void show_controls_for_relay() 
   {
	   // This must be set before the flag below, which reads Vars.curr_relay rather than the
	   // field.
	   Vars.curr_relay=curr_relay;
	   MyU.TRelay obj;
	   
	   final boolean can_use_rele_to_recharge_battery=Vars.relays_mode==Consts.use_rele_to_recharge_battery_MODE 
			                                          && Vars.curr_relay==Consts.NUM_RELAY_TO_CONTROL_BATT;
	   
	   String  res_file="preference_relay";

	   if (can_use_rele_to_recharge_battery) //зарядка
	   {
		   res_file="preference_relay_battery";
	   }
	   
	   // The layout must be added before any findPreference or set_* call, or those lookups find
	   // nothing.
	   addPreferencesFromResource(MyU.gl(this,res_file));
	   
	   PreferenceScreen btn1;
	   btn1=(PreferenceScreen) findPreference("scr_relay_help");
	   
	   // For example, relay 2 gets the title "<relay text> 2".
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

	   // The battery relay shows only battery controls; every other relay shows its own trigger
	   // flags and pulse length.
	   if (!can_use_rele_to_recharge_battery)
	   {
		   
		   obj=MyU.get_relay(curr_relay);
		   if (obj!=null)
		   {
			   MyU.set_cbox(this, this, "can_relay_dtc", MyU.gs(this,"can_relay_dtc_summary"), obj.on_dtc, true,false);
		   	   MyU.set_cbox(this, this, "can_relay_smoke", MyU.gs(this,"can_relay_smoke_summary"), obj.on_smoke, true,false);
		   	   MyU.set_cbox(this, this, "can_relay_sms", MyU.gs(this,"can_relay_sms_summary"), obj.on_sms, true,false);
		   	   MyU.set_cbox(this, this, "can_relay_videocall", MyU.gs(this,"can_relay_videocalls_summary"), obj.on_videocall, true, false);
		   	   
		   	   MyU.set_sb_pref(this, "relay_leng_sec", obj.relay_leng_sec);

		   }    
	   
	   }
	    
   }
		  
		
   //-
   private void update_relay_arr() 
   {
	    try
	    {
			MyU.TRelay obj=MyU.get_relay(curr_relay);
			if (obj!=null)
			{
				 // The free version forces these three triggers off but leaves on_sms at its
				 // stored value instead of reading the checkbox.
				 if (Consts.FREE_VERSION)
			     {
					obj.on_dtc=false;
					obj.on_smoke=false;
			 		obj.on_videocall=false; 
			     }
				 else
				 {  
					 obj.on_dtc=MyU.get_cbox(this, "can_relay_dtc");
			   		 obj.on_smoke=MyU.get_cbox(this, "can_relay_smoke");
			   		 obj.on_sms=MyU.get_cbox(this, "can_relay_sms");
			   		 obj.on_videocall=MyU.get_cbox(this, "can_relay_videocall");
			 	}	   
	
				
		   	   // The pulse length is read from the seek bar in both versions.
		   	   obj.relay_leng_sec=MyU.get_sb_pref(this, "relay_leng_sec");
				 
			   obj.read_save_relay_arr(false,this);
			}    
	    }
	    catch (Exception e)
		{

		}
   }
		  
   
   private void  set_controls_relay()
   { 

	   // Per-relay settings apply only outside battery mode and only when BLE is available;
	   // otherwise the summary explains battery use.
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

   
	private void  show_sms_call()
	{
        try
	    { 
           
		    PreferenceScreen but2=(PreferenceScreen) findPreference("scr_where_sms_call");
		    
		    if (but2!=null) 
		    {
		   
		    	 // The main number comes first and empty extras are skipped: "111", "" and "333"
		    	 // give "111, 333".
		    	 String sene="";
		    	 if (!MyU.Str_is_empty(Vars.tel_sms2)) sene=sene+", " + Vars.tel_sms2;
		    	 if (!MyU.Str_is_empty(Vars.tel_sms3)) sene=sene+", " + Vars.tel_sms3;
		    	 sene=Vars.tel_sms+sene;
		    	 final String summ=sene;
		 
		    	 but2.setSummary(summ);
		    	 
		    }
		    
	    }            
	    catch (Exception e)
	    {
	       
	    }	
    
		
	}
	

	private void  show_tel_call()
	{
       try
	   { 
		   PreferenceScreen but2=(PreferenceScreen) findPreference("scr_where_tel_call");
	   
		   if (but2!=null) 
		   {
              final String weit=", ";    
              
	    	  String sene="";
	    	  // Same joining as the SMS summary, so "1", "2" and "" give "1, 2".
	    	  if (!MyU.Str_is_empty(Vars.tel_call2)) sene=sene+weit + Vars.tel_call2;
	    	  if (!MyU.Str_is_empty(Vars.tel_call3)) sene=sene+weit + Vars.tel_call3;
	    	  sene=Vars.tel_call+sene;
	    	  final String summ=sene;
	 
	    	  but2.setSummary(summ);
		   }    
	   }
       catch (Exception e)
	   {   
		 
       }	

	}
	

	private void  show_tel_sip_call()
	{
	      try
		  { 
	        PreferenceScreen but2=(PreferenceScreen) findPreference("scr_where_tel_sip_call");
	    
	        if (but2!=null) 
	        {
	        	String sene="";
		    	  // Only one extra SIP number is appended after the main one.
		    	  if (!MyU.Str_is_empty(Vars.tel_sip_call2)) sene=sene+", " + Vars.tel_sip_call2; 
		    	  sene=Vars.tel_sip_call+sene;
		    	  
		          but2.setSummary(sene);
	        }    
	      }
		  catch (Exception e)
		  {
		  }	
		 
	}
	
	
	//в бесплатной версии сбрасывает флажок key и показывает сообщение об ограничении
	private boolean zapret_on_set_cbox_freever(String key) 
	{
		// Returns true only in the free version; the key is cleared unless it is null.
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
		if (Consts.FREE_VERSION)
		{
			String info=MyU.gs(this, "oper_limit_full2");
			
	        info=MyU.gs(this, "id_limitations_FREEVERSION");

	  		Start.it.submit(this, "oper_limit_full", null, null, null);		
		}	
    }


	private void After_changed_can_new_camera2()
	{ 
		final String butt_title=MyU.gs(this, "show_monitor");

		final String mess_header=MyU.gs(this, "show_monitor2");
		// The dialog offers a button that restarts the monitor through show_monitor_runn.
		Start.it.submit(this, mess_header, butt_title,mHandler, show_monitor_runn);
	 
	}	
	
	final Runnable show_monitor_runn=new Runnable() {
        
		@Override
		public void run() {
			
		  Start.it.restart_monitor_w_dtc_screen(); 
		}	
	};
	  

	//+
	public static void  on_data_change_dtc(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener eventListener)
	{
		String pref="preference_dtc_nano2";
		// Resource names differ only by the "_dialog" suffix under the dialog theme.
		if (Vars.Use_Dialog_theme)	   pref="preference_dtc_nano2_dialog";
		
		// The layout has to be added before its controls are filled.
		prefActivity.addPreferencesFromResource(MyU.gl(prefActivity,pref));
		set_controls_pref_dtc_nano2(prefActivity, eventListener);
		MyU.set_sb_pref_size(prefActivity, "max_height_object_as_part_of_frame100", Vars.max_height_object_as_part_of_frame100);
	}
	
	//+
	public static void  on_data_dtc_options(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener eventListener)
	{ 
		// Always empty, so this screen uses the same layout under either theme.
		String dialog_sc="";
		 
		prefActivity.addPreferencesFromResource(MyU.gl(prefActivity,"preference_dtc_nano_options"+dialog_sc));		         		

		String   variable_str2;
		

		variable_str2=    "enable_fluence_motion";
		 
		MyU.set_cbox(prefActivity, eventListener, variable_str2, MyU.gs(prefActivity,variable_str2+"_summary"), Vars.enable_fluence_motion, true,false);
		   
		variable_str2=    "enable_smoke_slow_dtc";
		 
		MyU.set_cbox(prefActivity, eventListener, variable_str2, MyU.gs(prefActivity,variable_str2+"_summary"), Vars.enable_smoke_slow_dtc, true,false);
		 
		MyU.set_sb_pref(prefActivity, "fluence_motion", Vars.fluence_motion);
		   

	}	
	
	
	public static void  on_data_dtc_smoke(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener eventListener) 
	{       
		// The smoke screen opens only when smoke and flame detection is allowed or a mirror
		// mission is active; otherwise a limitation message is shown.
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

			String   variable_str2;
			
			variable_str2=    "enable_smoke_recognition";
	 
			MyU.set_cbox(prefActivity, eventListener, variable_str2, MyU.gs(prefActivity,variable_str2+"_summary"), Vars.enable_smoke_recognition, ok,false);
			 
			variable_str2=    "enable_flame_recognition";
 			 
			// Flame recognition can be toggled only in the paid version; smoke follows ok, which
			// is always true in this branch.
			MyU.set_cbox(prefActivity, eventListener, variable_str2, MyU.gs(prefActivity,variable_str2+"_summary"), Vars.enable_flame_recognition, !Consts.FREE_VERSION,false);
			
			 MyU.set_sb_pref(prefActivity, "Period_analysis_smoke_and_flame_dtc_ms", Vars.Period_analysis_smoke_and_flame_dtc_ms);		   
			 MyU.set_sb_pref(prefActivity, "porog_dtc_recognition_procent100", Vars.porog_dtc_recognition_procent100);		   
			 MyU.set_sb_pref_size(prefActivity, "smallest_size_of_smoke_proc", Vars.smallest_size_of_smoke_proc100);		   
			 MyU.set_sb_pref_size(prefActivity, "max_height_object_as_part_of_frame100", Vars.max_height_object_as_part_of_frame100);		   
	    }
		
	}

	
    //++
    private  void set_controls_preference_videorecord()	    	
	{
            MyU.set_list(this, this, "write_mode", Vars.writemode, true);
            
   		    MyU.set_sb_pref(this, "recordleng", Vars.recordleng);
   		    MyU.set_sb_pref(this, "Num_buffer_frames", Vars.Num_buffer_frames);
    		
    		MyU.set_sb_pref(this, "postrecord_dtc", Vars.postrecoding_sec);
	        
	        MyU.set_cbox(this, this, "prerecord_dtc", MyU.gs(this,"prerecord_dtc_summary"), Vars.yes_prerecord_dtc, true,false);//+
	        
	        MyU.set_cbox(this, this, "use_raspisanie_nowrite", MyU.gs(this,"use_raspisanie_nowrite_summary"), Vars.use_raspisanie_nowrite, true,false);
	          
	        setcontrols(Vars.use_raspisanie_nowrite);
	         
	       final boolean can=true;
	       MyU.set_cbox(this, this, "enable_audio_record", MyU.gs(this,"enable_audio_record_summary"), Vars.enable_audio_record, true,false);   
		   
	       MyU.set_cbox(this, this, "can_videorecord_to_cloud", MyU.gs(this,"can_videorecord_to_cloud_summary"), Vars.can_videorecord_to_cloud, true,false);
	       boolean enabled=Consts.FREE_VERSION;
	       
	       MyU.set_cbox(this, this, "can_photo_record_by_button", MyU.gs(this,"can_photo_record_by_button_summary"), Vars.can_photo_record_by_button, enabled,false);  
	       
	       MyU.set_cbox(this, this, "can_videorecord_to_youtube", MyU.gs(this,"can_videorecord_to_youtube_summary"), Vars.can_videorecord_to_youtube, can,false);
	       String variable_str2="what_detectors_to_record_video";
	       PreferenceScreen btn1=(PreferenceScreen) findPreference(variable_str2);
          
	       if (btn1!=null)
	       {
		      Drawable dr = getResources().getDrawable(MyU.gd(this,"flame36"));
		      btn1.setIcon(dr);
	       }
	}
	
	
	private void set_controls_videorecord(boolean full_redraw)
	{
		// A full redraw finishes this page and reopens it with the video-record data URI, so the
		// layout matching the new write mode is built from scratch.
		if (full_redraw) 
		{ 
			//перезапускаем страницу заново
			finish();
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
	

	private void set_cotrols_on_dtc_smoke_options()
	{
		MyU.set_sb_pref(this, "number_consecutive_detections", Vars.number_consecutive_detections);
		SeekBarPreference sb=MyU.set_sb_pref(this, "max_interval_consecutive_detections_sec", Vars.max_interval_consecutive_detections_sec);
		if (sb!=null && Vars.number_consecutive_detections>1) {}
		MyU.set_list(this, this, "smoke_orientation", Vars.smoke_orientation, true);
	}
	
	public static void set_cotrols_on_dtc_smoke_options(PreferenceActivity prefActivity, Preference.OnPreferenceChangeListener eventListener)
	{
		// This static variant always uses the dialog layout and fills only the two detection seek
		// bars.
		String pref="preference_dtc_smoke_options_dialog";
		prefActivity.addPreferencesFromResource(MyU.gl(prefActivity,pref));
		MyU.set_sb_pref(prefActivity, "number_consecutive_detections", Vars.number_consecutive_detections);
		MyU.set_sb_pref(prefActivity, "max_interval_consecutive_detections_sec", Vars.max_interval_consecutive_detections_sec);
	}
	 
}
