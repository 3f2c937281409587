package cn.org.bjca;

import cn.org.bjca.security.SecurityEngineDeal;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import tsa.TimeStampServer;

/**
 * Test helper: a copy of sample/BJCAROOT (without the logs of earlier runs) in a temporary folder,
 * set as the engine's root, and the sample's extra certificates (sample/certs: valid, revoked,
 * expired, testca).
 */
public class SampleRoot {

	/** Copies the sample root, sets it as the root folder and returns it. */
	public static Path open() throws IOException {
		Path dir = Files.createTempDirectory("bjcaroot");
		Path from = Paths.get("../sample/BJCAROOT");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dir.resolve(from.relativize(p).toString());
				if (p.startsWith(from.resolve("logs"))) {
					continue;
				} else if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		SecurityEngineDeal.setRootPath(dir.toString());
		return dir;
	}

	/** The base64 of sample/certs/&lt;name&gt;.der. */
	public static String cert(String name) throws IOException {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("../sample/certs/" + name + ".der")));
	}

	/** A self-signed SHA1withRSA certificate "CN=Test serial", with the critical time-stamping usage when tsa is set. */
	public static byte[] selfSigned(KeyPair kp, long serial, boolean tsa) throws Exception {
		X500Name name = new X500Name("CN=Test " + serial);
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(serial), new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic());
		if (tsa) {
			b.addExtension(X509Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		return b.build(new JcaContentSignerBuilder("SHA1withRSA").build(kp.getPrivate())).getEncoded();
	}

	/** Whether the JVM's default time zone is ever seen changed while another thread runs job 300 times. */
	public static boolean changesTimeZone(final Callable<?> job) {
		String zone = TimeZone.getDefault().getID();
		Thread runner = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				try {
					job.call();
				} catch (Exception ex) {
				}
			}
		});
		runner.start();
		boolean changed = false;
		while (runner.isAlive()) {
			changed |= !zone.equals(TimeZone.getDefault().getID());
		}
		return changed;
	}

	public static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/** The oids of generatP7CounterSignYbq for two attributes, 2.999.3 and 2.999.4, each a SEQUENCE of a string. */
	public static String twoOids() throws IOException {
		return "{\"2.999.3\":\"" + b64(new DERSequence(new DERUTF8String("a")).getEncoded()) + "\",\"2.999.4\":\""
				+ b64(new DERSequence(new DERUTF8String("b")).getEncoded()) + "\"}";
	}

	/** Starts a local time-stamp server and points bjca.tsa.url at it. */
	public static TimeStampServer tsa() throws Exception {
		TimeStampServer server = new TimeStampServer();
		System.setProperty("bjca.tsa.url", server.start(0));
		return server;
	}
}
