/*
 * Routes an incoming intent either to one of many app actions or to a page shown in a WebView.
 * onCreate compares the intent's data string, ignoring case, against string resources read through
 * MyU.gs. A match may launch another screen, run a test on Start.it.alarmObj, submit a named
 * operation through Start.submit, or open a dialog, and many of these branches finish this
 * activity at once. When no branch returns, setup_browser loads start_page as an asset file or as
 * a remote URL, while a timer-driven progress bar runs until MyWebViewClient reports the page
 * finished. Cloud clearing goes through a confirm dialog and then a password dialog whose buttons
 * follow check_correct_password.
 */
package com.norneno.realvisori;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.google.drive.CloudUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HelpActivity extends Activity {
	/**
	 * Static handle to the live instance, used by dialogs and static helpers to finish this
	 * screen; onDestroy clears it only while it still points at the instance being destroyed, so
	 * an older instance cannot null out a newer one.
	 */
	static HelpActivity it=null;
	/**
	 * Static and shared across instances; setup_browser assigns it, and onBackPressed uses it to
	 * step back through page history before leaving.
	 */
	private static WebView browser=null;
	private static TextView browser_sign=null;
	EditText edit_PASSWORD;
	
	/**
	 * Holds the page resolved from the help-page keys in onCreate, which the yes_my_http_pages
	 * branch copies back into start_page.
	 */
	String my_http_page;
	String start_page;
	/**
	 * 0 makes clear_cloud delete films through Start.it.alarmObj.CloudeObj; any other value uses
	 * CloudUtils.cloud_core[0] instead. Set by show_dialog_clear_cloude before the dialogs open.
	 */
	int target_cloude_type=0;
	
	/**
	 * senderActivity comes from the "sender" extra and is read only by
	 * start_MainPageActivity_ifneed; st_data_from_intent is the intent's data string that drives
	 * the dispatch in onCreate.
	 */
	String senderActivity=null,st_data_from_intent=null;
	/**
	 * use_file_url true means start_page names a file under the app's assets; false means it is
	 * loaded as a URL and the progress bar runs. When use_file_url is false and yes_finish_browser
	 * is true, setup_browser finishes the activity right after it starts loading.
	 */
	boolean use_file_url=true,yes_finish_browser=false;
	ProgressBar  m_progressBar=null;
	/**
	 * Created on the thread that builds the activity, so every Runnable posted to it from the
	 * timer or from click handlers runs on the UI thread.
	 */
	final Handler mHandler = new Handler();
	
	private Timer timer_waite=null;;
	/**
	 * Start of the current progress cycle; the timer thread resets it whenever the bar wraps
	 * around.
	 */
	long starttime=0;
    /**
     * One progress cycle lasts period_mUpdate_waite_sec seconds; with 8, a page still loading
     * after 4000 ms shows 4000*100/8000 = 50 percent.
     */
    int percent_done=0,period_mUpdate_waite_sec=8;
    
    
    /**
     * Shared by the password dialogs and their listeners; each handler reloads it from the text
     * field before checking it.
     */
    String new_password="";
	/**
	 * Both buttons are enabled or disabled together by on_enter_password, so they must be assigned
	 * before that method runs.
	 */
	Button Button_change_password=null;
	Button Button_positive=null;
	
	
	 /**
	  * The timer runs on its own thread, and Android views may only be touched on the UI thread,
	  * so the new percentage is applied through this Runnable posted to mHandler.
	  */
	 final Runnable mUpdateResults = new Runnable() {
	        public void run() 
	        {
	      	  m_progressBar.setProgress(percent_done);
	        }
	  };
	  
	  /**
	   * Posted after the first confirm dialog so that the password dialog opens only after the
	   * click handler has returned and the first dialog is cancelled.
	   */
	  final Runnable clear_cloud_proc = new Runnable() {
	        public void run() 
	        {
	      	  clear_cloud_dialog();
	        }
	  };

	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
	        it=this;
		    // These defaults apply only when getIntent returns null; start_page then stays null,
		    // setup_browser loads nothing and, because the page is not a file and finishing is
		    // requested, the activity closes.
		    use_file_url=false;
		    yes_finish_browser=true;
		    Vars.was_changed_account_for_cloude=false;
		    // Resource keys for the main help page; a data string equal to the text of either key
		    // is replaced by the page named through Start.get_help_main_file.
		    String [] my_http_pages={"help_main_file_full","help_main_file"};
		    	
		    Intent i=getIntent();
		    if (i!=null)
		    {
		    	// With an intent present, asset mode is the default and the "name_help_file" extra
		    	// names the asset, unless a data-string branch below changes start_page.
		    	use_file_url=true;
		    	start_page=i.getStringExtra("name_help_file");
		    	senderActivity=i.getStringExtra("sender");
		    	
		    	// The whole dispatch sits in a try with an empty catch, so any exception skips the
		    	// rest of it and continues with the name_help_file check and the browser setup.
		    	try{
		    	st_data_from_intent=i.getDataString();
		    	if (st_data_from_intent!=null)
		    	{
		    		start_page=st_data_from_intent;
		    		
		    		boolean yes_my_http_pages=false;
		    		for (int ik=0;ik<my_http_pages.length;ik++){
		    			String page=MyU.gs(this,my_http_pages[ik]);
		    			if (start_page.equalsIgnoreCase(page)){
		    				yes_my_http_pages=true;
		    				String ref=Start.get_help_main_file(this);
		    				start_page=MyU.gs(this,ref);
		    				my_http_page=start_page; break;
		    			}
		    		}
		    		
		    		// The SIP call test first validates the destination; when it is bad, a prompt
		    		// is shown whose follow-up opens the SIP destination preference, and this
		    		// activity stays open behind it.
		    		if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_sip_call_test")))
			    	{
		    			boolean bad_tel_dest=AlarmClassUtils.check_bad_tel_sip();
        				if (bad_tel_dest){
    					String title=MyU.gs(this,"where_tel_sip_call");
        		    	String title_header=MyU.gs(this,"bad_tel_sip");
        		    	
						  
        		    	Start.submit(this,title_header, title, mHandler, oper_bad_sip_dest_runn);
        	       		  
        				return;
        				}
		    			
		    			// The test call is started with MyPreferencesActivity2.it as its context,
		    			// and this screen closes right away.
		    			Start.it.test_make_call(MyPreferencesActivity2.it);
		    			finish();
		    			return;
			    	}
					// Each public link branch switches to remote mode with yes_finish_browser
					// false so the page stays on screen; an empty stored link closes the activity
					// instead.
					if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_public_link_to_cloude")))
					{
					    	start_page=Vars.public_url_to_cloude_drive;
					    	if (MyU.Str_is_empty(start_page)){
					    		finish();
					    		return;
					    	}
					    	use_file_url=false;
			   	            yes_finish_browser=false;
					} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_public_link_to_youtube")))
					   { 
						   start_page=Vars.public_link_to_youtube;
						   if (MyU.Str_is_empty(start_page)){
							   finish();
						    	return;
						   }
						   // The stored link is passed through check_https_link before loading.
						   start_page=AlarmClassUtils.check_https_link(start_page); 
						   use_file_url=false;
				   	       yes_finish_browser=false;
					   } else
					    if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_public_link_to_cloude_google")))
					{
					    	start_page=Vars.public_url_to_cloude_google_drive;
					    	if (MyU.Str_is_empty(start_page)){
					    		finish();
					    		return;
					    	}
					    	use_file_url=false;
			   	            yes_finish_browser=false;
			   	            
					}
					else if (yes_my_http_pages) {start_page=my_http_page;
						 if (start_page.startsWith("http:")||start_page.startsWith("https:")) {
	                          use_file_url=false;
			   	              yes_finish_browser=false;
						 }
					     MyU.call_help(this, start_page);
					     finish();
			             return;
					} else  		if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_create_private_email")))
			    	{
					     start_page=MyU.gs(this,"help_create_private_email");
	                     if (start_page.startsWith("http:")) {
					         use_file_url=false;
				   	         yes_finish_browser=false;
	                     }
					     MyU.call_help(this, start_page);
					     finish();
			             return;
			    	} else
		    		if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"help_FAQ_file")))
			    	{
					     start_page=MyU.gs(this,"help_FAQ_file");
	                     if (start_page.startsWith("http:")) {
					     use_file_url=false;
				   	     yes_finish_browser=false;}
					     MyU.call_help(this, start_page);
					     finish();
			             return;
			    	} else
			    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_account_for_cloude"))) 
			    	{ Vars.was_changed_account_for_cloude=true;
			    	  boolean can_change_account=false;
			    	  if (can_change_account)
					      {Start.it.alarmObj.CloudeObj.start_AuthDialogFragment(true);
					       finish();
					      } else
					      {
				    	  when_changed_account();
					      }
				    } else
 			        if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_setup_firefox")))
 			        {
					     // Remote page taken from a string resource; the activity falls through to
					     // the browser and stays open.
					     start_page=MyU.gs(this,"firefox_mozilla_url");
					     use_file_url=false;
				   	     yes_finish_browser=false;
		            } else
		            	if (st_data_from_intent.equalsIgnoreCase("https://mdns.sipthor.net/register_sip_account.phtml"))
 			        {
					     // Remote page given by the fixed address it was compared with; the
					     // activity stays open on it.
					     start_page="https://mdns.sipthor.net/register_sip_account.phtml";
					     use_file_url=false;
				   	     yes_finish_browser=false;
		            } else
				    	 if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_remote_access_test_wifi")))
				    	{
				    		Start.it.call_wifi_direct();
				    		finish();
				    		return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_hotspot_test")))
				    	{
				    		see_hot_spot();
				    		finish();
				    		return;
				    	} 
				    	  else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_select_wifi")))
				    	{
				    		select_wifi();
				    		finish();
				    		return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_ip_address"))) 
				    	{
				    		MyU.Call_page(this, Get_addr_netcam_Activity.class, null, null, null);
				    		finish();
			   	            return; 
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_what_ip_cam"))) 
				    	{
				    		MyU.Call_page(this, Aa_net_camera_Activity.class, null, null, null);
				    		finish();
			   	            return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_what_dvr_cam"))) 
				    	{
				    		MyU.Call_page(this, Aa_net_camera_Activity.class, Uri.parse(MyU.gs(this,"data_what_dvr_cam")), null, null);
				    		finish();
			   	            return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_net_cam_1"))) 
				    	{
				    		// The six camera keys all launch the manual camera page and differ
				    		// only in the index, from 1 to 6, left in Vars.cur_number_net_camera
				    		// beforehand.
				    		Vars.cur_number_net_camera=1;
				    		MyU.Call_page(this, Aa_net_camera_manual.class, null, null, null);
				    		finish();
			   	            return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_net_cam_2"))) 
				    	{
				    		Vars.cur_number_net_camera=2;
				    		MyU.Call_page(this, Aa_net_camera_manual.class, null, null, null);
				    		finish();
			   	            return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_net_cam_3"))) 
				    	{
				    		Vars.cur_number_net_camera=3;
				    		MyU.Call_page(this, Aa_net_camera_manual.class, null, null, null);
				    		finish();
			   	            return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_net_cam_4"))) 
				    	{
				    		Vars.cur_number_net_camera=4;
				    		MyU.Call_page(this, Aa_net_camera_manual.class, null, null, null);
				    		finish();
			   	            return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_net_cam_5"))) 
				    	{
				    		Vars.cur_number_net_camera=5;
				    		MyU.Call_page(this, Aa_net_camera_manual.class, null, null, null);
				    		finish();
			   	            return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_net_cam_6"))) 
				    	{
				    		Vars.cur_number_net_camera=6;
				    		MyU.Call_page(this, Aa_net_camera_manual.class, null, null, null);
				    		finish();
			   	            return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_remote_access_test_inet")))
				    	{
				    		Start.it.do_connect_via_internet(MyPreferencesActivity2.it);
				    		finish();
				    		return;
				    	} else
				    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_sms_test")))
				    	{
				    		
				    		      // The SMS destination is validated first; a bad number shows a
				    		      // prompt whose follow-up opens the SMS destination preference,
				    		      // and only a valid one runs the test.
				    		      boolean bad_tel_dest=AlarmClassUtils.check_bad_tel_sms(this,Vars.tel_sms);
				    		      if (bad_tel_dest){
	           					String title=MyU.gs(this,"settings_sms");
	        		         	String title_header=MyU.gs(this,"bad_sms_tel");
	    						  
	        		            Start.submit(this,title_header, title, mHandler, oper_bad_sms_dest_runn);
	        	      	
	        				    return;
				    		      }
				    		      
				    		
				    		
				    		AlarmClassUtils.sms_test(Start.it.alarmObj);
				    		finish();
				    		return;
				    	} else
				    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_test_youtube")))
				    	{
				    		AlarmClassUtils.test_youtube(Start.it);
				    		finish();
				    		return;
				    	} else	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_mail_test")))
				    	{
				    		// Without Internet a toast is shown by check_presence_Internet2 and
				    		// the screen closes; otherwise the recipient box is checked before the
				    		// sender box, and the first failure posts a prompt chain ending in the
				    		// matching preference page.
				    		boolean yes_inet=check_presence_Internet2(this);
		    			    if (!yes_inet) {finish(); return;}
		    			    
		    			    boolean ok_email_to=AlarmClass.check_legal_box_email_to(this,Vars.box_email_to);
		    			    boolean ok_email_dest=AlarmClass.check_legal_mailbox();
		    			    if (!ok_email_to){
		    			    	mHandler.post(oper_bad_email_to_runnable);
		    			    	return;
		    			    }
		    			    if (!ok_email_dest){
		    			    	  mHandler.post(oper_bad_email_dest_runnable);
		    			    	  return;
		    			    }
				    		
				    		AlarmClassUtils.email_test(Start.it.alarmObj);
				    		finish();
				    		return;
				    	} else
				    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_call_test")))
				    	{
				    		
				    		 // The call test reuses the SMS number check on Vars.tel_call; a bad
				    		 // number leads to the call destination preference instead.
				    		 boolean bad_tel_dest=AlarmClassUtils.check_bad_tel_sms(this,Vars.tel_call);
				    		      if (bad_tel_dest){
	           					String title=MyU.gs(this,"settings_call");
	        		         	String title_header=MyU.gs(this,"bad_call_tel");
	    						  
	        		            Start.submit(this,title_header, title, mHandler, oper_bad_call_dest_runn);
	        	      	
	        				    return;
				    		      }
				    		AlarmClassUtils.call_test(Start.it.alarmObj);
				    		finish();
				    		return;
				    	} else
				    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_test_gps")))
				    	{
				    		AlarmClassUtils.test_gps(Start.it.alarmObj);
				    		finish();
				    		return;
				    	} else
				    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_test_relay")))
				    	{
				    		AlarmClassUtils.test_relay(Start.it.alarmObj);
				    		finish();
				    		return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_dtc_setup")))
				    	{
				    		// -1 and 4 are the two arguments this screen passes to
				    		// Start.it.dtc_setup, one for each of the two setup keys.
				    		Start.it.dtc_setup(-1);
				    		finish();
				    		return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_dtc_smoke_setup")))
				    	{
				    		Start.it.dtc_setup(4);
				    		finish();
				    		return;
				    	}  				    		
				    	else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_sip_addr")))
				    	{
				    		show_sip_account();
				    		finish();
				    		return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_Clear_all_settings")))
				    	{
				    		// Several branches from here on return without finish, leaving the
				    		// screen up while a submitted operation or dialog takes over; their
				    		// dialogs or callbacks finish it where they do.
				    		Clear_all_settings();
				    		return;
				    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_update_app")))
				    	{
				    		update_app(this,"oper_update_app");
				    		return;
				    	}
				    	else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_update_app_from_site")))
				    	{
				    		Start.submit(this, MyU.gs(this,"update_app_from_site"),MyU.gs(this,"update_app_from_site_summary"), mHandler, update_app_from_site_runn);
				    		return;
				    	} else
				    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_reboot_fun")))
				    	{
							reboot_fun();
				    		return;
				    	}  
				    	 else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_load_vpn_app")))
				    	{
							update_app(this,"oper_load_vpn_app");
				    		return;
				    	} else 
				    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_load_HDplayer_app")))
				    	{
				    		update_app(this,"oper_load_HDplayer_app");
				    		return;
				    	} 
				    	else 
				    	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_my_mobiler_app")))
				    	{
				    		update_app(this,"oper_my_mobiler_app");
				    		return;
				    	} 
				    	else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_load_root_app")))
				    	{
				    		update_app(this,"oper_load_root_app");
				    		return;
				    	}
				    	else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_load_Teamviewer_app")))
				    	{
				    		update_app(this,"oper_load_Teamviewer_app");
				    		return;
				    	}
				    	else  if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_archive_log")))
				    	{
				    		show_archive_log();
				    		finish();
				    		return;
				    	}
				    	 else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_clear_cloude")))
					    	{
				    		 // 0 and 1 pick the cloud-clearing target stored in
				    		 // target_cloude_type, which clear_cloud reads later.
				    		 show_dialog_clear_cloude(0);
					    		return;
					    	}  else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_clear_cloude_google")))
					    	{
				    		 show_dialog_clear_cloude(1);
					    		return;
					    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_logout_cloud_google")))
					    	{
				    		 logout_cloud(1);
					    		return;
					    	} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this,"data_logout_youtube")))
					    	{
				    		 logout_cloud_service(1);
					    		return;
				    	}
		    		
		    	}
		    	} catch (Exception e){}

		    	try{
		    	// Runs after the dispatch for every branch that did not return; if the extra is a
		    	// URL it replaces start_page and switches to remote mode, overriding any page a
		    	// branch above selected.
		    	String start_page0=i.getStringExtra("name_help_file");
		    	if (start_page0!=null) if (MyU.Str_is_url(start_page0)){
		    		 start_page=start_page0;
		    		 use_file_url=false;
		    	     yes_finish_browser=false;
		    	}
		    	} catch (Exception e){}
		    	
		    }	

			
				try {
				   // requestWindowFeature must be called before setContentView, so the full-screen
				   // setup comes first; failures are ignored and the screen simply keeps its
				   // title.
				   requestWindowFeature(Window.FEATURE_NO_TITLE);
				   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} catch (Exception e){}
			  
				// The layout and views are looked up by resource name through MyU.gl and MyU.gv.
				setContentView(MyU.gl(this,"help"));
				Start.add_overView_notification_bottom(this, false);
				m_progressBar=(ProgressBar) MyU.gv(this, "silence_progress_bar");
				
				
				// Asset pages load at once, so the bar only runs for remote pages;
				// MyWebViewClient.onPageFinished stops it.
				if (!use_file_url) run__progressBar();
				else stop__progressBar();
				// setup_browser may finish the activity itself when the page is remote and
				// finishing is requested.
				setup_browser_sign();setup_browser();
				
				show_sign();
		}
		
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
			return true;
		}
		
		private void show_sip_account(){
			// Opens the screen that shows the SIP account; onCreate finishes this activity
			// straight after.
			MyU.Call_page(this, Show_sip_account_Activity.class, null, null, null);
		  }
		
		private void show_archive_log(){
			// The archive screen is launched with mode 0 and file index 5 left in Vars beforehand.
			Vars.Archive_Mode=0;
			Vars.archive_file_index=5;
			  
			  MyU.Call_page(this, Archive_Activity.class, null, null, null);
		}
		
		
		private void on_data_account_for_cloude(){
		}
		
		/**
		 * Only acts after an account change was flagged: it opens the CloudeTest screen and calls
		 * On_use_cloude with false and 0.
		 */
		private void update_cloude_check_token(){
			if (Vars.was_changed_account_for_cloude) {
				  MyU.Call_page(this, CloudeTest.class, null, null, null);
				  Start.it.alarmObj.On_use_cloude(false,0);
			  }
		}
		
		private void setup_browser_sign(){
		   browser_sign=(TextView) MyU.gv(this, "webkit_sign");
		}
		
		/**
		 * Enables JavaScript, zoom controls, script-opened windows and multiple windows, turns
		 * wide viewport off and makes the page background transparent; any exception leaves the
		 * remaining settings unapplied.
		 */
		private void set_browserSettings(WebView browser,WebSettings   browserSettings){
			try{
	            browserSettings.setJavaScriptEnabled(true);
	            browser.setBackgroundColor(Color.TRANSPARENT);
	            browserSettings.setBuiltInZoomControls(true);
	            browserSettings.setUseWideViewPort(false);
	            browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				browserSettings.setSupportMultipleWindows(true);
	            
			} catch(Exception e){}
		}
	   
		
		@Override
		public void onPause() {
		    super.onPause();
		    
		 }
		
		/**
		 * Restarts the Start activity only when the "sender" extra equals "MainPageActivity",
		 * ignoring case.
		 */
		private void start_MainPageActivity_ifneed(Context con){
		  if (senderActivity!=null)
		  if (senderActivity.equalsIgnoreCase("MainPageActivity"))
		  { Intent intent=new Intent() ;
            intent.setClass(con,  Start.class);
			startActivity(intent);
		  }
		}
		
		@Override
		public void onDestroy() {
		if (this==it) it=null;
			// The timer is cancelled here so its task stops posting progress updates once the
			// activity is gone.
			start_stop_timer(false);
			super.onDestroy();

		}
		
		/**
		 * Confirmation dialog whose continue button calls when_changed_account before closing;
		 * cancelling does nothing more.
		 */
		private void show_dlg(){
			 
			    final AlertDialog dialog = new AlertDialog.Builder(this).create();
			    
			    String title=MyU.gs(this,"change_cloude_disk");
			    dialog.setTitle(title);
			    String st_warning=MyU.gs(this,"change_cloude_disk2");
			    dialog.setMessage(st_warning);
			    dialog.setCancelable(true);
			    String st_command=MyU.gs(this,"command_continue");
			    
			    dialog.setButton(Dialog.BUTTON_POSITIVE,st_command,new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	when_changed_account();
				        dialog.cancel();
			        }
			    });
			                    
			              dialog.show();
		}
		
		/**
		 * Sends a GET to the given URL and discards the response; any exception, including network
		 * errors, is swallowed.
		 */
		private void http_url(String yourURL){
			
 			try{
				DefaultHttpClient httpclient = new DefaultHttpClient();
				
				HttpGet httpget=new HttpGet(yourURL);
				

			    // Execute HTTP Get Request
			    httpclient.execute(httpget);
			
			 } catch (Exception e){}
		
		}
		
	        @Override
		    public void onResume() {
			    super.onResume();
			   
		    }
	        
	        /**
	         * Hands the URL to whatever app handles ACTION_VIEW, in a new task.
	         */
	        private void start_uri(String st_url){
	 		  Uri uri=Uri.parse(st_url);
				Intent pref=new Intent(Intent.ACTION_VIEW, uri);
				pref.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pref);
				
	        }
	        
	        private void when_changed_account(){
	        	  // The appended parameter begins with '&', so the resource URL is expected to
	        	  // already carry a query string.
	        	  start_page=MyU.gs(this,"yandex_passport_url");
	        	  
	        	  start_page=start_page+"&retpath=yandexdisk%3A//";
	        	  
	        	  // Switches to remote mode with the page kept open, then turns cloud use on with
	        	  // type 1.
	        	  use_file_url=false;
		          yes_finish_browser=false;
				   
				   Start.it.alarmObj.On_use_cloude(true,1);
		   }
	        
	        private void run__progressBar(){
	        	if (m_progressBar != null)
		        {
		      	   m_progressBar.setProgress(0);
		           m_progressBar.setVisibility(View.VISIBLE);
		        }
	        	
	        	// Stopping first guarantees at most one timer is running, even if this is called
	        	// twice.
	        	start_stop_timer(false);
    			start_stop_timer(true); 
	        	
	        }
	        
	        /**
	         * Cancels the timer before hiding the bar, so no later tick can make it visible
	         * progress again.
	         */
	        private void stop__progressBar(){
	        	
	        	start_stop_timer(false);
	        	
	        	if (m_progressBar != null)
	            {
	      	       m_progressBar.setProgress(100);
	               m_progressBar.setVisibility(View.INVISIBLE);
	            }
	        }
	        
	        private void start_stop_timer(boolean yes_start){
	    			try{
	    				
				    		 if (yes_start){
			    		    
							    // The timer fires immediately and then every 800 ms, each time
							    // recomputing the percentage from wall-clock time rather than
							    // counting ticks.
							    starttime=System.currentTimeMillis();
								 
							 
				    			timer_waite = new Timer();
			    		        timer_waite.scheduleAtFixedRate(new TimerTask(){
			    		
			    		           
			    				   public void run()
			    		            {
			    		        	   
			    		        	   long cur_tick=System.currentTimeMillis();
			    		        	   
			    		        	   long elapsed_ms=cur_tick-starttime;
			    		        	   
			    		        	   int waite_time_ms=period_mUpdate_waite_sec*1000;
			    		        	   
			    		        	   // Integer arithmetic: at 7200 ms elapsed this gives
			    		        	   // 7200*100/8000 = 90; at 8000 ms it gives 100, which is
			    		        	   // over 98, so the bar wraps to 0 and the cycle restarts
			    		        	   // from that tick.
			    		        	   percent_done=(int)(elapsed_ms*100L/waite_time_ms);
			    		        	   
			    		   				if (percent_done>98) {
			    		   					percent_done=0;
			    		   					starttime=cur_tick;
			    		   				}
			    		        	   
			    		        	   mHandler.post(mUpdateResults);
			    		   		
			    		              
			    		            }
			    			      }, 0, 800);
					  } else {
					  
						   // cancel stops future runs; the field is nulled so the next start
						   // creates a fresh Timer, since a cancelled Timer cannot be rescheduled.
						   if (timer_waite!=null) {
							   timer_waite.cancel();   
							   timer_waite=null;      
						   }
					  }
				 } catch (Exception e) {}
		 
	    	}
	        
	        private void Clear_all_settings(){
					
	        	 		try{
	        	 			// When Consts.FREE_VERSION is set, the limit operation is submitted
	        	 			// instead of clearing the settings.
	        	 			boolean zapret=Consts.FREE_VERSION;
	        	 	        if (zapret) 
	        	 	        {
	        	  			  Start.submit(this,"oper_limit_full",null,null,null);
	        	 	        } else 	        	   	{
	        						Start.submit(this,"Clear_all_settings",null,null,null);
	            			}
	        	 		} catch (Exception e){}
				}
	        
	        
	        /**
	         * Wraps MyU.check_presence_Internet and, when no connection is found, also shows the
	         * no-Internet toast before returning false.
	         */
	        public static boolean check_presence_Internet2(Context con)
			{  boolean yes_inet=true;
			   
				if (!MyU.check_presence_Internet(con)) {
					yes_inet=false;
					String text1=MyU.gs(con,"no_exists_internet");
					MyU.Show_toast(con, text1, 1);
				}
				return yes_inet;
			}
	        
		/**
		 * Static so other screens can call it; when offline it closes the current instance of this
		 * screen, if any, otherwise it submits the given operation name through Start.submit.
		 */
		public static void update_app(Context con,String oper){
						try{
							
							
							if (!check_presence_Internet2(con)) {
								if (HelpActivity.it!=null) HelpActivity.it.finish(); 
								return;
							}
							Start.submit(con,oper,null,null,null);
							
							     
							
		    		} catch (Exception e){}
		}
		
		 
		private void reboot_fun(){
			try{
					// In mirror mode the reboot request is forwarded to Vars.recepter and a toast
					// is shown; if recepter is null nothing happens. Otherwise the operation is
					// submitted locally.
					if (MyU.now_mirrow_mission()) {
						if (Vars.recepter!=null){
							  Vars.recepter.invoke_function("oper_reboot_fun");
							  String text=   MyU.gs(this,"oper_reboot_fun_mirrow");     
							  MyU.Show_toast(this,text, -1);
						}
					} else Start.submit(this,"oper_reboot_fun",null,null,null);
		
				   
		    	} catch (Exception e){}
			  
		}
		
		private void logout_cloud(int cloude_type){
				// The cloud type is stored in the shared Vars field before the logout operation is
				// submitted by name.
				Vars.cur_cloude_type=cloude_type;
				Start.submit(this,"oper_logout_cloud",null,null,null);
		}

		private void logout_cloud_service(int index_cloude_service){
			// Same pattern as logout_cloud, but the service index goes into
			// Vars.cur_cloude_service.
			Vars.cur_cloude_service=index_cloude_service;
			Start.submit(this,"oper_logout_cloud_service",null,null,null);
		}
		
		/**
		 * First stage of cloud clearing: Yes posts clear_cloud_proc to open the password dialog,
		 * No closes this dialog and finishes the activity; exceptions leave the activity open with
		 * no dialog.
		 */
		private void show_dialog_clear_cloude(int cloude_type){
			try{
				target_cloude_type=cloude_type;
				// custom dialog
			    final Dialog dialog = new Dialog(this);
			    dialog.setContentView(MyU.gl(this,"delete_alert_dialog"));
			    String title=MyU.gs(this,"deleted_films_on_cloude");
			    
			    TextView header = (TextView) MyU.gv(dialog, this, "id_title");  
			    
			    String title_header=MyU.gs(this,"PreferenceCategory_clear_cloude_summary");
			    dialog.setTitle(title);
			    header.setText(title_header);
			    header.setTextColor(Color.BLACK);
			    
			    Button dialogButton = (Button) MyU.gv(dialog, this, "id_positive2");  
			    dialogButton.setTextColor(Color.WHITE);
			    
			    Button dialogButton_no = (Button) MyU.gv(dialog, this, "id_negative2");
			    dialogButton_no.setTextColor(Color.BLACK);
			    String st_cancel=MyU.gs(this,"cancel_button");
		    	dialogButton_no.setText(st_cancel);
			    
			    
			    dialogButton.setOnClickListener(new View.OnClickListener() 
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	mHandler.post(clear_cloud_proc);
			        	dialog.cancel();
			        	
			        }
			    });
			    
			    
			    dialogButton_no.setOnClickListener(new View.OnClickListener() 
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	dialog.cancel();
			        	HelpActivity.it.finish();
			        }
			    });
			    
			    dialog.setCancelable(true);
			    
				dialog.show();
			} catch (Exception e){}
			  
		}
		
		private void clear_cloud_dialog(){
			try {
			    // custom dialog
			    final Dialog dialog = new Dialog(this);
			    // In this layout the id_neutral button is the confirm action and id_positive is
			    // relabelled as cancel.
			    dialog.setContentView(MyU.gl(this,"password_dialog_and_change"));
			    
			    
			    String title=MyU.gs(this,"password_to_clear_cloude");
			     
			    TextView header = (TextView) MyU.gv(dialog, this, "id_enter_password");  
			    
			    
			    String title_header=MyU.gs(this,"password");
			    
			    header.setText(title);
			    header.setTextColor(Color.BLACK);
			    dialog.setTitle(title_header);
			    
			    Button_change_password = (Button)MyU.gv(dialog,this, "id_change_password");
			    Button_change_password.setTextColor(Color.WHITE);
			    Button_positive = (Button)MyU.gv(dialog,this, "id_neutral");
			    Button_positive.setTextColor(Color.WHITE);
			    
			    Button dialogButton_no = (Button) MyU.gv(dialog, this,"id_positive"); 
			    dialogButton_no.setTextColor(Color.BLACK);
			    String st_cancel=MyU.gs(this,"cancel_button");
		    	dialogButton_no.setText(st_cancel);
			    
			    
			    edit_PASSWORD = (EditText)MyU.gv(dialog,this, "id_ed_password");
			    edit_PASSWORD.setTextColor(Color.BLACK);

			    // Starting from an empty field, the call to on_enter_password further down enables
			    // the buttons only if the stored clear password is also empty.
			    new_password="";
				edit_PASSWORD.setText(new_password);
			
				
				
				// Every edit re-runs the password check, so the buttons follow the typed text
				// character by character.
				edit_PASSWORD.addTextChangedListener(new TextWatcher () {
		            public void afterTextChanged (Editable s) {
		            	   new_password=s.toString();
		            	   on_enter_password(new_password);
		            }
		            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
		            }
		            public void onTextChanged (CharSequence s, int start, int before, int count) {
		            }
		        });

				edit_PASSWORD.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Every key first re-enables the confirm button; for the listed keys, on
						// press or release, the text is re-read and checked again, which may
						// disable it. Those keys are consumed, all others are passed on.
						boolean yes=true;
	            	    Button_positive.setEnabled(yes);

						if (((event.getAction() == KeyEvent.ACTION_DOWN)||(event.getAction()==KeyEvent.ACTION_UP))
			    				    && ((keyCode == KeyEvent.KEYCODE_ENTER) ||(keyCode==KeyEvent.KEYCODE_ESCAPE)||(keyCode==KeyEvent.KEYCODE_HOME)||(keyCode==KeyEvent.KEYCODE_BACK)||
								                    (keyCode==KeyEvent.KEYCODE_BACKSLASH)||
			    				            (keyCode == KeyEvent.KEYCODE_BREAK)||
								                    (keyCode==KeyEvent.KEYCODE_PAGE_DOWN)||
								                    (keyCode==KeyEvent.KEYCODE_DPAD_CENTER)))
			    		{
							     new_password=edit_PASSWORD.getText().toString();
			            	     on_enter_password(new_password);
			    		} else yes=false;
						return yes;
					}

					
				});
				
				
				Button_change_password.setOnClickListener(new View.OnClickListener() 
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	    // Opens the dialog for setting a new password and closes this one.
			        	    do_change_password();
			        	
			        	    dialog.cancel();
			        }
			    });
				
				Button_positive.setOnClickListener(new View.OnClickListener() 
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	new_password=edit_PASSWORD.getText().toString();
			        	// The check is repeated on click, since the key listener can leave the
			        	// button enabled; on success the chosen cloud is cleared and the activity
			        	// finishes, otherwise the buttons are updated.
			        	if (check_correct_password(new_password)){
			        		clear_cloud(new_password);
			        		
			        		dialog.cancel();
			        		if (it!=null) it.finish();
			        		
			        	} else {
			        		on_enter_password(new_password);
			        	}
			        }
			    });
				
				
				
				
				dialogButton_no.setOnClickListener(new View.OnClickListener() 
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	dialog.cancel();
			        	if (it!=null) it.finish();
			        }
			    });
				on_enter_password(new_password);
			    dialog.setCancelable(true);
			    
				dialog.show();
			} catch (Exception e){}
			  
		}
		
		/**
		 * Accepts the text in three cases: it equals the stored clear password ignoring case, it
		 * contains the non-empty Vars.id_server_my_phone_as_server as a substring, or both the
		 * text and the stored password are empty. With a stored "abc", typing "ABC" is accepted.
		 */
		private boolean check_correct_password(String new_password){
			boolean exists_my_serial=!Vars.id_server_my_phone_as_server.isEmpty() && (new_password.indexOf(Vars.id_server_my_phone_as_server)!=-1);
			boolean is_empty=(new_password.isEmpty()&&Vars.Password_to_clear_cloud.isEmpty());
			return (new_password.equalsIgnoreCase(Vars.Password_to_clear_cloud) || exists_my_serial || is_empty);
			
		}
		
		/**
		 * Both buttons of the password dialog take the same result, so changing the password
		 * requires the same check as clearing.
		 */
		private void on_enter_password(String new_password){
		    boolean is_correct=check_correct_password(new_password);
		    Button_change_password.setEnabled(is_correct);
		    Button_positive.setEnabled(is_correct);
		}
		
		/**
		 * Third stage: the field starts with the current clear password; saving writes it to Vars
		 * and to preferences, shows it in a toast and finishes the activity, while cancel only
		 * closes the dialog and the activity.
		 */
		private void do_change_password(){
			try {
			    // custom dialog
			    final Dialog dialog = new Dialog(this);
			    dialog.setContentView(MyU.gl(this,"password_dialog"));
			    
			    
			    String title=MyU.gs(this,"new_password");
			     
			    TextView header = (TextView) MyU.gv(dialog, this, "id_enter_password");  
			    
			    
			    String title_header=MyU.gs(this,"password");
			    
			    header.setText(title);
			    header.setTextColor(Color.BLACK);
			    dialog.setTitle(title_header);
			    
			    Button dialogButton = (Button)MyU.gv(dialog,this, "id_neutral");
			    dialogButton.setTextColor(Color.WHITE);
			    
			    Button dialogButton_no = (Button) MyU.gv(dialog, this,"id_positive"); 
			    dialogButton_no.setTextColor(Color.BLACK);
			    String st_cancel=MyU.gs(this,"cancel_button");
		    	dialogButton_no.setText(st_cancel);
			    
			    
			    edit_PASSWORD = (EditText)MyU.gv(dialog,this, "id_password");
			    edit_PASSWORD.setTextColor(Color.BLACK);

			    new_password=Vars.Password_to_clear_cloud;
				edit_PASSWORD.setText(new_password);
				
				edit_PASSWORD.setOnKeyListener(new View.OnKeyListener() {

					public boolean onKey(View v, int keyCode, KeyEvent event) {
						  boolean handled=false;
						  
						  		// Enter, Escape and D-pad center on press copy the text into
						  		// new_password and are consumed; the save button reads the field
						  		// again anyway.
						  		if ((event.getAction() == KeyEvent.ACTION_DOWN)&&((keyCode == KeyEvent.KEYCODE_ENTER) ||(keyCode == KeyEvent.KEYCODE_ESCAPE)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER))){
						          		 
  						             new_password=edit_PASSWORD.getText().toString();
									 handled=true;
						  		}
						  			return handled;
						  		
						  }

						} );
				
				dialogButton.setOnClickListener(new View.OnClickListener() 
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	new_password=edit_PASSWORD.getText().toString();
						  Vars.Password_to_clear_cloud=new_password;
					      MyU.Save_preferences("Password_to_clear_cloud",Vars.Password_to_clear_cloud);
					      
					      String title=MyU.gs(HelpActivity.this,"new_password");
					      MyU.Show_toast(it, title+":  "+new_password, 0);
			        		
			        		dialog.cancel();
			        		if (it!=null) it.finish();
			        }
			    });
				
				dialogButton_no.setOnClickListener(new View.OnClickListener() 
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	dialog.cancel();
			        	if (it!=null) it.finish();
			        }
			    });
				
			    dialog.setCancelable(true);
			    
				dialog.show();
			} catch (Exception e){}
			  
		}
		
		/**
		 * On each finished load it calls show_sign, which does nothing.
		 */
		private class MyWebViewClient_file extends WebViewClient {
	       @Override
	       public void onPageFinished(WebView view, String url) {
	    	   show_sign();
	       }
	    }
		
		/**
		 * Client used in both asset and remote mode: a finished load stops the progress bar, and
		 * every link the page follows is handed to an external ACTION_VIEW activity.
		 */
		private class MyWebViewClient extends WebViewClient {
		       @Override
		       public void onPageFinished(WebView view, String url) {
		    	   stop__progressBar();
		       }
			
			 @Override
		       public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	   boolean yes=false;
		        	   // If no activity can take the link, the exception is caught and false is
		        	   // returned, so the WebView loads the link itself.
		        	   try{
		        		   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        		   startActivity(i);
		        		   
		        		   yes=true;
		        	   } catch (Exception e){}
		        	   return yes;
		       }
			
			
		}
		
		/**
		 * Like MyWebViewClient but without the fallback: a failure to start the external activity
		 * propagates out of the callback.
		 */
		private class MyWebViewClient2 extends WebViewClient {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        	  
		        	  startActivity(i);
		        return true; 
		        
		    }
		}
		
		private void load_sign(){
	    	
			  // Inline HTML is loaded through loadData as UTF-8 text.
			  String url="<html>TEST слово\nbelow</html>";
	    	 browser.loadData(url, "text/html", "utf-8");
	    	
	    }
	    
	    @Override
		public void onBackPressed() {
			
			
			// Back first steps through the WebView history; only when there is none, or no
			// browser, does the activity handle it normally.
			try {
				 if (browser!=null) {
					 if (browser.canGoBack()==true) {
						 browser.goBack();
					 } else {super.onBackPressed(); }
				 } else super.onBackPressed(); 
		    } 
			catch (Exception e){}
			
		} 
	    
	    private void show_sign(){
	    }
	    
	    private void see_hot_spot(){
	    	// Opens the system wireless settings and increments the shared Vars.counter.
	    	MyU.Run_settings_smartphone(this,Settings.ACTION_WIRELESS_SETTINGS);
			Vars.counter++;
	    	
	    }
	    
	    private void select_wifi(){
	    	
	    	// Launched from Start.it rather than from this activity, which onCreate finishes right
	    	// after.
	    	MyU.Call_page(Start.it, Pref_wifi.class, null, null, null);
	    	
	    }
	    
	    private void setup_browser(){
	    	try{
	    	   browser=(WebView)MyU.gv(this,"webkit_help");
	    	   if (browser!=null){
	    		   
	    		   // JavaScript flags are set here and again in set_browserSettings, which adds
	    		   // the remaining options.
	    		   WebSettings browserSettings=browser.getSettings();	    		   
	    		   browserSettings.setJavaScriptEnabled(true);
	    		   browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    		   
	    		   set_browserSettings(browser,browserSettings);
	    		   
	    		   // Clearing the cache, including disk files, makes each visit fetch the page
	    		   // afresh.
	    		   browser.clearCache(true);
	    		   
	    		   try {
	    		    if (use_file_url)
	    		    {
	    		       // Asset mode also gets a default WebChromeClient; remote mode clears it.
	    		       // Both modes use MyWebViewClient.
	    		       browser.setWebChromeClient(new WebChromeClient());
	    		       
	    		       browser.setWebViewClient(new MyWebViewClient());
	    		    }   else {
	    		    	  browser.setWebChromeClient(null);
	    		       browser.setWebViewClient(new MyWebViewClient());
	    		       }
	    		  }
	    		    catch (Exception e){ }

	    		   String refer=null;
	    		   // In asset mode the URL becomes the app asset prefix followed by start_page; in
	    		   // remote mode start_page is used as is. A null start_page loads nothing.
	    		   if (start_page!=null)  if (use_file_url) refer="file:///android_asset/"+start_page;
	    		                          else refer=start_page;
	    		   if (refer!=null) browser.loadUrl(refer);
	    		  
	    	   }
		   } catch (Exception e){}
	    	
	    	// Runs after loading starts, so a remote page with finishing requested is handed off
	    	// and this activity closes.
	    	if (!use_file_url) 
	    		if (yes_finish_browser){
	    			finish();
	    		}
	    	
	    	
			
	    }
	    
	    private void clear_cloud(String new_password){
	    	try {
		    boolean ok_done=false;
		  	
		    // Type 0 deletes films through Start.it.alarmObj.CloudeObj; any other type clears the
		    // disk of CloudUtils.cloud_core[0], and nothing happens when that slot is null.
		    if (target_cloude_type==0){
	    		    	Start.it.alarmObj.CloudeObj.delete_all_films_ON_CLOUDE();
	    		    	ok_done=true;
		    } else {
		    	if (CloudUtils.cloud_core[0]!=null){
		    		    	CloudUtils.cloud_core[0].clear_disk();;
		    		    	ok_done=true;
		    	}
		    }
	    	
	    	
	    	String mess=MyU.gs(this,"start_deleted_films_on_cloude");
		    // The toast only appears when one of the branches actually ran.
		    if (ok_done) MyU.Show_toast(it, mess, 0);
		    
	       } catch (Exception e) {}
			
	   }
	    
	    /**
	     * Turns the named string resource into a Uri, opens the preferences screen with it so the
	     * matching setting is shown, and closes this screen.
	     */
	    private void call_pref(String st_data)
		{
						Uri my_uri=Uri.parse(MyU.gs(this,st_data));
						MyU.Call_page(this, MyPreferencesActivity2.class, my_uri, null, null);
						finish();
		}
	    
	    /**
	     * The five Runnables from here on are follow-ups given to Start.submit prompts; each opens
	     * the preference for the destination that failed validation.
	     */
	    final Runnable oper_bad_email_dest_runn = new Runnable() {
	    	public void run() 
	        {
	    		 call_pref("data_pref_box_email_from");	
	        }
	    };
	    
	    final Runnable oper_bad_email_to_runn = new Runnable() {
	    	public void run() 
	        {
	    		 call_pref("data_EMAIL_summary");	
	        }
	    };
	    
	    final Runnable oper_bad_sms_dest_runn = new Runnable() {
	    	public void run() 
	        {
	    		 call_pref("data_where_sms_call");	
	        }
	    };
	    
	    final Runnable oper_bad_call_dest_runn = new Runnable() {
	    	public void run() 
	        {
	    		 call_pref("data_where_tel_call");	
	        }
	    };
	    
	    
	    
	    final Runnable oper_bad_sip_dest_runn = new Runnable() {
	    	public void run() 
	        {
	    		 call_pref("data_where_tel_sip_call");	
	        }
	    };
	    
	    
	    /**
	     * Shows the bad-sender prompt and chains to oper_bad_email_dest_runn, which opens the
	     * sender box preference.
	     */
	    final Runnable oper_bad_email_dest_runnable = new Runnable() {
	    	public void run() 
	        {
	    		
	    		 Start.submit(HelpActivity.this,"oper_bad_email_dest",null,mHandler,oper_bad_email_dest_runn);
	        }
	    };
	    
	    /**
	     * Shows the bad-recipient prompt and chains to oper_bad_email_to_runn, which opens the
	     * recipient preference.
	     */
	    final Runnable oper_bad_email_to_runnable = new Runnable() {
	    	public void run() 
	        {
	    		 
	    		 Start.submit(HelpActivity.this,"oper_bad_email_to",null,mHandler,oper_bad_email_to_runn);
	        }
	    };
	    
	    final Runnable update_app_from_site_runn = new Runnable() {
	    	public void run() 
	        {
	    		// Follow-up of the update-from-site prompt: calls Start.setup_app with this app's
	    		// own package name and false.
	    		Start.setup_app(HelpActivity.this,HelpActivity.this.getPackageName(),false);
	        }
	    };
	    
	    
}
