/*
 * Checks how the SIM-backed core talks to the card by recording every APDU in Channel.RECEIVED and
 * comparing the hex list against the expected commands. connect() resets SimMethods' singleton and
 * the recording, so each test gets a fresh instance bound to its SeConnection application. The
 * tests cover which calls reach the card and which go to SoftMethods, the fallback once the card
 * service is gone, business page allocation, closing of sessions, chunking of long key data, and
 * ApduUtil's hex and status-word helpers.
 */
package com.renlelio.SecureCredential.CoreComponent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.base.se.ApduUtil;
import com.renlelio.base.se.SecureBusinessManager;
import com.renlelio.base.se.card.ApduChannel;
import com.renlelio.base.se.card.SeConnection;
import com.renlelio.base.se.card.SeException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Session;

/** The SIM secure element: SimMethods, SecureBusinessManager and ApduUtil over the Open Mobile API stand-in. */
@Config(application = SeConnection.class)
public class SimSecureElementTest extends SdkTestBase {

	/**
	 * Expected before each import, sign and decrypt sequence below. It carries DEFAULT_PIN, not
	 * the PIN passed to those calls.
	 */
	private static final String LOGIN = "0022000003" + SimMethods.DEFAULT_PIN;

	private SimMethods connect() {
		// Clearing the static instance makes getInstance build a new one against this test's
		// context. RECEIVED is cleared afterwards so APDUs sent while connecting aren't counted.
		SimMethods.instance = null;
		SimMethods sim = SimMethods.getInstance(context);
		Channel.RECEIVED.clear();
		return sim;
	}

	private static List<String> sent() {
		List<String> apdus = new ArrayList<>();
		for (byte[] apdu : Channel.RECEIVED) {
			// Upper case for comparison, because bytesToHex gives lower case, as
			// apduHexAndStatusWords shows.
			apdus.add(ApduUtil.bytesToHex(apdu, 0).toUpperCase());
		}
		return apdus;
	}

	@Test
	public void simMethodsReachTheCardWithApdusBuiltFromTheInput() throws Exception {
		SimMethods sim = connect();
		assertNotNull(sim);
		// While instance is set, getInstance keeps returning the same object.
		assertSame(sim, SimMethods.getInstance(context));
		// Creates business TOK first so the business-key calls below have a page, page 01 on a
		// fresh card. Its own APDU is then cleared.
		new SecureBusinessManager(context, "12345678900000").createBusiness("TOK");
		Channel.RECEIVED.clear();
		byte[] data = { 0x0A, 0x0B };

		// The PIN "11112222" goes out as the four bytes 11 11 22 22 after a length byte 04.
		// ModifyUserPin sends Lc 09: the 04 length byte, then the old PIN, then the new one.
		assertEquals(0, sim.CheckPin("11112222", "c1"));
		assertEquals(0, sim.ModifyUserPin("11112222", "33334444", "c1"));
		assertEquals(0, sim.UnLockPin("55556666"));
		// A1B2 is written first with 00D6, then C3D4 with 00D5 as a single chunk. That chunk's
		// index byte is 02, the value that marks the last chunk in
		// importPrivateKeySendsLongDataInChunks. The empty array and 0xCA add no APDU of their
		// own.
		assertEquals(0, sim.importEncBusinessKeyPair("B1", 101, new byte[0], new byte[] { (byte) 0xC3, (byte) 0xD4 },
				new byte[] { (byte) 0xA1, (byte) 0xB2 }, "TOK", "11112222", 0xCA));
		// Each of these two calls must return an empty array and send LOGIN, followed by data 0A0B
		// with Lc 02 under its own instruction.
		assertArrayEquals(new byte[0], sim.signByBusinessKey(101, data, 302, "B1", "TOK", "11112222"));
		assertArrayEquals(new byte[0], sim.decryptByBusinessKey(101, "B1", data, "TOK", "11112222"));
		// Ends the list with 00D2 carrying page 01 in P2, the page TOK got above.
		assertEquals(0, sim.deleteBusinessInfo("TOK"));
		assertEquals(Arrays.asList("002000000411112222", "0021000009041111222233334444",
				"002300000755556666" + SimMethods.DEFAULT_PIN, LOGIN, "00D6000102A1B2", "00D500010302C3D4", LOGIN,
				"008A0001020A0B", LOGIN, "00890001020A0B", "00D2000100"), sent());

		// the other calls are the software core's
		SoftMethods soft = SoftMethods.getInstance();
		assertEquals(soft.getLibVersion(), sim.getLibVersion());
		assertArrayEquals(soft.GetHash(301, data), sim.GetHash(301, data));

		// without the card service the session fails and the software core answers
		((SeConnection) context).disconnectService();
		Channel.RECEIVED.clear();
		// The container doesn't exist, so SoftMethods fails with a nonzero code, and SimMethods
		// must return that same code.
		int softResult = soft.CheckPin("11112222", "none");
		assertNotEquals(0, softResult);
		assertEquals(softResult, sim.CheckPin("11112222", "none"));
		assertEquals(soft.DeleteBussinessInfo("none"), sim.deleteBusinessInfo("none"));
		// No APDU may be recorded after the disconnect, which shows the fallback never reached the
		// channel.
		assertTrue(sent().isEmpty());
	}

