/*
 * A static table maps each request model class to its server address; request posts the model's
 * Gson JSON to serviceURL plus that address and turns the outcome into an HttpRes. Only a null
 * model or URL, or a class missing from the table, throws. Every network, HTTP or parsing failure
 * becomes an ERROR_ code with a null body, and code 0 always comes with a body holding a
 * businessCode. Each call opens and disconnects its own connection, so one instance can be reused.
 */
package com.renlelio.SecureCredential.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.http.bean.HttpRequestAddress;
import com.renlelio.SecureCredential.http.httpModel.ApplyCert;
import com.renlelio.SecureCredential.http.httpModel.ChangePin;
import com.renlelio.SecureCredential.http.httpModel.DigitalEnvelopeAnalysis;
import com.renlelio.SecureCredential.http.httpModel.EraseCert;
import com.renlelio.SecureCredential.http.httpModel.GetPartDecrypt;
import com.renlelio.SecureCredential.http.httpModel.GetPartPublicKey;
import com.renlelio.SecureCredential.http.httpModel.GetPartSign;
import com.renlelio.SecureCredential.http.httpModel.PostLog;
import com.renlelio.SecureCredential.http.httpModel.SecurityPolicySyn;
import com.renlelio.SecureCredential.http.httpModel.SynCertInfo;
import com.renlelio.SecureCredential.http.httpModel.SynCertRecord;
import com.renlelio.SecureCredential.http.httpModel.UpdateCert;
import com.renlelio.SecureCredential.http.httpModel.UpdateCertStatus;
import com.renlelio.SecureCredential.util.GetLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a request model as JSON to the authcenter server at serviceURL plus the model's address,
 * and reads the JSON reply into HttpRes. A server that cannot be reached or answers badly gives an
 * HttpRes whose error code is one of the ERROR_ codes (ResultUtil.NetResultCheck maps them).
 */
public class CertHttpClient {

	/**
	 * 0 is left for a parsed reply, so any non-zero code means there is no usable body.
	 */
	public static final int ERROR_TIMEOUT = 1;
	public static final int ERROR_CONNECT = 2;
	public static final int ERROR_HTTP = 3;
	public static final int ERROR_REPLY = 4;

	private static final String TAG = "CertHttpClient";
	/**
	 * Applied to the connect and to each blocking read, so every one of those steps may wait 15
	 * seconds before ERROR_TIMEOUT.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Lookup is by exact runtime class, so a subclass of a listed model is not found and request
	 * throws.
	 */
	private static final Map<Class<?>, String> ADDRESSES = new HashMap<Class<?>, String>();

	static {
		ADDRESSES.put(SecurityPolicySyn.class, HttpRequestAddress.SECURITYPOLICYSYN);
		ADDRESSES.put(ApplyCert.class, HttpRequestAddress.APPLYAPPCERT);
		ADDRESSES.put(UpdateCertStatus.class, HttpRequestAddress.UPDATEPINSTATUS);
		ADDRESSES.put(UpdateCert.class, HttpRequestAddress.UPDATECERT);
		ADDRESSES.put(EraseCert.class, HttpRequestAddress.ERASECERT);
		ADDRESSES.put(GetPartPublicKey.class, HttpRequestAddress.GETPARTPUBLICKEY);
		ADDRESSES.put(GetPartSign.class, HttpRequestAddress.GETPARTSIGN);
		ADDRESSES.put(GetPartDecrypt.class, HttpRequestAddress.GETPARTDECRYPT);
		ADDRESSES.put(ChangePin.class, HttpRequestAddress.CHANGEPIN);
		ADDRESSES.put(DigitalEnvelopeAnalysis.class, HttpRequestAddress.DIGITALENVELOPEANALYSIS);
		ADDRESSES.put(PostLog.class, HttpRequestAddress.POSTLOG);
		ADDRESSES.put(SynCertRecord.class, HttpRequestAddress.SYNCERTRECORD);
		ADDRESSES.put(SynCertInfo.class, HttpRequestAddress.SYNCERTINFO);
	}

	private final Gson gson = new Gson();

	public HttpRes syncCertInfo(Context context, SynCertInfo model, String serviceURL) throws CertHttpException {
		return request(context, model, serviceURL);
	}

	public HttpRes request(Context context, Object model, String serviceURL) throws CertHttpException {
		// The only cases that throw; a model of an unlisted class, for example, fails here before
		// any connection opens.
		if (model == null || serviceURL == null || !ADDRESSES.containsKey(model.getClass())) {
			throw new CertHttpException("no request to send");
		}
		HttpURLConnection conn = null;
		try {
			// The address is appended with no separator. A malformed result throws
			// MalformedURLException, which the general catch below turns into ERROR_CONNECT.
			conn = (HttpURLConnection) new URL(serviceURL + ADDRESSES.get(model.getClass())).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// Gson writes every field, inherited RequestHead fields included, and leaves null
			// fields out.
			out.write(gson.toJson(model).getBytes(StandardCharsets.UTF_8));
			out.close();
			// Any status other than 200, 201 included, yields ERROR_HTTP without the body being
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				GetLog.ShowLog(TAG, "http status " + conn.getResponseCode(), "E");
				return new HttpRes(ERROR_HTTP, null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop; with a 4096-byte
			// buffer it does not return 0.
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			HttpRes.Body body = gson.fromJson(reply.toString("UTF-8"), HttpRes.Body.class);
			// An empty reply makes Gson return null; a JSON object without businessCode is
			// rejected too, and both give ERROR_REPLY.
			if (body == null || body.getBusinessCode() == null) {
				return new HttpRes(ERROR_REPLY, null);
			}
			return new HttpRes(0, body);
		} catch (SocketTimeoutException e) {
			GetLog.ShowLog(TAG, "timeout: " + e.getMessage(), "E");
			return new HttpRes(ERROR_TIMEOUT, null);
		} catch (JsonParseException e) {
			GetLog.ShowLog(TAG, "bad reply: " + e.getMessage(), "E");
			return new HttpRes(ERROR_REPLY, null);
		} catch (Exception e) {
			GetLog.ShowLog(TAG, "cannot reach server: " + e.getMessage(), "E");
			return new HttpRes(ERROR_CONNECT, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
