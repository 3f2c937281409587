/*
 * Tests the engine's base jobs, each with its own input: configuration loading, certificate field
 * lookup, digests and base64. configuration writes a minimal config into a fresh folder, sets it
 * as the root and loads it before any lookup. The other tests build their data in memory.
 */
package cn.org.bjca;

import static org.junit.Assert.*;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/** The base jobs: configuration, certificate fields, digests and base64. */
public class BaseJobsTest {

	@Test
	public void configuration() throws Exception {
		Path root = Files.createTempDirectory("bjcaconf");
		String cert = "<certverify><catype>CA</catype><policytype>1</policytype><verifytime>0</verifytime><prohibitlist/></certverify>";
		// Webapp A names container c4 on device d4 (providertype 4) and has hashtype sha256. B
		// names c7 on d7 (providertype 7) and has no hashtype.
		Files.write(root.resolve("BJCA_ServerConfig.xml"), ("<config><version>1</version><devices>" + device("d4", 4) + device("d7", 7)
				+ "</devices><trustcerts/><certs>" + container("c4", "d4") + container("c7", "d7") + "</certs><webapps>"
				+ "<webapp><name>A</name><container>c4</container><hashtype>sha256</hashtype><uniqidoid/><debug>false</debug>" + cert + "</webapp>"
				+ "<webapp><name>B</name><container>c7</container><uniqidoid/><debug>false</debug>" + cert + "</webapp>"
				+ "</webapps></config>").getBytes());
		SecurityEngineDeal.setRootPath(root.toString());
		XmlConfig.loadConfig();
		// The device type follows the chain webapp, container, device, and a name that is not
		// configured gives 0.
		assertEquals(4, XmlConfig.getWebappsDeviceType("A"));
		assertEquals(7, XmlConfig.getWebappsDeviceType("B"));
		assertEquals(0, XmlConfig.getWebappsDeviceType("Unknown"));
		// The lower-case hashtype comes back upper-case, and B, which has no hashtype, falls back
		// to SHA1.
		assertEquals("SHA256", HashUtil.getHashAlg("A"));
		assertEquals("SHA1", HashUtil.getHashAlg("B"));
	}

	private static String device(String name, int type) {
		return "<device><name>" + name + "</name><providertype>" + type + "</providertype><provider/><privatedll/></device>";
	}

	/**
	 * Every container gets password 1, keytype 1 and empty serial numbers, so the test depends
	 * only on each container's device name.
	 */
	private static String container(String name, String device) {
		return "<cert><container>" + name + "</container><uniqid/><uniqidoid/><subjectname/><dept/><issueName/><avail/><tradetype/><devicename>"
				+ device + "</devicename><trustcert/><password>1</password><keytype>1</keytype>"
				+ "<keynode><signature><serialnum/></signature><exchange><serialnum/></exchange></keynode></cert>";
	}

	@Test
	public void certificateFields() throws Exception {
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Date from = new Date(1700000000000L), to = new Date(2000000000000L);
		// Serial 0xABCDEF01, valid from 1700000000000 ms to 2000000000000 ms, with a five-part
		// subject and a three-part issuer.
		byte[] der = new JcaX509v3CertificateBuilder(new X500Name("C=CN,O=Issuer Org,CN=Issuer CA"), BigInteger.valueOf(0xABCDEF01L), from, to,
				new X500Name("C=CN,O=Org,OU=Unit,L=Haidian,CN=Alice"), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		CertificateUtil cu = new CertificateUtil("");
		// Codes 21 and 20 must return the whole subject and issuer names in the order written. 8,
		// 17, 14 and 15 must return single parts.
		assertEquals("C=CN,O=Org,OU=Unit,L=Haidian,CN=Alice", cu.BJC_GetBasicCertInfo(der, 21));
		assertEquals("C=CN,O=Issuer Org,CN=Issuer CA", cu.BJC_GetBasicCertInfo(der, 20));
		assertEquals("Issuer CA", cu.BJC_GetBasicCertInfo(der, 8));
		assertEquals("Alice", cu.BJC_GetBasicCertInfo(der, 17));
		assertEquals("Org", cu.BJC_GetBasicCertInfo(der, 14));
		assertEquals("Unit", cu.BJC_GetBasicCertInfo(der, 15));
		// The serial must come back as lower-case hex with no prefix.
		assertEquals("abcdef01", cu.BJC_GetBasicCertInfo(der, 2));
		// The dates are compared in yyyy/MM/dd form in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(from), cu.BJC_GetBasicCertInfo(der, 11));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(to), cu.BJC_GetBasicCertInfo(der, 12));
		assertEquals("RSA", cu.BJC_GetBasicCertInfo(der, 31));
		// Bytes that are not a certificate must give null, not an exception.
		assertNull(cu.BJC_GetBasicCertInfo("not a certificate".getBytes(), 21));
	}

	@Test
	public void digests() throws Exception {
		byte[] abc = "abc".getBytes();
		// These are the known digests of "abc". The lower-case "sha1" must give null, so algorithm
		// names are matched by case.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(HashUtil.hash("SHA1", abc, null)));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hex.toHexString(HashUtil.hash("SHA256", abc, null)));
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(HashUtil.hash("SM3", abc, null)));
		assertNull(HashUtil.hash("sha1", abc, null));
	}

	@Test
	public void base64() throws Exception {
		Base64Util b = new Base64Util("");
		// A fixed seed of 1 makes the 300 bytes the same on every run. They encode to 400
		// characters.
		byte[] data = new byte[300];
		new java.util.Random(1).nextBytes(data);
		String text = b.BJS_EncodeBase64(data);
		assertArrayEquals(data, b.BJS_DecodeBase64(text));
		// Decoding must skip a CRLF inserted after every 64 characters.
		assertArrayEquals(data, b.BJS_DecodeBase64(text.replaceAll("(.{64})", "$1\r\n")));
		// The length argument limits encoding to the first 7 bytes.
		assertEquals(b.BJS_EncodeBase64(java.util.Arrays.copyOf(data, 7)), b.BJS_EncodeBase64(data, 7));
		ByteArrayOutputStream enc = new ByteArrayOutputStream(), dec = new ByteArrayOutputStream();
		b.base64Encode(new ByteArrayInputStream(data), enc);
		b.base64Decode(new ByteArrayInputStream(enc.toByteArray()), dec);
		assertArrayEquals(data, dec.toByteArray());
	}
}
