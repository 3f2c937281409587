// Stand-in for the time-stamp authority host (see README): an RFC 3161 server over HTTP on
// 127.0.0.1 that signs with an RSA key and a self-signed certificate it makes at start.
package tsa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers POSTs of application/timestamp-query with a DER TimeStampResp
 * (application/timestamp-reply), SHA256withRSA, under the policy 2.999.1.
 */
public class TimeStampServer {

	private static final SecureRandom RANDOM = new SecureRandom();

	private HttpServer server;
	private TimeStampResponseGenerator responder;

	/** Starts on 127.0.0.1:port (0 for any free port) and returns the URL to post requests to. */
	public String start(int port) throws IOException, GeneralSecurityException, OperatorCreationException, TSPException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=Local Time-Stamp Authority");
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
				new Date(now + 3650L * 86400000L), name, kp.getPublic());
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509CertificateHolder cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()));

		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
				kp.getPrivate(), new JcaX509CertificateConverter().getCertificate(cert)), new ASN1ObjectIdentifier("2.999.1"));
		tokens.addCertificates(new CollectionStore(Collections.singletonList(cert)));
		responder = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[4096];
		// RFC 3161 over HTTP sends the query as a POST of type application/timestamp-query, but
		// this stub checks neither the method nor the Content-Type and parses whatever body
		// arrives on any path.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		byte[] reply;
		try {
			reply = responder.generate(new TimeStampRequest(body.toByteArray()), new BigInteger(64, RANDOM), new Date()).getEncoded();
		} catch (TSPException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}
}
