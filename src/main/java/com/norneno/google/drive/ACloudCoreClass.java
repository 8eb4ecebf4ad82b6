/*
 * Drives one cloud account through CloudRail: Google Drive, YouTube or Twilio SMS, picked by
 * ind_service 0, 1 or 222. It restores a saved session or starts a login, keeps the auth string in
 * shared preferences, and uploads recorded films through a queue. A film enters through
 * upload_file and becomes a queue entry; a 20-second Timer posts passes that start up to eight
 * films through a native compress call, whose callback test_loader hands each film to the Drive
 * upload or to the YouTube join chain, where films are joined by alamObj.ffmpeg.do_concat and
 * uploaded when the chain is full or quiet. Worker threads report back only by posting to
 * mHandler, so the queue, counters and chain fields change on the constructing thread, while
 * results for the wider app leave through postmess2.
 */
package com.norneno.google.drive;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.cloudrail.si.CloudRail;
import com.cloudrail.si.interfaces.Video;
import com.cloudrail.si.services.GoogleDrive;
import com.cloudrail.si.services.Twilio;
import com.cloudrail.si.services.YouTube;
import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;
import com.ford.openxc.webcam.NativeWebcam;
import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.realvisori.AlarmClass;
import com.norneno.realvisori.CloudRailMainActivity;
import com.norneno.realvisori.MyU;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ACloudCoreClass {
	
	/**
	 * Bytes in a megabyte (1024 × 1024), used to turn the space margin in MB into bytes.
	 */
	private static final int ONE_MB = 1048576;

	/**
	 * Google client ids, one per app package; get_Google_Client_Identifier_from_pack picks one by
	 * the target package name.
	 */
	static final String Google_Client_Identifier_realvisor0 = "YOUR_GOOGLE_CLIENT_ID_REALVISOR0";
    static final String Google_Client_Identifier_realvisori = "YOUR_GOOGLE_CLIENT_ID_REALVISORI";
	
	static final String Google_Client_Identifier_realvisors0 = "YOUR_GOOGLE_CLIENT_ID_REALVISORS0";
	static final String Google_Client_Identifier_realvisors2 = "YOUR_GOOGLE_CLIENT_ID_REALVISORS2";
	static final String Google_Client_Identifier_realvisors3 = "YOUR_GOOGLE_CLIENT_ID_REALVISORS3";
	static final String Google_Client_Identifier_realvisors4 = "YOUR_GOOGLE_CLIENT_ID_REALVISORS4";
	static final String Google_Client_Identifier_realvisors7 = "YOUR_GOOGLE_CLIENT_ID_REALVISORS7";
	static final String Google_Client_Identifier_realvisors8 = "YOUR_GOOGLE_CLIENT_ID_REALVISORS8";
	static final String Google_Client_Identifier_realvisors9 = "YOUR_GOOGLE_CLIENT_ID_REALVISORS9";
	
	static final String Google_Client_Identifier_realvisor9 = "YOUR_GOOGLE_CLIENT_ID_REALVISOR9";
	static final String Google_Client_Identifier_realvisor3 = "YOUR_GOOGLE_CLIENT_ID_REALVISOR3";
	static final String Google_Client_Identifier_realvisor1 = "YOUR_GOOGLE_CLIENT_ID_REALVISOR1";
	static final String Google_Client_Identifier_realvisor5 = "YOUR_GOOGLE_CLIENT_ID_REALVISOR5";
	static final String Google_Client_Identifier_realvisor2 = "YOUR_GOOGLE_CLIENT_ID_REALVISOR2";
	static final String Google_Client_Identifier_realvisor4 = "YOUR_GOOGLE_CLIENT_ID_REALVISOR4";
	
	public static final int Max_avail_arrayList_size = 300;
	/**
	 * Seconds between queue passes; start_stop_supertimer multiplies by 1000, giving a 20000 ms
	 * period.
	 */
	public static final int Interval_check_upload_filelist_sec = 20;
	/**
	 * Cap on uploads started and not yet finished; on_upload_timer starts no more once
	 * cn_active_film_now_uploaded reaches it.
	 */
	public static final int Max_avail_cn_active_film_uploaded = 8;
	/**
	 * An entry whose cn_trying exceeds this is dropped, so with 4 a film gets five attempts (tries
	 * 0 to 4) before removal.
	 */
	public static final int Max_cn_trying_upload = 4;
	static String base_pack = "com.norneno.realvisor";
	
	/**
	 * Static, so set_params changes it for every instance; the upper count of YouTube films joined
	 * into one upload, forced to 1 for an MP4 film.
	 */
	public static int MAX_AMOUNT_FILMS_TO_AGGREGATE = 2;
	/**
	 * Quiet gap after the last film, in minutes, after which a waiting chain uploads even if not
	 * full; 3 gives 180 s.
	 */
	public static int MAX_silence_between_2_files_minuts = 3;

	/**
	 * Folder under external storage that receives join outputs and copied assets.
	 */
	public static String work_dir = "work";
	/**
	 * Appended to the preference keys below, so a changed value no longer finds logins stored
	 * under the old keys.
	 */
	static int tag = 55;
	
	/**
	 * Indexed by cur_service (0 Drive, 1 YouTube); a true flag makes the next start_cloud_class
	 * begin a login. With tag 55 the Drive key is LOGIN_PENDING_GOOGLE_DRIVE55.
	 */
	public static final String LOGIN_PENDING[] = 
		{
		"LOGIN_PENDING_GOOGLE_DRIVE" + tag,
		"LOGIN_PENDING_YOUTUBE" + tag
		};
	/**
	 * Keys for the saved auth string. Concatenation runs left to right, so the Drive key is
	 * AUTH_DATA_GOOGLE_DRIVE355, not a sum of 3 and 55.
	 */
	public static final String AUTH_DATA[] = 
		{
		"AUTH_DATA_GOOGLE_DRIVE" + 3 + tag,
		"AUTH_DATA_YOUTUBE" + tag
		};
	
	public static String MY_CLOUD_FOLDER = "RealVisor";

	private static String Twilio_Account_SID = "YOUR_TWILIO_ACCOUNT_SID";
	private static String Twilio_Auth_Token = "YOUR_TWILIO_AUTH_TOKEN";
	
	/**
	 * Static and overwritten by each constructor, so the latest instance's package decides it for
	 * all.
	 */
	private static String Google_Drive_Client_Identifier = Google_Client_Identifier_realvisor3;
	private static final String LICENSE_KEY = "YOUR_CLOUDRAIL_LICENSE_KEY";
	

	/**
	 * Gates showToast: while false no toast appears, so error texts passed to showToast go
	 * nowhere.
	 */
	boolean YES_TEST = false;
	
	AlarmClass alamObj = null;
	
	/**
	 * Operation codes for check_clear_disk.
	 */
	public static final int oper_CLEAR_ALL_DISK = 1;
	public static final int oper_COMPUTE_ALL_FILESIZE = 2;
	public static final int oper_DELETE_OLDEST_FILES = 3;
	public static final int when_started_uploading_film = 7;
	public static final int when_finished_uploading_film = 8;
	/**
	 * Message codes handled in Show_warning_to_Screen; codes 7 and 8 reach only its default
	 * branch.
	 */
	public static final int UPLOAD_file_oper_vxod = 4;
	public static final int UPLOAD_file_oper_timer = 5;
	public static final int UPLOAD_file_oper_finish = 9;
	public static final int mess_LOGGED = 6;
	/**
	 * A value of -1 makes login changes report message 173 instead of 170 or a disk size check.
	 */
	int cloud_type = 1;
	
	String My_PrefixCloud_name = "RealVisor-";
	
	/**
	 * Also the index into LOGIN_PENDING and AUTH_DATA, so the preference code needs 0 or 1; 222
	 * returns before it.
	 */
	public int cur_service = 0;
	/**
	 * Upload queue; entries have working_state 0 (waiting) or 1 (started) and are changed only
	 * from code posted to mHandler.
	 */
	ArrayList<CloudUtils.MyFileItem> arrayList = new ArrayList<CloudUtils.MyFileItem>();
	Timer timer_super = null;
	
	/**
	 * Raised per film started in on_upload_timer, lowered per matching finish in
	 * update_arrList_after__upload_file.
	 */
	int cn_active_film_now_uploaded = 0;
	/**
	 * Set for the length of an on_upload_timer pass, so the Timer thread and on_upload_vxod post
	 * no second pass meanwhile.
	 */
	boolean yes_busy_on_upload_timer = false;

	String work_localFile = "";
	int work_del_after_uploading = 0;

	/**
	 * Free-space margin for the Drive folder; 50 MB until an upload replaces it with
	 * Vars.limit_space_for_cloude_google_folder_mb.
	 */
	int Leave_space_to_cloud_disk_mb = 50;

	/**
	 * Messages posted with this code, 0 by default, hit the default branch of
	 * Show_warning_to_Screen and only feed showToast.
	 */
	int code_message = 0;
	
	String currentPath = "";
	/**
	 * Empty or null means logged out; holds the Drive user name or the YouTube channel URL.
	 */
	public String user_name = "";
	int cn_show = 0;

	/**
	 * Built with no Looper argument, so it binds to the constructing thread's Looper, which must
	 * exist; every postmess and after_* runnable runs there.
	 */
	final Handler mHandler = new Handler();
	final Runnable after_unlogged_runn = new Runnable() {
		public void run() {
			after_unlogged();
		}
	};

	final Runnable after_logged_runn = new Runnable() {
		public void run() {
			after_logged();
		}
	};
	
	Context mcontext = null;
	/**
	 * One-shot outside callback: Post_ext_runn_if_need posts it once and clears both fields, so
	 * later login results do not post it again.
	 */
	Handler ext_handle = null;
	Runnable ext_runn = null;

	/**
	 * YouTube join chain: virtual_filepath is the file to upload (the first film or the latest
	 * join output), started_local_path the film the chain began with, whose name the upload takes,
	 * and outpath_concat the current join output.
	 */
	String virtual_filepath = null;
	String started_local_path = null;
	String outpath_concat = null;
	int virtual_del_after_uploading = 0;
	/**
	 * Time in ms of the last film added to the chain; 0 means none.
	 */
	long virtual_last_tick = 0;
	/**
	 * Films in the current chain; 0 means no chain waits.
	 */
	int cn_films_aggregated = 0;
	int real_max_AMOUNT_FILMS_TO_AGGREGATE = 1;
	/**
	 * True while a join runs; on_upload_timer skips its pass and upload_videofile_COMMON holds
	 * films back.
	 */
	boolean yes_busy_in_concat_files = false;
	/** Films that reached the upload while a join ran; after_concat runs them in order. */
	ArrayList<Runnable> films_waiting_for_concat = new ArrayList<Runnable>();
	
	/**
	 * Only the client matching cur_service is built; the others stay null.
	 */
	GoogleDrive cs = null;
	Video vs = null;
	Twilio twilio = null;

	
	/**
	 * Builds the client and starts session restore at once. CloudUtils.cur_service is static, so
	 * the last instance built decides it; the redirect is the target package plus
	 * :/oauth2redirect.
	 */
	public ACloudCoreClass(int cloud_type,Context context,AlarmClass alamObj,String cloud_Path, int ind_service, Handler ext_handle, Runnable ext_runn) {
 		mcontext = context;
		this.cloud_type = cloud_type;
 		this.alamObj = alamObj;
 		this.ext_handle = ext_handle ;
		this.ext_runn = ext_runn;
		
		String my_package = CloudUtils.gs(context, "targetPackage");

		Google_Drive_Client_Identifier = get_Google_Client_Identifier_from_pack(context);

		cur_service = ind_service;
		CloudUtils.cur_service = ind_service;

		if (cur_service == 222)
		{
			twilio = new Twilio(context, Twilio_Account_SID, Twilio_Auth_Token);
		}
		else if (cur_service == 1)
		{
			vs = new YouTube(context, Google_Drive_Client_Identifier, "",
					my_package+":/oauth2redirect", "someState2");
		}
		else if (cur_service == 0)
		{
			cs = new GoogleDrive(context, Google_Drive_Client_Identifier, "",
					my_package+":/oauth2redirect", "someState2");
			// Only Drive uses a folder; cloud_Path is appended to /RealVisor-.
			set_currentPath(cloud_Path);
		}
			
		start_cloud_class();
	}
	
	/**
	 * Writes static fields, so the limits hold for every instance: the film count is read as each
	 * film joins a chain, the silence at each chain check.
	 */
	public void set_params(int max_files_in_1_video_youtube, int max_silence_between_2_files_minuts)
	{
		MAX_AMOUNT_FILMS_TO_AGGREGATE = max_files_in_1_video_youtube;
		MAX_silence_between_2_files_minuts = max_silence_between_2_files_minuts;
		
	}
	
	/**
	 * Ends the chain: no file, count 0, tick 0.
	 */
	private void Zero_virtual_filepath() {
		virtual_filepath = null;
		cn_films_aggregated = 0;
		virtual_last_tick = 0;
	}

	private void Zero_user_name() {
		user_name = null;
	}

	private void Post_ext_runn_if_need() {
		if (ext_handle!=null && ext_runn!=null)
			 ext_handle.postDelayed(ext_runn, 0);
 		Zero_ext_runn();
	}

	private void Zero_ext_runn() {
		ext_handle = null;
		ext_runn = null; 		
	}

	/**
	 * Each shown toast gets a running number, so the third toast shown, if it is err 1, reads err
	 * 1 3.
	 */
	private void showToast(String msg) {
		if (YES_TEST && (!CloudUtils.Str_is_empty(msg))) {
			cn_show++; 
  			msg += " "+cn_show;
  		 
  			Toast error = Toast.makeText(mcontext.getApplicationContext(), msg, Toast.LENGTH_LONG);
			error.show();
		}
	}
	
	/**
	 * Compares the target package, ignoring case, with names from get_name_pack; (8, s) gives
	 * com.norneno.realvisors8 and (-1, i) gives com.norneno.realvisori. No match returns an empty
	 * string.
	 */
	private String get_Google_Client_Identifier_from_pack(Context context)
	{
		String res = "";
		String my_package = CloudUtils.gs(context, "targetPackage");

		if (my_package.equalsIgnoreCase(get_name_pack(0,"s"))) res = Google_Client_Identifier_realvisors0;
		else if (my_package.equalsIgnoreCase(get_name_pack(8,"s"))) res = Google_Client_Identifier_realvisors8;
		else if (my_package.equalsIgnoreCase(get_name_pack(9,"s"))) res = Google_Client_Identifier_realvisors9;
		else if (my_package.equalsIgnoreCase(get_name_pack(7,"s"))) res = Google_Client_Identifier_realvisors7;
		else if (my_package.equalsIgnoreCase(get_name_pack(2,"s"))) res = Google_Client_Identifier_realvisors2;
		else if (my_package.equalsIgnoreCase(get_name_pack(3,"s"))) res = Google_Client_Identifier_realvisors3;
		else if (my_package.equalsIgnoreCase(get_name_pack(4,"s"))) res = Google_Client_Identifier_realvisors4;
		else if (my_package.equalsIgnoreCase(get_name_pack(-1,"i"))) res = Google_Client_Identifier_realvisori;
		else if (my_package.equalsIgnoreCase(get_name_pack(0,""))) res = Google_Client_Identifier_realvisor0;
		else if (my_package.equalsIgnoreCase(get_name_pack(3,""))) res = Google_Client_Identifier_realvisor3;
		else if (my_package.equalsIgnoreCase(get_name_pack(1,""))) res = Google_Client_Identifier_realvisor1;
		else if (my_package.equalsIgnoreCase(get_name_pack(4,""))) res = Google_Client_Identifier_realvisor4;
		else if (my_package.equalsIgnoreCase(get_name_pack(9,""))) res = Google_Client_Identifier_realvisor9;
		else if (my_package.equalsIgnoreCase(get_name_pack(5,""))) res = Google_Client_Identifier_realvisor5;
		else if (my_package.equalsIgnoreCase(get_name_pack(2,""))) res = Google_Client_Identifier_realvisor2;
	
		return res;
	}
	
	/**
	 * A negative num adds no digit; a null prefix counts as empty.
	 */
	private String get_name_pack(int num, String prefix)
	{
		if (prefix==null) prefix="";
		
		String s_num = "";
		if (num>=0)
			s_num += num;
		
		return base_pack+prefix+s_num;
	}
	
	/**
	 * Sends on a new thread; a failure, such as twilio being null when the service is not 222,
	 * only reaches showToast.
	 */
	public void send_sms(final String fromName, final String toNumber, final String content) {
		try {
			new Thread(new Runnable() {
			public void run() {
				try {
					twilio.sendSMS(fromName, toNumber, content);
				} catch (Exception e) {
					showToast("err send_sms");
				}
			}
			}).start();
		} catch (Exception e) {
			showToast("err send_sms");
		}
	}

	/**
	 * Decides what a new instance does: restore a saved session, start a pending login, or report
	 * not logged in. Twilio needs none of this and returns after the app key.
	 */
	public void start_cloud_class()
	{
		try {
			CloudRail.setAppKey(LICENSE_KEY);
		} catch (Exception e) {
			showToast("err setAppKey");
		}

		if (cur_service == 222) return;
		else CloudRail.setAdvancedAuthenticationMode(true);

 		// Cleared first, so is_logged stays false until a restore or login fills the name.
 		Zero_user_name();

 		SharedPreferences my_pref = CloudUtils.get_my_pref(mcontext);

 		// Saved auth wins over a pending flag.
 		if (my_pref.getString(AUTH_DATA[cur_service], null)!=null) 
		{
		 
 		try {
			load_auth_data(my_pref.getString(AUTH_DATA[cur_service], null));
		} catch (Exception e) {
	 		remove_AUTH_DATA();
			Post_ext_runn_if_need();
		}

		}
		else
		if (my_pref.contains(LOGIN_PENDING[cur_service])
				&& my_pref.getBoolean(LOGIN_PENDING[cur_service], false))
		{
			// first time
			SharedPreferences.Editor e = my_pref.edit();
			// The flag is cleared before the login thread starts, so a failed login does not start
			// again at the next start.
			e.putBoolean(LOGIN_PENDING[cur_service], false);
			e.apply();
			showToast("LOGIN_PENDING=true ");
			start_login_proc(true);
		}
		else {
			String mess = "not logged in";
			// Posted as mess_LOGGED, which also closes the login page if it is open.
			postmess(mess_LOGGED, 0, 0, 0, 0, mess, "", 0);
			Post_ext_runn_if_need();
		}
		
	}

	public boolean is_logged()
	{
		return !MyU.Str_is_empty(user_name);
	}
		
	/**
	 * Stored auth goes first, so even if the service logout throws, the next start will not
	 * restore the session; after_unlogged then runs on mHandler.
	 */
	public void do_logout()
	{
		
		new Thread(new Runnable() {
			public void run() {
				
				remove_AUTH_DATA();

				try {
					if (cur_service == 0)
					{
						if (cs!=null) cs.logout();

					}
					else if (cur_service == 1)
					{
						if (vs!=null) vs.logout();
					}
				} catch (Exception e) {
					 postmess(code_message,0,0,0,0,"err do_logout","",0);
				} 
				
				mHandler.post(after_unlogged_runn);

			}
			}).start();
			
	}

	/**
	 * Restores the session off the main thread. If the restore fails, the stored auth is removed,
	 * no login message is posted and the outside callback runs.
	 */
	private void load_auth_data(final String data) {
		new Thread(new Runnable() {
			public void run() {

				// Stays true when no client matched, so a null client still leads to after_logged.
				boolean ok_done = true;
				try {
					if (cur_service == 0)
					{
						if (cs!=null) cs.loadAsString(data);
					}
					else if (cur_service == 1)
					{
						if (vs!=null) vs.loadAsString(data);
					}
				} catch (Exception ex) {
					 try {
						 remove_AUTH_DATA();
						ok_done = false;
						Post_ext_runn_if_need();
					} catch (Exception e) {
						return;
					}
				}
				if (ok_done)
				{
					try {
						if (cur_service == 0)
						{
							if (cs!=null) user_name = cs.getUserName();
						}
						else if (cur_service == 1)
						{
							get_user_name();
						}
						
						// Tells the login page, if open, that this login is done.
						reset_start_login_proc();
				
						// Removing first leaves a single after_logged queued when a restore and a
						// login finish close together.
						mHandler.removeCallbacks(after_logged_runn);
						mHandler.post(after_logged_runn);
					} catch (Exception e) {
					}
				} 
			}
		}).start();
	}
	
	/**
	 * With a null vs the name is left as it is, but message 174 is still posted.
	 */
	private void get_user_name() {
		if (vs!=null)
		user_name = vs.getOwnChannel().getUrl();

		postmess2(174, 0,cur_service,cloud_type,0,user_name);
	}

	public void set_currentPath(String new_currentPath) {
		// For example cloud_Path cam1 gives /RealVisor-cam1.
		currentPath ="/"+My_PrefixCloud_name+new_currentPath;
	}
	
	public void set_Leave_space_to_cloud_disk_mb(int new_Leave_space_to_cloud_disk_mb) {
		Leave_space_to_cloud_disk_mb = new_Leave_space_to_cloud_disk_mb;
	}

	/**
	 * Runs on mHandler after a logout; the mess_LOGGED message closes the login page, and the app
	 * learns of it through 170 (carrying cloud_type) or 173 when cloud_type is -1.
	 */
	private void after_unlogged() {
		
		Zero_user_name();
		
		final String mess = "UN-LOGGED";
		show_what_logged(0, mess);

		remove_AUTH_DATA();

		if (cloud_type!=-1)
		postmess2(170,cloud_type,0,0,0,"");
	    else postmess2(173,0,cur_service,cloud_type,0,"");
		Post_ext_runn_if_need();
	}
	
	/**
	 * Runs on mHandler after a restore or login; for a cloud_type other than -1 it starts
	 * check_clear_disk(oper_COMPUTE_ALL_FILESIZE), which does nothing without a Drive client.
	 */
	private void after_logged() {
		final String mess = "logged in as "+user_name;
		show_what_logged(1, mess);

		if (cloud_type!=-1)
			check_clear_disk(oper_COMPUTE_ALL_FILESIZE);
		else postmess2(173,1,cur_service,cloud_type,0,"");
		Post_ext_runn_if_need();
	}

	private void show_what_logged(int result_logged, final String mess) {
		 postmess(mess_LOGGED,result_logged,0,0,0,mess,"",0);
	}
 
	/**
	 * With need_login false nothing is asked of the user; the current session is only saved and
	 * the run finishes as after a login.
	 */
	public void start_login_proc(final boolean need_login) {

		new Thread(new Runnable() {
			public void run() {
				try {

				SharedPreferences my_pref = CloudUtils.get_my_pref(mcontext);

				if (need_login) {
					if (cur_service == 0)
					{
						if (cs!=null) cs.login();
					}
					else if (cur_service == 1)
					{
						vs.login();
					}
				}
				
				// The saved auth string lets start_cloud_class restore the session next time
				// without a login.
				SharedPreferences.Editor edit = my_pref.edit();

				edit.putBoolean(LOGIN_PENDING[cur_service], false);

				if (cur_service == 0)
				{
					if (cs!=null) edit.putString(AUTH_DATA[cur_service], cs.saveAsString());
				}
				else {
					edit.putString(AUTH_DATA[cur_service], vs.saveAsString());
				}
				
				edit.apply();
				
				if (cur_service == 0)
				{
					if (cs!=null) user_name = cs.getUserName();
				}
				else if (cur_service == 1)
				{
					get_user_name();
				}

				reset_start_login_proc();
				
				mHandler.removeCallbacks(after_logged_runn);
				mHandler.post(after_logged_runn);

				} catch (Exception e) {
					showToast("start_login_proc");
					// A failed login (the user cancelled) ends like a finished one: the waiting login starts.
					reset_start_login_proc();
					Post_ext_runn_if_need();
				}

			}
		}).start();

	}

	private void reset_start_login_proc() {
		try {
			if (CloudRailMainActivity.it != null)
				CloudRailMainActivity.it.reset_start_login_proc();

		} catch (Exception ex) {
		}
	}

	  /**
	   * Empties the whole preference file, not only this service's keys, and writes at once with
	   * commit.
	   */
	  private void clearKeys() {
	  	 try {
	 		SharedPreferences my_pref = CloudUtils.get_my_pref(mcontext);
	         SharedPreferences.Editor e = my_pref.edit();
	         e.clear();
	         e.commit();
 	        } catch (Exception ex) {
	      	}
	  }
		
	/**
	 * Removes only the current service's two keys; the other service's login stays saved.
	 */
	private void remove_AUTH_DATA() {
		try {
			Zero_user_name();
	 		SharedPreferences my_pref = CloudUtils.get_my_pref(mcontext);
	        SharedPreferences.Editor e = my_pref.edit();
 	        e.remove(AUTH_DATA[cur_service]);
 	        e.remove(LOGIN_PENDING[cur_service]);
 	        e.apply();
 	        } catch (Exception ex) {
	      	}

	  }
	
	
	/**
	 * Returns only the file entries, in listing order; null entries are skipped and the folder
	 * list is dropped.
	 */
	private List<CloudMetaData> sortList(List<CloudMetaData> list) {

		List<CloudMetaData> folders = new ArrayList<CloudMetaData>();
		List<CloudMetaData> files = new ArrayList<CloudMetaData>();
 
	 
		//we first separate folders and files.
		for (CloudMetaData cmd : list) {
			if(cmd == null) continue;
			
			if(cmd.getFolder()) folders.add(cmd);
			else files.add(cmd);
		}

		return files;
	}
	
	/**
	 * Posts used of total as text; with no Drive client the null allocation throws and the error
	 * text is posted instead.
	 */
	private void get_SpaceAllocation() {

		new Thread(new Runnable() {
			public void run() {

				SpaceAllocation all = null;
				try {
					if (cs!=null)
					all = cs.getAllocation();

					final String used = CloudUtils.getSizeString(all.getUsed());
					final String total = CloudUtils.getSizeString(all.getTotal());
					final String res_all = used+" used of "+total;

					 postmess(code_message,0,0,0,0,res_all,"",0 );
				} catch (Exception e) {
					postmess(code_message,0,0,0,0,"err get_SpaceAllocation","",0);
				}
			}
		}).start();
	}
	
	/**
	 * Makes sure the Drive folder exists and lists its files on a worker thread; errors are
	 * swallowed.
	 */
	private void createFolder() {
		
		final String next = currentPath;
		new Thread(new Runnable() {
			public void run() {

				try {
					if (cs!=null)
					{
						boolean can_run = true;
						if (!cs.exists(next)) cs.createFolder(next);
						
						if (cs.exists(next)) can_run = true;
						if (can_run )
						{
							List<CloudMetaData> children = cs.getChildren(next);
							List<CloudMetaData> sorted_children = sortList(children);
	
							for (CloudMetaData cmd : sorted_children) {
								String path = cmd.getPath();
	 						}
						}
					}
				} catch (Exception e) {
				}

			}
		}).start();

	}
	
	public void clear_disk()
	{
		check_clear_disk(oper_CLEAR_ALL_DISK);
	}
	
	/**
	 * Works on the Drive folder on a worker thread. Compute only sums sizes and reports count,
	 * size and share link; clear-all deletes every file; delete-oldest deletes only when free
	 * space is at or below the margin.
	 */
	public void check_clear_disk(final int operation)
	{
		final String next = currentPath;
		final boolean all_disk_clear = (operation == oper_CLEAR_ALL_DISK);

 
		new Thread(new Runnable() {
		// A field of this Runnable, so each check reports its own link.
		String public_link = null;

			public void run() {

				try {

					if (cs!=null)
					{
					boolean folder_exists = cs.exists(next);
					if (!folder_exists){
						cs.createFolder(next);
					}
					
					// Cast before multiplying: as int, 2048 MB times ONE_MB is 2^31 and overflows;
					// 50 MB gives 52428800 bytes.
					long Leave_space_b = ((long)Leave_space_to_cloud_disk_mb)*ONE_MB;

					SpaceAllocation alloc = cs.getAllocation();
					long used = alloc.getUsed();
					long total = alloc.getTotal();
					long rest = total-used;
					
					// With a 50 MB margin, 30 MB free starts deletion and 60 MB free does not.
					boolean need_delete_old_files = (rest<=Leave_space_b) && (operation==oper_DELETE_OLDEST_FILES);

					// Deletion aims to free twice the margin: 100 MB for 50 MB.
					long size_to_be_deleted = Leave_space_b*2;
					
					List<CloudMetaData> children = cs.getChildren(next);
					List<CloudMetaData> sorted_children = sortList(children);
					int len = sorted_children.size();

					long all_size = 0;
					
					// Walks the files from the end of the listing.
					for(int i=len-1;i>=0;i--)
					{
						CloudMetaData cmd =  sorted_children.get(i);
						
						long b_size = cmd.getSize();
						all_size+=b_size;
						
					 if (need_delete_old_files || all_disk_clear)
					 {
 						// The check follows the size sum, so the file that reaches the target is
 						// kept: with 40 MB files and a 100 MB target, two are deleted (80 MB) and
 						// the third, at 120 MB, stops the loop. all_size then covers only visited
 						// files.
 						if (all_size>=size_to_be_deleted && (!all_disk_clear)) break;
						
						String path = cmd.getPath();
						cs.delete(path);
					 }
					}
					
					String files_size = "files ="+all_size;
					
					int mb_films = CloudUtils.get_mb100(all_size);
					
					if (operation== oper_COMPUTE_ALL_FILESIZE)
					{
 	  					postmess2( 45, len,mb_films,cloud_type,0,"");
 	  					try {
							// A failed share link leaves public_link null, and message 48 carries
							// null.
							public_link = cs.createShareLink(next);
 						} catch (Exception e) {
						}
	  					postmess2( 48, cloud_type,0,0,0,public_link);
					} 
					
					if (all_disk_clear)
					{
						int cur_mb = -1;
		  				String st_size = MyU.generate_float(mb_films, 100);
		  				postmess2( 97, cur_mb,0,cloud_type,0,st_size);
					
					}
					
					String res_all = files_size+" ";
					
					if (public_link!=null)
						res_all+="\n"+public_link;
					
					 postmess(code_message,0,0,0,0,res_all,"", 0);
					}
					
				} catch (Exception e) {
					postmess(code_message,0,0,0,0,"err check_clear_disk","",0);
				} 

			}
		}).start();

	}

	
	/**
	 * Drive takes the file or the stream; YouTube ignores stream and size and goes through the
	 * join chain.
	 */
	private void uploadItem(String path,InputStream is,long i_size, int del_after_uploading) {
 
		if (cur_service == 0) uploadItem_cloud_drive(path, is, i_size, del_after_uploading);
		else if (cur_service == 1) upload_videofile_COMMON(path, 0,null,null, del_after_uploading);
	}

	/**
	 * Uploads the chain's file under its first film's name, then starts a new chain with path or
	 * ends the chain, returning true if a new one began. upload_videofile copies its arguments
	 * into final locals, so resetting the fields right after does not touch the upload.
	 */
	private boolean do_upload_videofile(String path, int del_after_uploading)
	{
		String local_path = virtual_filepath;
		String what_real_file_name = started_local_path;
		
		upload_videofile(local_path,
				what_real_file_name,0, null, null, del_after_uploading);
		
		// A timed upload passes null and only ends the chain; a film that could not join while
		// more than one was counted starts the next chain.
		boolean need_create_concat_chain = (cn_films_aggregated>1 && (!MyU.Str_is_empty(path)));
 
		if (need_create_concat_chain)
		{
			cn_films_aggregated = 1;
			create_concat_chain(path, del_after_uploading);
		}
		else 
		{
			Zero_virtual_filepath();
		}
		
		return need_create_concat_chain;
	}
	
	/**
	 * For example, with a 3-minute gap (180 s) and the last film 200 s ago, pass_sec 200 ≥ 180 and
	 * the chain uploads; a tick of 0 also forces the upload.
	 */
	private void check_concat_video_by_time()
	{
		if (cn_films_aggregated!=0)
		{
			boolean need_upload_by_len = (cn_films_aggregated==real_max_AMOUNT_FILMS_TO_AGGREGATE);
			
			int pass_sec = 0;
			long cur_tick = System.currentTimeMillis();

			if (virtual_last_tick!=0)
			{
				long dt = (cur_tick-virtual_last_tick)/1000;
				pass_sec = (int) dt;
			}
			
			int max_silence_between_2_files_sec = MAX_silence_between_2_files_minuts*60;
			boolean need_upload_by_time = ((pass_sec>=max_silence_between_2_files_sec) || virtual_last_tick==0);

			if (need_upload_by_time || need_upload_by_len)
			{
				do_upload_videofile(null, 0);
			}

		}
	}
	
	private void create_concat_chain(String path, int del_after_uploading)
	{
		started_local_path = path;
		virtual_filepath = path;
		virtual_del_after_uploading = del_after_uploading;
		
	}
	
	/**
	 * Adds one YouTube film. With a limit of 2 and a non-MP4 file, the first film starts the chain
	 * and is reported finished without upload; the second within the gap joins onto it, and
	 * after_concat, seeing 2 of 2, uploads the join. With a limit of 1 or less each film uploads
	 * at once.
	 */
	private void upload_videofile_COMMON(final String path, final int asserted, final String title_asser,final String Desc_asser, final int del_after_uploading) 
	{
		// A film waits while a join runs, so that it is joined onto the joined film.
		if (yes_busy_in_concat_files) {
			films_waiting_for_concat.add(new Runnable() {
				public void run() {
					upload_videofile_COMMON(path, asserted, title_asser, Desc_asser, del_after_uploading);
				}
			});
			return;
		}
		// Counted and stamped before any check, so the count includes this film.
		cn_films_aggregated++;
		virtual_last_tick = System.currentTimeMillis();
		
		real_max_AMOUNT_FILMS_TO_AGGREGATE = MAX_AMOUNT_FILMS_TO_AGGREGATE;
		
		String ext = CloudUtils.extract_file_ext(path);
		// MP4 files are never joined: each chain holds one.
		if (CloudUtils.Is_MP4(ext)) real_max_AMOUNT_FILMS_TO_AGGREGATE = 1;

		
		boolean can_agregate_films = (cn_films_aggregated>1)
		&& (cn_films_aggregated<=real_max_AMOUNT_FILMS_TO_AGGREGATE);
		
		// The first film is itself the chain file; nothing is copied.
		if (cn_films_aggregated==1)
			create_concat_chain(path, del_after_uploading);

		if (can_agregate_films) // agregate
		{	
			String outpath = Environment.getExternalStorageDirectory().getAbsolutePath();

			outpath +=  ("/"+work_dir);
			
			CloudUtils.mk_dir(outpath);
			
			String only_name = CloudUtils.extract_only_filename(path);
			
			String time_prefix = virtual_last_tick+"_";
			
			// For example tick 123456 and film clip.avi give <external
			// storage>/work/123456_clip.avi.
			outpath_concat = outpath + "/"+time_prefix+only_name;
			
			// While this flag is set, on_upload_timer does nothing and films wait. after_concat
			// clears it on the handler thread.
			yes_busy_in_concat_files = true;
			
			// FIRST - DO CONCAT
 			alamObj.ffmpeg.do_concat(virtual_filepath, path, outpath_concat, mHandler, after_concat_runn );
			
			// THEN new myfile, old myfile - delete
		}

		// Upload now when the film could not join the current chain (the chain goes first and this
		// film starts a new one), or when joining is off.
		boolean can_upload = ((!can_agregate_films) && (cn_films_aggregated>1)) || (MAX_AMOUNT_FILMS_TO_AGGREGATE<=1);

		boolean need_create_concat_chain = false;
		
		if (can_upload) need_create_concat_chain = do_upload_videofile(path,del_after_uploading);

		// A film that is not uploaded yet is reported finished with the will-join flag, so its
		// queue entry is removed; its content leaves with the chain.
		if (!can_upload || need_create_concat_chain)
		{
			int ok_done = 1;
			int yes_film_will_concated = 1;
			postmess(UPLOAD_file_oper_finish, ok_done , asserted, yes_film_will_concated, 0, "", path, 0);
		}
	}

	private void after_concat()
	{
		// A previous join output is deleted; the chain's first film is kept, as it is the original
		// recording.
		boolean delete_old_file = !started_local_path.equalsIgnoreCase(virtual_filepath);

		if (delete_old_file) 
		{
			MyU.del_file(virtual_filepath);
		}
		
		// The chain now points to the join output; outpath_concat keeps its value until the next
		// join.
		virtual_filepath = outpath_concat;
		
		// A full chain uploads now; otherwise it waits for more films or for the gap.
		check_concat_video_by_time();

		yes_busy_in_concat_files = false;
		// The waiting films go on in order, until one starts a join again.
		while (!yes_busy_in_concat_files && !films_waiting_for_concat.isEmpty())
			films_waiting_for_concat.remove(0).run();
	}

	/**
	 * Every outcome ends in UPLOAD_file_oper_finish for path, which frees the film's active slot.
	 */
	private void uploadItem_cloud_drive(

			final String path,final InputStream is,final long i_size, final int del_after_uploading) {

		new Thread(new Runnable() {
			public void run() {
				 	try {
				String only_name = CloudUtils.extract_only_filename(path);

				long size = -1;
				InputStream fs = null;
				if (is!=null)
				{ 	fs = is;
	 			size = i_size;
				}

				File cur_videofile = null;

				if (fs==null) {
				try {
		 			cur_videofile = new File(path);
				} catch (Exception e1) {
	 			} 
				
				try {
					size = cur_videofile.length();
				} catch (Exception e) {
					size = 0;
				}
				
				// An empty or unreadable file is reported as a failed finish, which puts its queue
				// entry back to be tried again.
				if (size<=0)
				{
					 String mess = "File size <=0";
					 postmess(UPLOAD_file_oper_finish, 0, 0, 0, 0, mess, path, 0);
					return;
				}

				try {
					fs = new FileInputStream(cur_videofile);
				} catch (Exception e) {
					String mess = "Unable to access file!";
					postmess(UPLOAD_file_oper_finish, 0, 0, 0, 0, mess,path,0);
					return;
		 		}
				}
				
				boolean ok_done = true;

				final String cloud_dir = currentPath;

				if (!cs.exists(cloud_dir))
					 cs.createFolder(cloud_dir);

				 // For example /RealVisor-cam1/clip.avi; the true flag overwrites a file of that
				 // name.
				 final String next = currentPath + "/" + only_name;
 
				try {
					
				// Upload with overwrite, retried once with the file opened again from its start. A
				// stream supplied by the caller cannot be, so its upload is not retried.
				cs.upload(next,fs,size,true);
				} catch (Exception e) {
					
					try {
						fs.close();
						fs = new FileInputStream(cur_videofile);
						cs.upload(next,fs,size,true);
					} catch (Exception e2) {
						ok_done = false;
					}
				
				} 
				try {
					fs.close();
				} catch (Exception e) {
				}
			
				if (ok_done ) 
				{
					final String size_file = CloudUtils.getSizeString(size);
					postmess(UPLOAD_file_oper_finish, 1, 0, 0, 0, size_file,path,0);

					// Only file-based uploads delete the local file, and only after success.
					if (del_after_uploading==1 && cur_videofile!=null)
					{
						cur_videofile.delete();
					}
				
				}
				else {
					String msg = "err upload";
				 
					postmess(UPLOAD_file_oper_finish, 0, 0, 0, 0, msg,path,0);
				}
				 	} catch (Exception e) {
				 		postmess(UPLOAD_file_oper_finish, 0, 0, 0, 0, "err upload", path, 0);
				 	}
 			}
		}).start();
	}

	/**
	 * Copies a bundled asset into the work folder and queues it for upload with deletion after. If
	 * openFd fails, i_size stays 0 and on_upload_vxod reads the copy's length instead.
	 */
	public void upload_asser_file(String path)
	{
		 
		InputStream is = null;
		long i_size = 0; 
		 
		String outpath = Environment.getExternalStorageDirectory().getAbsolutePath();

		outpath +=  (("/"+work_dir));
		
		CloudUtils.mk_dir(outpath);
		
		outpath += ("/"+path);
	 
		try {
			is = mcontext.getAssets().open(path);
		 
			AssetFileDescriptor afd = mcontext.getAssets().openFd(path);
			i_size = afd.getLength();
			afd.close();

		} catch (Exception e) {
		}
		 
		File file = new File(outpath);

		try {
			CloudUtils.copyFile(is, file);
			is.close();
		} catch (Exception e) {
		}

		int del_after_uploading = 1;
		upload_file(outpath, i_size, del_after_uploading );
		
		
	}
	
	  /**
	   * A true flag makes the next start_cloud_class start a login.
	   */
	  public void set_LOGIN_PENDING(boolean yes_LOGIN_PENDING) {
		  try {
			SharedPreferences my_pref = CloudUtils.get_my_pref(mcontext);
		      SharedPreferences.Editor e = my_pref.edit();
		      e.putBoolean(LOGIN_PENDING[cur_service], yes_LOGIN_PENDING);
		      e.apply();
		  } catch (Exception ex) {
		  }

	  }

	  /**
	   * Drops the outside callback so this login does not fire it, marks the login pending, and
	   * opens the login page.
	   */
	  public void Click_login_button(Context context)
	  {
		  Zero_ext_runn();

		  CloudUtils.cur_service = cur_service;

		  set_LOGIN_PENDING(true) ;
		  // The page's intent names this core as its sender, so that each login goes to its core.
		  CloudUtils.Call_page(context, CloudRailMainActivity.class, "" + cur_service);
		  set_LOGIN_PENDING(true) ;
	  }

	/**
	 * Carries one message's values onto mHandler, where run hands them to Show_warning_to_Screen.
	 */
	public class Reaction_from_AudioRecorder implements Runnable {
 
		private int mcode_message = 0;
		private int mparam = 0;
		private int mparam2 = 0;
		private int mparam3 = 0;
		private int mparam4 = 0;
		
		private String st_param = "";
		private String st_param2 = "";
 		long lparam = 0;

		public Reaction_from_AudioRecorder(int code_message, int param,
				int param2, int param3, int param4,  String st_param, String st_param2,long lparam) {
 			mcode_message = code_message;
			mparam = param;
			mparam2 = param2;
			mparam3 = param3;
			mparam4 = param4;
			  
			this.st_param = st_param;
			this.st_param2 = st_param2;
 			this.lparam = lparam;
		}

		public void run() {
			on_run_Reaction_from_AudioRecorder(
					mcode_message, mparam, mparam2,
					mparam3, mparam4,  st_param, st_param2, lparam );
		}
	}

	public void on_run_Reaction_from_AudioRecorder(int code_message, int param,
			int param2, int param3, int param4 , String st_param, String st_param2,long lparam) {

		Show_warning_to_Screen( code_message,  param,
				param2,param3, param4, st_param, st_param2,  lparam) ;
	}
	
	  /**
	   * All messages go through mHandler, so Show_warning_to_Screen and what it calls run on the
	   * constructing thread in posting order.
	   */
	  private  void postmess(int code_message,int param,int param2,int param3, int param4,String st_param,String st_param2,long lparam) {
		  mHandler.post(new Reaction_from_AudioRecorder(code_message,param,param2,param3,param4, st_param,st_param2,lparam));
	  }
	  
	/**
	 * Code 4 queues a film, 5 runs a queue pass, 9 takes an upload result, 6 closes the login
	 * page; other codes only reach showToast.
	 */
	private void Show_warning_to_Screen(int code_message, int param,
			int param2, int param3, int param4, String st_param, String st_param2,
			long lparam) {
		 
		switch (code_message) {
		case UPLOAD_file_oper_vxod:
			String filepath = st_param2;
			long filesize = lparam;
			int delete_after_upload = param4;
			on_upload_vxod(filepath, filesize, delete_after_upload);	
			break;
		case UPLOAD_file_oper_timer:
 			on_upload_timer();	
			break;
		case UPLOAD_file_oper_finish:
			int ok_done = param;
			int assested = param2;
			int yes_film_will_concated = param3;
			String size_file = st_param;
			String localFile = st_param2;
			on_result_upload_file( ok_done, assested, yes_film_will_concated, localFile, size_file);
			break;
		case mess_LOGGED:
			 try {
					if (CloudRailMainActivity.it != null)
					CloudRailMainActivity.it.finish() ;
			
				} catch (Exception e) {
				} 
	
				break;
		default:
			
			break;
		}
		
		 showToast(st_param);

	}
	
	/**
	 * Counts every call, queued or not. With FREE_VERSION, diff = 10 − count: calls 1 to 9 are
	 * queued, the 10th posts message 169 and is dropped, later ones are dropped silently.
	 */
	public void upload_file(String localFile, long size_of_file, int del_after_uploading )
	{
		Vars.cn_films_uploaded_to_cloud++;
		int diff = 10 - Vars.cn_films_uploaded_to_cloud;
		boolean yes_limit_free = Consts.FREE_VERSION && (diff<=0);
		
		if (yes_limit_free) {
			if (diff==0) postmess2(169,0,0,0,0,"oper_limit_small");
		}
		else postmess(UPLOAD_file_oper_vxod, 0, 0, 0, del_after_uploading, "", localFile, size_of_file );
		 
	}
	
	/**
	 * Adds a waiting entry with zero tries, reading the size from disk if none was given, then
	 * starts a pass and the Timer.
	 */
	private void on_upload_vxod(String localFile, long size_of_file, int del_after_uploading)
	{
		try {
			CloudUtils.MyFileItem newItem =new CloudUtils.MyFileItem();
			int cn_trying = 0;
			int working_state = 0;
			if (size_of_file<=0)
			{
				try {
					size_of_file = (new File(localFile)).length();
				} catch (Exception e) {
				}
			}
			newItem.set_item(localFile, size_of_file, cn_trying, working_state, del_after_uploading);
			arrayList.add(newItem);

			if (!yes_busy_on_upload_timer)
				 postmess(UPLOAD_file_oper_timer, 0, 0, 0, 0, "", "", 0);
			
			start_stop_supertimer(true);
		}
		catch (Exception ex)
		{
			
		}
	}
	
 
	
	/**
	 * Keeps one Timer; starting while one runs does nothing. It fires at once and every 20 s on
	 * its own thread and only posts a pass, so the pass runs on mHandler.
	 */
	public void start_stop_supertimer(boolean yes_start)
	{
		try {
			if (yes_start)
			{
				
				if (timer_super==null)
				{
					timer_super = new Timer();

					final int interval_timer = Interval_check_upload_filelist_sec*1000;
					showToast("Timer START");
					
					timer_super.scheduleAtFixedRate(
							new TimerTask() {
								public void run() {
										if (!yes_busy_on_upload_timer)
											postmess(UPLOAD_file_oper_timer, 0, 0, 0, 0, "", "", 0);
								}
							}, 0, interval_timer);
				}
			}
			else {
				if (timer_super!=null)
				{
					timer_super.cancel();
					timer_super=null;

					showToast("Timer stop");
				}
			}
		}
		catch (Exception ex)
		{
 		}
		
	}
	
	private boolean check_many_films_uploaded_now()
	{
		return (cn_active_film_now_uploaded>=Max_avail_cn_active_film_uploaded); 
	}

	private void show_diagnostic(int len, int len_deleted, int cn_started)
	{
	}
	
	/**
	 * One queue pass. An empty queue stops the Timer unless a chain waits; that chain is checked
	 * by time and the Timer keeps ticking until it uploads.
	 */
	private void on_upload_timer()
	{
		int real_len = 0;
		int len = 0;
		int cn_started = 0;
		if (!yes_busy_in_concat_files)
		{
		try {
			
			if (arrayList.isEmpty())
			{
				if (cn_films_aggregated==0) 
					start_stop_supertimer(false);
				else check_concat_video_by_time();
				return;
			}
			
			// At the cap the pass waits for finishes.
			if (check_many_films_uploaded_now()) return;
			
			yes_busy_on_upload_timer = true;
			
 			try {
 					System.gc();
				} catch (Exception e) {
 				}
			
			len = arrayList.size();
			real_len = 0;
			int[] indexes_to_be_deleted = new int[len];
			
			boolean can_start, can_delete;
			
			for (int i=0; i<len; i++){
				CloudUtils.MyFileItem item = arrayList.get(i); 
				
				// Started entries (state 1) wait for their finish message.
				can_start = (item.working_state==0) ;
				if (can_start)
				{
					String localFile = item.filepath;
					long size_of_file = item.size_of_file;
					int del_after_uploading = item.del_after_uploading;
					
					// Collected, not removed here, so the loop's indexes stay valid.
					can_delete = (item.cn_trying>Max_cn_trying_upload);
					if (can_delete)
					{ 
 						indexes_to_be_deleted[real_len] = i;
						real_len++;
					}
					else   
					{
						// Always true; the upload itself begins later in test_loader.
						boolean ok_started = do_upload_file_internal(localFile, size_of_file, del_after_uploading);
						
						if (ok_started)
						{
							cn_active_film_now_uploaded++;
							cn_started++;
							item.working_state = 1;

							// Reaching the cap ends the pass at once; entries collected for
							// removal stay, and are collected again on a later pass as their state
							// is unchanged.
							if (check_many_films_uploaded_now())
							{
								yes_busy_on_upload_timer = false;
								show_diagnostic(len,real_len,cn_started);
								return;
						 
							}
						}
					}
				} 
				 
			}

			// Removal runs from the highest collected index down, so each removal leaves the
			// lower indexes still to be removed in place.
			for (int i=real_len-1; i>=0; i--){
				try {
					arrayList.remove(indexes_to_be_deleted[i]);
				} catch (Exception e) {
					 showToast("err 1");
				}
			}
		} catch (Exception e) {
			 showToast("err 2");
		}

		yes_busy_on_upload_timer = false;
		
		show_diagnostic(len,real_len,cn_started);
		}
	}
 
	/**
	 * Starts the native compress with this core as callback and reports start messages 47 and 7.
	 */
	private boolean do_upload_file_internal(String localFile, long size_of_file,int del_after_uploading)
	{
		// These two fields hand the film to test_loader, which the compressor calls when done.
		work_localFile = localFile;
		work_del_after_uploading = del_after_uploading;

		// start compressing and then upload
		NativeWebcam.compresscloudefile(localFile,this);

		int mb_films = CloudUtils.get_mb100(size_of_file);
		 
		postmess2(47, 0,mb_films,0,0,"");
		 
		postmess(when_started_uploading_film, 0,mb_films,  0, 0, "",  "",0 );
		
		return true;
	}
	
 
	/**
	 * Called by the compressor from whatever thread it uses; it reads the handed-over film now and
	 * posts the upload to mHandler.
	 */
	public void test_loader() {
		final String localFile = work_localFile;
		final int del_after_uploading = work_del_after_uploading;
		mHandler.post(new Runnable() {
			public void run() {
				test_loader2(localFile, del_after_uploading);
			}
		});
	}

	/**
	 * Given to do_concat together with mHandler, so the join result returns there.
	 */
	final Runnable after_concat_runn = new Runnable() {
		public void run() {
			after_concat();
		}
	};

	final Runnable login_button_runn = new Runnable() {
		public void run() {
			Click_login_button(mcontext);
		}
	};

	private void test_loader2(String localFile, int del_after_uploading) {
		uploadItem(localFile, null, 0, del_after_uploading) ;
	}

	private void post_mess() {
		 postmess2(169,1,0,0,0,"oper_limit_small");
	}
	
 
	/**
	 * The queue is updated first; a success reports message 46, with the chain count when the film
	 * only joined a chain, and on Drive starts a cleanup.
	 */
	private void on_result_upload_file(int ok_done, int assested, int yes_film_will_concated, String localFile,String size_file)
	{
		update_arrList_after__upload_file(localFile,ok_done);
		
		if (ok_done ==1 )
		{
			int cur_mb = -1;
			postmess2(46, ok_done , cur_mb, (yes_film_will_concated==1)?cn_films_aggregated:0, assested, size_file);
		 
			postmess(when_finished_uploading_film, ok_done , -1, 0,  0,  "ok finished_uploading_film",  size_file, 0) ;
			
			// After each film uploaded, the oldest films go when the free space is at or below the
			// folder limit that the page holds now.
			if (cur_service == 0)
			{
				set_Leave_space_to_cloud_disk_mb(Vars.limit_space_for_cloude_google_folder_mb);
				check_clear_disk(oper_DELETE_OLDEST_FILES);
			}
		}
	}
	
	private void update_arrList_after__upload_file(String localFile,int ok_done)
	{
		try {
			// Every finish message frees the slot taken in on_upload_timer. A success removes the
			// matching entry; a failure leaves it to be tried again, until on_upload_timer drops it
			// after Max_cn_trying_upload. Paths are compared ignoring case.
			for (int i=0; i<arrayList.size(); i++){
				CloudUtils.MyFileItem item = arrayList.get(i);
	 
				String i_file = item.filepath;
 				
				boolean sovpadenie = i_file.equalsIgnoreCase(localFile);
				
				if (sovpadenie)
				{
					cn_active_film_now_uploaded--;
					boolean can_remove_file = (ok_done==1);
					if (can_remove_file)
 						arrayList.remove(i);
					else {
						item.cn_trying++;
						item.working_state = 0;
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Stops the Timer and resets the login page; the login and saved auth stay.
	 */
	public void destroy() {
	  start_stop_supertimer(false);	
	   
	  reset_start_login_proc();
	}
	 
	/**
	 * Forwards with two zero ints and empty strings; any failure there, such as a null alamObj, is
	 * swallowed.
	 */
	private void postmess2(int mnomer_oper, int param1,int param2,int param3,int param4,  String st_param) {
		try {
 			alamObj.postmess_from_thread(mnomer_oper, param1,param2,param3,param4,0,0,st_param,"","",null);
		} catch (Exception e) {
		} 
	 
	}
	
	
	/**
	 * Copies an asset and uploads it straight to YouTube, past the queue and chain, with asserted
	 * 1 so the given title and description are used. Local and real path are the same and deletion
	 * is off, so the copy stays.
	 */
	public void upload_video_asser_file(String path, String title, String Desc)
	{
		// Same value as the static field, which it shadows.
		String work_dir = "work";

		InputStream is = null;
 		
		String outpath = Environment.getExternalStorageDirectory().getAbsolutePath();

		outpath +=  (("/"+work_dir));
		
		CloudUtils.mk_dir(outpath);
		
		outpath += ("/"+path);
	 
		try {
			is = mcontext.getAssets().open(path);
		 
			AssetFileDescriptor afd = mcontext.getAssets().openFd(path);
			long i_size = afd.getLength();
			afd.close();

		} catch (Exception e) {
		}
		 
		File file = new File(outpath);

		try {
			CloudUtils.copyFile(is, file);
			is.close();
		} catch (Exception e) {
		}

		upload_videofile(outpath, outpath,1, title, Desc, 0);
		
		
	}

	/**
	 * Results are keyed by what_real_file_name, the film the queue knows, while local_path may be
	 * a join output.
	 */
	private void upload_videofile(final String local_path,final String what_real_file_name,final int asserted, final String title_asser,final String Desc_asser, final int del_after_uploading) 
	{
		
		new Thread(new Runnable() {
			public void run() {

				String title = "";
				String Desc = "";
				InputStream fs = null;
	
				File cur_videofile = null;
				long size = 0;

	
				try {
					cur_videofile = new File(local_path);
					size = cur_videofile.length();
				} catch (Exception e1) {
					size = 0;
				}
				
				try {
					fs = new FileInputStream(cur_videofile);
				} catch (Exception e) {
		 		}
	
				long size_file = size;
				 
				title = CloudUtils.extract_only_clear_filename(what_real_file_name);
				
				// A given title gets a millisecond tag: Demo at 123456 ms becomes Demo  [123456].
				if (asserted==1)
				{
					 String Tag = "[" + System.currentTimeMillis() + "]";
					title = title_asser+"  "+Tag;
	
					Desc = Desc_asser;
				}
				
				int ok_done = 1;

				 try {
					 String channelId = vs.getOwnChannel().getId();
					 String type = "video/";
					
					 vs.uploadVideo(title, Desc, fs, size_file, channelId, type);
					 
					String size_file_str = CloudUtils.getSizeString(size_file);
					// asserted returns as param2 to on_result_upload_file.
					postmess(UPLOAD_file_oper_finish, ok_done,  asserted, 0, 0, size_file_str, what_real_file_name,0);
					
					} catch (Exception e) {
						ok_done = 0;
						postmess(UPLOAD_file_oper_finish, 0, 0, 0, 0, "", what_real_file_name,0);
						if (asserted==1) postmess(when_finished_uploading_film, 0, -1, 0,  0,  "err=",  size_file+"", 0) ;
					}
				
				
				try {
					fs.close();
				} catch (Exception e) {
				}
				  // After a successful upload a concatenated temp file is removed, and the source
				  // film too when asked for. A failed upload keeps both.
				  if  ( ok_done==1 && !(local_path.equalsIgnoreCase(what_real_file_name)) ) 
					  MyU.del_file(local_path);
				if (ok_done==1 && del_after_uploading==1)
					MyU.del_file(what_real_file_name);
			}
		}).start();
	}
}
