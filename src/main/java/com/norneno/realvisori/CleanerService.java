/*
 * Checks the directory passed as the "dir" extra every minute, deleting the oldest .mp4, .avi and
 * .3gp files beneath it until enough space would be free. onStartCommand keeps the last dir given
 * and restarts the cycle, and onDestroy stops it.
 */
package com.norneno.realvisori;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;

import com.norneno.c.Vars;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Deletes the oldest films when free space falls under meg_need_leave_at_SD megabytes. */
public class CleanerService extends Service {
	final Handler mHandler = new Handler();
	String dir = null;

	final Runnable check_runn = new Runnable() {
		public void run() {
			clean(new File(dir));
			mHandler.postDelayed(this, 60000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("dir") != null) dir = intent.getStringExtra("dir");
		// Removing first keeps a repeated start from queuing a second cycle.
		mHandler.removeCallbacks(check_runn);
		if (dir != null) mHandler.post(check_runn);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(check_runn);
		super.onDestroy();
	}

	static void list_films(File dir, List<File> out) {
		File[] l = dir.listFiles();
		if (l == null) return;
		for (File f : l) {
			// A name without a dot yields the whole name as ext, which matches no film type.
			String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
			if (f.isDirectory()) list_films(f, out);
			else if (ext.equals("mp4") || ext.equals("avi") || ext.equals("3gp")) out.add(f);
		}
	}

	/** With can_cleaner2, deletes the oldest films under dir until meg_need_leave_at_SD MB would be free; returns how many. */
	static int clean(File dir) {
		if (!Vars.can_cleaner2 || !dir.isDirectory()) return 0;
		// need is the shortfall in bytes: 500 MB wanted with 300 MB available gives 200 MB to
		// free; zero or less deletes nothing.
		long need = Vars.meg_need_leave_at_SD * 1048576L - new StatFs(dir.getPath()).getAvailableBytes();
		List<File> films = new ArrayList<File>();
		list_films(dir, films);
		Collections.sort(films, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		int n = 0;
		for (File f : films) {
			if (need <= 0) break;
			// The size counts against need even when the delete then fails.
			need -= f.length();
			if (f.delete()) n++;
		}
		if (n > 0 && Vars.alarmObj != null) Vars.alarmObj.add_log(MyU.gs(Vars.alarmObj.mcontext, "cleaner_deleted") + " " + n);
		return n;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
