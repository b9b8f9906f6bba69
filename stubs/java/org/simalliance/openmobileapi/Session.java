// Stand-in for the SIM card's Open Mobile API (a device, not available here): a card session.
// Every session opened is kept in OPENED, so a test can see whether it was closed.
package org.simalliance.openmobileapi;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public static final List<Session> OPENED = new ArrayList<Session>();

	private boolean closed;

	public Session() {
		OPENED.add(this);
	}

	public Channel openLogicalChannel(byte[] aid) {
		// aid is ignored here; the real call selects the applet that the aid names.
		return new Channel();
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}
}
