package com.norneno.realvisori;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Deletes the oldest films when free space falls under meg_need_leave_at_SD megabytes. */
public class CleanerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
