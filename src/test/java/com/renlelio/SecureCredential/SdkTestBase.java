/*
 * Base class for the Robolectric SDK tests. The static server is started by the first test and
 * never stopped, so every later test class in the JVM shares it and whatever it has stored. Each
 * test also gets READ_PHONE_STATE granted and a new SDKImpl from getIntence, and calls init() to
 * run initSDK against the server.
 */
package com.renlelio.SecureCredential;

import android.Manifest;
import android.app.Application;

import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.sdk.SDKImpl;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.authcenter.AuthServer;

/**
 * Runs each test as a fresh app: new Application, the SDK's static state reset, and the
 * authcenter stand-in serving APP_ID.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected static final String APP_ID = "app-0001";
	protected static AuthServer server;

	protected Application context;
	protected SDKImpl sdk;

	@Before
	public void startApp() throws Exception {
		if (server == null) {
			server = AuthServer.start(APP_ID);
		}
		context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Reflection is needed because these are private statics. Without the reset, a previous
		// test's initialised SDK and its result code would carry into the next test.
		setStatic(SDKImpl.class, "sdk", null);
		setStatic(SDKImpl.class, "hasInit", false);
		setStatic(SDKImpl.class, "mResult", 0);
		sdk = SDKImpl.getIntence(context);
	}

	protected ResultVo init() {
		return sdk.initSDK(APP_ID, false, server.url(), 2);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lifts the private check, and set with a null receiver works only because
		// these fields are static.
		field.setAccessible(true);
		field.set(null, value);
	}
}
