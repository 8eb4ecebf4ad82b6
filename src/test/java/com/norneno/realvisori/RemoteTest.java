/*
 * Drives the remote-access jobs the way a user reaches them, by changing settings on
 * MyPreferencesActivity2 pages or opening HelpActivity test pages, then checks the result over
 * loopback sockets. The jobs covered are the phone-as-server socket, the Wi-Fi Direct server and
 * peer search, the internet client against a local ServerSocket, the hotspot configuration, and
 * SIP registration and calls against the in-process Registrar. Work the app posts to other threads
 * or to the main looper is awaited with waitFor, which idles the looper while polling. tearDown
 * closes the three ServerClass slots and resets the shared static Vars, so each test starts
 * without servers or a SIP registration.
 */
package com.norneno.realvisori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.clientauthutils.DigestServerAuthenticationHelper;

/** The remote-access, Wi-Fi and SIP jobs, each from its settings or help page, on loopback only. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

	/**
	 * Built in setUp; page and help take their context from Start.it, so a Start must exist before
	 * either is called.
	 */
	Start start;

	@Before
	public void setUp() {
		start = Robolectric.buildActivity(Start.class).setup().get();
	}

	/**
	 * Closing each open server frees its port, so a later test or the ServerSocket probes can bind
	 * it. The statics are cleared so no enabled job leaks forward.
	 */
	@After
	public void tearDown() {
		for (ServerClass s : new ServerClass[] { Vars.server_class, Vars.server_class_wifi, Vars.server_class_as_client })
			if (s != null) s.close();
		Vars.server_class = Vars.server_class_wifi = Vars.server_class_as_client = Vars.recepter = null;
		Vars.use_my_phone_as_server = Vars.use_my_phone_as_server_wifi = Vars.use_period_searchForPeers = false;
		Vars.use_my_phone_as_hotspot = Vars.use_my_phone_as_sip_server = Vars.can_sip_call = false;
		Vars.my_sip_addr = Vars.my_private_sip_server = Vars.my_private_identity = Vars.my_private_sip_password = "";
		Vars.cn_cur_trying_sip_register = 0;
		SipLine.stop();
		Start.it = null;
	}

	/** A settings page as the program opens it. */
	static MyPreferencesActivity2 page(String data) {
		Context c = Start.it;
		return Robolectric.buildActivity(MyPreferencesActivity2.class,
				new Intent(c, MyPreferencesActivity2.class).setData(Uri.parse(MyU.gs(c, data)))).setup().get();
	}

	/** The user changes a setting on the page: its own control when the page shows it. */
	static void change(MyPreferencesActivity2 page, String key, Object value) {
		Preference p = page.findPreference(key);
		if (p == null) {
			p = value instanceof Boolean ? new CheckBoxPreference(page) : new Preference(page);
			p.setKey(key);
		}
		page.onPreferenceChange(p, value);
	}

	/**
	 * Opens a help page by its data resource name, as the settings rows do; several tests start a
	 * job this way.
	 */
	static Activity help(String data) {
		return Robolectric.buildActivity(HelpActivity.class,
				new Intent(Start.it, HelpActivity.class).setData(Uri.parse(MyU.gs(Start.it, data)))).setup().get();
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so
	 * callbacks posted by the app run. The final idle and assert fail the test if the condition is
	 * still false.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.call());
	}

	/**
	 * The toast shadow is reset first so an earlier toast is not taken as this action's answer.
	 * The action may toast from another thread, hence the wait.
	 */
	static String toastAfter(Runnable r) throws Exception {
		ShadowToast.reset();
		r.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Binding port 0 lets the system pick a port, which is then released. It is only known to be
	 * free at that moment.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * A null connection means the server refused the id and password or nothing listened within
	 * 3000 ms. An accepted connection is closed at once so it holds no server slot.
	 */
	static boolean accepted(int port, String id, String password) throws Exception {
		ServerClass c = ServerClass.connect("127.0.0.1", port, id, password, 3000);
		if (c != null) c.close();
		return c != null;
	}

	@Test
	public void phoneAsServerAcceptsItsClientRefusesOthersAndRestartsOnChange() throws Exception {
		// The port is first set to a non-number, so enabling the server must not start it. Only
		// the corrected port at the next change starts it.
		int port = freePort(), port2 = freePort();
		MyPreferencesActivity2 p = page("data_my_phone_as_server");
		change(p, "port_server_my_phone_as_server", "bad");
		change(p, "id_server_my_phone_as_server", "cam");
		change(p, "password_my_smart_as_server", "pw");
		change(p, "use_my_phone_as_server", true);
		assertNull(Vars.server_class);
		change(p, "port_server_my_phone_as_server", "" + port); // the corrected port starts it
		assertTrue(accepted(port, "cam", "pw"));
		assertFalse(accepted(port, "cam", "bad"));
		// The service runs from here until after the off-and-on restart, so the changes below
		// happen while it is alive.
		ServiceController<StartServiceCamera> service = Robolectric.buildService(StartServiceCamera.class).create();

		// Each change of password or port restarts the server: the old password is refused at
		// once, and the new port answers.
		change(p, "password_my_smart_as_server", "pw2");
		assertFalse(accepted(port, "cam", "pw"));
		assertTrue(accepted(port, "cam", "pw2"));
		change(p, "port_server_my_phone_as_server", "" + port2);
		assertTrue(accepted(port2, "cam", "pw2"));

		// Binding the old port succeeds only if the restart released it; otherwise this line
		// throws.
		new ServerSocket(port).close();
		change(p, "use_my_phone_as_server", false);
		assertNull(Vars.server_class);
		change(p, "use_my_phone_as_server", true);
		assertTrue(accepted(port2, "cam", "pw2"));
		service.destroy();

		// The paid flag is restored right after the confirmation, before the restarted Start is
		// built from the intent the help page started.
		Consts.FREE_VERSION = false; // the paid version's "Clear all settings", confirmed, starts the app anew
		Activity h = help("data_Clear_all_settings");
		HelpTest.confirm();
		Consts.FREE_VERSION = true;
		Robolectric.buildActivity(Start.class, shadowOf(h).getNextStartedActivity()).setup();
		assertNull(Vars.server_class); // the old id and password no longer let in
		// Probes that the server on port2 was really closed by the reset, not just forgotten.
		new ServerSocket(port2).close();
	}

	@Test
	public void wifiDirectServerListensAndSearchesForPeers() throws Exception {
		int port = freePort();
		MyPreferencesActivity2 p = page("data_my_phone_as_server_WIFI_DIRECT");
		// Port, id and password are put straight into Vars rather than through this page.
		Vars.my_server_port = "" + port;
		Vars.id_server_my_phone_as_server = "cam";
		Vars.password_my_smart_as_server = "pw";
		change(p, "use_period_searchForPeers", true);
		// Either toast is accepted, because the test checks only that a search was started or that
		// its failure was reported.
		String searching = toastAfter(() -> change(p, "use_my_phone_as_server_wifi", true));
		assertTrue(searching, searching.startsWith(MyU.gs(start, "wifi_direct_searching")) || searching.startsWith(MyU.gs(start, "wifi_direct_failed")));
		// The Wi-Fi Direct server listens one above the set port: with my_server_port 5000 it
		// would accept on 5001.
		assertTrue(accepted(port + 1, "cam", "pw"));

		// One peer named cam2 is broadcast after the Wi-Fi test page opens. The expected toast is
		// the peers text followed by each peer name.
		WifiP2pDevice d = new WifiP2pDevice();
		d.deviceName = "cam2";
		d.deviceAddress = "02:00:00:00:00:01";
		WifiP2pDeviceList list = new WifiP2pDeviceList();
		list.update(d);
		String found = toastAfter(() -> {
			help("data_remote_access_test_wifi");
			start.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, list));
		});
		assertEquals(MyU.gs(start, "wifi_direct_peers") + " cam2", found);

		change(p, "use_my_phone_as_server_wifi", false);
		// Switching the option off must close and clear the Wi-Fi server slot.
		assertNull(Vars.server_class_wifi);
	}

	@Test
	public void internetTestConnectsWithTheSetIdAndCarriesCommands() throws Exception {
		// The local remote server reads two lines, answers accepted, then reads one more. Any
		// error just ends the thread, for example when the socket is closed at the end.
		ServerSocket remote = new ServerSocket(0);
		List<String> lines = new CopyOnWriteArrayList<String>();
		new Thread(() -> {
			try (Socket s = remote.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				lines.add(in.readLine());
				lines.add(in.readLine());
				new PrintWriter(s.getOutputStream(), true).println("accepted");
				lines.add(in.readLine());
			} catch (Exception e) {
			}
		}).start();
		MyPreferencesActivity2 p = page("data_remote_access");
		change(p, "ip_addr_remote_server", "127.0.0.1");
		change(p, "port_remote_server", "" + remote.getLocalPort());
		change(p, "id_server", "cam");
		// The client sends this Vars password as its second line.
		Vars.password_my_smart_as_server = "pw";

		String told = toastAfter(() -> help("data_remote_access_test_inet"));
		assertEquals(MyU.gs(start, "remote_server_accepted") + " 127.0.0.1:" + remote.getLocalPort(), told);
		// Once accepted, the client connection becomes the recepter that remote commands are sent
		// through.
		assertEquals(Vars.server_class_as_client, Vars.recepter);
		Vars.recepter.invoke_function("oper_reboot_fun");
		waitFor(() -> lines.size() == 3);
		// The order shows the protocol: id, then password, then each command as one line.
		assertEquals("[cam, pw, oper_reboot_fun]", lines.toString());
		remote.close();

		// A fresh free port has no listener, so the connection attempt must fail with the
		// no-connection toast.
		Vars.port_remote_server = "" + freePort();
		told = toastAfter(() -> start.do_connect_via_internet(null));
		assertTrue(told.startsWith(MyU.gs(start, "remote_server_no_connection")));
	}

	@Test
	public void hotspotTakesNameAndPasswordAndItsTestOpensWirelessSettings() throws Exception {
		MyPreferencesActivity2 p = page("data_PreferenceCategory_my_phone_as_HOTSPOT");
		// tap types each text into its row's dialog and confirms it. A tap with null on the
		// checkbox row toggles it.
		SettingsTest.tap(p, "name_my_hotspot", "cam_ap");
		SettingsTest.tap(p, "password_my_hotspot", "12345678");
		SettingsTest.tap(p, "use_my_phone_as_hotspot", null);
		WifiManager wm = (WifiManager) start.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		assertEquals("cam_ap", wm.getSoftApConfiguration().getSsid());
		assertEquals("12345678", wm.getSoftApConfiguration().getPassphrase());
		// The soft-AP configuration is cleared so the next Start can only have set it from the
		// saved settings.
		wm.setSoftApConfiguration(null);
		Robolectric.buildActivity(Start.class).setup(); // a saved hotspot starts with the app
		assertEquals("cam_ap", wm.getSoftApConfiguration().getSsid());
		// A second tap toggles the hotspot option off again.
		SettingsTest.tap(p, "use_my_phone_as_hotspot", null);
		assertFalse(Vars.use_my_phone_as_hotspot);

		Activity h = help("data_my_hotspot_test");
		// The hotspot test page opens the system wireless settings instead of testing by itself.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(h).getNextStartedActivity().getAction());
	}

	@Test
	public void sipRegistrationShowsInNotificationAndUnregistersWhenOff() throws Exception {
		// Notification 5 carries the registration state. The first REGISTER asks for 3600 s.
		// Idling for the renewal period sends a second REGISTER, which is accepted. Switching the
		// registrar password to other fails the next renewal, so the address is cleared while a
		// retry stays scheduled. Clearing the password and setting stale makes each answer come
		// after a late 403 for the second REGISTER. Registration must still succeed after the
		// restart period, so that late 403 is not taken as this try's answer.
		Registrar r = new Registrar();
		ServiceController<StartServiceCamera> service = Robolectric.buildService(StartServiceCamera.class).create();
		MyPreferencesActivity2 p = page("data_change_my_sip_addr");
		change(p, "my_private_identity", "cam");
		change(p, "my_private_sip_server", "127.0.0.1:" + r.port);
		String addr = "cam@127.0.0.1:" + r.port;

		change(page("data_my_phone_as_sip_server"), "use_my_phone_as_sip_server", true);
		waitFor(() -> addr.equals(Vars.my_sip_addr) && AlarmClass.sip_dog.hasMessagesOrCallbacks()); // and its next try set
		NotificationManager nm = (NotificationManager) start.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(5);
		assertEquals(addr + " - " + MyU.gs(start, "sip_account_ok_registered"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(3600, r.expires(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Vars.timer_dog_sip_registed_sec));
		waitFor(() -> r.got.size() == 2 && AlarmClass.sip_dog.hasMessagesOrCallbacks()); // renewed
		r.password = "other";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Vars.timer_dog_sip_registed_sec));
		waitFor(() -> Vars.my_sip_addr.isEmpty() && AlarmClass.sip_dog.hasMessagesOrCallbacks()); // lost
		r.password = null;
		r.stale = r.got.get(1); // a late answer to an earlier REGISTER comes first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Vars.auto_restart_sip));
		waitFor(() -> addr.equals(Vars.my_sip_addr) && r.got.size() == 3); // tried again

		// Turning the option off sends a fourth REGISTER with expires 0, an unregistration, and
		// clears the address.
		change(page("data_my_phone_as_sip_server"), "use_my_phone_as_sip_server", false);
		waitFor(() -> r.got.size() == 4);
		assertEquals(0, r.expires(3));
		waitFor(() -> Vars.my_sip_addr.isEmpty());

		// can_sip_call alone also keeps a registration: on registers (the fifth request), off
		// unregisters (the sixth, expires 0).
		change(p, "can_sip_call", true);
		waitFor(() -> addr.equals(Vars.my_sip_addr));
		assertTrue(Vars.can_sip_call);
		change(p, "can_sip_call", false);
		waitFor(() -> r.got.size() == 6 && Vars.my_sip_addr.isEmpty());
		assertEquals(0, r.expires(5));
		service.destroy();
		r.stop();
	}

	@Test
	public void sipTestCallCallsAndHangsUpAndBadAddressOpensItsSetting() throws Exception {
		// A bare number is dialled at the configured server, as the INVITE URI shows. The 200
		// answer leads the line to send ACK and then BYE.
		Registrar r = new Registrar();
		Vars.my_private_identity = "cam";
		Vars.my_private_sip_server = "127.0.0.1:" + r.port;
		Vars.tel_sip_call = "101";
		String told = toastAfter(() -> help("data_sip_call_test"));
		assertTrue(told, told.startsWith(MyU.gs(start, "sip_test_call_done")));
		waitFor(() -> r.methods().contains("BYE") && r.methods().contains("ACK"));
		assertEquals("INVITE sip:101@127.0.0.1:" + r.port, r.got.get(0).getMethod() + " " + r.got.get(0).getRequestURI());

		// The Registrar answers 404 to nobody@. SipLine treats 404 as a bad address, so the
		// failure opens the page holding tel_sip_call.
		Vars.tel_sip_call = "nobody@127.0.0.1:" + r.port;
		told = toastAfter(() -> help("data_sip_call_test"));
		assertTrue(told, told.startsWith(MyU.gs(start, "sip_test_call_failed")));
		Intent settings = shadowOf(start).getNextStartedActivity();
		assertEquals(MyPreferencesActivity2.class.getName(), settings.getComponent().getClassName());
		assertEquals(MyU.gs(start, "data_where_tel_sip_call"), settings.getDataString());
		r.stop();
	}

	/** A SIP registrar and callee on loopback: 200 OK to every request, or a digest challenge first. */
	static class Registrar implements SipListener {
		/**
		 * Requests that passed the password check, or all when password is null, in arrival order.
		 * The copy-on-write list lets the SIP thread add while the test thread reads.
		 */
		final List<Request> got = new CopyOnWriteArrayList<Request>();
		final SipStack stack;
		final SipProvider provider;
		final SipFactory f = SipFactory.getInstance();
		final int port;
		/**
		 * Null means no challenge. Otherwise each REGISTER must carry a digest matching this
		 * password.
		 */
		String password = null;
		/**
		 * While set, every answered request is preceded by a 403 built from this earlier request.
		 */
		Request stale = null;

		Registrar() throws Exception {
			// The UDP port is found by binding port 0 and releasing it before the stack binds it.
			try (DatagramSocket s = new DatagramSocket(0)) {
				port = s.getLocalPort();
			}
			Properties p = new Properties();
			// A unique name lets several registrars, and the app's own stack, live in one JVM.
			p.setProperty("javax.sip.STACK_NAME", "registrar" + System.nanoTime());
			p.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipLine.NoLog.class.getName());
			p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off"); // every request reaches the listener, in any order
			f.setPathName("gov.nist");
			stack = f.createSipStack(p);
			provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", port, "udp"));
			provider.addSipListener(this);
		}

		List<String> methods() {
			List<String> m = new ArrayList<String>();
			for (Request q : got) m.add(q.getMethod());
			return m;
		}

		/**
		 * Reads the Expires header of the i-th kept request. A REGISTER without one would fail
		 * here.
		 */
		int expires(int i) {
			return ((ExpiresHeader) got.get(i).getHeader(ExpiresHeader.NAME)).getExpires();
		}

		void stop() {
			stack.stop();
		}

		public void processRequest(RequestEvent e) {
			Request q = e.getRequest();
			try {
				Response a = f.createMessageFactory().createResponse(q.getRequestURI().toString().startsWith("sip:nobody@") ? 404 : 200, q);
				// A REGISTER failing the digest check gets 407 with a fresh challenge and is not
				// recorded, so got counts only accepted registrations.
				if (password != null && q.getMethod().equals(Request.REGISTER) && !new DigestServerAuthenticationHelper().doAuthenticatePlainTextPassword(q, password)) {
					a = f.createMessageFactory().createResponse(407, q);
					new DigestServerAuthenticationHelper().generateChallenge(f.createHeaderFactory(), a, "loopback");
				} else
					got.add(q);
				// ACK is recorded but never answered, as SIP forbids a response to ACK.
				if (q.getMethod().equals(Request.ACK)) return;
				((ToHeader) a.getHeader(ToHeader.NAME)).setTag("uas");
				a.addHeader(f.createHeaderFactory().createContactHeader(f.createAddressFactory().createAddress("sip:uas@127.0.0.1:" + port)));
				if (stale != null) { // first a late answer to that earlier request, its transaction ended
					Response late = f.createMessageFactory().createResponse(403, stale);
					((ViaHeader) late.getHeader(ViaHeader.NAME)).setBranch("z9hG4bKended");
					provider.sendResponse(late);
				}
				// Without automatic dialog support the event may carry no server transaction, so
				// one is made for the request.
				ServerTransaction st = e.getServerTransaction();
				(st != null ? st : provider.getNewServerTransaction(q)).sendResponse(a);
			} catch (Exception x) {
				// Rethrowing surfaces a failure to build or send an answer instead of dropping it
				// quietly.
				throw new RuntimeException(x);
			}
		}

		/**
		 * The registrar only answers requests, so it ignores the other SIP events.
		 */
		public void processResponse(ResponseEvent e) {
		}

		public void processTimeout(TimeoutEvent e) {
		}

		public void processIOException(IOExceptionEvent e) {
		}

		public void processTransactionTerminated(TransactionTerminatedEvent e) {
		}

		public void processDialogTerminated(DialogTerminatedEvent e) {
		}
	}
}
