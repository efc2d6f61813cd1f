// Server stand-in, WeChat Pay part: WeChat Pay is a billing service the app reaches at its own fixed
// address, https://api.mch.weixin.qq.com/pay/unifiedorder. When that host name points at this machine
// (a hosts setting, e.g. -Djdk.net.hosts.file in the test run) and the process may bind port 443, this
// listens there over HTTPS with a self-signed certificate for api.mch.weixin.qq.com made at start
// (keytool, into a temp key store; trustStore() names a trust store holding that certificate, which this
// JVM then trusts). It answers unifiedorder with a fresh stand-in prepay_id; it takes no payment: nothing is ever marked paid.
package axfserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class WxPayServer {

	public static final String HOST = "api.mch.weixin.qq.com";
	public static final String STORE_PASSWORD = "changeit";
	/** Set (once per JVM, across class loaders) to the trust store's path when the listener runs. */
	private static final String KEY = "axfserver.wxpay.truststore";

	private WxPayServer() {
	}

	/** The trust store holding the listener's certificate, or null when the listener doesn't run. */
	public static String trustStore() {
		return System.getProperty(KEY);
	}

	/**
	 * Starts the listener once per JVM, only when the hosts setting sends HOST to this machine and
	 * port 443 can be bound; otherwise does nothing.
	 */
	static synchronized void startIfMapped() {
		if (trustStore() != null || System.getProperty("jdk.net.hosts.file") == null) {
			return;
		}
		try {
			if (!InetAddress.getByName(HOST).isLoopbackAddress()) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		try {
			File dir = java.nio.file.Files.createTempDirectory("axf-wxpay").toFile();
			File keys = new File(dir, "keys.p12");
			File trust = new File(dir, "trust.p12");
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-alias", "wxpay",
					"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
					"-keystore", keys.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
					.redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				return;
			}
			char[] pw = STORE_PASSWORD.toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				ks.load(in, pw);
			}
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, pw);
			ts.setCertificateEntry("wxpay", ks.getCertificate("wxpay"));
			try (OutputStream out = new FileOutputStream(trust)) {
				ts.store(out, pw);
			}
			keys.deleteOnExit();
			trust.deleteOnExit();
			dir.deleteOnExit();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			// trust given, not the default: in a Robolectric sandbox the TLS provider (Conscrypt) fixes its
			// default trust once, at its first use, which must come after the trust store is set below
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ts);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "axfserver-wxpay");
				t.setDaemon(true);
				return t;
			}));
			https.createContext("/pay/unifiedorder", WxPayServer::unifiedOrder);
			https.start();
			System.setProperty(KEY, trust.getPath());
			// this JVM (the test run whose hosts file sends the host here) trusts the certificate: the
			// default trust store is read at the first TLS use, so this is set at the server's first start
			if (System.getProperty("javax.net.ssl.trustStore") == null) {
				System.setProperty("javax.net.ssl.trustStore", trust.getPath());
				System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
			}
		} catch (IOException | InterruptedException | java.security.GeneralSecurityException e) {
			// no port 443 (not root) or no keytool: the listener stays off
		}
	}

	/** unifiedorder: the request's XML fields; a well-formed sign gets SUCCESS and a fresh prepay_id. */
	private static void unifiedOrder(HttpExchange ex) throws IOException {
		Map<String, String> req = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder()
					.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					req.put(n.getNodeName(), n.getTextContent());
				}
			}
		} catch (Exception e) {
			answer(ex, fail("XML格式错误"));
			return;
		}
		String sign = req.get("sign");
		Map<String, String> res;
		if (!"POST".equals(ex.getRequestMethod())) {
			res = fail("请使用post方法");
		} else if (sign == null || !sign.matches("[0-9A-F]{32}")) {
			res = fail("签名错误");
		} else if (empty(req.get("appid")) || empty(req.get("mch_id")) || empty(req.get("out_trade_no"))
				|| empty(req.get("total_fee")) || empty(req.get("nonce_str"))) {
			res = fail("缺少参数");
		} else {
			res = new LinkedHashMap<String, String>();
			res.put("return_code", "SUCCESS");
			res.put("return_msg", "OK");
			res.put("appid", req.get("appid"));
			res.put("mch_id", req.get("mch_id"));
			res.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
			res.put("result_code", "SUCCESS");
			res.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
			res.put("trade_type", req.containsKey("trade_type") ? req.get("trade_type") : "APP");
		}
		answer(ex, res);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> fail(String msg) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("return_code", "FAIL");
		m.put("return_msg", msg);
		return m;
	}

	private static void answer(HttpExchange ex, Map<String, String> fields) throws IOException {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></")
					.append(e.getKey()).append('>');
		}
		byte[] body = sb.append("</xml>").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
