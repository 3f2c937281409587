/*
 * Runs every engine job once per application against a sample root folder and prints each outcome.
 * main starts a local time-stamp server and publishes its address in the bjca.tsa.url property so
 * the time-stamp jobs reach it. It sets the root path before any engine is fetched, writes a
 * temporary file to sign, and runs run for each application. Only after every application has run
 * does it release the engines, stop the server and delete the file. Each job in run goes through
 * show, so a failing job prints its exception and the remaining jobs still run.
 */
package example;

import cn.org.bjca.security.SecurityEngineDeal;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Callable;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

import tsa.TimeStampServer;

/**
 * Opens a root folder (default sample/BJCAROOT) and runs the engine's jobs for each application
 * named (default JKSApp, TokenApp and PfxApp), printing each result. A local time-stamp server
 * answers the P7-with-time-stamp jobs (setting bjca.tsa.url).
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String root = args.length > 0 ? args[0] : "sample/BJCAROOT";
		// Any arguments after the root are the application names; with only a root given, the
		// three sample applications are used.
		String[] apps = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[] { "JKSApp", "TokenApp", "PfxApp" };
		TimeStampServer tsa = new TimeStampServer();
		System.setProperty("bjca.tsa.url", tsa.start(0));
		SecurityEngineDeal.setRootPath(new File(root).getAbsolutePath());
		File file = File.createTempFile("example", ".txt");
		Files.write(file.toPath(), "a file to sign".getBytes());
		// The certs folder is a sibling of the root. For example, sample/BJCAROOT resolves to
		// <working dir>/sample, which gives <working dir>/sample/certs/.
		String certs = new File(root).getAbsoluteFile().getParent() + "/certs/";
		for (String app : apps) {
			run(SecurityEngineDeal.getInstance(app), file.getPath(), certs);
		}
		for (String app : apps) {
			SecurityEngineDeal.getInstance(app).release();
		}
		tsa.stop();
		file.delete();
	}

	/**
	 * Most jobs feed one engine call straight into its inverse (sign into verify, encrypt into
	 * decrypt), so each printed value is the result of a round trip.
	 */
	static void run(final SecurityEngineDeal e, final String file, final String certs) throws Exception {
		final String data = "hello, 你好";
		final byte[] bytes = data.getBytes();
		final String copyright = "{\"2.999.2\":\"" + Base64.getEncoder().encodeToString(new DERSequence(new ASN1Encodable[] {
				new DERUTF8String("DCI-0001"), new DERUTF8String("Example"), new DERUTF8String("1.0"), new DERUTF8String("Test"),
				new DERGeneralizedTime(new Date()), new DERGeneralizedTime(new Date()), new DERGeneralizedTime(new Date()),
				new DEROctetString(e.hash_byte(bytes)) }).getEncoded()) + "\"}";
		final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc>" + data + "</doc>";
		final String cert = e.getServerCertificate();
		// Base64 of 24 random bytes. It is the key string for both the symmetric string job and
		// the file encryption job.
		final String key = e.base64Encode(e.genRandomByte(24));
		System.out.println("==== " + e.getApplicationName() + " (sign method " + e.getSignMethod() + ")");
		show("random", () -> e.genRandom(16));
		show("server certificate subject", () -> e.getCertInfo(cert, 21));
		show("server certificate serial", () -> e.getCertInfo(cert, 2));
		show("validateCert(server)", () -> e.validateCert(cert));
		// The revoked and expired certificates are read from the certs folder as base64 through
		// cert, the same text form that getServerCertificate returns.
		show("validateCert(revoked)", () -> e.validateCert(cert(certs + "revoked.der")));
		show("validateCert(expired)", () -> e.validateCert(cert(certs + "expired.der")));
		show("sign/verify data", () -> e.verifySignedData(cert, data, e.signData(data)));
		show("sign/verify file", () -> e.verifySignedFile(cert, file, e.signFile(file)));
		// verifySignatureByHashedData takes the signature first, then the hash, then the DER
		// certificate, which is why cert is base64-decoded here.
		show("sign/verify hashed", () -> e.verifySignatureByHashedData(e.signHashedData(e.hash_byte(bytes)), e.hash_byte(bytes), e.base64Decode(cert)));
		show("symmetric encrypt/decrypt", () -> e.decryptData(key, e.encryptData(key, data)));
		// Writes .enc and .dec files beside the temporary file, reads back the decrypted text and
		// deletes both files before returning it.
		show("file encrypt/decrypt", () -> {
			e.encryptFile(key, file, file + ".enc");
			e.decryptFile(key, file + ".enc", file + ".dec");
			String text = new String(Files.readAllBytes(new File(file + ".dec").toPath()));
			new File(file + ".enc").delete();
			new File(file + ".dec").delete();
			return text;
		});
		show("pubKeyEncrypt/priKeyDecrypt", () -> e.priKeyDecrypt(e.pubKeyEncrypt(cert, data)));
		show("OAEP encrypt/decrypt", () -> e.priKeyDecrypt_OAEP(e.pubKeyEncrypt_OAEP(cert, data)));
		show("sign-all lists", () -> {
			e.clearAllSignData();
			e.addSignFile(file);
			e.addSignString(data);
			// Hashes the file contents followed by the string with SHA1, in the same order they
			// were added to the lists. The job prints what verifySignAll returns for the signature
			// of that digest, along with the request total.
			byte[] digest = e.hash_byte(concat(Files.readAllBytes(new File(file).toPath()), bytes), "SHA1");
			return e.verifySignAll(e.base64Encode(e.signDataReByte(digest)), cert) + ", TS request " + e.getTotalTsReq();
		});
		show("PKCS#7 attached sign/verify", () -> e.verifySignedDataPkcs7(e.signDataPkcs7(data)));
		show("PKCS#7 info (original)", () -> e.getP7SignDataInfo(e.signDataPkcs7(data), 1));
		// The detached verification returns an object, so the job prints only whether it was
		// non-null.
		show("PKCS#7 detached sign/verify", () -> e.verifySignedDataPkcs7_detach(bytes, e.signDataPkcs7_detach(bytes)) != null);
		show("PKCS#7 file sign/verify", () -> e.verifySignedDataPkcs7_file_detach(file, e.signDataPkcs7_file_detach(file)));
		show("PKCS#7 hashed sign/verify", () -> e.verifySignedDataPkcs7_detach_hash(e.hash_byte(bytes), e.signHashedDataPkcs7_detach(e.hash_byte(bytes))) != null);
		show("envelope", () -> e.decodeP7EnvelopedData(e.encodeP7EnvelopedData(cert, data)));
		show("sign-and-envelope", () -> e.decodeP7SignAndEnvelopData(e.encodeP7SignAndEnvelopData(cert, data)));
		show("XML sign/verify", () -> e.verifySignedDataXML(e.signDataXML(xml)));
		show("XML info (original)", () -> e.getXMLSignatureInfo(e.signDataXML(xml), 1));
		show("time stamp by data", () -> {
			String ts = e.createTimeStamp(e.createTimeStampRequest(e.base64Encode(bytes)));
			return e.verifyTimeStamp(e.base64Encode(bytes), ts) + ", time " + e.getTimeStampInfo(ts, 1) + ", serial " + e.getTimeStampInfo(ts, 4);
		});
		show("time stamp by original data", () -> e.verifyTimeStamp(e.base64Decode(e.createTSByOriginalData(bytes))));
		show("time stamp by file", () -> e.verifyTimeStampByFile(e.createTimeStamp(e.createTimeStampRequestByFile(file, true)), file));
		show("time stamp by large binary", () -> e.verifyTimeStampByLargebinary(e.createTimeStamp(e.createTimeStampRequestByLargebinary(bytes, true)), bytes));
		show("time stamp by hashed data", () -> e.verifyTimeStamp(e.createTimeStamp(e.createTimeStampRequestByHashedData(e.hash_byte(bytes), true))));
		// Prints true only when the digest recovered from the request equals hash_byte of the same
		// bytes.
		show("getOriDateByTsRequest", () -> java.util.Arrays.equals(e.getOriDateByTsRequest(e.createTimeStampRequest(bytes, true)), e.hash_byte(bytes)));
		show("P7 detached with time stamp", () -> {
			byte[] p7 = e.createP7DetachedAndTimeStampedData(bytes);
			return e.verifyP7DetachedAndTimeStampedData(p7) + ", time " + e.getP7DetachedAndTimeStampedDataInfo(p7, 1);
		});
		// The counter-signature is made over the detached PKCS#7 signature after it is
		// base64-decoded to DER.
		show("counter-signature", () -> e.verifyP7CounterSign(e.generatP7CounterSign(e.base64Decode(e.signDataPkcs7_detach(bytes)))));
		show("counter-signature (Ybq)", () -> {
			byte[] p7 = e.base64Decode(e.signDataPkcs7_detach(bytes));
			return e.verifyP7CounterSignYbq(p7, e.generatP7CounterSignYbq(p7, copyright));
		});
		// The first element of the pair is cast to RSAPublicKey, so any other key type makes this
		// job fail with a ClassCastException printed by show. A 1024-bit key prints "1024-bit
		// modulus".
		show("key pair (RSA)", () -> ((java.security.interfaces.RSAPublicKey) e.generatorKeyPair(0, 1024)[0]).getModulus().bitLength() + "-bit modulus");
		show("secret segment/recovery", () -> e.secretRecovery(e.secretSegment("secret", 5, 3, 6)));
		show("base64", () -> new String(e.base64Decode(e.base64Encode(bytes))));
		show("hash", () -> e.hash_string(data) + ", file " + e.hash_file(file));
		show("trust chains", () -> e.getAllP7b().length() + " characters");
	}

	/**
	 * Returns the base64 text of a DER file, the form the engine's certificate arguments take.
	 */
	static String cert(String path) throws Exception {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path).toPath()));
	}

	/**
	 * For example, a of 3 bytes and b of 2 bytes give a 5-byte array: a at indexes 0 to 2, b at
	 * indexes 3 and 4.
	 */
	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/**
	 * A byte[] result prints as base64 and anything else through string concatenation, so null
	 * prints as "null". Catching Exception here keeps one failing job from stopping the rest.
	 */
	static void show(String job, Callable<Object> call) {
		try {
			Object r = call.call();
			System.out.println(job + ": " + (r instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) r) : r));
		} catch (Exception ex) {
			System.out.println(job + ": failed, " + ex);
		}
	}
}
