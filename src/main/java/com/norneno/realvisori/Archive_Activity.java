/*
 * Reads the whole log file from AlarmClass.log_file() as UTF-8 and shows it in a scrolling text
 * view, or the archive_empty text when the log is empty.
 */
package com.norneno.realvisori;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shows the program's log, the file that add_log writes. */
public class Archive_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text;
		try {
			File f = AlarmClass.log_file();
			text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any read failure, a missing file included, counts as an empty log.
			text = "";
		}
		TextView tv = new TextView(this);
		tv.setPadding(16, 16, 16, 16);
		tv.setText(text.length() == 0 ? MyU.gs(this, "archive_empty") : text);
		ScrollView sv = new ScrollView(this);
		sv.addView(tv);
		setContentView(sv);
	}
}
