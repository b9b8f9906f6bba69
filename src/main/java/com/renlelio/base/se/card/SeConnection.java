package com.renlelio.base.se.card;

import android.app.Application;
import android.util.Log;

import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

/**
 * Holds one process-wide SEService in a static field shared by all instances.
 */
public class SeConnection extends Application implements SEService.CallBack {

	private static SEService service = null;

	private static final String logTag = "SEHelper-TAG";

	private static boolean connected = false;

	/**
	 * Called back by SEService once binding finishes. Until then, connected stays false.
	 */
	public void serviceConnected(SEService seService) {
		Log.i(logTag, "seviceConnected()");
		connected = true;
	}

	public boolean isServiceConnected() {
		return connected;
	}

	public void connectService() throws SeException {

		try {
			if ((service != null) && (service.isConnected())) {
				Log.i(logTag, "SEService object is exist");
			} else {
				Log.i(logTag, "creating SEService object");
				// A service still binding or left by a failed attempt is released before it is
				// replaced.
				if (service != null) {
					service.shutdown();
					connected = false;
				}
				// The service binds asynchronously, so isConnected may still be false after this
				// line. Its readers can be asked for only once it is connected; until then
				// getService returns null and openChannel fails.
				service = new SEService(this, this);
				Log.i(logTag, "SEService object is connecting...");

				if (service.isConnected()) {
					Reader[] readers = service.getReaders();
					if (readers.length < 1) {
						throw new Exception("SEservice Retrieve available readers failed!");
					}
				}
			}
		} catch (SecurityException e) {
			Log.e(logTag, "Binding not allowed, uses-permission org.simalliance.openmobileapi.SMARTCARD?");
			throw new SeException("SecurityException occured and connectService failed:" + e.getMessage());
		} catch (Exception e) {
			Log.e(logTag, "Exception: " + e.getMessage());
			throw new SeException("Exception occured and connectService failed:" + e.getMessage());
		}
	}
	
	public void disconnectService() {

		if (service != null) {
			service.shutdown();
			service = null;
			connected = false;
		}
	}
	
	/**
	 * Returns null both when no service exists and when it is not yet connected.
	 */
	public SEService getService() {
		if (service != null && service.isConnected()) {
			return service;
		} else {
			return null;
		}
	}
}
