package com.norneno.google.drive;

import android.content.Context;
import android.content.SharedPreferences;

import com.norneno.realvisori.MyU;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * What the cloud cores share: the cores themselves (0 Google Drive, 1 YouTube), the service being
 * logged in, the upload queue's item, and file and size helpers.
 */
public class CloudUtils {
	public static ACloudCoreClass[] cloud_core = new ACloudCoreClass[2];
	public static int cur_service = 0;

	/** One film in a core's upload queue. */
	public static class MyFileItem {
		public String filepath;
		public long size_of_file;
		public int cn_trying;
		public int working_state;
		public int del_after_uploading;

		public void set_item(String filepath, long size_of_file, int cn_trying, int working_state, int del_after_uploading) {
			this.filepath = filepath;
			this.size_of_file = size_of_file;
			this.cn_trying = cn_trying;
			this.working_state = working_state;
			this.del_after_uploading = del_after_uploading;
		}
	}

	public static String gs(Context c, String name) {
		return MyU.gs(c, name);
	}

	public static SharedPreferences get_my_pref(Context c) {
		return MyU.get_my_pref(c, null);
	}

	public static boolean Str_is_empty(String s) {
		return MyU.Str_is_empty(s);
	}

	/** Opens the page cls; sender names who opened it (a core's index for the login page). */
	public static void Call_page(Context c, Class<?> cls, String sender) {
		MyU.Call_page(c, cls, null, null, sender);
	}

	public static boolean Is_MP4(String ext) {
		return "mp4".equalsIgnoreCase(ext);
	}

	/** The extension without its dot, "" when there is none. */
	public static String extract_file_ext(String path) {
		String name = extract_only_filename(path);
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	/** The name with its extension, without the folders. */
	public static String extract_only_filename(String path) {
		return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
	}

	/** The name without its folders and extension. */
	public static String extract_only_clear_filename(String path) {
		String name = extract_only_filename(path);
		int i = name.lastIndexOf('.');
		return i < 0 ? name : name.substring(0, i);
	}

	public static void copyFile(InputStream is, File file) throws IOException {
		try (OutputStream os = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) os.write(buf, 0, n);
		}
	}

	public static boolean mk_dir(String path) {
		File f = new File(path);
		return f.isDirectory() || f.mkdirs();
	}

	public static String getSizeString(long size) {
		if (size < 1024) return size + " B";
		if (size < 1024 * 1024) return String.format(Locale.US, "%.1f KB", size / 1024.0);
		if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
		return String.format(Locale.US, "%.2f GB", size / (1024.0 * 1024 * 1024));
	}

	/** The size in megabytes times 100. */
	public static int get_mb100(long size) {
		return (int) (size * 100 / (1024 * 1024));
	}
}
