/*
 * Keeps one shared SIP stack (line), rebuilt when the server setting changes, and uses it to send
 * REGISTER, INVITE, CANCEL and BYE. get finds or makes the line, request builds a message, and
 * send blocks until the final answer, which the listener callbacks put into the answers queue.
 * register and call turn failures into BAD_ADDRESS or NO_ANSWER. hang_up relies on the calling and
 * dialog fields that send and processRequest maintain.
 */
package com.norneno.realvisori;

import com.norneno.c.Vars;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.header.CSeqHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

/**
 * The phone's SIP line on the JAIN-SIP stack: the registration of my_private_identity at
 * my_private_sip_server (through my_private_sip_proxyserver when set), an outgoing call and its
 * hang-up. Every request goes to that server over UDP; a digest challenge is answered with
 * my_private_sip_password.
 */
public class SipLine implements SipListener {
	/** Answer codes of our own: the address does not parse, and no answer came. */
	public static final int BAD_ADDRESS = -1, NO_ANSWER = 408;

	/**
	 * One line for the whole program, guarded by the class lock in get and stop.
	 */
	static SipLine line = null;

	final String proxy;
	final SipStackImpl stack;
	final SipProvider provider;
	final AddressFactory af;
	final HeaderFactory hf;
	final MessageFactory mf;
	final String ip;
	final int port;
	long cseq = 1;
	/**
	 * Filled by the stack's listener callbacks on its own threads and emptied by send.
	 */
	final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
	String awaited = "";
	ClientTransaction calling = null;
	/** The request whose answer send waits for: answers to others are not its answer. */
	ClientTransaction sent = null;
	Dialog dialog = null;

	/** The line to the set server, made anew when that setting has changed. */
	static synchronized SipLine get() throws Exception {
		String p = Vars.my_private_sip_proxyserver.trim();
		p = p.length() > 0 ? p : Vars.my_private_sip_server.trim();
		if (p.length() == 0) throw new ParseException("no SIP server set", 0);
		p = p.contains(":") ? p : p + ":5060";
		// When the setting has changed, the old stack is stopped before a new one is built.
		if (line != null && !line.proxy.equals(p)) stop();
		if (line == null) line = new SipLine(p);
		return line;
	}

	static synchronized void stop() {
		if (line != null) line.stack.stop();
		line = null;
	}

	SipLine(String proxy) throws Exception {
		this.proxy = proxy;
		int colon = proxy.lastIndexOf(':');
		// Connecting a UDP socket sends nothing; it only makes the system pick the local address
		// that routes to the proxy, and that address goes into Via and Contact.
		DatagramSocket probe = new DatagramSocket();
		probe.connect(InetAddress.getByName(proxy.substring(0, colon)), Integer.parseInt(proxy.substring(colon + 1)));
		ip = probe.getLocalAddress().getHostAddress();
		probe.close();
		// Binding to port 0 picks a free port, and the socket is closed again so the stack can
		// take that port.
		DatagramSocket free = new DatagramSocket(0, InetAddress.getByName(ip));
		port = free.getLocalPort();
		free.close();
		Properties p = new Properties();
		// Each stack gets a unique name, so a new one built after stop does not clash with the old
		// one.
		p.setProperty("javax.sip.STACK_NAME", "sipline" + System.nanoTime());
		// Every request is sent to the proxy whatever its request URI says.
		p.setProperty("javax.sip.OUTBOUND_PROXY", proxy + "/udp");
		p.setProperty("gov.nist.javax.sip.STACK_LOGGER", NoLog.class.getName());
		stack = new SipStackImpl(p);
		af = new AddressFactoryImpl();
		hf = new HeaderFactoryImpl();
		mf = new MessageFactoryImpl();
		provider = stack.createSipProvider(stack.createListeningPoint(ip, port, "udp"));
		provider.addSipListener(this);
	}

	static String my_address() {
		return "sip:" + Vars.my_private_identity.trim() + "@" + Vars.my_private_sip_server.trim();
	}

