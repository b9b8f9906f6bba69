/*
 * Opens a logical channel to a secure element application through the Open Mobile API, exchanges
 * hex-encoded APDUs on it, and closes it again. openChannel gets the connected service from the
 * shared SeConnection, opens a session on the first reader, then a logical channel to the AID, and
 * returns the select response as hex. transmit needs a channel opened by openChannel, and
 * closeChannel releases the channel and session. Failures are logged and rethrown as SeException
 * carrying the underlying message.
 */
package com.renlelio.base.se.card;

import android.util.Log;

import com.renlelio.base.se.ApduUtil;
import com.renlelio.base.se.LogHelper;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class ApduChannel {

	private static final String logTag = "SEChannel-TAG";

	private SeConnection connection;
	private byte[] aid = null;
	
	Channel channel = null;
	Session session = null;

	public ApduChannel(SeConnection connection) {
		super();

		this.connection = connection;
	}

	public String openChannel(String aid) throws SeException {
		try {
			if (aid == null) {
				Log.i(logTag, "ChannelOpen exception occured, param is null!");
				throw new SeException("Invalid param!");
			}

			// A SELECT command was passed: take the AID from its data field
			if (aid.substring(2, 4).equalsIgnoreCase("A4")) {
				// Lc is parsed as hex, so each counted byte spans two characters of the string.
				int psLen = Integer.parseInt(aid.substring(8, 10), 16);
				aid = aid.substring(10, 10 + 2 * psLen);
			}
			
			Log.d(logTag, "AID:" + aid);
			
			this.aid = ApduUtil.hexToBytes(aid);
			if (this.aid == null) {
				Log.i(logTag, "Have not set AID value error...");
				throw new SeException("SEservice AID value is null!");
			}

			SEService service = connection.getService();
			if (service == null) {
				Log.i(logTag, "New SEservice error...");
				throw new SeException("SEservice is null,you need restart application!");
			}
			if (!service.isConnected()) {
				Log.i(logTag, "SEservice is not connected error...");
				throw new SeException("SEservice is not connected!");
			}
			// Any earlier channel and its session are closed before new ones replace the fields.
			if (channel != null && !channel.isClosed()) {
				channel.close();
			}
			if (session != null && !session.isClosed()) {
				session.close();
			}

			Log.i(logTag, "Retrieve available readers...");
			Reader[] readers = service.getReaders();
			if (readers.length < 1) {
				Log.i(logTag, "Retrieve available readers failed!");
				throw new SeException("SEservice Retrieve available readers failed!");
			}

			Log.i(logTag, "Create session from the first reader...");
			// Only the first reader returned by the service is ever used.
			session = readers[0].openSession();
			if (session == null) {
				Log.i(logTag, "Create session from the first reader failed!");
				throw new SeException("SEservice create session failed!");
			}

			Log.i(logTag, "Create logical channel within the session...");
			Log.i(logTag, "Create logical channel AID:" + ApduUtil.bytesToHex(this.aid, 0));

			channel = session.openLogicalChannel(this.aid);
			if (channel == null) {
				Log.i(logTag, "Create logical channel within the session failed!");
				throw new SeException("SEservice Create logical channel within the session failed!");
			}

			// The caller gets the card's answer to the implicit SELECT, not just a success flag.
			return getSelectResponse();
		} catch (Exception e) {
			Log.i(logTag, "ChannelOpen exception occured!" + e.getMessage());
			// This also catches the SeExceptions thrown above and rewraps them with the same
			// message.
			throw new SeException(e.getMessage());
		}
	}

	public void closeChannel() throws SeException {
		try {
			if (channel != null && !channel.isClosed()) {
				channel.close();
				// Nulling the fields makes a later transmit fail with "logical channel is null"
				// instead of using a closed channel.
				channel = null;
			}
			if (session != null && !session.isClosed()) {
				session.close();
				session = null;
			}

			this.aid = null;
		} catch(Exception e) {
			Log.i(logTag, "channelClose exception occured!" + e.getMessage());
			throw new SeException(e.getMessage());
		}
	}

	public String transmit(String apdu) throws SeException {
		String result = null;

		try {
			// transmit is only valid after a successful openChannel and before closeChannel.
			if (channel == null) {
				Log.i(logTag, "logical channel is null!");
				throw new SeException("logical channel is null!");
			}

			byte[] commandApdu = ApduUtil.hexToBytes(apdu);

			byte[] responseApdu = channel.transmit(commandApdu);
			result = ApduUtil.bytesToHex(responseApdu, 0);
		} catch (IOException e) {
			Log.i(logTag, "transmitAPUD IOException occured!" + e.getMessage());
			throw new SeException(e.getMessage());
		} catch (Exception e) {
			Log.i(logTag, "transmitAPUD exception occured!" + e.getMessage());
			throw new SeException(e.getMessage());
		}

		// These logging calls run only after a successful exchange, because every failure above
		// has already thrown.
		LogHelper.d(logTag, channel.toString());
		LogHelper.d(logTag, String.valueOf(channel.hashCode()));

		LogHelper.recordLog(logTag, null, "transmitAPUD send apdu:" + apdu, false);
		LogHelper.recordLog(logTag, null, "transmitAPUD resp:" + result, false);


		Log.i(logTag, "transmitAPUD send apdu:" + apdu);
		Log.i(logTag, "transmitAPUD resp:" + result);

		return result;
	}

	private String getSelectResponse() {
		if (channel == null) {
			return null;
		} else {
			if (channel.getSelectResponse() == null) {
				// A missing select response is reported as status word 9000, the success code, so
				// callers always receive a status string.
				return "9000";
			} else {
				return ApduUtil.bytesToHex(channel.getSelectResponse(), 0);
			}
		}
	}

}
