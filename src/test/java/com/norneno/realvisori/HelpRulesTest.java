/*
 * Checks, under Robolectric, the plain decisions the help jobs rely on: which phone, SIP and mail
 * addresses AlarmClassUtils and AlarmClass accept, how a link is turned into https, and which
 * store package or outcome Start gives for an operation name. Each test writes static fields of
 * Vars, so setUp snapshots them through HelpTest.save_vars and tearDown puts them back and resets
 * Consts.FREE_VERSION to true. This keeps the tests independent of the order they run in.
 */
package com.norneno.realvisori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the help jobs rest on: number and mailbox checks, links, and the operation chosen by name. */
@RunWith(RobolectricTestRunner.class)
public class HelpRulesTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Field-to-value snapshot of the primitive and String fields of Vars, filled in setUp and
	 * written back in tearDown; object fields are not kept.
	 */
	final java.util.Map<java.lang.reflect.Field, Object> saved = new java.util.HashMap<>();

	@Before
	public void setUp() {
		HelpTest.save_vars(saved);
	}

	@After
	public void tearDown() {
		HelpTest.restore_vars(saved);
		// FREE_VERSION lives in Consts, not Vars, so restore_vars does not reach it; tests that
		// turn it off rely on this reset.
		Consts.FREE_VERSION = true;
	}

	@Test
	public void phoneAndSipNumbers() {
		// check_bad_tel_sms returns true for a refused number: spaces, brackets and hyphens are
		// expected to pass, as is a three-digit number, while null, blanks, two digits, letters
		// and sixteen digits are refused.
		for (String good : new String[] { "+44 (20) 7946-0000", "112", "89161234567" })
			assertFalse(good, AlarmClassUtils.check_bad_tel_sms(app, good));
		for (String bad : new String[] { null, "", "  ", "12", "+44 abc", "1234567890123456" })
			assertTrue(bad, AlarmClassUtils.check_bad_tel_sms(app, bad));

		for (String good : new String[] { "1001", "sip:1001@127.0.0.1", "alice@sip.example.org" }) {
			// check_bad_tel_sip takes no argument and reads Vars.tel_sip_call, so each case is
			// stored there first; a bare extension, a sip: URI or user@host pass, while a bare
			// name or two @ signs fail.
			Vars.tel_sip_call = good;
			assertFalse(good, AlarmClassUtils.check_bad_tel_sip());
		}
		for (String bad : new String[] { "", "alice", "a@b@c" }) {
			Vars.tel_sip_call = bad;
			assertTrue(bad, AlarmClassUtils.check_bad_tel_sip());
		}

		// check_https_link is expected to give the same https link whether its input starts with
		// http, with https or with no scheme at all.
		assertEquals("https://x.org/a", AlarmClassUtils.check_https_link("http://x.org/a"));
		assertEquals("https://x.org/a", AlarmClassUtils.check_https_link("https://x.org/a"));
		assertEquals("https://x.org/a", AlarmClassUtils.check_https_link("x.org/a"));
	}

	@Test
	public void recipientAndSenderMailboxes() {
		assertTrue(AlarmClass.check_legal_box_email_to(app, "a@example.com"));
		assertTrue(AlarmClass.check_legal_box_email_to(app, " a@example.com, b@mail.example.org;c@x.io "));
		for (String bad : new String[] { null, "", "a@example", "a@example.com, b", "@example.com", "a b@x.io" })
			assertFalse(bad, AlarmClass.check_legal_box_email_to(app, bad));

		// the app's own mailbox: its domain's SMTP server must be known
		Vars.box_email_from = "cam@unknown-domain.invalid";
		// The .invalid top-level domain is reserved and never resolves, so this sender has no SMTP
		// server to find.
		assertFalse(AlarmClass.check_legal_mailbox());
		// the custom one: address, SMTP server and password
		Vars.use_custom_box_email = true;
		Vars.custom_box_email_from = "cam@example.com";
		Vars.custom_smtp_email_from = "127.0.0.1:2525";
		// Address and server are set but no password is set here, so the check is expected to fail
		// until the next line supplies one.
		assertFalse(AlarmClass.check_legal_mailbox());
		Vars.custom_password_box_email = "secret";
		assertTrue(AlarmClass.check_legal_mailbox());
		Vars.custom_box_email_from = "cam";
		// With all three present, a sender with no @ and no domain is refused again.
		assertFalse(AlarmClass.check_legal_mailbox());
	}

	@Test
	public void operationChosenByName() {
		// Start is built and set up first because do_oper acts on a live activity and on its
		// alarmObj.
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		shadowOf(start).clearNextStartedActivities(); // its permission request
		Vars.hasRoot = false; // never reboot the machine running the tests
		// store_package maps an operation name to the package whose store page it opens; a name
		// that is only a notice, such as oper_limit_full, gives null.
		assertEquals(app.getPackageName(), Start.store_package(app, "oper_update_app"));
		assertEquals(MyU.gs(app, "vpn_package"), Start.store_package(app, "oper_load_vpn_app"));
		assertEquals(MyU.gs(app, "HDplayer_package"), Start.store_package(app, "oper_load_HDplayer_app"));
		assertEquals(MyU.gs(app, "my_mobiler_package"), Start.store_package(app, "oper_my_mobiler_app"));
		assertEquals(MyU.gs(app, "root_package"), Start.store_package(app, "oper_load_root_app"));
		assertNull(Start.store_package(app, "oper_limit_full"));

		Start.do_oper(start, "oper_load_root_app");
		Intent i = shadowOf(start).getNextStartedActivity();
		assertEquals("market://details?id=" + MyU.gs(app, "root_package"), i.getDataString());

		// a notice only informs
		Start.do_oper(start, "oper_limit_full");
		assertNull(shadowOf(start).getNextStartedActivity());

		// Clear_all_settings stays refused in the free version even when asked for directly
		Vars.myprefs.edit().putString("tel_sms", "1").commit();
		Start.do_oper(start, "Clear_all_settings");
		assertTrue(Vars.myprefs.contains("tel_sms"));
		assertEquals(MyU.gs(app, "oper_limit_full"), ShadowToast.getTextOfLatestToast());

		// reboot without root: a notice
		Start.do_oper(start, "oper_reboot_fun");
		assertEquals(MyU.gs(app, "no_root"), ShadowToast.getTextOfLatestToast());

		// logging out of Yandex Disk drops its token
		final boolean[] dropped = { false };
		// The cloud object is replaced by an anonymous subclass that only records make_null_Token;
		// it is created with alarmObj as its outer instance because TCloudeObj is an inner class.
		start.alarmObj.CloudeObj = start.alarmObj.new TCloudeObj() {
			@Override
			public void make_null_Token() {
				dropped[0] = true;
			}
		};
		// cur_cloude_type 0 selects the cloud kind whose logout is expected to call
		// make_null_Token.
		Vars.cur_cloude_type = 0;
		Start.do_oper(start, "oper_logout_cloud");
		assertTrue(dropped[0]);
	}
}
