/*
 * Exercises the JKSApp engine, with the JDK and Bouncy Castle as independent checkers. open()
 * loads the JKS private key, so tests can decrypt what the engine encrypts. It then writes a
 * second application, JKS2App, into the config before requesting any engine, and finally fetches
 * the engine, its certificate and a small data file that the tests share. Most tests pair a
 * working round trip with a tampered input built by flip or flipFirst. rejects then accepts any
 * form of refusal: false, null, a thrown exception or a status code other than 1.
 */
package cn.org.bjca.security;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.AppNotfoundException;
import cn.org.bjca.java.utils.XMLSignUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.BeforeClass;
import org.junit.Test;

/** The engine of JKSApp (device type 4): the jobs that example.Example runs. */
public class JavaEngineTest {

	static final String DATA = "hello, 你好";
	static final byte[] BYTES = DATA.getBytes();
	/**
	 * These fields are set once in open(). file holds the path of data.txt as a string, and
	 * fileBytes holds the content written to it.
	 */
	static Path root;
	static SecurityEngineDeal e;
	static String cert;
	static X509Certificate x509;
	static PrivateKey key;
	static String file;
	static byte[] fileBytes;

	@BeforeClass
	public static void open() throws Exception {
		root = SampleRoot.open();
		SampleRoot.tsa();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(root.resolve("Cert/jks/jks-Encipherment.jks").toFile()), "123456".toCharArray());
		key = (PrivateKey) ks.getKey("jks", "123456".toCharArray());
		// Runs before getInstance, so the JKS2App entry is already in the config when the first
		// engine is requested.
		addKeytype2App(ks);
		e = SecurityEngineDeal.getInstance("JKSApp");
		cert = e.getServerCertificate();
		x509 = x509(e.base64Decode(cert));
		file = root.resolve("data.txt").toString();
		fileBytes = "a file to sign".getBytes();
		Files.write(root.resolve("data.txt"), fileBytes);
	}

	/** JKS2App: container jks2 with keytype 2, holding JKSApp's key and certificate. */
	static void addKeytype2App(KeyStore ks) throws Exception {
		// Copies the certificate and trust list under the new name and stores JKSApp's key under
		// alias jks2 in a new keystore. It then duplicates every config line holding
		// "<container>jks</container>". This only works while an application's settings sit on a
		// single line.
		Path dir = Files.createDirectories(root.resolve("Cert/jks2"));
		Files.copy(root.resolve("Cert/jks/jks-Encipherment.der"), dir.resolve("jks2-Encipherment.der"));
		// Files.copy throws if the target already exists, so this setup expects a fresh sample
		// root.
		Files.copy(root.resolve("Trust/p7b/JKSApp"), root.resolve("Trust/p7b/JKS2App"));
		ks.setKeyEntry("jks2", key, "123456".toCharArray(), ks.getCertificateChain("jks"));
		ks.store(new FileOutputStream(dir.resolve("jks2-Encipherment.jks").toFile()), "123456".toCharArray());
		Path config = root.resolve("BJCA_ServerConfig.xml");
		StringBuilder xml = new StringBuilder();
		for (String line : Files.readAllLines(config)) {
			xml.append(line).append('\n');
			if (line.contains("<container>jks</container>")) {
				// For example, a line with <name>JKSApp</name>, <container>jks</container> and
				// <keytype>1 is followed by a copy carrying JKS2App, jks2 and <keytype>2.
				xml.append(line.replace("jks</container>", "jks2</container>").replace("<keytype>1", "<keytype>2").replace("JKSApp", "JKS2App")).append('\n');
			}
		}
		Files.write(config, xml.toString().getBytes("UTF-8"));
	}

	static X509Certificate x509(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	static boolean jdkVerify(PublicKey pub, byte[] data, byte[] sig) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(pub);
		s.update(data);
		return s.verify(sig);
	}

	/**
	 * Works on a clone, so the caller's array keeps its original bytes; only the lowest bit of the
	 * last byte changes.
	 */
	static byte[] flip(byte[] b) {
		byte[] c = b.clone();
		c[c.length - 1] ^= 1;
		return c;
	}

	static byte[] sha1(byte[] b) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(b);
	}

	/**
	 * Reads the serial number from a token's TSTInfo, used to tell apart two tokens over the same
	 * hash.
	 */
	static java.math.BigInteger serial(byte[] token) throws Exception {
		return new TimeStampToken(new CMSSignedData(token)).getTimeStampInfo().getSerialNumber();
	}

	/** True when the call throws or answers false, null or a code other than 1. */
	static boolean rejects(Callable<?> c) {
		try {
			Object r = c.call();
			// Since && binds tighter than ||, the Integer test applies only to Integer results,
			// such as the status codes where 1 means valid.
			return r == null || Boolean.FALSE.equals(r) || r instanceof Integer && (Integer) r != 1;
		} catch (Exception ex) {
			return true;
		}
	}

	@Test
	public void random() throws Exception {
		assertEquals(16, e.base64Decode(e.genRandom(16)).length);
		byte[] a = e.genRandomByte(24);
		assertEquals(24, a.length);
		// Two independent 24-byte draws are expected to differ.
		assertFalse(Arrays.equals(a, e.genRandomByte(24)));
	}

	@Test
	public void validateCert() throws Exception {
		assertEquals(1, e.validateCert(cert));
		// validateCert returns 1 for the engine's own certificate, -2 for an expired one and -3
		// for a revoked one.
		assertEquals(-2, e.validateCert(SampleRoot.cert("expired")));
		String revoked = SampleRoot.cert("revoked");
		// The revoked status may not show at once, so the test polls up to 50 times at 100 ms,
		// about five seconds.
		for (int i = 0; i < 50 && e.validateCert(revoked) != -3; i++) {
			Thread.sleep(100);
		}
		assertEquals(-3, e.validateCert(revoked));
	}

	@Test
	public void signData() throws Exception {
		String sig = e.signData(DATA);
		assertTrue(jdkVerify(x509.getPublicKey(), BYTES, e.base64Decode(sig)));
		assertTrue(e.verifySignedData(cert, DATA, sig));
		assertFalse(e.verifySignedData(cert, DATA + ".", sig));
		assertFalse(e.verifySignedData(cert, DATA, e.base64Encode(flip(e.base64Decode(sig)))));
	}

	@Test
	public void signFile() throws Exception {
		String sig = e.signFile(file);
		assertTrue(jdkVerify(x509.getPublicKey(), fileBytes, e.base64Decode(sig)));
		assertTrue(e.verifySignedFile(cert, file, sig));
		assertFalse(e.verifySignedFile(cert, file, e.base64Encode(flip(e.base64Decode(sig)))));
	}

	@Test
	public void signHashedData() throws Exception {
		byte[] sig = e.signHashedData(sha1(BYTES));
		assertTrue(jdkVerify(x509.getPublicKey(), BYTES, sig));
		assertTrue(e.verifySignatureByHashedData(sig, sha1(BYTES), x509.getEncoded()));
		assertFalse(e.verifySignatureByHashedData(flip(sig), sha1(BYTES), x509.getEncoded()));
	}

	@Test
	public void symmetricAndFileEncryption() throws Exception {
		// A 24-byte key suits DESede. Decrypting with the JDK's DESede/ECB/PKCS5Padding shows that
		// encryptData returns standard ciphertext in Base64.
		byte[] k = e.genRandomByte(24);
		String key64 = e.base64Encode(k);
		String enc = e.encryptData(key64, DATA);
		Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
		assertEquals(DATA, new String(des.doFinal(e.base64Decode(enc))));
		assertEquals(DATA, e.decryptData(key64, enc));
		// encryptFile writes a .enc file whose bytes must differ from the plaintext, and
		// decryptFile must restore it exactly into .dec.
		assertTrue(e.encryptFile(key64, file, file + ".enc"));
		assertFalse(Arrays.equals(fileBytes, Files.readAllBytes(new File(file + ".enc").toPath())));
		assertTrue(e.decryptFile(key64, file + ".enc", file + ".dec"));
		assertArrayEquals(fileBytes, Files.readAllBytes(new File(file + ".dec").toPath()));
	}

	@Test
	public void publicKeyEncryption() throws Exception {
		// The loop runs PKCS#1 v1.5 and then OAEP with SHA-1. Each pass checks engine encryption
		// against JDK decryption with the keystore key, and JDK encryption against engine
		// decryption.
		for (String pad : new String[] { "PKCS1Padding", "OAEPWithSHA-1AndMGF1Padding" }) {
			boolean oaep = pad.startsWith("OAEP");
			Cipher rsa = Cipher.getInstance("RSA/ECB/" + pad);
			rsa.init(Cipher.DECRYPT_MODE, key);
			String enc = oaep ? e.pubKeyEncrypt_OAEP(cert, DATA) : e.pubKeyEncrypt(cert, DATA);
			assertEquals(DATA, new String(rsa.doFinal(e.base64Decode(enc))));
			rsa.init(Cipher.ENCRYPT_MODE, x509.getPublicKey());
			enc = e.base64Encode(rsa.doFinal(BYTES));
			assertEquals(DATA, oaep ? e.priKeyDecrypt_OAEP(enc) : e.priKeyDecrypt(enc));
		}
	}

	@Test
	public void signAllLists() throws Exception {
		// The sign list is engine state shared across calls, so it is cleared here and again at
		// the end to keep other entries out.
		e.clearAllSignData();
		assertTrue(e.addSignFile(file));
		// A missing file returns false and adds nothing, because the expected digest below covers
		// only the file and the string.
		assertFalse(e.addSignFile(file + ".missing"));
		assertTrue(e.addSignString(DATA));
		// all is the file bytes followed by the string bytes, in the order of the add calls. Its
		// SHA-1 digest is both what verifySignAll checks the signature against and the imprint of
		// getTotalTsReq.
		byte[] all = Arrays.copyOf(fileBytes, fileBytes.length + BYTES.length);
		System.arraycopy(BYTES, 0, all, fileBytes.length, BYTES.length);
		byte[] sig = e.signDataReByte(sha1(all));
		assertTrue(e.verifySignAll(e.base64Encode(sig), cert));
		assertFalse(e.verifySignAll(e.base64Encode(flip(sig)), cert));
		assertArrayEquals(sha1(all), new TimeStampRequest(e.base64Decode(e.getTotalTsReq())).getMessageImprintDigest());
		e.addSignString(DATA);
		// Adding another string extends the list, so the old signature no longer matches.
		assertFalse(e.verifySignAll(e.base64Encode(sig), cert));
		e.clearAllSignData();
	}

	@Test
	public void pkcs7AttachedAndInfo() throws Exception {
		String p7 = e.signDataPkcs7(DATA);
		CMSSignedData cms = new CMSSignedData(e.base64Decode(p7));
		assertArrayEquals(BYTES, (byte[]) cms.getSignedContent().getContent());
		SignerInformation si = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(x509)));
		assertTrue(e.verifySignedDataPkcs7(p7));
		assertTrue(rejects(() -> e.verifySignedDataPkcs7(e.base64Encode(flip(e.base64Decode(p7))))));
		assertEquals(DATA, e.getP7SignDataInfo(p7, 1));
		assertEquals(cert, e.getP7SignDataInfo(p7, 2));
		// Selector 3 gives the signature value in Base64. Selector 5 is null here, in both the
		// String and byte[] overloads, because this signature has no signed attributes.
		assertArrayEquals(si.getSignature(), e.base64Decode(e.getP7SignDataInfo(p7, 3)));
		assertNull("no signed attributes", e.getP7SignDataInfo(p7, 5));
		assertNull(e.getP7SignDataInfo(e.base64Decode(p7), 5));
	}

	@Test
	public void pkcs7Detached() throws Exception {
		String p7 = e.signDataPkcs7_detach(BYTES);
		assertEquals(cert, e.verifySignedDataPkcs7_detach(BYTES, p7));
		assertTrue(rejects(() -> e.verifySignedDataPkcs7_detach("other".getBytes(), p7)));
		String fp7 = e.signDataPkcs7_file_detach(file);
		assertTrue(e.verifySignedDataPkcs7_file_detach(file, fp7));
		// fp7 signs the file, while p7 signs BYTES, so checking p7 against the file must fail.
		assertTrue(rejects(() -> e.verifySignedDataPkcs7_file_detach(file, p7)));
		// signHashedDataPkcs7_detach takes the SHA-1 digest, and the _hash verification returns
		// the signer's certificate when the digest matches.
		byte[] hp7 = e.signHashedDataPkcs7_detach(sha1(BYTES));
		assertEquals(cert, e.verifySignedDataPkcs7_detach_hash(sha1(BYTES), hp7));
		assertTrue(rejects(() -> e.verifySignedDataPkcs7_detach_hash(sha1(fileBytes), hp7)));
	}

	@Test
	public void envelopes() throws Exception {
		String env = e.encodeP7EnvelopedData(cert, DATA);
		RecipientInformation ri = (RecipientInformation) new CMSEnvelopedData(e.base64Decode(env)).getRecipientInfos().getRecipients().iterator().next();
		// Bouncy Castle opens the envelope with the keystore's private key, showing it is a
		// standard key-transport recipient.
		assertArrayEquals(BYTES, ri.getContent(new JceKeyTransEnvelopedRecipient(key)));
		assertEquals(DATA, e.decodeP7EnvelopedData(env));
		assertEquals(DATA, e.decodeP7SignAndEnvelopData(e.encodeP7SignAndEnvelopData(cert, DATA)));
	}

	@Test
	public void xmlSignature() throws Exception {
		String xml = e.signDataXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc>" + DATA + "</doc>");
		assertTrue(e.verifySignedDataXML(xml));
		assertEquals("<doc>" + DATA + "</doc>", e.getXMLSignatureInfo(xml, 1));
		// Selector 4 may return the certificate with line breaks, so whitespace is removed before
		// comparing.
		assertEquals(cert, e.getXMLSignatureInfo(xml, 4).replaceAll("\\s", ""));
		assertTrue(rejects(() -> e.verifySignedDataXML(xml.replace("hello", "hallo"))));
	}

	/** No XML declaration; the signature's GB18030 bytes differ from the platform's; the old verify. */
	@Test
	public void xmlSignatureWithoutDeclaration() throws Exception {
		String xml = e.signDataXML("<doc>中</doc>");
		assertTrue(e.verifySignedDataXML(xml));
		assertEquals("<doc>中</doc>", e.getXMLSignatureInfo(xml, 1));
		// The older verification path in XMLSignUtil must accept the same document.
		assertTrue(new XMLSignUtil("JKSApp").signedDataXML_Verify_old(xml));
	}

	@Test
	public void keytype2Signs() throws Exception {
		SecurityEngineDeal k2 = SecurityEngineDeal.getInstance("JKS2App");
		// JKS2App holds JKSApp's key and certificate, so both applications report the same
		// certificate.
		assertEquals(cert, k2.getServerCertificate());
		assertTrue(k2.verifySignedDataPkcs7(k2.signDataPkcs7(DATA)));
	}

	@Test
	public void timeStampByData() throws Exception {
		String ts = e.createTimeStamp(e.createTimeStampRequest(e.base64Encode(BYTES)));
		assertTrue(e.verifyTimeStamp(e.base64Encode(BYTES), ts));
		assertFalse("the token covers other data", e.verifyTimeStamp(e.base64Encode("other".getBytes()), ts));
		TimeStampToken token = new TimeStampToken(new CMSSignedData(e.base64Decode(ts)));
		token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(x509));
		assertArrayEquals(sha1(BYTES), token.getTimeStampInfo().getMessageImprintDigest());
		assertArrayEquals(sha1(BYTES), e.base64Decode(e.getTimeStampInfo(ts, 2)));
		// Selector 4 gives the signer's serial number in lowercase hex without leading zeros, as
		// BigInteger.toString(16) produces. Selector 1 is a 14-character time string.
		assertEquals(x509.getSerialNumber().toString(16), e.getTimeStampInfo(ts, 4));
		assertEquals(14, e.getTimeStampInfo(ts, 1).length());
		assertTrue(e.verifyTimeStamp(e.base64Decode(e.createTSByOriginalData(BYTES))));
		assertTrue(rejects(() -> e.verifyTimeStamp(flip(e.base64Decode(ts)))));
	}

	@Test
	public void timeStampInfoLeavesDefaultTimeZone() throws Exception {
		final String ts = e.createTimeStamp(e.createTimeStampRequest(e.base64Encode(BYTES)));
		assertFalse(SampleRoot.changesTimeZone(() -> e.getTimeStampInfo(ts, 1)));
	}

	@Test
	public void timeStampByFileLargeBinaryAndHash() throws Exception {
		byte[] ts = e.createTimeStamp(e.createTimeStampRequestByFile(file, true));
		assertEquals(1, e.verifyTimeStampByFile(ts, file));
		assertTrue(rejects(() -> e.verifyTimeStampByFile(ts, root.resolve("BJCA_ServerConfig.xml").toString())));
		// 3 << 20 is 3,145,728 bytes, large enough to exercise the large-binary path; the single
		// nonzero byte keeps the content from being uniform.
		byte[] big = new byte[3 << 20];
		big[12345] = 7;
		byte[] lts = e.createTimeStamp(e.createTimeStampRequestByLargebinary(big, true));
		assertEquals(1, e.verifyTimeStampByLargebinary(lts, big));
		assertTrue(rejects(() -> e.verifyTimeStampByLargebinary(lts, BYTES)));
		byte[] hts = e.createTimeStamp(e.createTimeStampRequestByHashedData(sha1(BYTES), true));
		// Two tokens over the same hash must carry different serial numbers.
		assertNotEquals(serial(hts), serial(e.createTimeStamp(e.createTimeStampRequestByHashedData(sha1(BYTES), true))));
		assertTrue(e.verifyTimeStamp(hts));
		assertArrayEquals(sha1(BYTES), e.base64Decode(e.getTimeStampInfo(hts, 2)));
		assertArrayEquals(sha1(BYTES), e.getOriDateByTsRequest(e.createTimeStampRequest(BYTES, true)));
	}

	@Test
	public void p7DetachedWithTimeStamp() throws Exception {
		byte[] p7 = e.createP7DetachedAndTimeStampedData(BYTES);
		// The combined check returns 1 for a valid structure and -1 once the signature bytes are
		// altered.
		assertEquals(1, e.verifyP7DetachedAndTimeStampedData(p7));
		assertEquals(14, e.getP7DetachedAndTimeStampedDataInfo(p7, 1).length());
		assertEquals(cert, e.getP7DetachedAndTimeStampedDataInfo(p7, 3));
		assertTrue(e.verifyTimeStamp(e.base64Decode(e.getP7DetachedAndTimeStampedDataInfo(p7, 5))));
		assertTrue(rejects(() -> e.verifyP7DetachedAndTimeStampedData(flip(p7))));
		byte[] sig = ((SignerInformation) new CMSSignedData(p7).getSignerInfos().getSigners().iterator().next()).getSignature();
		byte[] bad = p7.clone();
		// Flips a bit in the middle of every copy of the signer's signature, without stopping at
		// the first. Lengths stay intact, so the structure still parses, and the result must be -1
		// rather than an exception.
		for (int at = 0; at + sig.length <= bad.length; at++) {
			if (Arrays.equals(sig, Arrays.copyOfRange(bad, at, at + sig.length))) {
				bad[at + sig.length / 2] ^= 1;
			}
		}
		assertEquals(-1, e.verifyP7DetachedAndTimeStampedData(bad));
	}

	@Test
	public void counterSignatures() throws Exception {
		byte[] p7 = e.base64Decode(e.signDataPkcs7_detach(BYTES));
		String info = e.verifyP7CounterSign(e.generatP7CounterSign(p7));
		assertTrue(info, info.contains("\"status\":true") && info.contains("CN=Server jks"));
		// Maps OID 2.999.2 to the Base64 DER of four UTF8 strings, three GeneralizedTimes and the
		// SHA-1 digest of BYTES. The verification report must echo the first two strings as dci
		// and appName.
		String copyright = "{\"2.999.2\":\"" + e.base64Encode(new DERSequence(new ASN1Encodable[] { new DERUTF8String("DCI-0001"),
				new DERUTF8String("App"), new DERUTF8String("1.0"), new DERUTF8String("Me"), new DERGeneralizedTime(new Date()),
				new DERGeneralizedTime(new Date()), new DERGeneralizedTime(new Date()), new DEROctetString(sha1(BYTES)) }).getEncoded()) + "\"}";
		info = e.verifyP7CounterSignYbq(p7, e.generatP7CounterSignYbq(p7, copyright));
		assertTrue(info, info.contains("\"status\":true") && info.contains("\"dci\":\"DCI-0001\"") && info.contains("\"appName\":\"App\""));
	}

	@Test
	public void counterSignedP7s() throws Exception {
		byte[] p7 = e.base64Decode(e.signDataPkcs7_detach(BYTES));
		byte[] cs = e.generatP7CounterSign(p7);
		assertEquals("a signer with unsigned attributes only", cert, e.verifySignedDataPkcs7_detach(BYTES, e.base64Encode(cs)));
		// Counter-signing cs again yields two counter-signatures. flipFirst damages the first
		// one's signature bytes, located through Bouncy Castle, and the report must then show
		// status false.
		byte[] twice = e.generatP7CounterSign(cs);
		SignerInformation first = (SignerInformation) ((SignerInformation) new CMSSignedData(cs).getSignerInfos().getSigners().iterator().next())
				.getCounterSignatures().getSigners().iterator().next();
		String info = e.verifyP7CounterSign(flipFirst(twice, first.getSignature()));
		assertTrue("the first of two counter-signatures is broken: " + info, info.contains("\"status\":false"));
	}

	@Test
	public void attributeCounterSignaturesWithoutOrWithSeveralOids() throws Exception {
		byte[] p7 = e.base64Decode(e.signDataPkcs7_detach(BYTES));
		// As with the SM2 engine, the attribute counter-signature is verified against the hash of
		// the original signature value from selector 3.
		byte[] hash = e.hash_byte(e.base64Decode(e.getP7SignDataInfo(e.base64Encode(p7), 3)));
		for (String oids : new String[] { "", SampleRoot.twoOids() }) {
			assertEquals(oids, cert, e.verifySignedDataPkcs7_detach_hash(hash, e.generatP7CounterSignYbq(p7, oids)));
		}
	}

	/** b with a bit flipped in the first copy of part. */
	static byte[] flipFirst(byte[] b, byte[] part) {
		// Stops at the first match, unlike the loop in p7DetachedWithTimeStamp. If part is absent,
		// the copy comes back unchanged.
		byte[] c = b.clone();
		for (int at = 0; at + part.length <= c.length; at++) {
			if (Arrays.equals(part, Arrays.copyOfRange(c, at, at + part.length))) {
				c[at + part.length / 2] ^= 1;
				break;
			}
		}
		return c;
	}

	@Test
	public void keyPairs() throws Exception {
		// Type 0 with 1024 bits gives an RSA pair as public key then private key, checked by a JDK
		// sign and verify. Type 1 with 256 must give a non-null first element, and type 2 must
		// give null.
		Object[] rsa = e.generatorKeyPair(0, 1024);
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign((PrivateKey) rsa[1]);
		s.update(BYTES);
		assertTrue(jdkVerify((PublicKey) rsa[0], BYTES, s.sign()));
		assertNotNull(e.generatorKeyPair(1, 256)[0]);
		assertNull(e.generatorKeyPair(2, 1024));
	}

	@Test
	public void secretSharing() throws Exception {
		// The secret splits into 5 segments joined by ';'. Any 3 of them, here the 5th, 2nd and
		// 3rd in that order, recover it, while 2 must be rejected.
		String[] seg = e.secretSegment("secret 秘密", 5, 3, 6).split(";");
		assertEquals(5, seg.length);
		assertEquals("secret 秘密", e.secretRecovery(seg[4] + ";" + seg[1] + ";" + seg[2]));
		assertTrue(rejects(() -> e.secretRecovery(seg[0] + ";" + seg[1])));
	}

	@Test
	public void hashes() throws Exception {
		assertArrayEquals(sha1(BYTES), e.hash_byte(BYTES));
		assertArrayEquals(sha1(BYTES), e.base64Decode(e.hash_string(DATA)));
		// Naming the algorithm selects SHA-256, while the overloads without a name default to
		// SHA-1.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(BYTES), e.hash_byte(BYTES, "SHA256"));
		assertArrayEquals(sha1(fileBytes), e.base64Decode(e.hash_file(file)));
	}

	@Test
	public void allP7b() throws Exception {
		X509Certificate ca = x509(e.base64Decode(SampleRoot.cert("testca")));
		boolean found = false;
		// getAllP7b joins Base64 p7b entries with "###"; the test passes if any entry holds the
		// test CA.
		for (String p7b : e.getAllP7b().split("###")) {
			found |= CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(e.base64Decode(p7b))).contains(ca);
		}
		assertTrue(found);
	}

	@Test
	public void signMethodAndUnknownApp() throws Exception {
		assertEquals("SHA1", e.getSignMethod());
		try {
			// An unsupported sign method throws and leaves SHA1 in place, which the next assertion
			// confirms.
			e.setSignMethod("MD5");
			fail();
		} catch (AlgorithmNotFoundException expected) {
		}
		assertEquals("SHA1", e.getSignMethod());
		try {
			// An application name missing from the config throws AppNotfoundException instead of
			// returning an engine.
			SecurityEngineDeal.getInstance("NoSuchApp");
			fail();
		} catch (AppNotfoundException expected) {
		}
	}
}
