/*
 * Drives the SDK's PIN keypad dialogs end to end. Each SDK call runs on a background thread
 * through start(), which waits for the dialog's window to attach and keeps its handler. keys() and
 * onDialogThread() post work to that handler, so every view is touched on the dialog's own looper.
 * The tests cover setting, entering and changing a PIN: success paths are checked with Bouncy
 * Castle against the issued certificates, along with input messages, backspace, cancelling with
 * back, and the try count after repeated wrong PINs. @After quits every looper a test saw.
 */
package com.renlelio.SecureCredential.pin;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.service.CredentialService;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's keypad dialogs, driven as a user does: a tap on a field, then keypad buttons. */
public class PinDialogsTest extends SdkTestBase {

	private static final String PIN = "12345678", NEW_PIN = "87654321";
	private Dialog dialog;
	private Handler handler;
	private final List<Looper> loopers = new ArrayList<>();

	/** A dialog left open keeps its thread looping: end it before Robolectric resets the displays and loopers. */
	@After
	public void endDialogThreads() throws Exception {
		for (Looper looper : loopers) {
			// quitSafely lets queued messages run first, and join caps the wait at 5 s so a stuck
			// thread can't hang the suite.
			looper.quitSafely();
			looper.getThread().join(5000);
		}
	}

	@Test
	public void applyCertTakesTheNewPinFromTheSetPinDialog() throws Exception {
		init();
		// This applyCert overload takes no PIN and gets one from the set-PIN dialog, so the call
		// blocks until the keys below are entered.
		FutureTask<ResultVo> call = start(() -> sdk.applyCert(user(), APP_ID, 103, 202, "1"));
		keys("pininputdata_one", PIN);
		// The second field gets the same eight digits followed by done. Matching entries close the
		// dialog and let applyCert continue.
		keys("pininputdata_two", PIN + "!");
		ResultVo rv = call.get(20, SECONDS);
		assertEquals(0, rv.getResultCode());
		// checkPin with the typed PIN proves that the value entered in the dialog reached the
		// container.
		assertEquals(0, sdk.checkPin(PIN, rv.getContainerId()).getResultCode());
	}

	@Test
	public void signatureAndAsyDecryptTakeThePinFromTheDialog() throws Exception {
		ResultVo rv = applyCert(103);
		byte[] data = "to be signed".getBytes();
		// With no field name, keys types into the field that has focus when the dialog opens.
		FutureTask<byte[]> call = start(() -> sdk.signature(103, data, rv.getContainerId()));
		keys(null, PIN + "!");
		// Verifies the returned signature with the public key from the signature certificate, so a
		// signature made with any other key fails here.
		Signature verifier = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
		verifier.initVerify(cert(rv.getSignatureCert()));
		verifier.update(data);
		assertTrue(verifier.verify(call.get(20, SECONDS)));

		// The data is encrypted in C1C3C2 order with the encryption certificate's public key, and
		// asyDecrypt must return the original bytes.
		SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
		sm2.init(true, new ParametersWithRandom(
				ECUtil.generatePublicKeyParameter(cert(rv.getEncryptCert()).getPublicKey()), new SecureRandom()));
		byte[] cipher = sm2.processBlock(data, 0, data.length);
		FutureTask<byte[]> decrypt = start(() -> sdk.asyDecrypt(103, cipher, rv.getContainerId()));
		keys(null, PIN + "!");
		assertArrayEquals(data, decrypt.get(20, SECONDS));
	}

	/** The PIN of a two-party container changes at the server too. */
	@Test
	public void modPinTakesOldAndNewPinFromTheChangePinDialog() throws Exception {
		ResultVo rv = applyCert(104);
		FutureTask<ResultVo> call = start(() -> sdk.modPin(rv.getContainerId(), 104));
		keys("oldpin", PIN);
		keys("newpin_one", NEW_PIN);
		keys("newpin_two", NEW_PIN + "!");
		assertEquals(0, call.get(20, SECONDS).getResultCode());
		// Checked before checkPin, so no dialog is still open when the SDK is called again.
		assertDialogThreadEnds();
		assertEquals(0, sdk.checkPin(NEW_PIN, rv.getContainerId()).getResultCode());
		// The server must now hold the Base64 of hash 301 of the new PIN.
		assertEquals(Base64.getEncoder().encodeToString(sdk.getHash(301, NEW_PIN.getBytes())), server.containerPin(rv.getContainerId()));
	}

