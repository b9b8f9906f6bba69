// Stand-in for the SIM card's Open Mobile API (a device, not available here): the one reader.
package org.simalliance.openmobileapi;

public class Reader {

	public Session openSession() {
		return new Session();
	}
}
