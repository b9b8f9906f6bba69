// Stand-in for the SIM card's Open Mobile API (a device, not available here): it connects at once
// and offers one reader.
package org.simalliance.openmobileapi;

import android.content.Context;

public class SEService {

	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private boolean connected;

	public SEService(Context context, CallBack listener) {
		connected = true;
		// Calls back at once inside the constructor; the real service connects asynchronously and
		// calls back later.
		listener.serviceConnected(this);
	}

	public boolean isConnected() {
		return connected;
	}

	public Reader[] getReaders() {
		return new Reader[] { new Reader() };
	}

	public void shutdown() {
		connected = false;
	}
}