	@Test
	public void pinDialogSetsAPinTypedTwiceAndCancelsOnBack() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		// PinDialog is run directly: it counts down latch when finished and leaves its outcome in
		// resultCode and pinValue.
		PinDialog task = new PinDialog(latch, context, new CredentialService(context), "1111", "");
		new Thread(task).start();
		awaitDialog();
		keys("pininputdata_one", PIN);
		keys("pininputdata_two", NEW_PIN + "!");
		// Two different entries show the mismatch message and keep the dialog open for another
		// try.
		assertEquals("两次输入的pin不同", text("result"));
		assertTrue(dialog.isShowing());
		// Eight backspaces empty the second field before PIN is typed again. The first field still
		// holds PIN, so the two now match.
		keys("pininputdata_two", "<<<<<<<<" + PIN + "!");
		assertTrue(latch.await(5, SECONDS));
		assertEquals(0, task.resultCode);
		assertEquals(PIN, task.pinValue);
		assertDialogThreadEnds();

		latch = new CountDownLatch(1);
		task = new PinDialog(latch, context, new CredentialService(context), "1111", "");
		new Thread(task).start();
		awaitDialog();
		// The back key must cancel: resultCode becomes -1, the dialog is dismissed and latch is
		// released.
		onDialogThread(() -> dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(latch.await(5, SECONDS));
		assertEquals(-1, task.resultCode);
		assertFalse(dialog.isShowing());
		assertDialogThreadEnds();
	}

