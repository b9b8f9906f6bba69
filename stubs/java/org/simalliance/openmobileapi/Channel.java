// Stand-in for the SIM card's Open Mobile API (a device, not available here): a logical channel
// that answers every APDU with status 9000 and keeps what it was sent in RECEIVED.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Channel {

	public static final List<byte[]> RECEIVED = new ArrayList<byte[]>();
	private static final byte[] OK = { (byte) 0x90, 0x00 };

	private boolean closed;

	public byte[] transmit(byte[] command) throws IOException {
		if (closed) {
			throw new IOException("channel is closed");
		}
		// Any command is answered with 9000 here; a real card returns the selected applet's own
		// response.
		RECEIVED.add(command.clone());
		return OK.clone();
	}

	public byte[] getSelectResponse() {
		return OK.clone();
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}
}
