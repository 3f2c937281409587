/*
 * Exercises SecurityUtil's certificate, CRL, PKCS#7, signature, file-hash, PKCS#10, PFX and
 * counter-sign helpers against certificates built in setUp and sample files read from the sample
 * folder beside the module. setUp creates one RSA pair and one SM2 pair that every test shares.
 * cert() issues certificates for that RSA key, so plain, tsa and any ad hoc certificate carry the
 * same public key and are signed by it. p7(), jdkSign() and sm2Verify() build reference data with
 * BouncyCastle, the JDK and kona, so each SecurityUtil result is compared with one made
 * independently. Tests read the shared fields but never reassign them.
 */
package cn.org.bjca.security;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.java.utils.ExportCertificateUtil;
import cn.org.bjca.java.utils.KeyPairUtil;
import cn.org.bjca.utils.P7PackageUtil;

import com.tencent.kona.crypto.KonaCryptoProvider;
import com.tencent.kona.crypto.provider.SM2PrivateKey;
import com.tencent.kona.crypto.provider.SM2PublicKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.bjca.jce.valuebean.DeviceKeyPair;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

/** SecurityUtil's certificate, CRL, P7, signature, file hash, P10 and PFX jobs, with P7PackageUtil and ExportCertificateUtil. */
public class SecurityUtilCertTest {

	static SecurityUtil su;
	static KeyPair rsa;
	static DeviceKeyPair sm2;
	/**
	 * Base64 DER certificates: plain and tsa are made by cert() in setUp, testca and valid come
	 * from SampleRoot, and valid's issuer DN, as counterSignInfo asserts, is CN=Test CA.
	 */
	static String plain, tsa, testca, valid;
	static byte[] data = "data to sign".getBytes();
	/**
	 * SM2 signing and verifying use this provider instance directly; it is never registered.
	 */
	static Provider kona = new KonaCryptoProvider();

