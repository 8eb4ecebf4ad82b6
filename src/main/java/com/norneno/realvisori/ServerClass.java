package com.norneno.realvisori;

/** The phone as a server, or a connection to one, on which commands travel by name. */
public class ServerClass {
	public void invoke_function(String name) {
	}
}