	Request request(String method, String to) throws Exception {
		Address from = af.createAddress(my_address());
		Address dest = af.createAddress(to);
		ArrayList<ViaHeader> via = new ArrayList<ViaHeader>();
		via.add(hf.createViaHeader(ip, port, "udp", null));
		// REGISTER is addressed to the registrar domain and the other methods to the destination.
		// Each request gets a new Call-ID, the next CSeq and a new From tag.
		Request r = mf.createRequest(method.equals(Request.REGISTER) ? af.createURI("sip:" + Vars.my_private_sip_server.trim()) : dest.getURI(),
				method, provider.getNewCallId(), hf.createCSeqHeader(cseq++, method),
				hf.createFromHeader(from, Long.toHexString(System.nanoTime())), hf.createToHeader(dest, null), via,
				hf.createMaxForwardsHeader(70));
		// The Contact gives this phone's own address and port, so the server can send requests
		// back to it.
		r.addHeader(hf.createContactHeader(af.createAddress("sip:" + Vars.my_private_identity.trim() + "@" + ip + ":" + port)));
		return r;
	}

	/** Sends r and waits up to wait_s seconds for its final answer: its code, NO_ANSWER when none came. */
	synchronized int send(Request r, int wait_s) throws Exception {
		// Drops answers left over from an earlier request.
		answers.clear();
		awaited = r.getMethod();
		ClientTransaction ct = provider.getNewClientTransaction(r);
		boolean challenged = false;
		while (true) {
			// Setting calling lets hang_up send a CANCEL while the INVITE is still pending.
			if (awaited.equals(Request.INVITE)) calling = ct;
			sent = ct;
			ct.sendRequest();
			Object o;
			// Provisional answers (below 200) are skipped, and each one restarts the wait_s wait.
			// A poll that times out gives null; a timeout or IO event is not a Response either,
			// and all of these end as NO_ANSWER.
			do
				o = answers.poll(wait_s, TimeUnit.SECONDS);
			while (o instanceof Response && ((Response) o).getStatusCode() < 200);
			if (!(o instanceof Response)) {
				// calling is still set here only for an INVITE, so a call that got no answer is
				// cancelled.
				if (calling != null) hang_up(); // a call nobody answers is cancelled
				calling = null;
				return NO_ANSWER;
			}
			calling = null;
			Response a = (Response) o;
			int code = a.getStatusCode();
			// Only the first 401 or 407 is answered: handleChallenge builds a new transaction
			// carrying the credentials and the loop sends it. A second challenge is returned as
			// its code.
			if ((code == 401 || code == 407) && !challenged) {
				challenged = true;
				ct = stack.getAuthenticationHelper(account, hf).handleChallenge(a, ct, provider, 5);
				continue;
			}
			// A 2xx answer to an INVITE is acknowledged with the answer's CSeq, and the dialog is
			// kept so the call can later be ended with BYE.
			if (code < 300 && awaited.equals(Request.INVITE)) {
				dialog = ct.getDialog();
				dialog.sendAck(dialog.createAck(((CSeqHeader) a.getHeader(CSeqHeader.NAME)).getSeqNumber()));
			}
			return code;
		}
	}

	/**
	 * The credentials are read when a challenge arrives, so they always follow the current
	 * settings.
	 */
	final AccountManager account = new AccountManager() {
		public UserCredentials getCredentials(ClientTransaction ct, final String realm) {
			return new UserCredentials() {
				public String getUserName() {
					return Vars.my_private_identity.trim();
				}

				public String getPassword() {
					return Vars.my_private_sip_password;
				}

				public String getSipDomain() {
					return realm;
				}
			};
		}
	};

	/** Registers the set identity for expires seconds, or unregisters it with 0: the answer's code. */
	static int register(int expires) {
		try {
			SipLine l = get();
			Request r = l.request(Request.REGISTER, my_address());
			r.addHeader(l.hf.createExpiresHeader(expires));
			return l.send(r, 10);
		} catch (ParseException e) {
			// A missing server or an address the factory cannot parse ends up here.
			return BAD_ADDRESS;
		} catch (Exception e) {
			return NO_ANSWER;
		}
	}