	@BeforeClass
	public static void setUp() throws Exception {
		su = SecurityUtil.getInstance();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key keeps setup fast; this one pair both signs and is certified in every
		// certificate cert() makes.
		g.initialize(1024);
		rsa = g.generateKeyPair();
		// KeyPairUtil's pair supplies raw private and public key bytes for the SM2 signature and
		// P10 tests.
		sm2 = new KeyPairUtil("").generatorKeyPair_sm2();
		plain = cert("CN=Plain");
		// tsa carries four non-critical extensions given as (OID, value) pairs: timestamping
		// extended key usage, which makes isTimeStampCert return true, an alternative name whose
		// CN and O getCertInfo reads, a certificate policy, and a private OID holding a UTF8
		// string read back by getCertInfoByOid.
		tsa = cert("C=CN,O=Org,CN=TSA", Extension.extendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping),
				Extension.subjectAlternativeName, new GeneralNames(new GeneralName(new X500Name("C=CN,O=Alt Org,CN=Alt Name"))),
				Extension.certificatePolicies, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.2.156.1.8"))),
				new ASN1ObjectIdentifier("1.2.3.4.5"), new DERUTF8String("ID-0001"));
		testca = SampleRoot.cert("testca");
		valid = SampleRoot.cert("valid");
	}

	/** A certificate of the test's RSA key, issued by CN=Plain, with the given (OID, value) extensions. */
	static String cert(String subject, ASN1Encodable... ext) throws Exception {
		// Issuer is always CN=Plain and serial 10, so plain names itself as issuer; validity
		// starts now and runs 86400000 ms, one day.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=Plain"), BigInteger.TEN, new Date(),
				new Date(System.currentTimeMillis() + 86400000L), new X500Name(subject), rsa.getPublic());
		// ext is read two at a time, OID then value, so its length must be even; an odd count
		// indexes past the end.
		for (int i = 0; i < ext.length; i += 2) {
			b.addExtension((ASN1ObjectIdentifier) ext[i], false, ext[i + 1]);
		}
		// Signed by the same RSA private key whose public half it certifies.
		return b64(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(rsa.getPrivate())).getEncoded());
	}

	static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/**
	 * Builds a certs-only CMS SignedData with no content and no signers, the P7 form the CRL,
	 * chain and package tests pass in; certificates are added in argument order.
	 */
	static byte[] p7(String... certs) throws Exception {
		ArrayList<Certificate> list = new ArrayList<Certificate>();
		for (String c : certs) {
			list.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(c))));
		}
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addCertificates(new JcaCertStore(list));
		return gen.generate(new CMSAbsentContent()).getEncoded();
	}

	/**
	 * SM2 must come from kona; every other name resolves through the installed providers.
	 */
	static byte[] jdkSign(String alg, PrivateKey key, byte[] in) throws Exception {
		Signature s = alg.equals("SM2") ? Signature.getInstance(alg, kona) : Signature.getInstance(alg);
		s.initSign(key);
		s.update(in);
		return s.sign();
	}

	@Test
	public void certificateInfo() throws Exception {
		// Each numeric selector is checked against the part of tsa set in setUp; selector 32 gives
		// null for plain, which has no policy extension.
		assertEquals("C=CN,O=Org,CN=TSA", su.getCertInfo(tsa, 21));
		assertEquals("Alt Name", su.getCertInfo(tsa, 27));
		assertEquals("Alt Org", su.getCertInfo(tsa, 24));
		assertEquals("Beijing", su.getCertInfo(cert("C=CN,ST=Beijing,CN=State"), 16));
		assertEquals("1.2.156.1.8", su.getCertInfo(tsa, 32));
		assertNull(su.getCertInfo(plain, 32));
		assertEquals("RSA", su.getCertInfo(tsa, 31));
		// The expected value is the SPKI BIT STRING contents, so selector 30 returns the bare key
		// bytes, not the whole SubjectPublicKeyInfo.
		assertEquals(b64(SubjectPublicKeyInfo.getInstance(rsa.getPublic().getEncoded()).getPublicKeyData().getBytes()), su.getCertInfo(tsa, 30));
		assertEquals("ID-0001", su.getCertInfoByOid(tsa, "1.2.3.4.5"));
		// An OID missing from the certificate, or a certificate with no extensions, yields null
		// rather than an exception.
		assertNull(su.getCertInfoByOid(tsa, "1.2.3.4.6"));
		assertNull(su.getCertInfoByOid(plain, "1.2.3.4.5"));
	}

	@Test
	public void certificateValidity() throws Exception {
		// The sign of the result carries the state: negative while valid, positive once expired.
		assertTrue(su.checkCertValidity(su.base64Decode(valid), null) < 0);
		assertTrue(su.checkCertValidity(su.base64Decode(SampleRoot.cert("expired")), null) > 0);
		assertEquals("2036/12/13", su.getCertInfo(valid, 12));
		// With a reference day given, the result is the signed day gap to the end date: a day ten
		// days before it gives -10.
		assertEquals(-10, su.checkCertValidity(su.base64Decode(valid), "2036/12/03"));
	}

	@Test
	public void crl() throws Exception {
		// Path is relative to the working directory, so the test must run from the module folder.
		byte[] crl = Files.readAllBytes(new File("../sample/BJCAROOT/Trust/crl/testca.crl").toPath());
		// The CRL issuer is compared with testca's subject through getCertInfo, so no DN literal
		// is needed.
		assertEquals(su.getCertInfo(testca, 21), su.getCRLInfo(crl, 3));
		assertEquals("20261216123929GMT+00:00", su.getCRLInfo(crl, 1));
		assertEquals("20361214123929GMT+00:00", su.getCRLInfo(crl, 2));
		// isCRLValid checks the CRL signature against the certificate inside the P7; plain's key
		// did not sign this CRL, so it fails.
		assertTrue(su.isCRLValid(crl, p7(testca)));
		assertFalse(su.isCRLValid(crl, p7(plain)));
		// A second CRL, issued by CN=Plain and signed SHA256withRSA with the shared key, shows
		// SHA-256 CRL signatures verify against plain.
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name("CN=Plain"), new Date());
		b.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
		byte[] sha256Crl = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(rsa.getPrivate())).getEncoded();
		assertTrue(su.isCRLValid(sha256Crl, p7(plain)));
	}

	@Test
	public void p7Chain() throws Exception {
		byte[] p7 = p7(testca, valid);
		// Certificates go in CA first but come back user first.
		assertEquals(Arrays.asList(valid, testca), su.getCertChainByP7(p7));
		// 1 means the chain validates; putting the expired certificate in place of valid gives -2.
		assertEquals(1, su.validateP7Cert(p7));
		assertEquals(-2, su.validateP7Cert(p7(testca, SampleRoot.cert("expired"))));
	}

	@Test
	public void signatureVerification() throws Exception {
		// Key bytes from selector 30 feed the raw-key verifier, so all four entry points check the
		// same key.
		byte[] pubKey = su.base64Decode(su.getCertInfo(plain, 30));
		File file = File.createTempFile("signed", ".txt");
		for (String alg : new String[] { "SHA1withRSA", "SHA256withRSA" }) {
			byte[] sig = jdkSign(alg, rsa.getPrivate(), data);
			// The second input differs from the signed text only in one letter's case, so every
			// verifier must return false for it.
			for (String in : new String[] { "data to sign", "data to sigN" }) {
				boolean ok = in.equals("data to sign");
				// The file is rewritten on each pass so verifySignedFile reads the same bytes as
				// the in-memory checks.
				Files.write(file.toPath(), in.getBytes());
				assertEquals(ok, su.verifySignedData(plain, in, b64(sig)));
				assertEquals(ok, su.verifySignedData(su.base64Decode(plain), in.getBytes(), sig));
				assertEquals(ok, su.verifySignedDataByPubKey(pubKey, in.getBytes(), sig));
				assertEquals(ok, su.verifySignedFile(plain, file.getPath(), b64(sig)));
			}
		}
		file.delete();
		// kona signs with its own key wrapper while SecurityUtil verifies from the raw public key
		// bytes, so both sides must hash with the same signer ID for this to pass.
		byte[] sig = jdkSign("SM2", new SM2PrivateKey(sm2.getPrivateKey()), data);
		assertTrue(su.verifySignedDataByPubKey(sm2.getPublicKey(), data, sig));
		assertFalse(su.verifySignedDataByPubKey(sm2.getPublicKey(), "data to sigN".getBytes(), sig));
	}

	@Test
	public void hashFile() throws Exception {
		File file = File.createTempFile("hashed", ".txt");
		Files.write(file.toPath(), "abc".getBytes());
		// The expected value is 20 bytes in hex, the digest of the three bytes written above.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(su.hash_file(file.getPath())));
		file.delete();
	}

	/**
	 * Prefixes 0x04 to X || Y to form the 65-byte uncompressed point; xy needs at least 64 bytes
	 * and any beyond are ignored.
	 */
	static byte[] point(byte[] xy) {
		byte[] p = new byte[65];
		p[0] = 4;
		System.arraycopy(xy, 0, p, 1, 64);
		return p;
	}

	static boolean sm2Verify(byte[] xy, byte[] msg, byte[] sig) throws Exception {
		Signature v = Signature.getInstance("SM2", kona);
		v.initVerify(new SM2PublicKey(point(xy)));
		v.update(msg);
		return v.verify(sig);
	}

	@Test
	public void p10() throws Exception {
		// RSA requests take the key pair as Object[]{public, private}.
		byte[] req = su.base64Decode(su.generatorP10("RSA", "CN=Alice,O=Test,C=CN", new Object[] { rsa.getPublic(), rsa.getPrivate() }));
		PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(req);
		assertEquals(new X500Name("CN=Alice,O=Test,C=CN"), p10.getSubject());
		assertTrue(p10.isSignatureValid(new JcaContentVerifierProviderBuilder().build(rsa.getPublic())));
		// The request's key is plain's key, so it must equal plain's selector-30 bytes.
		assertEquals(su.getCertInfo(plain, 30), su.getP10PublicKey(req));
		// ECC requests take the DeviceKeyPair alone.
		req = su.base64Decode(su.generatorP10("ECC", "CN=Bob,O=Test,C=CN", new Object[] { sm2 }));
		p10 = new PKCS10CertificationRequest(req);
		assertEquals(new X500Name("CN=Bob,O=Test,C=CN"), p10.getSubject());
		// The SM2 key comes back in the 0x04-prefixed form point() builds.
		assertArrayEquals(point(sm2.getPublicKey()), su.base64Decode(su.getP10PublicKey(req)));
		// The signature covers the DER CertificationRequestInfo, the bytes any PKCS#10 signature
		// is made over.
		assertTrue(sm2Verify(sm2.getPublicKey(), p10.toASN1Structure().getCertificationRequestInfo().getEncoded("DER"), p10.getSignature()));
		// An RSA pair under type ECC must throw rather than yield a request.
		assertThrows(Exception.class, () -> su.generatorP10("ECC", "CN=Bob", new Object[] { rsa.getPublic(), rsa.getPrivate() }));
	}

	@Test
	public void timeStampCert() throws Exception {
		assertTrue(su.isTimeStampCert(su.base64Decode(tsa)));
		assertFalse(su.isTimeStampCert(su.base64Decode(plain)));
	}

	@Test
	public void exportPfx() throws Exception {
		String key = b64(rsa.getPrivate().getEncoded());
		File file = new File(Files.createTempDirectory("pfx").toFile(), "out.pfx");
		assertTrue(su.exportPFXByCertAndPriKey("me", "pass", plain, key, file.getPath()));
		// The file output and the returned bytes are both loaded back as PKCS12 with the same
		// alias and password.
		for (byte[] pfx : new byte[][] { Files.readAllBytes(file.toPath()), su.exportPFXByCertAndPriKey("me", "pass", plain, key) }) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(pfx), "pass".toCharArray());
			assertArrayEquals(rsa.getPrivate().getEncoded(), ks.getKey("me", "pass".toCharArray()).getEncoded());
			assertEquals(plain, b64(ks.getCertificate("me").getEncoded()));
		}
	}

	@Test
	public void counterSignInfo() throws Exception {
		ArrayList<byte[]> certs = new ArrayList<byte[]>(Arrays.asList(su.base64Decode(valid)));
		ArrayList<String> times = new ArrayList<String>(Arrays.asList("2026-12-17 10:00:00"));
		// The array holds the certificate list, two strings and the sign-time list; the JSON has
		// one object with validity days, the sign time and both DNs.
		String info = su.assembleCounterSignInfoList(new Object[] { certs, "", "", times });
		assertEquals("[{\"beforeDate\":\"2026-12-16\",\"endDate\":\"2036-12-13\",\"signDate\":\"2026-12-17 10:00:00\","
				+ "\"issueDN\":\"CN=Test CA,O=Test,C=CN\",\"subjectDN\":\"CN=User valid,O=Test,C=CN\"}]", info);
		// An empty time list or a null second element gives null instead of JSON.
		assertNull(su.assembleCounterSignInfoList(new Object[] { certs, "", "", new ArrayList<String>() }));
		assertNull(su.assembleCounterSignInfoList(new Object[] { certs, null, "", times }));
		// Keys come out in alphabetical order and infoList is embedded as raw JSON, not as a
		// quoted string.
		assertEquals("{\"checkSchedule\":\"PkiHandle.check_OK\",\"errorCode\":0,\"infoList\":" + info + ",\"status\":true}",
				su.jointVerifyCounterSignRetStr("PkiHandle.check_OK", 0, info, true));
		// Parses with the first pattern and prints with the second.
		assertEquals("17.12.2026", su.convertFormat("2026-12-17", "yyyy-MM-dd", "dd.MM.yyyy"));
	}

	@Test
	public void p7Package() throws Exception {
		Path root = SampleRoot.open();
		String server = b64(Files.readAllBytes(root.resolve("Cert/jks/jks-Encipherment.der")));
		// Two base64 P7s joined by ###; packageP7List takes them split, plus the server
		// certificate.
		String list = b64(p7(testca)) + "###" + b64(p7(plain));
		String pkg = new P7PackageUtil().packageP7List(list.split("###"), server);
		// A result starting 1### marks a successful package.
		assertTrue(pkg.startsWith("1###"));
		// The package is written under the engine name JKSApp before SecurityEngineDeal is asked
		// for that name.
		Files.write(root.resolve("Trust/p7b/JKSApp"), pkg.getBytes());
		SecurityEngineDeal e = SecurityEngineDeal.getInstance("JKSApp");
		// The engine hands back the original ###-joined list, so packaging round-trips.
		assertEquals(list, e.getAllP7b());
		// valid is accepted because testca's P7 is in the package.
		assertEquals(1, e.validateCert(valid));
	}

	@Test
	public void exportCertificates() throws Exception {
		Path dir = new File("../sample/BJCAROOT/Cert").toPath();
		byte[] jks = Files.readAllBytes(dir.resolve("jks/jks-Encipherment.jks")), pfx = Files.readAllBytes(dir.resolve("pfx/pfx-Encipherment.pfx"));
		// The sample keystore holds exactly one alias.
		assertEquals(Arrays.asList("jks"), ExportCertificateUtil.exportJksAlias(jks, "123456"));
		check(ExportCertificateUtil.exportJksCertificate(jks, "123456", "jks"), ExportCertificateUtil.exportJksKey(jks, "123456", "jks"), dir.resolve("jks/jks-Encipherment.der"));
		check(ExportCertificateUtil.exportP12Certificate(pfx, "123456"), ExportCertificateUtil.exportP12Key(pfx, "123456"), dir.resolve("pfx/pfx-Encipherment.der"));
	}

	static void check(Certificate cert, PrivateKey key, Path der) throws Exception {
		// The DER must match the sample file byte for byte, and equal RSA moduli show the exported
		// key pairs with that certificate.
		assertArrayEquals(Files.readAllBytes(der), cert.getEncoded());
		assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(), ((RSAPrivateKey) key).getModulus());
	}
}
