// Stands in for the authcenter server that net.CertHttpClient talks to (contract: stubs/README.md).
package stub.authcenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.util.BigIntegers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stub.corecpt.Crypto;

/**
 * A small working authcenter: JSON over HTTP on 127.0.0.1, state in memory, its own CAs and the
 * server half of two-party SM2.
 */
public final class AuthServer {
	private static final String PREFIX = "/mapi/authcenter-service/api/", SUFFIX = "/V1";
	private static final Set<String> NAMES = Set.of("checkCaSdkStatus", "applyAppCaFile", "updateCaFile",
			"updateCert", "eraseCert", "getPartPublicKey", "getPartSign", "getPartDecrypt", "changePin",
			"digitalEnvelopeAnalysis", "postLog", "synCertRecord", "synCertInfo");
	static final String OK = "000000", BAD = "100000", NO_APP = "200000", NO_CONTAINER = "200003",
			WRONG_PIN = "200004";
	private static final String DELETED = "deleted", ERASED = "erased";
	private static final SecureRandom RND = new SecureRandom();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static PrivateKey serverSignKey;

	/** What an outside issuer hands an app: Base64 DER certificates and Base64 key packet. */
	public static final class Issued {
		public String signCert, encCert, p7;
	}

	private static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String desc) {
			super(desc, null, false, false);
			this.code = code;
		}
	}

	private static final class Device {
		final String serial, cipherId;

		Device(String serial, String cipherId) {
			this.serial = serial;
			this.cipherId = cipherId;
		}
	}

	private static final class Container {
		final String id;
		Device device;
		String app, alg, status, pin;
		X500Name subject;
		PublicKey signKey;
		String signCert = "", encCert = "", packet = "";
		BigInteger d2;

		Container(String id) {
			this.id = id;
		}
	}

	private final Set<String> apps;
	private final Map<String, Device> bySerial = new HashMap<>(), byCipherId = new HashMap<>();
	private final Map<String, Container> containers = new LinkedHashMap<>();
	private final Map<String, List<JsonObject>> received = new HashMap<>();
	private final Ca ca = Ca.get();
	private final HttpServer http;

	private AuthServer(String... appIds) throws IOException {
		apps = new HashSet<>(Arrays.asList(appIds));
		loadServerSignKey();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Serves the given app ids on 127.0.0.1 at a free port. */
	public static AuthServer start(String... appIds) {
		try {
			return new AuthServer(appIds);
		} catch (IOException e) {
			throw new IllegalStateException("AuthServer: " + e, e);
		}
	}

	/** The SDK's serviceURL: {@code http://127.0.0.1:<port>/}. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** SM3withSM2 (DER) with the key of {@code /stub-server-sign.pem}. */
	public byte[] sign(byte[] data) {
		return Crypto.sm2Sign(serverSignKey, data);
	}

	/**
	 * Issues as an outside issuer would: a sign certificate for publicKey (containerAlg 103 SM2, 64/65/91
	 * bytes; 101 RSA SubjectPublicKeyInfo), a new encryption key pair with its certificate, and the
	 * encryption private key in a key packet wrapped to publicKey by p7Alg (202, 201, 203; 206 as SM4).
	 * subject is a DN when it holds '=', else the CN.
	 */
	public Issued issue(String subject, byte[] publicKey, int containerAlg, int p7Alg) {
		PublicKey k = containerAlg == 101 ? Crypto.rsaPublic(publicKey) : Crypto.sm2Public(publicKey);
		if (k == null) throw new IllegalArgumentException("bad SM2 public key");
		Ca.Pair p = ca.issue(subject.contains("=") ? new X500Name(subject) : name(subject, ""), k, p7Alg);
		Issued i = new Issued();
		i.signCert = b64(p.signCert);
		i.encCert = b64(p.encCert);
		i.p7 = b64(p.packet);
		return i;
	}

	/** Requests received on an address, by its name (e.g. "postLog"), oldest first. */
	public synchronized List<JsonObject> received(String addressName) {
		return List.copyOf(received.getOrDefault(addressName, List.of()));
	}

	/** null if unknown; "0" two-party without certificate yet, "1", "deleted", "erased". */
	public synchronized String containerStatus(String containerId) {
		Container c = containers.get(containerId);
		return c == null ? null : c.status;
	}

	/** The server-side PIN of a two-party container, null if none. */
	public synchronized String containerPin(String containerId) {
		Container c = containers.get(containerId);
		return c == null ? null : c.pin;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JsonObject reply;
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.startsWith(PREFIX) && path.endsWith(SUFFIX)
					? path.substring(PREFIX.length(), path.length() - SUFFIX.length())
					: "";
			if (!"POST".equals(ex.getRequestMethod())) {
				status = 405;
				reply = reply(BAD, "POST only");
			} else if (!NAMES.contains(name)) {
				status = 404;
				reply = reply(BAD, "no such address: " + path);
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JsonElement el;
				try {
					el = JsonParser.parseString(body);
				} catch (RuntimeException e) {
					el = null;
				}
				reply = el != null && el.isJsonObject() ? dispatch(name, el.getAsJsonObject())
						: reply(BAD, "body is not a JSON object");
			}
			byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}

	private synchronized JsonObject dispatch(String name, JsonObject req) {
		received.computeIfAbsent(name, k -> new ArrayList<>()).add(req.deepCopy());
		if (name.equals("checkCaSdkStatus")) return checkCaSdkStatus(req);
		try {
			switch (name) {
			case "applyAppCaFile": return apply(req);
			case "updateCert": return update(req);
			case "updateCaFile": return updateCaFile(req);
			case "eraseCert": return erase(req);
			case "getPartPublicKey": return partPublicKey(req);
			case "getPartSign": return partSign(req);
			case "getPartDecrypt": return partDecrypt(req);
			case "changePin": return changePin(req);
			case "digitalEnvelopeAnalysis": return envelope(req);
			case "synCertInfo": return synCertInfo(req);
			default: return reply(OK, "kept"); // postLog, synCertRecord
			}
		} catch (Fail f) {
			return reply(f.code, f.getMessage());
		} catch (RuntimeException e) {
			return reply(BAD, "bad request: " + e);
		}
	}

	// ---- addresses ----

	private JsonObject checkCaSdkStatus(JsonObject req) {
		JsonObject r = reply(OK, "success");
		boolean known = apps.contains(str(req, "appId"));
		r.addProperty("veriftyFlag", "true".equalsIgnoreCase(str(req, "testFlag")) ? "0" : "1");
		r.addProperty("appStatus", known ? "1" : "0");
		r.addProperty("cipherEquipmentStatus", "1");
		r.addProperty("devStatus", "1");
		if (!known) return code(r, NO_APP, "unknown app id");
		Device d;
		try {
			d = device(req);
		} catch (Fail f) {
			return code(r, f.code, f.getMessage());
		}
		r.addProperty("cipherEquipmentId", d.cipherId);
		JsonArray list = new JsonArray();
		String app = str(req, "appId");
		for (Container c : containers.values()) {
			if (c.device != d || !app.equals(c.app) || !("1".equals(c.status) || "3".equals(c.status))) continue;
			JsonObject o = new JsonObject();
			o.addProperty("containId", c.id);
			o.addProperty("certStatus", c.status);
			list.add(o);
		}
		r.add("containInfocertList", list);
		return r;
	}

	private JsonObject apply(JsonObject req) throws Fail {
		String app = app(req);
		Device d = device(req);
		String id = need(req, "containerId"), alg = str(req, "algorithm");
		PublicKey key = publicKey(alg, str(req, "publicKey"));
		Container c = containers.get(id);
		if (c == null || !live(c) || c.device != d || c.d2 == null) {
			c = new Container(id);
			containers.put(id, c);
		} else if (!"2".equals(alg)) {
			throw new Fail(BAD, "a two-party container is SM2");
		}
		c.device = d;
		c.app = app;
		c.alg = alg;
		c.subject = name(str(req, "username").isEmpty() ? id : str(req, "username"), str(req, "unitName"));
		return certReply(issueInto(c, key));
	}

	private JsonObject update(JsonObject req) throws Fail {
		String app = app(req);
		Container c = container(req);
		if (c.app != null && !c.app.equals(app)) throw new Fail(NO_CONTAINER, "no such container for this app");
		String alg = str(req, "algorithm").isEmpty() ? c.alg : str(req, "algorithm");
		if (!alg.equals(c.alg)) throw new Fail(BAD, "algorithm differs from the container's");
		String pk = str(req, "publicKey");
		PublicKey key = pk.isEmpty() ? c.signKey : publicKey(alg, pk);
		if (key == null) throw new Fail(BAD, "publicKey missing");
		c.app = app;
		return certReply(issueInto(c, key));
	}

	private JsonObject updateCaFile(JsonObject req) throws Fail {
		String app = app(req);
		Device d = byCipherId.get(str(req, "cipherEquipmentId"));
		if (d == null) throw new Fail(BAD, "unknown cipherEquipmentId");
		if (str(req, "containerId").isEmpty()) {
			for (Container c : containers.values())
				if (c.device == d && app.equals(c.app) && live(c)) c.status = DELETED;
		} else {
			container(req).status = DELETED;
		}
		return reply(OK, "success");
	}

	private JsonObject erase(JsonObject req) {
		Device d = byCipherId.remove(str(req, "cipherEquipmentId"));
		if (d != null) {
			bySerial.remove(d.serial);
			for (Container c : containers.values())
				if (c.device == d) c.status = ERASED;
		}
		return reply(OK, "success");
	}

	private JsonObject partPublicKey(JsonObject req) throws Fail {
		Device d = device(req);
		Container c = new Container(need(req, "containerId"));
		c.device = d;
		c.alg = "2";
		c.status = "0";
		c.pin = str(req, "pin");
		c.d2 = BigIntegers.createRandomInRange(BigInteger.ONE, n().subtract(BigInteger.ONE), RND);
		containers.put(c.id, c);
		JsonObject r = reply(OK, "success");
		r.addProperty("p1", b64(Crypto.sm2Raw(Crypto.SM2.getG().multiply(c.d2.modInverse(n())))));
		return r;
	}

	private JsonObject partSign(JsonObject req) throws Fail {
		Container c = twoParty(req, str(req, "pin"));
		ECPoint q1 = point(need(req, "q1"));
		BigInteger e = new BigInteger(1, b64d(need(req, "e"))), n = n(), k2, k3, r;
		do {
			k2 = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RND);
			k3 = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RND);
			ECPoint p = q1.multiply(k3).add(Crypto.SM2.getG().multiply(k2)).normalize();
			r = p.getAffineXCoord().toBigInteger().add(e).mod(n);
		} while (r.signum() == 0);
		JsonObject o = reply(OK, "success");
		o.addProperty("s2", b64(Crypto.bytes32(c.d2.multiply(k3).mod(n))));
		o.addProperty("s3", b64(Crypto.bytes32(c.d2.multiply(r.add(k2)).mod(n))));
		o.addProperty("r", b64(Crypto.bytes32(r)));
		return o;
	}

	private JsonObject partDecrypt(JsonObject req) throws Fail {
		Container c = twoParty(req, str(req, "pin"));
		ECPoint t2 = point(need(req, "t1")).multiply(c.d2.modInverse(n()));
		JsonObject o = reply(OK, "success");
		o.addProperty("t2", b64(Crypto.sm2Raw(t2)));
		return o;
	}

	private JsonObject changePin(JsonObject req) throws Fail {
		twoParty(req, str(req, "oldPin")).pin = str(req, "newPin");
		return reply(OK, "success");
	}

	private JsonObject envelope(JsonObject req) throws Fail {
		byte[] content = Crypto.sym(202, false, b64d(need(req, "symKey")), b64d(need(req, "cipherText")));
		if (content == null) throw new Fail(BAD, "cipherText does not decrypt with symKey");
		PublicKey to = Crypto.sm2Public(b64d(need(req, "publicKey")));
		if (to == null) throw new Fail(BAD, "bad publicKey");
		JsonObject o = reply(OK, "success");
		o.addProperty("cipherText", b64(Crypto.wrapPacket(to, 202, content)));
		return o;
	}

	private JsonObject synCertInfo(JsonObject req) throws Fail {
		String app = app(req);
		Device d = device(req);
		String id = need(req, "containerId");
		X509CertificateHolder sign = holder(need(req, "signCert"));
		String enc = str(req, "encryptCert");
		if (!enc.isEmpty()) holder(enc);
		Container c = containers.get(id);
		if (c == null || !live(c) || c.device != d) {
			c = new Container(id);
			containers.put(id, c);
		}
		c.device = d;
		c.app = app;
		c.subject = sign.getSubject();
		byte[] spki;
		try {
			spki = sign.getSubjectPublicKeyInfo().getEncoded();
		} catch (IOException e) {
			throw new Fail(BAD, "signCert: " + e);
		}
		c.alg = sign.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm()
				.equals(X9ObjectIdentifiers.id_ecPublicKey) ? "2" : "1";
		c.signKey = publicKey(c.alg, b64(spki));
		c.signCert = need(req, "signCert");
		c.encCert = enc;
		c.status = "1";
		return reply(OK, "kept");
	}

	// ---- state helpers ----

	private String app(JsonObject req) throws Fail {
		String app = str(req, "appId");
		if (!apps.contains(app)) throw new Fail(NO_APP, "unknown app id");
		return app;
	}

	/** By cipherEquipmentId, else by serialNumber (made when unknown). */
	private Device device(JsonObject req) throws Fail {
		Device d = byCipherId.get(str(req, "cipherEquipmentId"));
		if (d != null) return d;
		String sn = str(req, "serialNumber");
		d = bySerial.get(sn);
		if (d == null && !sn.isEmpty()) {
			byte[] id = new byte[16];
			RND.nextBytes(id);
			String hex = org.bouncycastle.util.encoders.Hex.toHexString(id).toUpperCase();
			String k = sn.length() >= 16 ? sn.substring(0, 16) : (sn + "0000000000000000").substring(0, 16);
			String cipherId = b64(Crypto.sym(201, true, k.getBytes(StandardCharsets.UTF_8),
					hex.getBytes(StandardCharsets.UTF_8)));
			d = new Device(sn, cipherId);
			bySerial.put(sn, d);
			byCipherId.put(cipherId, d);
		}
		if (d == null) throw new Fail(BAD, "unknown device");
		return d;
	}

	/** A live container named by containerId, on the device of cipherEquipmentId when one is given. */
	private Container container(JsonObject req) throws Fail {
		Container c = containers.get(str(req, "containerId"));
		String cipherId = str(req, "cipherEquipmentId");
		if (c == null || !live(c) || (!cipherId.isEmpty() && !cipherId.equals(c.device.cipherId)))
			throw new Fail(NO_CONTAINER, "no such container");
		return c;
	}

	private Container twoParty(JsonObject req, String pin) throws Fail {
		Container c = container(req);
		if (c.d2 == null) throw new Fail(NO_CONTAINER, "not a two-party container");
		if (!pin.equals(c.pin)) throw new Fail(WRONG_PIN, "wrong PIN");
		return c;
	}

	private static boolean live(Container c) {
		return !DELETED.equals(c.status) && !ERASED.equals(c.status);
	}

	private Container issueInto(Container c, PublicKey key) {
		Ca.Pair p = ca.issue(c.subject, key, c.d2 != null ? 0 : "2".equals(c.alg) ? 202 : 203);
		c.signKey = key;
		c.signCert = b64(p.signCert);
		c.encCert = b64(p.encCert);
		c.packet = b64(p.packet);
		c.status = "1";
		return c;
	}

	private static JsonObject certReply(Container c) {
		JsonObject r = reply(OK, "success");
		r.addProperty("signCert", c.signCert);
		r.addProperty("encryptCert", c.encCert);
		r.addProperty("encryptedPrivateKey", c.packet);
		r.addProperty("encryptedSymKey", "");
		return r;
	}

	// ---- small helpers ----

	private static synchronized void loadServerSignKey() {
		if (serverSignKey != null) return;
		try (InputStream in = AuthServer.class.getResourceAsStream("/stub-server-sign.pem")) {
			if (in == null) throw new IllegalStateException("resource /stub-server-sign.pem missing");
			try (Reader rd = new InputStreamReader(in, StandardCharsets.US_ASCII); PEMParser p = new PEMParser(rd)) {
				for (Object o; (o = p.readObject()) != null;)
					if (o instanceof PrivateKeyInfo)
						serverSignKey = new JcaPEMKeyConverter().setProvider(Crypto.BC).getPrivateKey((PrivateKeyInfo) o);
			}
			if (serverSignKey == null) throw new IllegalStateException("no PRIVATE KEY in /stub-server-sign.pem");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject reply(String code, String desc) {
		return code(new JsonObject(), code, desc);
	}

	private static JsonObject code(JsonObject r, String code, String desc) {
		r.addProperty("businessCode", code);
		r.addProperty("businessDesc", desc);
		return r;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static String need(JsonObject o, String name) throws Fail {
		String s = str(o, name);
		if (s.isEmpty()) throw new Fail(BAD, name + " missing");
		return s;
	}

	private static PublicKey publicKey(String alg, String b64) throws Fail {
		if (!"1".equals(alg) && !"2".equals(alg)) throw new Fail(BAD, "algorithm must be \"1\" or \"2\"");
		PublicKey k;
		try {
			k = "2".equals(alg) ? Crypto.sm2Public(b64d(b64)) : Crypto.rsaPublic(b64d(b64));
		} catch (RuntimeException e) {
			k = null;
		}
		if (k == null) throw new Fail(BAD, "bad publicKey");
		return k;
	}

	private static X509CertificateHolder holder(String b64) throws Fail {
		try {
			return new X509CertificateHolder(b64d(b64));
		} catch (IOException | RuntimeException e) {
			throw new Fail(BAD, "bad certificate: " + e);
		}
	}

	private static X500Name name(String cn, String unit) {
		X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, cn);
		if (!unit.isEmpty()) b.addRDN(BCStyle.O, unit);
		return b.build();
	}

	private static BigInteger n() {
		return Crypto.SM2.getN();
	}

	private static ECPoint point(String b64) throws Fail {
		byte[] b = b64d(b64);
		try {
			if (b.length == 64) b = org.bouncycastle.util.Arrays.prepend(b, (byte) 4);
			ECPoint p = Crypto.SM2.getCurve().decodePoint(b);
			if (p.isInfinity()) throw new IllegalArgumentException("infinity");
			return p;
		} catch (RuntimeException e) {
			throw new Fail(BAD, "bad point: " + e.getMessage());
		}
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	private static byte[] b64d(String s) {
		return Base64.getDecoder().decode(s.trim());
	}
}
