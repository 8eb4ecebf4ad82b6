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

import com.cloudrail.si.services.GoogleDrive;
import com.cloudrail.si.services.YouTube;
import com.cloudrail.si.types.ChannelMetaData;
import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;
import com.cloudrail.si.types.VideoMetaData;
import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.realvisori.AlarmClassUtils;
import com.norneno.realvisori.CloudRailMainActivity;
import com.norneno.realvisori.HelpActivity;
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

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Start start;

	/** Google Drive over a temporary folder. */
	class Drive extends GoogleDrive {
		final File root;
		volatile boolean refuse = false;
		CountDownLatch gate = new CountDownLatch(0);

		Drive(Context c) throws Exception {
			super(c, "id", "", "com.norneno.realvisori:/oauth2redirect", "s");
			root = tmp.newFolder();
		}

		File f(String p) { return new File(root, p); }
		@Override public void login() { }
		@Override public void logout() { }
		@Override public String saveAsString() { return "saved-drive"; }
		@Override public void loadAsString(String s) { }
		@Override public String getUserName() { return "tester"; }
		@Override public boolean exists(String p) { return f(p).exists(); }
		@Override public void createFolder(String p) { f(p).mkdirs(); }
		@Override public void delete(String p) { f(p).delete(); }
		@Override public String createShareLink(String p) { return "https://drive.test" + p; }

		@Override public void upload(String p, InputStream is, long size, boolean overwrite) {
			try {
				gate.await();
				if (refuse) throw new RuntimeException("refused");
				Files.copy(is, f(p).toPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override public List<CloudMetaData> getChildren(String p) {
			List<CloudMetaData> l = new ArrayList<CloudMetaData>();
			for (File x : f(p).listFiles()) {
				CloudMetaData m = new CloudMetaData();
				m.setPath(p + "/" + x.getName());
				m.setSize((int) x.length());
				m.setFolder(x.isDirectory());
				l.add(m);
			}
			return l;
		}

		@Override public SpaceAllocation getAllocation() {
			SpaceAllocation s = new SpaceAllocation();
			s.setUsed(0L);
			s.setTotal(1L << 30);
			return s;
		}
	}

	/** YouTube that keeps what it is sent. */
	static class Tube extends YouTube {
		final List<String> titles = Collections.synchronizedList(new ArrayList<String>());
		final List<String> descs = Collections.synchronizedList(new ArrayList<String>());
		final List<Integer> sizes = Collections.synchronizedList(new ArrayList<Integer>());

		Tube(Context c) {
			super(c, "id", "", "com.norneno.realvisori:/oauth2redirect", "s");
		}

		@Override public void login() { }
		@Override public String saveAsString() { return "saved-tube"; }
		@Override public ChannelMetaData getOwnChannel() {
			return new ChannelMetaData("chan1", "Tester", 0L, "https://youtube.test/chan1", null, null);
		}

		@Override public VideoMetaData uploadVideo(String title, String desc, InputStream is, long size, String channel, String type) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = is.read(b)) > 0) bo.write(b, 0, n);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			descs.add(desc);
			sizes.add(bo.size());
			titles.add(title);
			return null;
		}
	}

	@Before
	public void setUp() {
		start = Robolectric.buildActivity(Start.class).setup().get();
	}

	@After
	public void tearDown() {
		for (int i = 0; i < 2; i++) {
			if (CloudUtils.cloud_core[i] != null) CloudUtils.cloud_core[i].destroy();
			CloudUtils.cloud_core[i] = null;
		}
		Consts.FREE_VERSION = true;
		Vars.cn_films_uploaded_to_cloud = 0;
		Vars.use_cloude_google_disk = false;
		Vars.use_youtube = false;
		Vars.use_cloude_disk = false;
		Vars.public_url_to_cloude_google_drive = "";
		Vars.public_url_to_cloude_drive = "";
		Vars.public_link_to_youtube = "";
		ACloudCoreClass.MAX_AMOUNT_FILMS_TO_AGGREGATE = 2;
		ACloudCoreClass.MAX_silence_between_2_files_minuts = 3;
		Start.it = null;
	}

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
		return CloudUtils.get_my_pref(start).contains(ACloudCoreClass.AUTH_DATA[ind]);
	}

	/** Switches the service on as its settings switch does and signs in on the login page. */
	ACloudCoreClass login(int ind, Object fake) throws Exception {
		if (ind == 0) Vars.use_cloude_google_disk = true;
		else Vars.use_youtube = true;
		start.alarmObj.On_use_cloude_google(start, true, ind, null, null);
		ACloudCoreClass core = CloudUtils.cloud_core[ind];
		Intent page = shadowOf(start).getNextStartedActivity();
		assertEquals(CloudRailMainActivity.class.getName(), page.getComponent().getClassName());
		if (ind == 0) core.cs = (GoogleDrive) fake;
		else core.vs = (YouTube) fake;
		final CloudRailMainActivity a = Robolectric.buildActivity(CloudRailMainActivity.class, page).setup().get();
		final ACloudCoreClass c = core;
		waitFor(() -> c.is_logged() && a.isFinishing());
		return core;
	}

	File film(String name, int len) throws Exception {
		File f = new File(tmp.getRoot(), name);
		try (OutputStream os = new FileOutputStream(f)) {
			os.write(new byte[len]);
		}
		return f;
	}

	File ffmpeg_film(String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5",
				"-t", "1", "-c:v", "mjpeg", f.getPath()).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		return f;
	}

	// Job 1: on, the core is made and the login page signs in; logout clears the login; off drops it.
	@Test
	public void switchingOnSignsInLogoutClearsOffDrops() throws Exception {
		Vars.use_cloude_google_disk = true;
		start.alarmObj.On_use_cloude_google(start, true, 0, null, null);
		ACloudCoreClass core = CloudUtils.cloud_core[0];
		assertNotNull(core);
		Intent page = shadowOf(start).getNextStartedActivity();
		assertEquals(CloudRailMainActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(CloudUtils.get_my_pref(start).getBoolean(ACloudCoreClass.LOGIN_PENDING[0], false));
		try {
			core.cs.login();
			fail("CloudRail signed in without a licence key");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("license key is required"));
		}
		CloudUtils.cloud_core[0] = null;

		core = login(0, new Drive(start));
		assertEquals("tester", core.user_name);
		assertTrue(logged_pref(0));

		core.do_logout();
		final ACloudCoreClass c = core;
		waitFor(() -> !logged_pref(0) && !c.is_logged() && "".equals(Vars.public_url_to_cloude_google_drive));
		assertEquals(MyU.gs(start, "cloud_logged_out"), ShadowToast.getTextOfLatestToast());

		Vars.use_cloude_google_disk = false;
		start.alarmObj.On_use_cloude_google(start, true, 0, null, null);
		assertNull(CloudUtils.cloud_core[0]);
	}

	// Job 1, a saved login: no login page; CloudRail's licence refusal drops it; a good one restores.
	@Test
	public void savedLoginIsRestoredOrDroppedWhenRefused() throws Exception {
		CloudUtils.get_my_pref(start).edit().putString(ACloudCoreClass.AUTH_DATA[0], "saved-drive").commit();
		Vars.use_cloude_google_disk = true;
		start.alarmObj.On_use_cloude_google(start, true, 0, null, null);
		assertNull(shadowOf(start).getNextStartedActivity());
		waitFor(() -> !logged_pref(0));
		ACloudCoreClass core = CloudUtils.cloud_core[0];
		assertFalse(core.is_logged());

		CloudUtils.get_my_pref(start).edit().putString(ACloudCoreClass.AUTH_DATA[0], "saved-drive").commit();
		core.cs = new Drive(start);
		core.start_cloud_class();
		waitFor(() -> core.is_logged() && !MyU.Str_is_empty(Vars.public_url_to_cloude_google_drive));
	}

	// Job 2: count and share link of the folder after login; YouTube's channel as its link.
	@Test
	public void afterLoginFolderAndChannelAreReported() throws Exception {
		Drive d = new Drive(start);
		new File(d.root, "RealVisor-" + android.os.Build.MODEL).mkdirs();
		Files.write(new File(d.root, "RealVisor-" + android.os.Build.MODEL + "/a.avi").toPath(), new byte[100]);
		login(0, d);
		waitFor(() -> !MyU.Str_is_empty(Vars.public_url_to_cloude_google_drive));
		assertEquals("https://drive.test/RealVisor-" + android.os.Build.MODEL, Vars.public_url_to_cloude_google_drive);
		assertEquals(Vars.public_url_to_cloude_google_drive,
				CloudUtils.get_my_pref(start).getString("public_url_to_cloude_google_drive", null));
		assertTrue(ShadowToast.showedToast(MyU.gs(start, "cloud_films_on_disk") + " 1"));
		login(1, new Tube(start));
		waitFor(() -> "https://youtube.test/chan1".equals(Vars.public_link_to_youtube));
		assertEquals(MyU.gs(start, "cloud_logged_in"), ShadowToast.getTextOfLatestToast());
	}
}