	@Test
	@Config(application = Application.class)
	public void simMethodsRefuseAnotherApplication() {
		SimMethods.instance = null;
		// With a plain Application in place of SeConnection, getInstance must throw
		// SecurityException instead of returning a core.
		assertThrows(SecurityException.class, () -> SimMethods.getInstance(context));
	}

	@Test
	public void businessPagesAreOneToFiveAndFreedByDeleteAndClearAll() throws Exception {
		connect();
		SecureBusinessManager manager = new SecureBusinessManager(context, "12345678900000");
		// b1 to b5 are sent as 008E with pages 01 to 05 in P2.
		for (int i = 1; i <= 5; i++) {
			assertEquals(0, manager.createBusiness("b" + i));
		}
		// With five pages taken, a sixth business throws SeException rather than returning an
		// error code.
		assertThrows(SeException.class, () -> manager.createBusiness("b6"));
		// Re-creating b1 sends 008E with page 01 again, so a known name keeps its page.
		assertEquals(0, manager.createBusiness("b1"));
		// Deleting b5 sends 00D2 with page 05, and b6 then takes page 05.
		assertEquals(0, manager.deleteBusiness("b5"));
		assertEquals(0, manager.createBusiness("b6"));
		// a freed page in the middle is taken again, not the page of the last business
		assertEquals(0, manager.deleteBusiness("b2"));
		assertEquals(0, manager.createBusiness("b8"));
		// clearAll is a single 00D4 carrying no page. Afterwards b7 starts again at page 01.
		assertEquals(0, manager.clearAll());
		assertEquals(0, manager.createBusiness("b7"));
		assertEquals(Arrays.asList("008E000100", "008E000200", "008E000300", "008E000400", "008E000500",
				"008E000100", "00D2000500", "008E000500", "00D2000200", "008E000200", "00D4000000", "008E000100"),
				sent());
	}

	@Test
	public void apduChannelClosesEverySessionItOpens() throws Exception {
		connect();
		Session.OPENED.clear();
		ApduChannel card = new ApduChannel((SeConnection) context);
		card.openChannel("12345678900000");
		// The channel was opened twice without a close in between: two sessions must exist, and
		// closeChannel must close both, not only the latest.
		card.openChannel("12345678900000");
		card.closeChannel();
		assertEquals(2, Session.OPENED.size());
		for (Session session : Session.OPENED) {
			assertTrue(session.isClosed());
		}
	}

	@Test
	public void importPrivateKeySendsLongDataInChunks() throws Exception {
		connect();
		SecureBusinessManager manager = new SecureBusinessManager(context, "12345678900000");
		manager.createBusiness("b1");
		// The bytes run 0 to 255 and wrap around, so a lost, repeated or reordered chunk changes
		// the joined result.
		byte[] key = new byte[800];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) i;
		}
		Channel.RECEIVED.clear();
		assertEquals(0, manager.importPrivateKey("b1", ApduUtil.bytesToHex(key, 0)));
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		String indexes = "";
		for (byte[] apdu : Channel.RECEIVED) {
			// Every chunk is an 00D5 command for page 01. Byte 4 is the length of the rest, byte 5
			// is the chunk index, and the payload follows.
			assertEquals("00D50001", ApduUtil.bytesToHexRange(apdu, 0, 4).toUpperCase());
			assertEquals(apdu.length - 5, apdu[4] & 0xff);
			indexes += ApduUtil.bytesToHexRange(apdu, 5, 1);
			joined.write(apdu, 6, apdu.length - 6);
		}
		// 800 bytes take four chunks: index 00 on the first, 01 on the middle two and 02 on the
		// last.
		assertEquals("00010102", indexes);
		assertArrayEquals(key, joined.toByteArray());
	}

	@Test
	public void apduHexAndStatusWords() {
		byte[] bytes = { 0x00, 0x7F, (byte) 0x80, (byte) 0xAB, (byte) 0xFF };
		// bytesToHex gives lower case and keeps the leading 00. hexToBytes accepts either case.
		assertEquals("007f80abff", ApduUtil.bytesToHex(bytes, 0));
		assertArrayEquals(bytes, ApduUtil.hexToBytes("007F80abFF"));
		assertEquals(0, ApduUtil.getErrorCode("9000"));
		// Data in front of the status word, "A1B2" here, is ignored, and 9001 is accepted as
		// success as well as 9000.
		assertEquals(0, ApduUtil.getErrorCode("A1B29001"));
		// Each listed word must give -1. The word is the assertion message, so a failure names it.
		for (String word : new String[] { "6A82", "6908", "6909", "6700", "6985", "6982", "63C2", "63C1", "63C0", "6A80",
				"6F00" }) {
			assertEquals(word, -1, ApduUtil.getErrorCode(word));
		}
	}
}
