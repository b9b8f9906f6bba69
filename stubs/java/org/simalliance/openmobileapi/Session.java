// Stand-in for the SIM card's Open Mobile API (a device, not available here): a card session.
package org.simalliance.openmobileapi;

public class Session {

	public Channel openLogicalChannel(byte[] aid) {
		return new Channel();
	}
}
