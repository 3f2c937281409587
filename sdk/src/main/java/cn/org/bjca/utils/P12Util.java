package cn.org.bjca.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * PKCS#12 (PFX) store of one private key and its certificate, the PKCS#12 counterpart of JKSUtil.
 */
public class P12Util {

	public P12Util() {
	}

	/**
	 * Writes the PKCS#12 store to pfxPath, creating its folder and replacing any file there.
	 */
	public void p12Generator(String pfxPath, String alias, PrivateKey key, String keyPassword,
			String storePassword, X509Certificate cert) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		new FileUtil("").writeFile(p12Generator(alias, key, keyPassword, storePassword, cert), pfxPath);
	}

	/**
	 * Returns the PKCS#12 store holding key under alias, with a chain of cert alone. keyPassword
	 * protects the key entry, storePassword the store's integrity.
	 */
	public byte[] p12Generator(String alias, PrivateKey key, String keyPassword,
			String storePassword, X509Certificate cert) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(alias, key, keyPassword.toCharArray(), new X509Certificate[] { cert });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, storePassword.toCharArray());
		return out.toByteArray();
	}
}
