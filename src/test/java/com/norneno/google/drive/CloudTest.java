/*
 * Runs the cloud upload logic through a live Start page under Robolectric. Each test switches a
 * cloud on the way the settings do, then puts a local fake in the core's CloudRail slot before the
 * login page signs in. Drive keeps files in a temporary folder and can refuse, cut off or hold
 * back uploads. Tube records what it receives, and yandex serves a small Disk REST API on the
 * loopback address. The cores work on their own threads, so waitFor drains the main looper while
 * it polls. The static state in Vars, Consts, ACloudCoreClass and CloudUtils.cloud_core is put
 * back in tearDown.
 */
package com.norneno.google.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.cloudrail.si.services.GoogleDrive;
import com.cloudrail.si.services.YouTube;
import com.cloudrail.si.types.ChannelMetaData;
import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;
import com.cloudrail.si.types.VideoMetaData;
import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.realvisori.CloudRailMainActivity;
import com.norneno.realvisori.HelpActivity;
import com.norneno.realvisori.MyPreferencesActivity2;
import com.norneno.realvisori.MyU;
import com.norneno.realvisori.Start;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The cloud jobs behind the CloudRail licence check: the placeholder key makes CloudRail's own
 * services throw, so the logic runs over this test's Google Drive and YouTube on a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	/**
	 * Each test gets a fresh folder, and the Drive roots and test films are made under it, so
	 * JUnit removes them after every test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Built in setUp; some tests build it again after saving switches, since the cores are made in
	 * onCreate. Its alarmObj holds the Yandex object, the recorder and ffmpeg, which the tests
	 * reach into.
	 */
	Start start;

	/** Google Drive over a temporary folder. */
	class Drive extends GoogleDrive {
		/**
		 * Stands in for the whole drive: f maps a cloud path p to root/p.
		 */
		final File root;
		/**
		 * When set, each upload throws after the gate and before reading the stream. It is
		 * volatile because uploads run on the core's threads while the test flips it.
		 */
		volatile boolean refuse = false;
		/**
		 * Decremented on every upload call. A value of 1 therefore breaks only the next try, and
		 * later calls drive it below zero, which still counts as no cut.
		 */
		volatile int cut = 0; // uploads that break off after their first 100 bytes
		/**
		 * Total space reported by getAllocation, with used always 0. The default is 1 GiB (1 << 30
		 * bytes), and a test sets 1 << 20 to make the drive look full at a 1 MB limit.
		 */
		long free = 1L << 30;
		/**
		 * Every upload awaits this latch first. A count of 0 passes at once; with a count of 1,
		 * uploads block until countDown, and they stay active meanwhile.
		 */
		CountDownLatch gate = new CountDownLatch(0);

		/**
		 * The client id, key and redirect only satisfy GoogleDrive's constructor; the overridden
		 * methods below answer from root.
		 */
		Drive(Context c) throws Exception {
			super(c, "id", "", "com.norneno.realvisori:/oauth2redirect", "s");
			// A distinct folder for each Drive, so two drives made in one test share no files.
			root = tmp.newFolder();
		}

		File f(String p) { return new File(root, p); }
		/**
		 * With these no-ops, signing in always succeeds and no server is asked.
		 */
		@Override public void login() { }
		@Override public void logout() { }
		/**
		 * The same text that savedLoginIsRestoredOrDroppedWhenUnreadable stores as the saved
		 * login.
		 */
		@Override public String saveAsString() { return "saved-drive"; }
		@Override public void loadAsString(String s) { }
		/**
		 * switchingOnSignsInLogoutClearsOffDrops expects this name in core.user_name.
		 */
		@Override public String getUserName() { return "tester"; }
		@Override public boolean exists(String p) { return f(p).exists(); }
		@Override public void createFolder(String p) { f(p).mkdirs(); }
		/**
		 * File.delete removes only files or empty folders.
		 */
		@Override public void delete(String p) { f(p).delete(); }
		/**
		 * The link is this fixed prefix plus the path, which afterLoginFolderAndChannelAreReported
		 * compares against.
		 */
		@Override public String createShareLink(String p) { return "https://drive.test" + p; }

		@Override public void upload(String p, InputStream is, long size, boolean overwrite) {
			try {
				gate.await();
				if (refuse) throw new RuntimeException("refused");
				// The cut reads the first 100 bytes and then throws, so a retry that reused this
				// stream would copy a short file. The cut test checks that c.avi ends at its full
				// 600 bytes.
				if (cut-- > 0 && is.read(new byte[100]) > 0) throw new RuntimeException("cut");
				// Files.copy without REPLACE_EXISTING throws when the target exists, whatever
				// overwrite says.
				Files.copy(is, f(p).toPath());
			} catch (Exception e) {
				// Every failure, including an interrupted gate, leaves as an unchecked exception,
				// since the overridden method declares none.
				throw new RuntimeException(e);
			}
		}

		@Override public List<CloudMetaData> getChildren(String p) {
			List<CloudMetaData> l = new ArrayList<CloudMetaData>();
			// listFiles gives null when p is not an existing folder, so getChildren needs the
			// folder to exist.
			File[] fs = f(p).listFiles();
			// File compares by path name, so the reversed order lists 1.avi before 0.avi.
			java.util.Arrays.sort(fs, Collections.reverseOrder()); // newest first: films are named by their time
			for (File x : fs) {
				CloudMetaData m = new CloudMetaData();
				m.setPath(p + "/" + x.getName());
				// The cast to int holds for the small test films.
				m.setSize((int) x.length());
				m.setFolder(x.isDirectory());
				l.add(m);
			}
			return l;
		}

		@Override public SpaceAllocation getAllocation() {
			SpaceAllocation s = new SpaceAllocation();
			s.setUsed(0L);
			// With used always 0, the free space equals free; 1 << 20 means 1 MB free.
			s.setTotal(free);
			return s;
		}
	}

	/** YouTube that keeps what it is sent. */
	static class Tube extends YouTube {
		/**
		 * These lists are synchronized because uploadVideo runs on the core's threads while the
		 * test thread reads them. Each upload adds one entry to each list, so index k in all three
		 * refers to the same video.
		 */
		final List<String> titles = Collections.synchronizedList(new ArrayList<String>());
		final List<String> descs = Collections.synchronizedList(new ArrayList<String>());
		final List<Integer> sizes = Collections.synchronizedList(new ArrayList<Integer>());
		volatile boolean refuse = false;

		Tube(Context c) {
			super(c, "id", "", "com.norneno.realvisori:/oauth2redirect", "s");
		}

		@Override public void login() { }
		@Override public String saveAsString() { return "saved-tube"; }
		/**
		 * Its link is what afterLoginFolderAndChannelAreReported waits for in
		 * Vars.public_link_to_youtube.
		 */
		@Override public ChannelMetaData getOwnChannel() {
			return new ChannelMetaData("chan1", "Tester", 0L, "https://youtube.test/chan1", null, null);
		}

		/**
		 * Reads the stream to its end, so sizes holds the bytes actually sent; x.mp4, for example,
		 * gives 300.
		 */
		@Override public VideoMetaData uploadVideo(String title, String desc, InputStream is, long size, String channel, String type) {
			if (refuse) throw new RuntimeException("refused");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = is.read(b)) > 0) bo.write(b, 0, n);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// titles is added last, so a waitFor on titles.size() already sees the matching desc
			// and size.
			descs.add(desc);
			sizes.add(bo.size());
			titles.add(title);
			return null;
		}
	}

	/**
	 * deleted keeps the query string of each DELETE request to the Yandex fake. sent keeps "query
	 * byteCount" for each body that arrives at /up.
	 */
	final List<String> deleted = Collections.synchronizedList(new ArrayList<String>()), sent = Collections.synchronizedList(new ArrayList<String>());
	HttpServer server;

	/** A Yandex Disk REST API on 127.0.0.1 that knows the token "tok", a folder of 3 items and a full disk; uploads go to /up. */
	void yandex(String token) throws Exception {
		// Port 0 takes a free port; the real port is read back for the upload href and for the api
		// base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The listing has one folder and two files of 1048576 and 524288 bytes, which the tests
		// expect to see reported as 2 films and 1.50 MB. /disk reports used equal to total, so the
		// free space is 0 on every check.
		server.createContext("/v1/disk", ex -> {
			String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath();
			byte[] body = "{}".getBytes();
			int code = 200;
			// The token is checked before any routing, so a wrong token gets 401 and a body of {},
			// and nothing is recorded as deleted.
			if (!"OAuth tok".equals(ex.getRequestHeaders().getFirst("Authorization"))) code = 401;
			else if ("DELETE".equals(m)) deleted.add(ex.getRequestURI().getQuery());
			else if ("GET".equals(m) && p.endsWith("/resources"))
				body = ("{\"public_url\":\"https://disk.test/RealVisor\",\"_embedded\":{\"items\":["
						+ "{\"type\":\"dir\",\"path\":\"disk:/RealVisor/d\"},"
						+ "{\"type\":\"file\",\"path\":\"disk:/RealVisor/1.avi\",\"size\":1048576},"
						+ "{\"type\":\"file\",\"path\":\"disk:/RealVisor/2.avi\",\"size\":524288}]}}").getBytes("UTF-8");
			else if (p.endsWith("/upload"))
				body = ("{\"href\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/up?" + ex.getRequestURI().getRawQuery() + "\"}").getBytes();
			else if (p.endsWith("/disk")) body = "{\"total_space\":9,\"used_space\":9}".getBytes();
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		// Records the query and the body length, then answers 201 with no body (length -1).
		server.createContext("/up", ex -> {
			sent.add(ex.getRequestURI().getQuery() + " " + ex.getRequestBody().readAllBytes().length);
			ex.sendResponseHeaders(201, -1);
			ex.close();
		});
		server.start();
		// Points the Yandex object at this server; this must happen before any token check or
		// upload reaches it.
		start.alarmObj.CloudeObj.api = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/disk";
		// With null no token is set, so the Yandex test sees the sign-in page opened.
		if (token != null) start.alarmObj.CloudeObj.set_Token(token);
	}

	@Before
	@SuppressWarnings("unchecked")
	public void setUp() throws Exception {
		// CloudRail's services start a self-test towards CloudRail's server when made; mark them
		// tested so that no test leaves this machine.
		java.lang.reflect.Field f = Class.forName("com.cloudrail.si.servicecode.InitSelfTest").getDeclaredField("testedServices");
		// Must run before Start is built, because Start makes the cores in onCreate when the saved
		// switches are on.
		f.setAccessible(true);
		((java.util.Set<String>) f.get(null)).addAll(java.util.Arrays.asList("GoogleDrive", "YouTube"));
		// setup() runs onCreate through onResume, so the service receiver is registered and the
		// permission request is made.
		start = Robolectric.buildActivity(Start.class).setup().get();
		// Without this, getNextStartedActivity in login would return that request rather than the
		// login page.
		shadowOf(start).clearNextStartedActivities(); // its permission request
	}

	@After
	public void tearDown() {
		// stop(0) closes the server at once, without a grace period.
		if (server != null) server.stop(0);
		// Slot 0 is Google Drive and slot 1 is YouTube, as login's ind uses them. Each core is
		// destroyed and cleared so the next test makes new ones.
		for (int i = 0; i < 2; i++) {
			if (CloudUtils.cloud_core[i] != null) CloudUtils.cloud_core[i].destroy();
			CloudUtils.cloud_core[i] = null;
		}
		// uploadQueueRunsEightAtOnceAndEmpties sets the paid version.
		Consts.FREE_VERSION = true;
		Vars.cn_films_uploaded_to_cloud = 0;
		Vars.use_cloude_google_disk = false;
		Vars.use_youtube = false;
		Vars.use_cloude_disk = false;
		Vars.can_videorecord_to_cloud = false;
		Vars.limit_space_for_cloude_google_folder_mb = 1000;
		Vars.public_url_to_cloude_google_drive = "";
		Vars.public_url_to_cloude_drive = "";
		Vars.public_link_to_youtube = "";
		// youtubeOptionsReachTheRunningCore moves this pair to 3 and 9.
		ACloudCoreClass.MAX_AMOUNT_FILMS_TO_AGGREGATE = 2;
		ACloudCoreClass.MAX_silence_between_2_files_minuts = 3;
		Vars.max_files_in_1_video_youtube = 2;
		Vars.max_silence_between_2_files_minuts = 3;
		// The built activities are never destroyed here, so onDestroy never clears it.
		Start.it = null;
	}

	/**
	 * Idles the main looper before each check, so toasts and Handler posts queued by the
	 * background threads run and can be seen. It fails after 20 seconds and polls every 20 ms.
	 */
	static void waitFor(BooleanSupplier c) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	boolean logged_pref(int ind) {
		// True while the saved login key for slot ind (0 Drive, 1 YouTube) is in the cloud
		// preferences.
		return CloudUtils.get_my_pref(start).contains(ACloudCoreClass.AUTH_DATA[ind]);
	}

	/** Switches the service on as its settings switch does and signs in on the login page. */
	ACloudCoreClass login(int ind, Object fake) throws Exception {
		// Mirrors the settings switch: the Vars flag first, then On_use_cloude_google with that
		// index.
		if (ind == 0) Vars.use_cloude_google_disk = true;
		else Vars.use_youtube = true;
		start.alarmObj.On_use_cloude_google(start, true, ind, null, null);
		ACloudCoreClass core = CloudUtils.cloud_core[ind];
		Intent page = shadowOf(start).getNextStartedActivity();
		assertEquals(CloudRailMainActivity.class.getName(), page.getComponent().getClassName());
		// The fake goes in after the core is made and before the login page runs, so the page's
		// sign-in reaches the fake.
		if (ind == 0) core.cs = (GoogleDrive) fake;
		else core.vs = (YouTube) fake;
		// The page is built from the intent the core started, and waitFor holds until the core
		// reports logged in and the page is finishing.
		final CloudRailMainActivity a = Robolectric.buildActivity(CloudRailMainActivity.class, page).setup().get();
		final ACloudCoreClass c = core;
		waitFor(() -> c.is_logged() && a.isFinishing());
		return core;
	}

	File film(String name, int len) throws Exception {
		File f = new File(tmp.getRoot(), name);
		try (OutputStream os = new FileOutputStream(f)) {
			// A zero-filled film of len bytes in the temporary root.
			os.write(new byte[len]);
		}
		return f;
	}

	File ffmpeg_film(String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Needs ffmpeg on the PATH. It makes one second of the lavfi test pattern at 64x48 and 5
		// fps, encoded as MJPEG.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5",
				"-t", "1", "-c:v", "mjpeg", f.getPath()).redirectErrorStream(true).start();
		// The output is drained so the process cannot block on a full pipe before the exit code is
		// checked.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		return f;
	}

	// Job 1: on, the core is made and the login page signs in; logout clears the login; off drops it.
	@Test
	public void switchingOnSignsInLogoutClearsOffDrops() throws Exception {
		Vars.use_cloude_google_disk = true;
		start.alarmObj.On_use_cloude_google(start, true, 0, null, null);
		final ACloudCoreClass core = CloudUtils.cloud_core[0];
		assertNotNull(core);
		Intent page = shadowOf(start).getNextStartedActivity();
		assertEquals(CloudRailMainActivity.class.getName(), page.getComponent().getClassName());
		// The login-pending flag is saved before any sign-in has happened.
		assertTrue(CloudUtils.get_my_pref(start).getBoolean(ACloudCoreClass.LOGIN_PENDING[0], false));
		// The core's own CloudRail service refuses without a licence key, which is why every test
		// swaps in a fake.
		try {
			core.cs.login();
			fail("CloudRail signed in without a licence key");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("license key is required"));
		}

		core.cs = new Drive(start);
		// Clicking login again starts a fresh login page, now signing in through the fake.
		core.Click_login_button(start);
		page = shadowOf(start).getNextStartedActivity();
		final CloudRailMainActivity a = Robolectric.buildActivity(CloudRailMainActivity.class, page).setup().get();
		waitFor(() -> core.is_logged() && a.isFinishing());
		assertEquals("tester", core.user_name);
		assertTrue(logged_pref(0));

		core.do_logout();
		// Logging out also empties the Drive share link in Vars.
		waitFor(() -> !logged_pref(0) && !core.is_logged() && "".equals(Vars.public_url_to_cloude_google_drive));
		assertEquals(MyU.gs(start, "cloud_logged_out"), ShadowToast.getTextOfLatestToast());

		// Called with the flag off, the same call drops the core from its slot.
		Vars.use_cloude_google_disk = false;
		start.alarmObj.On_use_cloude_google(start, true, 0, null, null);
		assertNull(CloudUtils.cloud_core[0]);
	}

	// Job 1, a saved login: no login page; one CloudRail cannot read is dropped; a good one is restored.
	@Test
	public void savedLoginIsRestoredOrDroppedWhenUnreadable() throws Exception {
		// The saved text matches Drive.saveAsString, but the core's real CloudRail service cannot
		// load it, so the key is removed and the core stays logged out.
		CloudUtils.get_my_pref(start).edit().putString(ACloudCoreClass.AUTH_DATA[0], "saved-drive").commit();
		Vars.use_cloude_google_disk = true;
		start.alarmObj.On_use_cloude_google(start, true, 0, null, null);
		// A saved login opens no login page.
		assertNull(shadowOf(start).getNextStartedActivity());
		waitFor(() -> !logged_pref(0));
		ACloudCoreClass core = CloudUtils.cloud_core[0];
		assertFalse(core.is_logged());

		CloudUtils.get_my_pref(start).edit().putString(ACloudCoreClass.AUTH_DATA[0], "saved-drive").commit();
		core.cs = new Drive(start);
		// With the fake in place, start_cloud_class restores the same saved text and reports the
		// folder link.
		core.start_cloud_class();
		waitFor(() -> core.is_logged() && !MyU.Str_is_empty(Vars.public_url_to_cloude_google_drive));
	}

	// Job 2: count, size and share link of the folder after login; YouTube's channel as its link.
	@Test
	public void afterLoginFolderAndChannelAreReported() throws Exception {
		Drive d = new Drive(start);
		// The folder is named RealVisor- plus the device model. One 1 MiB film is reported as "1,
		// 1.00 MB".
		new File(d.root, "RealVisor-" + android.os.Build.MODEL).mkdirs();
		Files.write(new File(d.root, "RealVisor-" + android.os.Build.MODEL + "/a.avi").toPath(), new byte[1 << 20]);
		login(0, d);
		waitFor(() -> !MyU.Str_is_empty(Vars.public_url_to_cloude_google_drive));
		assertEquals("https://drive.test/RealVisor-" + android.os.Build.MODEL, Vars.public_url_to_cloude_google_drive);
		assertEquals(Vars.public_url_to_cloude_google_drive,
				CloudUtils.get_my_pref(start).getString("public_url_to_cloude_google_drive", null));
		assertTrue(ShadowToast.showedToast(MyU.gs(start, "cloud_films_on_disk") + " 1, 1.00 MB"));
		login(1, new Tube(start));
		waitFor(() -> "https://youtube.test/chan1".equals(Vars.public_link_to_youtube));
		// The latest toast comes from YouTube's login, which happens after Drive's.
		assertEquals(MyU.gs(start, "cloud_logged_in"), ShadowToast.getTextOfLatestToast());
	}

	// Job 3: the queue starts at most eight uploads at once; finished ones leave it, a refused one
	// is tried again and left after Max_cn_trying_upload tries more.
	@Test
	public void uploadQueueRunsEightAtOnceAndEmpties() throws Exception {
		// The paid version, so the free limit of films cannot stop the ten uploads.
		Consts.FREE_VERSION = false;
		Drive d = new Drive(start);
		// The held gate keeps the uploads blocked inside upload, so the cap of eight active ones
		// shows.
		d.gate = new CountDownLatch(1);
		final ACloudCoreClass core = login(0, d);
		for (int i = 0; i < 10; i++) core.upload_file(film("f" + i + ".avi", 1000 + i).getPath(), 0, 1);
		waitFor(() -> core.cn_active_film_now_uploaded == 8);
		// All ten are still queued: an entry leaves only once its upload ends.
		assertEquals(10, core.arrayList.size());
		d.gate.countDown();
		// Eight finish and leave; the other two wait for a later pass.
		waitFor(() -> core.arrayList.size() == 2 && core.cn_active_film_now_uploaded == 0);
		// Restarting the supertimer runs the next pass without waiting for its period.
		core.start_stop_supertimer(false);
		core.start_stop_supertimer(true);
		waitFor(() -> core.arrayList.isEmpty());
		final File dir = new File(d.root, "RealVisor-" + android.os.Build.MODEL);
		waitFor(() -> dir.list().length == 10);
		// With a third argument of 1, the film is deleted locally once uploaded, as the missing
		// f0.avi shows.
		assertFalse(new File(tmp.getRoot(), "f0.avi").exists());
		// f0.avi's 1000 bytes are reported as "1000 B".
		assertTrue(ShadowToast.showedToast(MyU.gs(start, "cloud_film_uploaded") + " 1000 B"));

		d.refuse = true;
		File f = film("bad.avi", 500), g = film("bad2.avi", 500);
		core.upload_file(f.getPath(), 0, 1);
		core.upload_file(g.getPath(), 0, 1);
		// Each pass refuses both films. The loop waits until both cn_trying values reach n with
		// nothing active, and restarts the supertimer up to Max_cn_trying_upload + 1 tries.
		for (int i = 1; i <= ACloudCoreClass.Max_cn_trying_upload + 1; i++) {
			final int n = i;
			waitFor(() -> core.arrayList.get(0).cn_trying == n && core.arrayList.get(1).cn_trying == n && core.cn_active_film_now_uploaded == 0);
			if (n > ACloudCoreClass.Max_cn_trying_upload) break;
			core.start_stop_supertimer(false);
			core.start_stop_supertimer(true);
		}
		// Both are dropped in the pass that a third film starts; the third stays and uploads whole
		// although its first try breaks off.
		d.refuse = false;
		// The first try of c.avi reads 100 bytes and then fails; the retry must send all 600
		// bytes.
		d.cut = 1;
		core.upload_file(film("c.avi", 600).getPath(), 0, 1);
		waitFor(() -> core.arrayList.isEmpty() && core.cn_active_film_now_uploaded == 0 && new File(dir, "c.avi").length() == 600);
		// The refused films leave the queue but keep their local files.
		assertTrue(f.exists() && g.exists());
	}

	// A film that the record button made goes to Google Drive's queue and to Yandex Disk; the local
	// film stays. Each cloud, its free space at or below the limit set now, then deletes its oldest films.
	@Test
	public void finishedFilmGoesToTheDriveQueue() throws Exception {
		Vars.can_videorecord_to_cloud = true;
		Drive d = new Drive(start);
		login(0, d);
		yandex("tok");
		Vars.use_cloude_disk = true;
		File dir = new File(d.root, "RealVisor-" + android.os.Build.MODEL);
		dir.mkdirs();
		// Two 1 MiB films, 1 MiB of total space and a 1 MB limit put the free space at the limit,
		// so the oldest films are deleted.
		for (int i = 0; i < 2; i++) Files.write(new File(dir, i + ".avi").toPath(), new byte[1 << 20]);
		d.free = 1 << 20;
		Vars.limit_space_for_cloude_google_folder_mb = 1;
		// Opens the camera on the monitor, so the record button reaches alarmObj's recorder.
		start.restart_monitor_w_dtc_screen();
		shadowOf(Looper.getMainLooper()).idle();
		MyU.gv(start, "id_record").performClick();
		File f = new File(shadowOf(start.alarmObj.recorder).getOutputPath());
		// The test writes the film's 700 bytes itself at the recorder's output path.
		Files.write(f.toPath(), new byte[700]);
		// Advances the main looper by recordleng seconds, so the recording ends.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Vars.recordleng));
		File up = new File(dir, f.getName());
		waitFor(() -> up.length() == 700);
		assertTrue(f.exists());
		// The Yandex fake always reports a full disk, so both listed files are deleted; 1.avi,
		// listed first, goes first.
		waitFor(() -> sent.contains("overwrite=true&path=disk:/RealVisor/" + f.getName() + " 700") && deleted.size() == 2);
		assertTrue(deleted.get(0), deleted.get(0).endsWith("/1.avi"));
		// getChildren lists newest first by name, so 0.avi is the oldest and is the one removed.
		waitFor(() -> !new File(dir, "0.avi").exists());
		assertTrue(new File(dir, "1.avi").exists() && up.exists());
	}

	// Rules of the queue: the free version stops at its 10th film.
	@Test
	public void freeVersionStopsUploadsAtItsTenthFilm() throws Exception {
		Drive d = new Drive(start);
		d.gate = new CountDownLatch(1); // the queued film's upload waits until the end
		final ACloudCoreClass core = login(0, d);
		File f = film("a.avi", 500);
		// With 8 films already counted, the first two calls show the limit toast. After the third
		// call, which adds no toast, one entry is queued.
		Vars.cn_films_uploaded_to_cloud = 8;
		core.upload_file(f.getPath(), 0, 1);
		core.upload_file(f.getPath(), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(MyU.gs(start, "oper_limit_small")));
		int shown = ShadowToast.shownToastCount();
		core.upload_file(f.getPath(), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowToast.shownToastCount());
		assertEquals(1, core.arrayList.size());
		// Releases the held upload before tearDown destroys the core.
		d.gate.countDown();
	}

	// Job 4: YouTube films are joined with ffmpeg up to the set number; MP4 films go one by one.
	@Test
	public void youtubeJoinsFilmsWithFfmpegAndSendsMp4OneByOne() throws Exception {
		Vars.max_files_in_1_video_youtube = 2;
		final Tube t = new Tube(start);
		final ACloudCoreClass core = login(1, t);
		File a = ffmpeg_film("a.avi"), b = ffmpeg_film("b.avi");
		long la = a.length(), lb = b.length();
		core.upload_file(a.getPath(), 0, 0);
		core.upload_file(b.getPath(), 0, 0);
		// One title "a": the joined film takes the first film's name.
		waitFor(() -> t.titles.size() == 1);
		assertEquals("a", t.titles.get(0));
		// The joined size must be above either part and below their sum plus 4096 bytes.
		assertTrue(t.sizes.get(0) > Math.max(la, lb) && t.sizes.get(0) < la + lb + 4096);
		final File work = new File(android.os.Environment.getExternalStorageDirectory(), ACloudCoreClass.work_dir);
		// The test waits until no file ending in _b.avi is left in the work folder.
		waitFor(() -> work.list((dir, n) -> n.endsWith("_b.avi")).length == 0);

		core.upload_file(film("x.mp4", 300).getPath(), 0, 0);
		core.upload_file(film("y.mp4", 400).getPath(), 0, 0);
		// x is sent alone with 300 bytes. y leaves the queue but is sent only in the next pass.
		waitFor(() -> t.titles.size() == 2 && core.arrayList.isEmpty());
		assertEquals(Integer.valueOf(300), t.sizes.get(1));
		core.start_stop_supertimer(false);
		core.start_stop_supertimer(true);
		waitFor(() -> t.titles.size() == 3);
		assertEquals("y", t.titles.get(2));
		assertEquals(Integer.valueOf(400), t.sizes.get(2));
	}

	// Three films reaching the upload in one pass wait for each join: all three join into one film.
	@Test
	public void youtubeJoinsThreeFilmsArrivingTogether() throws Exception {
		Vars.max_files_in_1_video_youtube = 3;
		final Tube t = new Tube(start);
		final ACloudCoreClass core = login(1, t);
		// All three reach the queue before any pass joins them.
		for (String n : new String[] { "a", "b", "c" }) core.upload_file(ffmpeg_film(n + ".avi").getPath(), 0, 0);
		final File work = new File(android.os.Environment.getExternalStorageDirectory(), ACloudCoreClass.work_dir);
		waitFor(() -> t.titles.size() == 1 && work.list().length == 0);
		assertEquals("a", t.titles.get(0));
		// One title and more than twice a.avi's size: all three films joined.
		assertTrue(t.sizes.get(0) > 2 * new File(tmp.getRoot(), "a.avi").length());
	}

	// Aggregation rules: a film after the silence limit is not joined; a failed join still goes on.
	@Test
	public void silenceLimitEndsTheChainAndFailedJoinStillContinues() throws Exception {
		Vars.max_files_in_1_video_youtube = 3;
		// With a silence limit of 0 minutes, b does not join a's chain, so each goes as its own
		// video.
		Vars.max_silence_between_2_files_minuts = 0;
		final Tube t = new Tube(start);
		final ACloudCoreClass core = login(1, t);
		File a = film("a.avi", 300), b = film("b.avi", 400);
		core.upload_file(a.getPath(), 0, 0);
		waitFor(() -> core.arrayList.isEmpty());
		core.start_stop_supertimer(false);
		core.start_stop_supertimer(true);
		waitFor(() -> t.titles.size() == 1);
		assertEquals(Integer.valueOf(300), t.sizes.get(0));
		core.upload_file(b.getPath(), 0, 0);
		waitFor(() -> core.arrayList.isEmpty());
		core.start_stop_supertimer(false);
		core.start_stop_supertimer(true);
		waitFor(() -> t.titles.size() == 2);
		assertEquals("b", t.titles.get(1));

		// With a missing binary, do_concat still posts its runnable and writes no output file.
		start.alarmObj.ffmpeg.bin = "/nonexistent/ffmpeg";
		final boolean[] posted = {false};
		start.alarmObj.ffmpeg.do_concat(a.getPath(), b.getPath(), tmp.getRoot() + "/out.avi",
				new android.os.Handler(Looper.getMainLooper()), () -> posted[0] = true);
		waitFor(() -> posted[0]);
		assertFalse(new File(tmp.getRoot(), "out.avi").exists());

		// a refused film that is to be deleted after its upload is kept, and sent whole on the next pass
		core.set_params(1, 0);
		t.refuse = true;
		File c = film("c.avi", 500);
		core.upload_file(c.getPath(), 0, 1);
		// The refused first try leaves the entry with cn_trying 1 and c.avi still on disk.
		waitFor(() -> core.arrayList.get(0).cn_trying == 1 && core.cn_active_film_now_uploaded == 0);
		t.refuse = false;
		core.start_stop_supertimer(false);
		core.start_stop_supertimer(true);
		// The next pass sends all 500 bytes, and only then is c.avi deleted.
		waitFor(() -> t.titles.size() == 3 && !c.exists());
		assertEquals(Integer.valueOf(500), t.sizes.get(2));
	}

	// Job 5: clearing the Google folder and the Yandex one deletes every film there and reports it.
	@Test
	public void clearingGoogleAndYandexFoldersDeletesEveryFilm() throws Exception {
		Drive d = new Drive(start);
		final File dir = new File(d.root, "RealVisor-" + android.os.Build.MODEL);
		dir.mkdirs();
		// Three 1 MiB films, so the report reads "3.00 MB".
		for (int i = 0; i < 3; i++) Files.write(new File(dir, i + ".avi").toPath(), new byte[1 << 20]);
		login(0, d).clear_disk();
		waitFor(() -> dir.list().length == 0 && ShadowToast.showedToast(MyU.gs(start, "cloud_films_deleted") + " 3.00 MB"));

		yandex("tok");
		start.alarmObj.CloudeObj.delete_all_films_ON_CLOUDE();
		waitFor(() -> ShadowToast.showedToast(MyU.gs(start, "cloud_films_deleted") + " 1.50 MB"));
		// Only the two files are deleted, not the folder item, and the report reads 1.50 MB.
		assertEquals(2, deleted.size());
		assertTrue(deleted.get(0), deleted.get(0).contains("path=disk:/RealVisor/1.avi"));
	}

	// Both clouds on, neither signed in: Start opens the login page for each; the first is cancelled,
	// the waiting one still reaches its core and ends the page.
	@Test
	public void startSignsInBothClouds() throws Exception {
		// Both switches are saved, so the rebuilt Start makes both cores and opens a login page
		// for each.
		CloudUtils.get_my_pref(start).edit().putBoolean("use_cloude_google_disk", true).putBoolean("use_youtube", true).commit();
		start = Robolectric.buildActivity(Start.class).setup().get();
		shadowOf(start).getNextStartedActivity(); // its permission request
		// Start signs in slot 0 before slot 1, so p0 is Google Drive's page.
		Intent p1 = shadowOf(start).getNextStartedActivity(), p0 = shadowOf(start).getNextStartedActivity(); // latest first
		// This drive's login blocks on the gate and then throws, as a cancelled sign-in does.
		Drive d = new Drive(start) {
			@Override public void login() {
				try { gate.await(); } catch (InterruptedException e) { }
				throw new RuntimeException("cancelled");
			}
		};
		d.gate = new CountDownLatch(1);
		CloudUtils.cloud_core[0].cs = d;
		CloudUtils.cloud_core[1].vs = new Tube(start);
		// The page starts for p0 and gets p1 through newIntent while the drive's login is still
		// blocked.
		CloudRailMainActivity a = Robolectric.buildActivity(CloudRailMainActivity.class, p0).setup().newIntent(p1).get();
		d.gate.countDown();
		waitFor(() -> CloudUtils.cloud_core[1].is_logged() && a.isFinishing());
		// The cancelled drive stays logged out, while YouTube signs in and ends the page.
		assertFalse(CloudUtils.cloud_core[0].is_logged());
	}

	// YouTube's options changed on their page by their bars reach the running core.
	@Test
	public void youtubeOptionsReachTheRunningCore() {
		Vars.use_youtube = true;
		start.alarmObj.On_use_cloude_google(start, true, 1, null, null);
		Intent i = new Intent(start, MyPreferencesActivity2.class).setData(Uri.parse(MyU.gs(start, "data_options_youtube")));
		android.widget.ListView l = Robolectric.buildActivity(MyPreferencesActivity2.class, i).setup().get().getListView();
		// Sends DPAD_RIGHT to the second child of each of the first two rows.
		for (int k = 0; k < 2; k++)
			((android.view.ViewGroup) l.getChildAt(k)).getChildAt(1).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// From tearDown's 2 and 3, the two values move to 3 and 9 on the running core.
		assertEquals(3, ACloudCoreClass.MAX_AMOUNT_FILMS_TO_AGGREGATE);
		assertEquals(9, ACloudCoreClass.MAX_silence_between_2_files_minuts);
	}

	@Test
	public void savedYoutubeSwitchMakesItsCoreAsStartOpens() {
		CloudUtils.get_my_pref(start).edit().putBoolean("use_youtube", true).commit();
		start = Robolectric.buildActivity(Start.class).setup().get();
		// Only the saved YouTube switch is on, so only slot 1 is filled.
		assertNotNull(CloudUtils.cloud_core[1]);
		assertNull(CloudUtils.cloud_core[0]);
	}

	// Yandex rules: no token opens the sign-in page; the redirect's token is kept and checked, a
	// good one reports the folder's link, a refused one is dropped.
	@Test
	public void yandexTokenFromRedirectIsCheckedAndFolderLinkKept() throws Exception {
		yandex(null);
		Vars.use_cloude_disk = true;
		// With no token set, this opens the Yandex authorization page, which asks for a token.
		start.alarmObj.On_use_cloude(true, 1);
		Intent auth = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, auth.getAction());
		assertTrue(auth.getDataString().startsWith("https://oauth.yandex.ru/authorize?response_type=token"));

		// The redirect carries the token in its fragment; the CloudeTest activity reads it from
		// there.
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("com.norneno.realvisori.yandex:/token#access_token=tok&token_type=bearer"));
		Robolectric.buildActivity(com.norneno.realvisori.CloudeTest.class, back).setup();
		assertEquals("tok", start.alarmObj.CloudeObj.token());
		// The fake accepts "tok", so the folder link and the "2, 1.50 MB" report follow.
		waitFor(() -> "https://disk.test/RealVisor".equals(Vars.public_url_to_cloude_drive));
		assertTrue(ShadowToast.showedToast(MyU.gs(start, "cloud_films_on_disk") + " 2, 1.50 MB"));

		back.setData(Uri.parse("com.norneno.realvisori.yandex:/token#access_token=bad"));
		Robolectric.buildActivity(com.norneno.realvisori.CloudeTest.class, back).setup();
		// "bad" gets a 401 from the fake, and the token is cleared to an empty string.
		waitFor(() -> "".equals(start.alarmObj.CloudeObj.token()));
	}


	// Job 6: the YouTube test, from its help command, uploads the asset film with title and text.
	@Test
	public void youtubeTestUploadsTheAssetFilm() throws Exception {
		Intent help = new Intent(start, HelpActivity.class).setData(Uri.parse(MyU.gs(start, "data_test_youtube")));
		Robolectric.buildActivity(HelpActivity.class, help).create();
		// Before YouTube is signed in, the help command only reports that it is off.
		assertEquals(MyU.gs(start, "youtube_not_on"), ShadowToast.getTextOfLatestToast());

		final Tube t = new Tube(start);
		login(1, t);
		Robolectric.buildActivity(HelpActivity.class, help).create();
		waitFor(() -> t.titles.size() == 1);
		// The title is the test title followed by two spaces and "[".
		assertTrue(t.titles.get(0), t.titles.get(0).startsWith(MyU.gs(start, "test_youtube_title") + "  ["));
		assertEquals(MyU.gs(start, "test_youtube_desc"), t.descs.get(0));
		// The upload's size must equal the test_youtube.mp4 asset's length.
		assertEquals(Integer.valueOf((int) start.getAssets().openFd("test_youtube.mp4").getLength()), t.sizes.get(0));
	}
}
