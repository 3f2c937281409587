/*
 * Runs the same job on three applications, indexed 0 to 2 as in APPS, and checks RSA results for
 * indices 0 and 1 and SM2 results for index 2. For each application it keeps the Base64
 * certificate and a public key. The RSA keys come from a JDK-parsed certificate; the SM2 key is
 * built from the certificate's raw public key bits through the KonaCrypto provider. Negative cases
 * use the next application's material, index (i + 1) % 3, so each engine is also given a
 * certificate or envelope that is not its own.
 */
package cn.org.bjca.security;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tencent.kona.crypto.spec.SM2PublicKeySpec;

/** The engine's jobs whose code differs by device type: P11Interface (5), card (6) and SM2 (7). */
public class DeviceTypesTest {

	static final String DATA = "hello, 你好";
	static final byte[] BYTES = DATA.getBytes();
	static final String[] APPS = { "SecXV3Default", "CardApp", "SM2App" };
	/**
	 * E, CERT and KEY are parallel to APPS and are filled once in open().
	 */
	static final SecurityEngineDeal[] E = new SecurityEngineDeal[3];
	static final String[] CERT = new String[3];
	static final PublicKey[] KEY = new PublicKey[3];

	@BeforeClass
	public static void open() throws Exception {
		SampleRoot.open();
		for (int i = 0; i < 3; i++) {
			E[i] = SecurityEngineDeal.getInstance(APPS[i]);
			CERT[i] = E[i].getServerCertificate();
			byte[] der = E[i].base64Decode(CERT[i]);
			// The JDK certificate factory is used only for the two RSA entries. For SM2 the key
			// bytes come from the Bouncy Castle-parsed SubjectPublicKeyInfo and are wrapped in
			// SM2PublicKeySpec.
			KEY[i] = i < 2 ? CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getPublicKey()
					: KeyFactory.getInstance("SM2", "KonaCrypto").generatePublic(new SM2PublicKeySpec(
							Certificate.getInstance(der).getSubjectPublicKeyInfo().getPublicKeyData().getBytes()));
		}
	}

	/**
	 * Counts an exception, a null or Boolean.FALSE as rejection; any other result, including true,
	 * counts as acceptance.
	 */
	static boolean rejects(Callable<?> c) {
		try {
			Object r = c.call();
			return r == null || Boolean.FALSE.equals(r);
		} catch (Exception ex) {
			return true;
		}
	}

	@Test
	public void signData() throws Exception {
		for (int i = 0; i < 3; i++) {
			final SecurityEngineDeal e = E[i];
			// other is the next application's certificate; for SM2App at index 2 it wraps round to
			// SecXV3Default.
			final String sig = e.signData(DATA), other = CERT[(i + 1) % 3];
			// RSA engines are checked with SHA1withRSA over BYTES, and the SM2 engine with the
			// provider's SM2 signature algorithm.
			Signature s = i < 2 ? Signature.getInstance("SHA1withRSA") : Signature.getInstance("SM2", "KonaCrypto");
			s.initVerify(KEY[i]);
			s.update(BYTES);
			assertTrue(APPS[i], s.verify(e.base64Decode(sig)));
			assertTrue(APPS[i], e.verifySignedData(CERT[i], DATA, sig));
			assertFalse(APPS[i], e.verifySignedData(CERT[i], DATA + ".", sig));
			assertTrue(APPS[i], rejects(() -> e.verifySignedData(other, DATA, sig)));
		}
	}

