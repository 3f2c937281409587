/*
 * Checks that editing the shared config file changes a running JKSApp engine's hash algorithm
 * without reopening it. The test first confirms SHA-1, which gives 20-byte digests. It then
 * inserts a SHA256 hashtype right after the application's name and moves the file's modified time
 * forward. Finally it polls until hash_byte returns 32 bytes and checks that signing and
 * getSignMethod follow the new setting.
 */
package cn.org.bjca.security;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.Signature;
import java.security.cert.CertificateFactory;

import org.junit.Test;

/** A changed BJCA_ServerConfig.xml reaches a running engine through the reload thread. */
public class ConfigReloadTest {

	@Test
	public void hashTypeReloaded() throws Exception {
		Path config = SampleRoot.open().resolve("BJCA_ServerConfig.xml");
		SecurityEngineDeal e = SecurityEngineDeal.getInstance("JKSApp");
		SecurityEngineDeal.getInstance("CardApp").release(); // another application's release leaves the reload running
		byte[] data = "hello".getBytes();
		assertEquals(20, e.hash_byte(data).length);
		String xml = new String(Files.readAllBytes(config), "UTF-8");
		Files.write(config, xml.replace("<name>JKSApp</name>", "<name>JKSApp</name><hashtype>SHA256</hashtype>").getBytes("UTF-8"));
		// A modified time five seconds ahead of now makes the file clearly newer than before, so a
		// timestamp-based change check cannot miss the write.
		Files.setLastModifiedTime(config, FileTime.fromMillis(System.currentTimeMillis() + 5000));
		// Polls up to 100 times at 100 ms, about ten seconds, and stops early once the digest
		// grows from 20 to 32 bytes.
		for (int i = 0; i < 100 && e.hash_byte(data).length != 32; i++) {
			Thread.sleep(100);
		}
		assertEquals(32, e.hash_byte(data).length);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(e.base64Decode(e.getServerCertificate()))));
		s.update(data);
		// After the reload, signDataReByte must hash with SHA-256, which a JDK SHA256withRSA
		// verifier confirms.
		assertTrue(s.verify(e.signDataReByte(data)));
		assertEquals("SHA256", e.getSignMethod());
	}
}
