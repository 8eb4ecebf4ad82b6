/*
 * Runs the camera and alarm work as a sticky foreground service and relays its events to the rest
 * of the app. Start-up goes from onCreate to on_create and then to on_start_service, which builds
 * a fresh AlarmClass, opens the camera and posts the first notification; onDestroy undoes this
 * through on_stop_service. Events reach publish_postmess, which updates the status-bar
 * notification through sendNotif, may show a warning and raise alarms itself, and then
 * rebroadcasts the event as sender 1. Broadcasts from other senders come back through receiver
 * into decode_bundle, which can hand the screen over, stop the camera, or stop or restart the
 * service.
 */
package com.norneno.realvisori;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.TextureView;
import android.widget.Toast;

import com.norneno.c.Vars;

import java.util.Timer;
import java.util.TimerTask;

public class StartServiceCamera extends Service {
	 
	Context mcontext;
	NotificationManager nm;
	/**
	 * Points at the running instance from onCreate until onDestroy clears it; it is null while no
	 * service is alive.
	 */
	static public  StartServiceCamera it = null;
	// Held by this app alone (signature level): its broadcasts are sent to and taken from holders only.
	static final String PERMISSION_CAMSERVICE = "com.norneno.realvisori.permission.CAMSERVICE";
	/**
	 * Replaced by a new AlarmClass on each start and copied into Vars.alarmObj; after a stop,
	 * Vars.alarmObj is given back to Start's own object instead.
	 */
	public static AlarmClass alarmObj=null;
	/**
	 * While true, sendNotif returns at once, so every notification after the low-battery one (code
	 * 20) is held back until code 21 clears it.
	 */
	boolean was_Low_Battery_Level = false;
	/**
	 * Set only by message 12; it makes clearNotif show the stop notification in place of
	 * cancelling id 1.
	 */
	boolean was_mess_close_CamService = false;
	/**
	 * Last level reported by code 22, and -1 until then; it rides along in every broadcast.
	 */
	int cur_battery_level_glb=-1;
	/**
	 * Text that sendNotif puts on the SIP and film notifications; publish_postmess fills it from
	 * st_param.
	 */
	String income_sip_text="";
	/**
	 * A value of 1 selects the registered SIP icon, and any other value the unregistered one;
	 * get_message_sip reads only 0 as a failed registration.
	 */
	int my_result_sip_registered=1;
    /**
     * Copy of the last st_param given to publish_postmess; code 88 uses it as the notification
     * title when it is not null.
     */
    String st_param_publish="";
	Timer timer_kill_service=null;
	/**
	 * Absolute deadline for the restart watchdog, in epoch milliseconds, set when the timer
	 * starts.
	 */
	long  max_ms_timer_kill_service=0;
	
	public void onCreate() {
		super.onCreate();
		paused = false;
		it = this;
		mcontext = this;
		try{
			nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// An exception during start-up is swallowed here, which leaves the service created but
			// only partly started.
			on_create();		
		}catch(Exception e){}
	}

	/**
	 * With true, starts a 50 ms timer if none is running; once 10200 ms have passed or Start.it is
	 * null, the timer stops itself and posts on_create to the main handler. With false, cancels
	 * the timer. A second call with true keeps the first deadline.
	 */
	public void start_stop_timer_kill_service(boolean yes_start){
		try{
			if(yes_start){
				if(timer_kill_service==null){
				   timer_kill_service = new Timer();
				   int interval_timer=50;
				   int max_waite_ms = 10200;
				   long cur_ms= System.currentTimeMillis();
				   // Example: a start at 1,000,000 ms sets the deadline to 1,010,200, and the
				   // first tick after that triggers the restart.
				   max_ms_timer_kill_service = cur_ms+max_waite_ms;
				   timer_kill_service.scheduleAtFixedRate(new TimerTask() {
					   public void run() {
						   boolean need_restart = false;
						   long cur_ms= System.currentTimeMillis();
						   // restart when the wait time is over or the activity is gone
						   need_restart = (cur_ms > max_ms_timer_kill_service) || Start.it==null;
						   
						   if(need_restart){
							   // The timer is stopped first so that on_create is posted only once;
							   // otherwise each later tick would post it again.
							   start_stop_timer_kill_service(false);
							   // on_create registers receivers and opens the camera, so it is
							   // passed from the timer thread to the handler's thread.
							   mHandler.post(new  Runnable() {
									@Override
									public void run() {
										StartServiceCamera.this.on_create();		
									} 
							   });
						   }
					   }   
				   },0, interval_timer);			
				}			
			}else{
				if(timer_kill_service!=null){
					timer_kill_service.cancel();
					timer_kill_service=null;
				}
			}
		}catch(Exception e){}
	}