	@Test
	public void pkcs7Attached() throws Exception {
		for (int i = 0; i < 3; i++) {
			final SecurityEngineDeal e = E[i];
			String p7 = e.signDataPkcs7(DATA);
			assertTrue(APPS[i], e.verifySignedDataPkcs7(p7));
			assertEquals(APPS[i], DATA, e.getP7SignDataInfo(p7, 1));
			assertEquals(APPS[i], CERT[i], e.getP7SignDataInfo(p7, 2));
			byte[] bad = e.base64Decode(p7);
			// Flipping one bit of the last byte corrupts the structure's tail, and verification
			// must then reject it.
			bad[bad.length - 1] ^= 1;
			assertTrue(APPS[i], rejects(() -> e.verifySignedDataPkcs7(e.base64Encode(bad))));
			// Only the RSA signatures are checked independently with Bouncy Castle.
			if (i < 2) {
				SignerInformation si = (SignerInformation) new CMSSignedData(e.base64Decode(p7)).getSignerInfos().getSigners().iterator().next();
				assertTrue(APPS[i], si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(KEY[i])));
			}
		}
	}

	@Test
	public void sm2AttributeCounterSignatures() throws Exception {
		SecurityEngineDeal e = E[2];
		byte[] p7 = e.base64Decode(e.signDataPkcs7_detach(BYTES));
		// Selector 3 of getP7SignDataInfo gives the signature value in Base64. Its hash is the
		// input that verifySignedDataPkcs7_detach_hash receives for an attribute
		// counter-signature.
		byte[] hash = e.hash_byte(e.base64Decode(e.getP7SignDataInfo(e.base64Encode(p7), 3)));
		for (String oids : new String[] { "", SampleRoot.twoOids() }) {
			byte[] ybq = e.generatP7CounterSignYbq(p7, oids);
			SignerInformation si = (SignerInformation) new CMSSignedData(ybq).getSignerInfos().getSigners().iterator().next();
			// With no OIDs the signer carries 2 signed attributes; with SampleRoot.twoOids() it
			// carries 4.
			assertEquals(oids, oids.isEmpty() ? 2 : 4, si.getSignedAttributes().size());
			// A successful verification returns the signer's Base64 certificate.
			assertEquals(oids, CERT[2], e.verifySignedDataPkcs7_detach_hash(hash, ybq));
		}
	}

	@Test
	public void envelope() throws Exception {
		for (int i = 0; i < 3; i++) {
			final SecurityEngineDeal e = E[i];
			assertEquals(APPS[i], DATA, e.decodeP7EnvelopedData(e.encodeP7EnvelopedData(CERT[i], DATA)));
			final String other = e.encodeP7EnvelopedData(CERT[(i + 1) % 3], DATA);
			// An envelope made for another application's certificate must not open to DATA,
			// whether the engine throws, returns null or returns other text.
			assertTrue(APPS[i], rejects(() -> DATA.equals(e.decodeP7EnvelopedData(other))));
		}
	}

	@Test
	public void timeStampByData() throws Exception {
		for (int i = 0; i < 3; i++) {
			SecurityEngineDeal e = E[i];
			String ts = e.createTimeStamp(e.createTimeStampRequest(e.base64Encode(BYTES)));
			assertTrue(APPS[i], e.verifyTimeStamp(e.base64Encode(BYTES), ts));
			// The imprint algorithm follows the device: SHA1 for the RSA applications and SM3 for
			// SM2.
			byte[] digest = e.hash_byte(BYTES, i < 2 ? "SHA1" : "SM3");
			// Selector 2 of getTimeStampInfo gives the imprint in Base64, while
			// getOriDateByTsRequest returns the raw digest taken from a request.
			assertArrayEquals(APPS[i], digest, e.base64Decode(e.getTimeStampInfo(ts, 2)));
			assertArrayEquals(APPS[i], digest, e.getOriDateByTsRequest(e.createTimeStampRequest(BYTES, true)));
			if (i < 2) {
				TimeStampToken token = new TimeStampToken(new CMSSignedData(e.base64Decode(ts)));
				token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(new org.bouncycastle.cert.X509CertificateHolder(e.base64Decode(CERT[i]))));
				if (i == 0) {
					assertEquals("the device's tokens take the policy of the engine's own issuer", "1.2", token.getTimeStampInfo().getPolicy().getId());
				}
			}
		}
	}

	@Test
	public void sm2TimeStampInfoLeavesDefaultTimeZone() throws Exception {
		final byte[] ts = E[2].base64Decode(E[2].createTimeStamp(E[2].createTimeStampRequest(E[2].base64Encode(BYTES))));
		// Reading the token's time with selector 1 must leave the JVM's default time zone as it
		// was, as reported by SampleRoot.changesTimeZone.
		assertFalse(SampleRoot.changesTimeZone(() -> E[2].getTimeStampInfo(ts, 1)));
	}

	@Test
	public void privateKeyDecrypt() throws Exception {
		for (int i = 0; i < 3; i++) {
			SecurityEngineDeal e = E[i];
			assertEquals(APPS[i], DATA, e.priKeyDecrypt(e.pubKeyEncrypt(CERT[i], DATA)));
			if (i < 2) {
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(Cipher.ENCRYPT_MODE, KEY[i]);
				// Ciphertext from JDK RSA encryption is passed to the string overload in Base64.
				assertEquals(APPS[i], DATA, e.priKeyDecrypt(e.base64Encode(rsa.doFinal(BYTES))));
			}
		}
	}
}