	/** Backspace before the first digit deletes nothing; back then ends the dialog and its thread. */
	@Test
	public void backspaceAtTheStartKeepsTheDigitsAndBackEndsTheDialog() throws Exception {
		CredentialService service = new CredentialService(context);
		// No SDK init is needed, because each dialog is cancelled with back before any PIN is
		// submitted.
		PinDialogTask[] tasks = {new PinInputTask(new CountDownLatch(1), context, service, "1111", "c1"),
				new ChangePinTask(new CountDownLatch(1), context, service, "1111", "c1")};
		// Input field ids for each task, in the same order as tasks.
		String[][] fields = {{"pininputdata"}, {"oldpin", "newpin_one", "newpin_two"}};
		for (int t = 0; t < tasks.length; t++) {
			new Thread(tasks[t]).start();
			awaitDialog();
			for (String name : fields[t]) {
				keys(name, "12");
				// With the cursor at position 0, backspace has nothing before it to delete, so
				// both digits must remain.
				onDialogThread(() -> ((EditText) view(name)).setSelection(0));
				keys(null, "<");
				assertEquals(2, ((EditText) view(name)).length());
			}
			onDialogThread(() -> dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			// onDialogThread waited for the key event to finish, so resultCode can be read
			// straight away.
			assertEquals(-1, tasks[t].resultCode);
			assertDialogThreadEnds();
		}
	}

	@Test
	public void pinEntryRulesLengthBackspaceAndFourFailures() throws Exception {
		ResultVo rv = applyCert(103);
		FutureTask<byte[]> call = start(() -> sdk.signature(103, "x".getBytes(), rv.getContainerId()));
		// A wrong eight-digit PIN shows the wrong-PIN message and empties the field for the next
		// try.
		keys(null, "00000000!");
		assertEquals("您输入的PIN码不正确，请重新输入", text("result"));
		assertEquals(0, field().length());
		// Seven digits fail the length check, so the eight-digit message is shown.
		keys(null, "1923456!");
		assertEquals("请输入8位PIN码", text("result"));
		// Backspace with the cursor after "9" removes only the 9.
		onDialogThread(() -> field().setSelection(2));
		keys(null, "<");
		onDialogThread(() -> field().setSelection(6));
		// The field holds "123456" here. 7 and 8 complete it, and 9 is refused with the too-long
		// message, leaving "12345678".
		keys(null, "789");
		assertEquals("输入长度不能超过8位", text("result"));
		// Done submits the correct PIN, so signature returns a non-null result.
		keys(null, "!");
		assertNotNull(call.get(20, SECONDS));

		call = start(() -> sdk.signature(103, "x".getBytes(), rv.getContainerId()));
		// Three wrong PINs in a row keep the dialog open for another try.
		keys(null, "00000000!00000000!00000000!");
		assertTrue(dialog.isShowing());
		// The fourth wrong PIN closes the dialog, and signature returns null.
		keys(null, "00000000!");
		assertFalse(dialog.isShowing());
		assertNull(call.get(20, SECONDS));
		assertDialogThreadEnds();
		// The four wrong PINs used four of the five tries, not a fifth through signature.
		assertEquals(0, sdk.checkPin(PIN, rv.getContainerId()).getResultCode());
	}

	@Test
	public void changePinRulesLengthMismatchAndFourWrongOldPins() throws Exception {
		ResultVo rv = applyCert(103);
		FutureTask<ResultVo> call = start(() -> sdk.modPin(rv.getContainerId(), 103));
		// With seven digits in oldpin, the length message is shown even though the two new entries
		// also differ.
		keys("oldpin", "1234567");
		keys("newpin_one", NEW_PIN);
		keys("newpin_two", "87654320!");
		assertEquals("请输入8位PIN码", text("result"));
		// Adding 8 completes the old PIN, so the next message reports that the new entries differ.
		keys("oldpin", "8!");
		assertEquals("两次输入的pin不同", text("result"));
		// Swapping the 8 for 0 makes the old PIN 12345670, which is rejected. Only oldpin is
		// cleared; newpin_one keeps its eight digits.
		keys("oldpin", "<0!");
		assertEquals("您输入的PIN码不正确，请重新输入", text("result"));
		assertEquals(0, ((EditText) view("oldpin")).length());
		assertEquals(8, ((EditText) view("newpin_one")).length());
		// Three more wrong old PINs make four, after which modPin returns -13 and its dialog
		// closes.
		keys("oldpin", "00000000!00000000!00000000!");
		assertEquals(-13, call.get(20, SECONDS).getResultCode());
		assertDialogThreadEnds();
		// As with signature, four failures leave the container usable with the right PIN.
		assertEquals(0, sdk.checkPin(PIN, rv.getContainerId()).getResultCode());
	}

	private EditText field() {
		return view("pininputdata");
	}

	private ResultVo applyCert(int alg) {
		init();
		// This overload takes the PIN as an argument, so no dialog appears while the container is
		// being set up.
		ResultVo rv = sdk.applyCert(user(), APP_ID, PIN, alg, 202, "1", "");
		assertEquals(0, rv.getResultCode());
		return rv;
	}

	private static User user() {
		User user = new User();
		user.setUsername("Pin Tester");
		return user;
	}

	private static X509Certificate cert(String base64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	/** Calls the SDK from a thread of the app and waits for the dialog it shows. */
	private <T> FutureTask<T> start(Callable<T> sdkCall) throws Exception {
		FutureTask<T> call = new FutureTask<>(sdkCall);
		new Thread(call).start();
		awaitDialog();
		return call;
	}

	/** The last dialog's thread ends once the dialog is done. */
	private void assertDialogThreadEnds() throws Exception {
		// The looper thread of the dialog awaited last, given up to 5 s to end.
		Thread thread = handler.getLooper().getThread();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	/** Waits until a new dialog's window is attached, on its thread's looper. */
	private void awaitDialog() throws Exception {
		// Remembers the previous dialog so that one still listed from before isn't taken for the
		// new one.
		Dialog old = dialog;
		handler = null;
		// Polls every 20 ms for up to 1000 rounds, about 20 s, until the new window's decor view
		// has a handler.
		for (int i = 0; i < 1000 && handler == null; i++) {
			Thread.sleep(20);
			dialog = ShadowDialog.getLatestDialog();
			View decor = dialog == old ? null : dialog.getWindow().peekDecorView();
			// The decor's handler posts to the dialog's thread, which owns the views.
			handler = decor == null ? null : decor.getHandler();
		}
		assertNotNull(handler);
		loopers.add(handler.getLooper());
	}

	/** A tap on field (if given), then the keys: digits, '<' backspace, '!' done. */
	private void keys(String field, String keys) throws Exception {
		onDialogThread(() -> {
			if (field != null) {
				view(field).requestFocus();
			}
			// The keypad is found by the id myGroupView, and its buttons are matched by their
			// label text.
			ViewGroup pad = view("myGroupView");
			for (char key : keys.toCharArray()) {
				String label = key == '<' ? "退格" : key == '!' ? "完成" : String.valueOf(key);
				for (int i = 0; i < pad.getChildCount(); i++) {
					Button button = (Button) pad.getChildAt(i);
					if (button.getText().toString().equals(label)) {
						button.performClick();
					}
				}
			}
		});
	}

	private void onDialogThread(Runnable action) throws Exception {
		// The FutureTask lets the test thread block until the action has run on the dialog thread.
		// get() rethrows any failure, wrapped in ExecutionException.
		FutureTask<Void> task = new FutureTask<>(action, null);
		handler.post(task);
		task.get(20, SECONDS);
	}

	private <V extends View> V view(String name) {
		// Ids are looked up by name in the app's package, so no R class is needed.
		return dialog.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}
}
