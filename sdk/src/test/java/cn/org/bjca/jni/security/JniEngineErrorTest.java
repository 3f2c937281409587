/*
 * Copies the sample root and appends four containers, four webapps and one device to its config
 * before any engine is created. Each row of entries is app name, container, device and password.
 * Each app gets a copy of TokenApp's or PfxApp's trust chain under its own name. The tests then
 * expect signing to fail for three of the apps and initialisation to fail for the fourth.
 */
package cn.org.bjca.jni.security;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.security.SecurityEngineDeal;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/** The JNI engine with a wrong certificate password, a container without key files and a missing token folder. */
public class JniEngineErrorTest {

	@BeforeClass
	public static void open() throws Exception {
		Path root = SampleRoot.open();
		String certs = "", apps = "";
		// The first two rows use the password 654321, which the test names treat as wrong.
		// GhostApp names a container with no files, and NoTokenApp uses the notoken device added
		// below.
		String[][] entries = { { "WrongPinToken", "badtoken", "token", "654321" }, { "WrongPinPfx", "badpfx", "pfx", "654321" },
				{ "GhostApp", "ghost", "token", "123456" }, { "NoTokenApp", "notoken", "notoken", "123456" } };
		for (String[] a : entries) {
			certs += "<cert><container>" + a[1] + "</container><uniqid></uniqid><uniqidoid></uniqidoid><subjectname></subjectname><dept></dept>"
					+ "<issueName></issueName><avail></avail><tradetype></tradetype><devicename>" + a[2] + "</devicename><trustcert>TestCA</trustcert>"
					+ "<password>" + a[3] + "</password><keytype>1</keytype><keynode><signature><serialnum></serialnum></signature>"
					+ "<exchange><serialnum></serialnum></exchange></keynode></cert>";
			apps += "<webapp><name>" + a[0] + "</name><container>" + a[1] + "</container><uniqidoid></uniqidoid><debug>false</debug>"
					+ "<certverify><catype>TestCA</catype><policytype>2</policytype><verifytime>0</verifytime><prohibitlist/></certverify></webapp>";
			Files.copy(root.resolve(a[2].equals("pfx") ? "Trust/p7b/PfxApp" : "Trust/p7b/TokenApp"), root.resolve("Trust/p7b/" + a[0]));
			// Only the WrongPin apps get a container folder, holding the token's or pfx's .pfx and
			// .der files renamed after the new container. ghost stays without key files.
			if (a[0].startsWith("WrongPin")) {
				Files.createDirectories(root.resolve("Cert/" + a[1]));
				for (String ext : new String[] { ".pfx", ".der" }) {
					Files.copy(root.resolve("Cert/" + a[2] + "/" + a[2] + "-Encipherment" + ext), root.resolve("Cert/" + a[1] + "/" + a[1] + "-Encipherment" + ext));
				}
			}
		}
		Path config = root.resolve("BJCA_ServerConfig.xml");
		String xml = new String(Files.readAllBytes(config), "UTF-8");
		// The notoken device points its privatedll at a folder that does not exist, which
		// missingTokenFolderFailsInitialise expects to raise InitException.
		String device = "<device><name>notoken</name><providertype>1</providertype><provider></provider><privatedll>NoSuchFolder</privatedll></device>";
		// Inserts the new entries just before each closing tag, so they follow the existing sample
		// entries.
		Files.write(config, xml.replace("</devices>", device + "</devices>").replace("</certs>", certs + "</certs>").replace("</webapps>", apps + "</webapps>").getBytes("UTF-8"));
	}

	/**
	 * The engine must be the JNI kind. signData must return null, and signDataPkcs7 must throw
	 * Pkcs7SignException.
	 */
	static void signsNothing(String app) throws Exception {
		SecurityEngineDeal e = SecurityEngineDeal.getInstance(app);
		assertTrue(e instanceof SecurityEngineDeal_jni);
		assertNull(e.signData("hello"));
		try {
			e.signDataPkcs7("hello");
			fail(app + " made a PKCS#7 signature");
		} catch (Pkcs7SignException expected) {
		}
	}

	@Test
	public void wrongPinSignsNothing() throws Exception {
		signsNothing("WrongPinToken");
		signsNothing("WrongPinPfx");
	}

	@Test
	public void unknownContainerSignsNothing() throws Exception {
		signsNothing("GhostApp");
	}

	@Test(expected = InitException.class)
	public void missingTokenFolderFailsInitialise() throws Exception {
		SecurityEngineDeal.getInstance("NoTokenApp");
	}
}