	/** Calls to: a SIP address, or a user at the set server. The answer's code; a call answered stays up. */
	static int call(String to) {
		to = to.trim();
		// For example "100" becomes "sip:100@" plus the set server, and "bob@host" becomes
		// "sip:bob@host".
		if (!to.startsWith("sip:")) to = "sip:" + (to.contains("@") ? to : to + "@" + Vars.my_private_sip_server.trim());
		try {
			SipLine l = get();
			return l.send(l.request(Request.INVITE, to), 30);
		} catch (ParseException e) {
			return BAD_ADDRESS;
		} catch (Exception e) {
			return NO_ANSWER;
		}
	}

	/** Ends the call: BYE when answered, CANCEL while it still rings. */
	static void hang_up() {
		SipLine l = line;
		if (l == null) return;
		try {
			// While a call still rings it is cancelled; once answered, it is ended with BYE
			// through its dialog.
			ClientTransaction ringing = l.calling;
			if (ringing != null)
				l.provider.getNewClientTransaction(ringing.createCancel()).sendRequest();
			else if (l.dialog != null) {
				Dialog d = l.dialog;
				// The dialog is cleared before BYE, so a second hang_up sends nothing.
				l.dialog = null;
				d.sendRequest(l.provider.getNewClientTransaction(d.createRequest(Request.BYE)));
			}
		} catch (Exception e) {
		}
	}

	/** The answers that say the called address is wrong. */
	public static boolean is_bad_address(int code) {
		// The standard codes 400 Bad Request, 404 Not Found, 416 Unsupported URI Scheme and 484
		// Address Incomplete, plus this class's BAD_ADDRESS.
		return code == BAD_ADDRESS || code == 400 || code == 404 || code == 416 || code == 484;
	}

	public void processResponse(ResponseEvent e) {
		// Only answers to the request that send is waiting for are queued.
		if (e.getClientTransaction() == sent) answers.add(e.getResponse());
	}

	public void processTimeout(TimeoutEvent e) {
		if (e.getClientTransaction() == sent) answers.add(e);
	}

	public void processIOException(IOExceptionEvent e) {
		// An IO error is queued unfiltered, so it ends any wait that is in progress.
		answers.add(e);
	}

	public void processRequest(RequestEvent e) {
		try {
			// A BYE from the other side ends the call: the dialog is dropped and the BYE is
			// answered with 200. Other incoming requests are ignored.
			if (e.getRequest().getMethod().equals(Request.BYE)) {
				dialog = null;
				ServerTransaction st = e.getServerTransaction();
				(st != null ? st : provider.getNewServerTransaction(e.getRequest())).sendResponse(mf.createResponse(200, e.getRequest()));
			}
		} catch (Exception x) {
		}
	}

	public void processTransactionTerminated(TransactionTerminatedEvent e) {
	}

	public void processDialogTerminated(DialogTerminatedEvent e) {
	}

	/** The stack's logger: this program keeps no SIP log. */
	public static class NoLog implements gov.nist.core.StackLogger {
		public void logStackTrace() {}
		public void logStackTrace(int l) {}
		public int getLineCount() { return 0; }
		public void logException(Throwable t) {}
		public void logDebug(String s) {}
		public void logDebug(String s, Exception e) {}
		public void logTrace(String s) {}
		public void logFatalError(String s) {}
		public void logError(String s) {}
		public boolean isLoggingEnabled() { return false; }
		public boolean isLoggingEnabled(int l) { return false; }
		public void logError(String s, Exception e) {}
		public void logWarning(String s) {}
		public void logInfo(String s) {}
		public void disableLogging() {}
		public void enableLogging() {}
		public void setBuildTimeStamp(String s) {}
		public void setStackProperties(Properties p) {}
		public String getLoggerName() { return "sip"; }
	}
}
