package com.norneno.realvisori;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The phone as a server, or a connection to one, on which commands travel by name. A plain line
 * protocol: the client sends its id and its password, one line each; the server answers
 * "accepted" or "refused" (and hangs up). After "accepted" every line the client sends names an
 * operation, which the server performs as Start.do_oper does.
 */
public class ServerClass {
	public static final String ACCEPTED = "accepted", REFUSED = "refused";

	ServerSocket server = null;
	Thread acceptor = null;
	final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
	Socket socket = null;
	PrintWriter out = null;
	String id, password;
	/** Performs the commands received; none while null. */
	public AlarmClass alarmObj;

	/** Listens on port for clients that give id and password. */
	public static ServerClass listen(AlarmClass a, int port, String id, String password) throws IOException {
		final ServerClass s = new ServerClass();
		s.alarmObj = a;
		s.id = id;
		s.password = password;
		s.server = new ServerSocket();
		s.server.setReuseAddress(true);
		s.server.bind(new InetSocketAddress(port));
		s.acceptor = start(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket c = s.server.accept();
						s.clients.add(c);
						start(new Runnable() {
							public void run() {
								s.serve(c);
							}
						});
					}
				} catch (IOException e) {
				}
			}
		});
		return s;
	}

	static Thread start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static BufferedReader reader(Socket s) throws IOException {
		return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	}

	static PrintWriter writer(Socket s) throws IOException {
		return new PrintWriter(s.getOutputStream(), true);
	}

	void serve(Socket c) {
		try {
			BufferedReader in = reader(c);
			boolean ok = is_client_allowed(in.readLine(), in.readLine());
			writer(c).println(ok ? ACCEPTED : REFUSED);
			if (ok)
				for (String line; (line = in.readLine()) != null;)
					perform(line.trim());
		} catch (IOException e) {
		}
		try {
			c.close();
		} catch (IOException e) {
		}
		clients.remove(c);
	}

	/** A client is let in when it gives this server's id and password. */
	boolean is_client_allowed(String client_id, String client_password) {
		return id.equals(client_id) && password.equals(client_password);
	}

	void perform(final String name) {
		final AlarmClass a = alarmObj;
		if (a != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Start.do_oper(a.mcontext, name);
				}
			});
	}

	/** Connects to host:port with id and password: the connection when the server accepts, else null. */
	public static ServerClass connect(String host, int port, String id, String password, int timeout_ms) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), timeout_ms);
		s.setSoTimeout(timeout_ms);
		PrintWriter w = writer(s);
		w.println(id);
		w.println(password);
		if (!ACCEPTED.equals(reader(s).readLine())) {
			s.close();
			return null;
		}
		s.setSoTimeout(0);
		ServerClass c = new ServerClass();
		c.socket = s;
		c.out = w;
		return c;
	}

	/** Sends the command name over the connection (off the main thread, as Android wants). */
	public void invoke_function(final String name) {
		if (out != null)
			start(new Runnable() {
				public void run() {
					out.println(name);
				}
			});
	}

	/** Stops listening and drops the clients let in, or ends the connection. */
	public void close() {
		try {
			if (server != null) server.close();
			if (socket != null) socket.close();
			synchronized (clients) {
				for (Socket c : clients) c.close();
			}
			// The port is free again only once the waiting accept has ended.
			if (acceptor != null) acceptor.join(2000);
		} catch (Exception e) {
		}
	}
}
