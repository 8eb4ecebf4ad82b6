/*
 * Stand-in for the relay board, a device outside the phone that this program switches. It only
 * keeps each relay's state (1..4), so that the program's switching can run and be seen.
 */
package relay;

public class RelayBoard {
	static final boolean[] on = new boolean[5];

	public static synchronized void set(int relay, boolean yes_on) {
		on[relay] = yes_on;
	}

	public static synchronized boolean is_on(int relay) {
		return on[relay];
	}
}
