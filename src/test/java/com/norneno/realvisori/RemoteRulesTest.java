/*
 * Checks three rules under remote access and SIP. ServerClass admits a client only when both its
 * id and its password match. AlarmClass and SipLine sort SIP result codes into registered and
 * bad-address cases. Registration answers the registrar's digest challenge with the configured
 * password, using RemoteTest's loopback Registrar and waitFor.
 */
package com.norneno.realvisori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norneno.c.Vars;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the remote-access and SIP jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest {

	/**
	 * SipLine and the Vars fields are static, so a registered address or a try count left here
	 * would carry into the next test.
	 */
	@After
	public void tearDown() {
		SipLine.stop();
		Vars.my_sip_addr = Vars.my_private_sip_server = Vars.my_private_identity = Vars.my_private_sip_password = "";
		Vars.cn_cur_trying_sip_register = 0;
		Start.it = null;
	}

	@Test
	public void serverLetsInOnlyItsIdWithItsPassword() {
		ServerClass s = new ServerClass();
		s.id = "cam";
		s.password = "pw";
		assertTrue(s.is_client_allowed("cam", "pw"));
		assertFalse(s.is_client_allowed("cam2", "pw"));
		assertFalse(s.is_client_allowed("cam", "pw2"));
		// A null password is refused like a wrong one.
		assertFalse(s.is_client_allowed("cam", null));
	}

	@Test
	public void registrationResultCodes() {
		assertTrue(AlarmClass.sip_registered(200));
		assertFalse(AlarmClass.sip_registered(403));
		// SipLine's own no-answer and bad-address codes never count as registered. Of the server
		// answers, 404 and 484 are bad addresses but 486 is not.
		assertFalse(AlarmClass.sip_registered(SipLine.NO_ANSWER));
		assertFalse(AlarmClass.sip_registered(SipLine.BAD_ADDRESS));
		assertTrue(SipLine.is_bad_address(SipLine.BAD_ADDRESS));
		assertTrue(SipLine.is_bad_address(404));
		assertTrue(SipLine.is_bad_address(484));
		assertFalse(SipLine.is_bad_address(SipLine.NO_ANSWER));
		assertFalse(SipLine.is_bad_address(486));
	}

	@Test
	public void registrationAnswersTheChallengeWithTheSetPassword() throws Exception {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		RemoteTest.Registrar r = new RemoteTest.Registrar();
		r.password = "sipw";
		Vars.my_private_identity = "cam";
		Vars.my_private_sip_server = "127.0.0.1:" + r.port;
		Vars.my_private_sip_password = "sipw";
		start.alarmObj.On_use_my_phone_as_sip_server(true, true, true, 0, true);
		RemoteTest.waitFor(() -> ("cam@127.0.0.1:" + r.port).equals(Vars.my_sip_addr));
		// Registrar keeps only requests that pass its check, so the first kept REGISTER carrying
		// Proxy-Authorization shows the challenge was answered.
		assertNotNull(r.got.get(0).getHeader("Proxy-Authorization"));

		// With a wrong password the next registration fails, so the address is cleared and exactly
		// one try is counted.
		Vars.my_private_sip_password = "wrong";
		start.alarmObj.On_use_my_phone_as_sip_server(true, true, true, 0, true);
		RemoteTest.waitFor(() -> Vars.my_sip_addr.isEmpty());
		assertEquals(1, Vars.cn_cur_trying_sip_register);
		r.stop();
	}
}