	/**
	 * Services are constructed on the main thread, so runnables posted to this handler run there.
	 */
	final Handler mHandler = new Handler();
	 
	final Runnable on_create_runn = new  Runnable() {
		@Override
		public void run() {
			StartServiceCamera.this.on_create();		
		} 
    };
	/**
	 * On success the service broadcasts code 14 with param 1 as its started notice; a false result
	 * stops it.
	 */
	private void on_create(){
		boolean ok_started = on_start_service();
		if(ok_started){
			publish_started(14,1);	
		}else{
			stopSelf();	
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: if the process is killed, the system recreates the service, which runs onCreate
		// again. The intent itself is not read.
		return START_STICKY;
	}

 
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; other parts of the app talk to the service through broadcasts.
		return null;
	}
	
	@Override
	public void onRebind(Intent intent) {
		try{
			super.onRebind(intent);
		}catch(Exception e){}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		try{
			super.onUnbind(intent);
		}catch(Exception e){}
		// Returning true asks the system to call onRebind when a client binds again.
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// Broadcasts code 14 with param 0 so that listeners learn the service is going away.
			publish_started(14,0);
			String mess = MyU.gs(mcontext, "terminate");
			alarmObj.add_log(mess);
			if(receiver!=null)unregisterReceiver(receiver);
		}catch(Exception e){}
		on_stop_service(); 
		if(alarmObj!=null)alarmObj.lock_screen_bright(this, false, 0); 
		// it is cleared last, so the instance stays reachable until teardown is done.
		paused = true;
		it = null;
	}	
	
	
	/**
	 * Resets the per-run flags and camera count, then listens on the shared action with the
	 * permission. The order matters: alarmObj must exist before start_camera_for_service and the
	 * battery receiver use it.
	 */
	private boolean on_start_service() {
		was_mess_close_CamService = false;
		was_Low_Battery_Level = false;
		Vars.cn_all_cameras = 0;
		registerReceiver(receiver,new IntentFilter("Receiver_camservice_ACTION"),PERMISSION_CAMSERVICE,null);
	    Vars.cn_number_start_CameraService++;

		// A fresh AlarmClass is made on each start; Vars.alarmObj is pointed at it so that shared
		// code uses the service's object.
		alarmObj = new AlarmClass(mcontext,true);
		Vars.alarmObj = alarmObj;
		alarmObj.create_data_app();
		
		start_camera_for_service();
	    
		alarmObj.do_register_batteryLevelReceiver(true);
		MyU.set_need_AlarmService_flag(this,1);
		MyU.prep_alarmManager(this);
	    // Code -1 builds the first foreground notification, which shows the start count and the
	    // start time.
	    sendNotif(-1,0);	
	    
	    if(Vars.can_black_screen_for_service)MyU.launtch_lower_brightness(this);
		// Always true here; an exception in the steps above propagates to the catch in onCreate.
		return true; 
	}
	 
	private void start_camera_for_service(){
		alarmObj.Read_preferences(this,true);
		Vars.myprefs = MyU.get_my_pref(this,null);

		// Restores whether the other side last held the screen, or 0 if nothing was saved.
		fl_resumed_extern_app = Vars.myprefs.getInt("fl_resumed_extern_app", 0);
		MyU.set_need_AlarmService_flag(this,1);  
		AlarmClass.start_cleaner(this,CleanerService.class,Vars.cur_sd_card_dir);

		MyU.check_free_version_app();
		// A failing camera open is caught here, so the SIP try count below is still reset.
		try{
			alarmObj.start_stop_autotesttimer(true);
			Vars.display_live_camera = 1;
			do_open_camera_FOR_SERVICE();
		}catch(Exception e){	}
		Vars.cn_cur_trying_sip_register=0;
		                               
	}
	 
	public  void do_open_camera_FOR_SERVICE(){ 
		// Nothing is opened while Vars.what_mission is 1.
		if(Vars.what_mission==1) return;
		TextureView holder = null;
		int cn_opening=0;
	    
		// No preview surface is used: the camera is set up with a null TextureView and opening
		// attempt 0.
		alarmObj.set_common_param_for_camera(mcontext,holder,this,cn_opening);
 
		int delay_s = Vars.delay_before_slepping_sec;	
	    Vars.lib_was_loaded=false;
		// The delay is converted from seconds to milliseconds; for example, 5 s becomes 5000 ms.
		alarmObj.try_open_camera_2015_proc(delay_s*1000);
	}
	
	/**
	 * Undoes start_camera_for_service in reverse order: cleaner, self-test timer, then the camera.
	 */
	private void stop_camera_for_service(){
	    AlarmClass.stop_cleaner(this, CleanerService.class);
		alarmObj.start_stop_autotesttimer(false);
		alarmObj.do_close_camera(); 
	}
	
	
	/**
	 * Set to false in onCreate and to true in onDestroy.
	 */
	boolean paused = false;
	
	/**
	 * Shows a long toast with gravity 22 on the application context; any error is swallowed.
	 */
	public void Show_toast(CharSequence text){
		try{
			Context context = getApplicationContext();
			int duration = Toast.LENGTH_LONG;
			Toast mToast = Toast.makeText(context, text, duration);
			mToast.setGravity(22, 0, 0);
	        mToast.show();
		}catch(Exception e){}
	}
	
	/**
	 * playtime_sec is passed straight to makeText as the toast duration.
	 */
	public void Show_toast(String text,int gravity,int playtime_sec){
		try{
			Context context = getApplicationContext(); 
			Toast mToast = Toast.makeText(context, text, playtime_sec);
			mToast.setGravity(gravity, 0, 0);
	        mToast.show();
		}catch(Exception e){}
	}
	
	/**
	 * 1 while another side holds the screen (codes 14 or 16 in decode_bundle); publish_postmess
	 * then leaves warnings and alarms to that side. It is saved by reaction_to_app and reset to 0
	 * on stop.
	 */
	public int fl_resumed_extern_app=0;
	/**
	 * Counts the films made since this instance was created; it is shown through notification code
	 * -2.
	 */
	int cn_avifiles_created=0;
	/**
	 * Only flag 1 acts: it keeps the class name and broadcasts code 19 with it. Any other flag is
	 * ignored.
	 */
	private  void do_stop_or_restart_camera(int flag_stop,String classname) {
		if(flag_stop==1){
			 mclassname = classname;
			 publish_postmess(19,0,0,0,0,classname,"");
		}
	}

	private void  publish_started(int code_message,int fl_started){
		publish_postmess(code_message,fl_started,0,0,0,"","");
	}
 
	
	String mclassname = "";

	/**
	 * Central event sink that does nothing while alarmObj is null. Example: code 8 with param 1
	 * and fl_resumed_extern_app 0 gives notification 8, for_screen true and display_free true, so
	 * the warning is shown, On_alarm_dtc fires and the broadcast carries broadcast_for_start
	 * false. With fl_resumed_extern_app 1, the warning and alarm are skipped and
	 * broadcast_for_start is true.
	 */
	public  void publish_postmess(int code_message, int param,
			int param2, int param3, int param4,String st_param,String st_param2){
		boolean can_Show_warning_to_Screen = true;
	    // Stored before the switch so that sendNotif for code 88 sees this call's text.
	    st_param_publish = st_param;
		try{
			if(alarmObj!=null){
				switch(code_message){
				    case 8:	
					case 9:	
				    case 10:
				    case 13:	 
				    case 32:	
				    case 40:
				    case 46:	
				    case 47:	
				    case 76:	
				    case 89:	
				    case 90:	
				    case 92:	
				    case 100:	
				    case 101:	 	
				    case 103:
				    case 117:
				    case 118:	 	
				    case 121:	
			    	case 124:	
			    	case 128:
				    case 129:	 
				    case 130:	
				    case 132:	
				    case 136:	
					case 137:	
					case 138:	
					case 139:	 
				    case 140:	
				    case 142:	
				    case 154:	
				    	// These codes share one path: st_param becomes the notification text and
				    	// the screen warning is turned off, except for codes 8 and 40, which are
				    	// handled below.
				    	income_sip_text = st_param;
				    	sendNotif(code_message,0);
				    	can_Show_warning_to_Screen = false;
						break;
 
					case 14:
						can_Show_warning_to_Screen = false;
						break;
						
					// The notification goes out before the flag is set, so this low-battery notice
					// still shows and later ones are held back.
					case 20:
						sendNotif(code_message,0);
						alarmObj.send_sms_notification_battery_if_Can(null,code_message);
						was_Low_Battery_Level =true;
						break;
						
					case 21:
						// The flag is cleared first so that the restore notice gets past the check
						// in sendNotif.
						was_Low_Battery_Level =false;
						sendNotif(code_message,0);
						alarmObj.send_sms_notification_battery_if_Can(null,code_message);
						break;
						
					case 22:
						// The level is only stored here and goes out in this and every later
						// broadcast; the screen warning stays on for code 22.
						cur_battery_level_glb = param;
						break;
						
					case -2:
						// a film was made: the count since the service started
						sendNotif(code_message,++cn_avifiles_created);
						can_Show_warning_to_Screen = false;
						break;
						
					case 34:
						can_Show_warning_to_Screen = false;
						break;
						
					case 71:
						// param is the registration result; 1 selects the registered SIP icon.
						my_result_sip_registered = param;
						sendNotif(code_message,0);
						can_Show_warning_to_Screen = false;
						show_mess_when_my_sip_registered();
						break;  
						
					case 72:
						sendNotif(code_message,0);
						can_Show_warning_to_Screen = false;
						break;
						
					case 73:
						sendNotif(code_message,0);
						can_Show_warning_to_Screen = false;
						break;
						
					case 74:
						sendNotif(code_message,0);
						can_Show_warning_to_Screen = false;
						break;
						
					case 75:
					case 77:
						sendNotif(code_message,0);
						can_Show_warning_to_Screen = false;
						break;
						
					case 81:
						sendNotif(code_message,0);
						can_Show_warning_to_Screen = false;
						break;
						
					case 88:
						// param becomes the notification's number; the title is st_param, or text
						// built from the number when st_param is null.
						sendNotif(code_message,param);
						can_Show_warning_to_Screen = false;
						break;

					case 94:
						// Marks the SIP account as unregistered before showing st_param.
						my_result_sip_registered = 0;
						income_sip_text = st_param;
						sendNotif(code_message,0);
						can_Show_warning_to_Screen = false;
						break;
				}
 
				
				// Codes 8 and 40 were muted in the shared case but still go to the screen.
				boolean for_screen = can_Show_warning_to_Screen || code_message==8 || code_message==40;
				// The service shows warnings and raises alarms itself only when no other side
				// holds the screen.
				boolean display_free = fl_resumed_extern_app==0 && for_screen;
				if(display_free){
					if(alarmObj==null) return;
					try{	
						alarmObj.Show_warning_to_Screen(this,code_message, param, param2, param3, param4,0,0,st_param,"",true,false);
					}catch(Exception e){}
					switch(code_message){		
					  	case 8:
							int flag_yes_motion = param;
							// The motion alarm fires only when param is 1.
							if(flag_yes_motion==1) alarmObj.On_alarm_dtc();
							break;
						case 40:
							alarmObj.On_alarm_dts();
							break;
					}
				}
				
				
				try{
					// Sender 1 marks the service; decode_bundle drops sender 1, so the service's
					// own receiver ignores this broadcast.
					Intent i = new Intent("Receiver_camservice_ACTION");
					Bundle bundle = new Bundle();
					
					  bundle.putInt("broadcast_who_sender", 1);
					  bundle.putInt("broadcast_code_message", code_message);
					  bundle.putInt("broadcast_param", param);
					  bundle.putInt("broadcast_param2", param2);
					  bundle.putInt("broadcast_param3", param3);
					  bundle.putInt("broadcast_param4", param4);
					  bundle.putInt("broadcast_cur_battery_level", cur_battery_level_glb);
					  bundle.putString("broadcast_st_param", st_param);
					  // Start in front shows the message and raises the alarms in the service's stead
					  bundle.putBoolean("broadcast_for_start", fl_resumed_extern_app==1 && for_screen);
					i.putExtras(bundle);
					sendBroadcast(i,PERMISSION_CAMSERVICE);	
				}catch(Exception e){}
				 
				// Code 12 closes the service after the broadcast; the flag makes clearNotif leave
				// the stop notification up.
				if(code_message==12)
				{
					was_mess_close_CamService=true;
				    stop_self();	
				}
			}
		}catch(Exception e){}
	
	}
	
	/**
	 * stopSelf only requests the stop; clearNotif runs right away, and onDestroy follows
	 * afterwards.
	 */
	public void  stop_self(){
		   try{			  
			   StartServiceCamera.this.stopSelf();	
			   clearNotif();
		   }catch(Exception e){}	 
 	}
	
	/**
	 * Handles broadcasts from any sender except 1 and 5. Missing int keys read as 0 and missing
	 * strings as null. Sender 7 also gets the extended fields and is passed to alarmObj before the
	 * switch.
	 */
	public void decode_bundle(Bundle bundle){
		int code_message=0,param=0,param2=0,param3=0,param4=0,param5=0,param6=0;
		String st_param="",st_param2="",st_param3="";
        int who_sender=bundle.getInt("broadcast_who_sender");
        if(who_sender==1)return;
        if(who_sender==5)return;
        
		  try{
		      code_message=bundle.getInt("broadcast_code_message");
		      param=bundle.getInt("broadcast_param");
		      st_param=bundle.getString("broadcast_st_param");
			  param2=bundle.getInt("broadcast_param2");
			  param3=bundle.getInt("broadcast_param3");
			  param4=bundle.getInt("broadcast_param4");
			  
		// only sender 7 brings the extra params and is passed on to the alarm object
		if(who_sender==7){
			try{
			  st_param2=bundle.getString("broadcast_st_param2");
			  st_param3=bundle.getString("broadcast_st_param3");
			  param5=bundle.getInt("broadcast_param5");
			  param6=bundle.getInt("broadcast_param6");
			}catch(Exception e){}
		  
		  try{
				alarmObj.on_run_Reaction_from_AudioRecorder(code_message, param, param2,param3,param4,param5,param6,st_param,st_param2,st_param3,null);	
			}catch(Exception e){}
		}
		  
		}catch(Exception e){}
   
		 // If reading the bundle failed, code_message keeps whatever was read so far, 0 at worst,
		 // which matches no case.
		 switch(code_message){
		 case  14:
			 // Another side has announced itself: the service replies with its own started notice
			 // and gives that side the screen. The flag is set now and saved when the posted
			 // runnable runs.
			 mHandler.post(play_proc_1);
			 publish_started(code_message,1);
			 fl_resumed_extern_app = 1;
			 break;
		 case  16:	 
			 // param 1 hands the screen over and any other value takes it back; the posted
			 // runnable saves the choice.
			 fl_resumed_extern_app=param;
			 if(fl_resumed_extern_app==1){
				 mHandler.post(play_proc_1);
			 }else{
				 mHandler.post(play_proc_0);
			 }
			 
			 break;
			 
		 case  18:
			 do_stop_or_restart_camera(param,st_param);
			 break;
 
		 case  24: 
			 // Cancels the alarm schedule, then stops the service and clears its notifications.
			 MyU.cancel_alarmManager(this,true);
		     StartServiceCamera.this.stopSelf();	
			 clearNotif(); 
			 break;
			 
		 case  25:
			 // Replies with the started notice, code 25 with param 1.
			 publish_started(code_message,1);
			 break;
		 
		case 86:
			int yes_diagnostics = 1;
			alarmObj.do_HangUp(0,yes_diagnostics);
			break;
			 
		 case  122:
			 MyU.restart_proga(mcontext,true);
			 break;
		 } 
	}
	
	
	
	/**
	 * Posted to mHandler, so the preference write and the alarm re-arming run on the main thread.
	 */
	final Runnable play_proc_1 = new Runnable() {
	       public void run() {
	    	   reaction_to_app(1);
	       }
	};
	final Runnable play_proc_0 = new Runnable() {
		       public void run() {
		    	   reaction_to_app(0);
		       }
	};
	
	
	/**
	 * Saves the mode; when handing the screen over (mode 1), it also marks the alarm service as
	 * needed and re-arms the alarm manager.
	 */
	private void reaction_to_app(int what_mode){
		MyU.Save_int_preferences("fl_resumed_extern_app", what_mode);
		if(what_mode==1){
			MyU.set_need_AlarmService_flag(this,1);
			MyU.prep_alarmManager(this);
		}
		fl_resumed_extern_app = what_mode;
	}
	/**
	 * Registered in on_start_service for the shared action; intents without extras are ignored.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context,Intent intent)
		{
		   
		  Bundle bundle=intent.getExtras();  
		  if(bundle!=null){
			  decode_bundle(bundle);
		  }
		} 
		
    	 
	};
	
	
	private void show_mess_when_my_sip_registered(){
		
	}
	
	/**
	 * Only 0 reads as a failed registration; 1 or any other value gives the success text.
	 */
	private String  get_message_sip(int result_registered){
		  String r_mess = MyU.gs(mcontext,"sip_account_ok_registered");
		  if(result_registered==0)r_mess = MyU.gs(mcontext,"sip_account_bad_registered");
		  return  r_mess;
	}
	/**
	 * The icon follows my_result_sip_registered: 1 gives the registered icon and anything else the
	 * unregistered one, stamped with the current time.
	 */
	private Notification set_drawable_sip(String  Text_in_status_bar){
		Notification notif=null;
		if(my_result_sip_registered==1)notif =new Notification(MyU.gd(mcontext,"sip16"),Text_in_status_bar,System.currentTimeMillis());
		else notif = new Notification(MyU.gd(mcontext,"sip16no"),Text_in_status_bar,System.currentTimeMillis());	
		return notif;  
	}
	
	/**
	 * Builds and shows one notification in two passes. The first pass picks the icon, id and
	 * title: id 5 for SIP, 2 for films and alerts, 1 for the rest. The second pass picks the body
	 * text. Each id holds one notification, so a new one in the same group replaces the old one.
	 * Nothing is shown while the low-battery flag is set.
	 */
	private void  sendNotif(int  type_notific,int notif_number){
		if(was_Low_Battery_Level) return;
	try{
		 
		   int my_id = 1;
		   String Text_in_status_bar = MyU.gs(mcontext,"Text_in_status_bar");
		   Notification notif=null;
		
		   if(type_notific==20){
			   notif =new Notification(MyU.gd(mcontext,"web_battery"),Text_in_status_bar,System.currentTimeMillis());
		   }
		
		  else if(type_notific==71){
			   Text_in_status_bar=MyU.gs(mcontext,"sip_account")+" "+get_message_sip(my_result_sip_registered);
 
			   my_id=5;
			   notif=set_drawable_sip(Text_in_status_bar);
		   } 
		  
		  else if(type_notific==88){
			   // Example: with st_param null and number 7, the title reads "Info_message =7".
			   if(st_param_publish!=null) Text_in_status_bar = st_param_publish;
			   else Text_in_status_bar = "Info_message ="+notif_number;
			   
				   my_id=2;	  
				   notif =new Notification(MyU.gd(mcontext,"film_png"),Text_in_status_bar,System.currentTimeMillis());
		   }
		  
		  else if(type_notific==89){
			   Text_in_status_bar = MyU.gs(mcontext,"sip_INCOMING_Chart_message")+": "+income_sip_text;
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
 
		   }else if(type_notific==90){
			   Text_in_status_bar = income_sip_text;
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
			  
		   }
		   else if(type_notific==94 || type_notific==100){
			   Text_in_status_bar = income_sip_text;
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
			   
		   }
		    else if(type_notific==92){
			   Text_in_status_bar = income_sip_text;
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
  			  
		   }
		   else if(type_notific == 9  ||
					type_notific == 10
					||type_notific == 103
					  ||type_notific == 124
					 ||type_notific == 40
					 ||type_notific == 142
					 ||type_notific == 132
					 ||type_notific==154
					 ||type_notific==136  
					 ||type_notific==137
					 ||type_notific==138
					 ||type_notific==139
					 ||type_notific==140
					 ||type_notific==8
					 ||type_notific==76
					 ||type_notific==121
					 ||type_notific==32
					 ||type_notific==126
					 ||type_notific==130
					 ||type_notific==129
					 ||type_notific==118
					 ||type_notific==117
					 ||type_notific==47
					 ||type_notific==46
					 ||type_notific==128
					 ||type_notific==13){
			   // For this shared group of codes, the title is the text last stored by
			   // publish_postmess.
			   Text_in_status_bar = income_sip_text;
			   my_id=2;	 
			   notif=new Notification(MyU.gd(this,"film_png"),Text_in_status_bar,System.currentTimeMillis());
		   }
		   
		   else if(type_notific == 81){
			   Text_in_status_bar = MyU.gs(mcontext,"incoming_call_to_show"); 
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
		   }
		   
		   else if(type_notific == 8){
			   Text_in_status_bar = MyU.gs(mcontext,"dtc_is_done");
			   my_id=2;	  
			   Text_in_status_bar = MyU.new_Text_in_status_bar(Text_in_status_bar);
			   notif =new Notification(MyU.gd(mcontext,"film_png"),Text_in_status_bar,System.currentTimeMillis());
		   }
		   else if(type_notific == 101){
			   Text_in_status_bar = income_sip_text;
			   my_id=2;	  
			   notif =new Notification(MyU.gd(mcontext,"film_png"),Text_in_status_bar,System.currentTimeMillis());
		   }
		   
		   else if(type_notific == 40){
			   Text_in_status_bar = MyU.gs(mcontext,"dts_is_done");
			   my_id=2;	  
			   Text_in_status_bar = MyU.new_Text_in_status_bar(Text_in_status_bar);
			   notif =new Notification(MyU.gd(mcontext,"film_png"),Text_in_status_bar,System.currentTimeMillis());
		   }
		
		   
		   else if(type_notific == 72){
			   Text_in_status_bar = MyU.gs(mcontext,"sip_start_media");
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
		   }
		   
		   else if(type_notific == 73){
			   Text_in_status_bar = MyU.gs(mcontext,"sip_TERMINATE_media");
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
		   }
		   
		   else if(type_notific == 74){
			   // The attempt count is shown starting from 1: with Vars.cn_cur_trying_sip_register
			   // at 2, the title begins "3- ".
			   int cur_num_try = Vars.cn_cur_trying_sip_register+1;
			    Text_in_status_bar = cur_num_try+"- "+MyU.gs(mcontext,"cn_trying_sip_registered");
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
		   }
		   
		   else if(type_notific == 75){
			   Text_in_status_bar = MyU.gs(mcontext,"limit_sip_session_message");
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
		   }
		   
		   else if(type_notific == 76){
			   Text_in_status_bar = MyU.gs(mcontext,"error_sip_session_message");
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
		   }
		   
		    
		   else if(type_notific == 77){
			   Text_in_status_bar = MyU.gs(mcontext,"outgoing_call_sip_message");
			   my_id=5;	 
			   notif=set_drawable_sip(Text_in_status_bar);
		   }
		   
		   else if(type_notific == 12){
			   // Code 12 keeps the default title and id 1, so it replaces the running
			   // notification.
			   notif =new Notification(MyU.gd(mcontext,"web_stop"),Text_in_status_bar,System.currentTimeMillis());
		   }
		   
		   else{
			   // Any other code, including -1 and -2, gets the default icon, the default title and
			   // id 1.
			   notif =new Notification(MyU.gd(mcontext,"icon_cut"),Text_in_status_bar,System.currentTimeMillis());
		   }

					// Tapping the notification opens Start.
					Intent intent  = new Intent(this, Start.class); 
					PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
				             2097152);
					
					String Notification_title = Text_in_status_bar;
					String Notification_text = "";	
					
					String name_packet = MyU.gs(mcontext, "app_name"),temp="";	
					if(type_notific == -1){
						 temp = Vars.cn_number_start_CameraService+" "+MyU.gs(mcontext, "numStated");
						 Notification_text = name_packet+", "+MyU.gs(mcontext, "was_started_at")+" "+MyU.get_datetime(0,0);
						 
					}		
					else if(type_notific == -2){
						  // Example: with 4 films, the text is the app name, 4 and the videos
						  // word; notif_number is then zeroed so no badge is set below.
						  temp =MyU.gs(mcontext, "cn_videos");
						 Notification_text =name_packet+", "+ notif_number+" "+temp;
						 notif_number=0;
					}	
					else if(type_notific == 21){
						 Notification_text = MyU.gs(mcontext, "restore_Battery_Level");
					}
					
					else if(type_notific == 20){
						 // The threshold becomes the badge; with a minimum of 15, the text ends "<
						 // 15 %".
						 notif.number = Vars.min_avail_Battery_Level;
					 
						 Notification_text = MyU.gs(mcontext, "Low_Battery_Level") +" < "+Vars.min_avail_Battery_Level+" %";
					}
					
					else if(type_notific == 89 
							||type_notific == 46
							||type_notific == 76
							||type_notific == 47
							||type_notific == 117
							){
						 Notification_text = Text_in_status_bar;
					}
					else if(type_notific == 92){
						 Notification_text = Text_in_status_bar;
					 
					}
					else if(type_notific == 90
							||type_notific == 94
							||type_notific == 100
							||type_notific == 9
							||type_notific == 103
					    	||type_notific == 124
					    	||type_notific == 121
					    	||type_notific == 132
					    	||type_notific == 154
					    	||type_notific == 10 
					    	||type_notific == 40
					    	||type_notific == 8
					    	||type_notific == 130
					    	||type_notific == 129
					    	||type_notific == 136 
					    	||type_notific == 137
					    	||type_notific == 138 
					    	||type_notific == 139
					    	||type_notific == 140
					    	||type_notific == 142
					    	||type_notific == 32
					    	||type_notific == 126
					    	||type_notific == 118
					    	||type_notific == 128
					    	||type_notific == 13
 							||type_notific == 101){						
				             Notification_text =  Text_in_status_bar;
					}
					else if(type_notific == 71 ){						
						   notif.number=1;
						   Notification_text = Vars.my_sip_addr+" - "+get_message_sip(my_result_sip_registered);
					}
					else if(type_notific == 72){						
						 Notification_text = name_packet+", "+MyU.gs(mcontext, "title_sip_main"); 
					}
					else if(type_notific == 81){						
						 Notification_text = MyU.gs(mcontext, "incoming_call_to_show");
					}
					
					else if(type_notific == 73){						
						 Notification_text = name_packet+", "+MyU.gs(mcontext, "sip_TERMINATE_media");
					}
					else if(type_notific == 75){						
						 Notification_text = name_packet+", "+MyU.gs(mcontext, "limit_sip_session_message");
					}
					else if(type_notific == 76){						
						 Notification_text = name_packet+", "+MyU.gs(mcontext, "error_sip_session_message");
					}
	
					else if(type_notific == 77){						
						 Notification_text = name_packet+", "+MyU.gs(mcontext, "outgoing_call_sip_message");
					}
					else if(type_notific == 12){						
						 Notification_text =  MyU.gs(mcontext, "id_runvideo_limit_FREEVERSION_camvizor");
					}
					
				notif.defaults|=0x40;
				notif.flags|=Notification.FLAG_FOREGROUND_SERVICE;	 
				notif.flags|=Notification.FLAG_ONGOING_EVENT;
						notif.setLatestEventInfo(this, Notification_title, Notification_text,pIntent);
						
						// Going foreground with this id keeps the service running; the number and
						// light set after this reach the screen through the notify call below,
						// which uses the same id.
						this.startForeground(my_id, notif);	
						
						if(notif_number!=0)notif.number = notif_number;
						
						color_notif(notif);
					 
						nm.notify(my_id, notif);		
	}catch(Exception e){}		
		
	} 
	/**
	 * Asks for a steady red light, with an on time of 1 and an off time of 0.
	 */
	private void  color_notif(Notification notif){
		try{
			 
				notif.ledARGB=Color.RED;
				notif.ledOffMS=0;
				notif.ledOnMS=1;
				notif.flags|= Notification.FLAG_SHOW_LIGHTS; 
		}catch(Exception e){}  
	}	
	/**
	 * Removes all three ids, except that after message 12 id 1 is replaced by the stop
	 * notification.
	 */
	private void clearNotif(){
		  try{  
			  if(was_mess_close_CamService){
				  sendNotif(12,0);   
			  }
			  else nm.cancel(1);	
				nm.cancel(5);
				nm.cancel(2);				
		  }catch(Exception e){}
		
	}
	/**
	 * The camera and receivers are stopped inside a try, so a failure there does not block saving
	 * settings, cancelling alarms or handing the shared state back to Start.
	 */
	private void  on_stop_service(){
		try{		
		    stop_camera_for_service(); 	 
			alarmObj.stop_Register_ReceiverService();  
			alarmObj.unregister_all_Receivers();
		}catch(Exception e){}
	 	
		Vars.need_increase_cn_camera_started_free_version = true;
		clearNotif();
		MyU.save_sets(); 	
		// The screen hand-over is not kept across a restart.
		MyU.Save_int_preferences("fl_resumed_extern_app", 0);
		MyU.cancel_alarmManager(this,true); 	 
		if(alarmObj!=null)alarmObj.zero_all_Vars();
		// Start's alarm object if the activity is alive, otherwise null.
		AlarmClass src_alarmObj =  (Start.it!=null)?Start.it.alarmObj:null;
 	    MyU.change_params_for_myServer(Vars.server_class,src_alarmObj,false);
	    Vars.alarmObj = src_alarmObj; //it is after zero_all_Vars() !!! (Start's, as before a start)
 
	}
 
	/**
	 * Persists both pairs of restart time and seconds in the current day from Vars.
	 */
	private void store_after_alarm_service(){
		MyU.Save_int_preferences("time_restart_proga_incday", Vars.time_restart_proga_incday);	
		MyU.Save_int_preferences("seconds_in_cur_day", Vars.seconds_in_cur_day);	

		MyU.Save_int_preferences("time_restart_proga_incday2", Vars.time_restart_proga_incday2);	
		MyU.Save_int_preferences("seconds_in_cur_day2", Vars.seconds_in_cur_day2);	
	}

}
