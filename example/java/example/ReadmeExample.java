/*
 * Runs the SDK end to end under Robolectric: it starts a local AuthServer for one appId, points
 * the SDK at that server's URL and applies for a certificate for a user. It then signs and
 * verifies a message, and encrypts and decrypts it. The steps must run in this order, since each
 * later call uses the container id and certificates that applyCert returns.
 */
package example;

import android.Manifest;
import android.app.Application;

import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.sdk.ISecurityService;
import com.renlelio.SecureCredential.sdk.SDKImpl;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.authcenter.AuthServer;

/**
 * The README's example: an app (Robolectric is its Android host here) uses the SDK against the
 * authcenter stand-in. Run it with the command the README gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

	@Test
	public void run() {
		String appId = "demo-app";
		AuthServer server = AuthServer.start(appId);
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the first SDK call, so any SDK step that needs READ_PHONE_STATE finds it
		// held under Robolectric.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ISecurityService sdk = SDKImpl.getIntence(app);

		// The same appId the server was started with is passed here, together with the running
		// server's URL.
		ResultVo init = sdk.initSDK(appId, false, server.url(), 2);
		System.out.println("initSDK: " + init.getResultCode());

		User user = new User();
		user.setUsername("Alice");
		// Calls that take an appId open the container with the appId as its PIN.
		ResultVo cert = sdk.applyCert(user, appId, appId, 103, 202, "1", "");
		System.out.println("applyCert: " + cert.getResultCode() + ", container " + cert.getContainerId());
		System.out.println("subject: " + sdk.analysisCert(cert.getSignatureCert().getBytes()).getSubjectDN());

		byte[] message = "pay 100 to Bob".getBytes(StandardCharsets.UTF_8);
		byte[] signature = sdk.signature(103, message, appId, cert.getContainerId());
		// A null signature means failure; the reason is then read from getLastErrorCode instead of
		// printing a length.
		System.out.println("signature: " + (signature == null ? sdk.getLastErrorCode() : signature.length + " bytes"));
		System.out.println("verifySignature: " + sdk.verifySignature(103, cert.getSignatureCert(), message, signature));

		byte[] cipher = sdk.asyEncrypt(103, cert.getEncryptCert(), message);
		byte[] plain = sdk.asyDecrypt(103, cipher, appId, cert.getContainerId());
		System.out.println("asyDecrypt: " + (plain == null ? "null" : new String(plain, StandardCharsets.UTF_8)));
		server.stop();
	}
}
