// Stand-in for a PKCS#11 device vendor's P11Interface (see README): a software token keeping each
// container's unencrypted PKCS#8 key and DER certificate under the profile path's Cert folder.
package p11;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.util.ByteArrayUtil;

import com.sansec.device.local.Card;
import com.sansec.device.local.WrapCard;

/**
 * Files: root/Cert/c/c-Encipherment.key and .der for keyType 1, c-Signature.key and .der for any
 * other keyType.
 */
public class SoftP11 implements P11Interface {

	private Path root;

	public void setProfilePath(String path) {
		root = Paths.get(path, "Cert");
	}

	/** Throws UncheckedIOException when the container has no such certificate. */
	public byte[] exportUserCertificate(String container, int keyUsage) {
		try {
			return read(container, keyUsage, ".der");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public byte[] priKeyDecryptByRsa(String container, int keyType, byte[] data) throws P11ConnectException {
		try {
			return new WrapCard().rsaExternalDecrypt(KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(read(container, keyType, ".key"))), data);
		} catch (Exception e) {
			throw new P11ConnectException("RSA decryption in container " + container + " failed: " + e);
		}
	}

	public byte[] signByRsa(byte[] digest, String container, int keyType) throws P11ConnectException {
		byte[] r;
		try {
			r = Card.getInstance().externalSign(1, digest, read(container, keyType, ".key"));
		} catch (IOException e) {
			throw new P11ConnectException("no key in container " + container + ": " + e);
		}
		if (ByteArrayUtil.getFirstIntFromByteArray(r, 0) != 0) {
			throw new P11ConnectException("RSA signature in container " + container + " failed");
		}
		return Arrays.copyOfRange(r, 4, r.length);
	}

	public byte[] signByRsaSha1(byte[] data, String container, int keyType) throws P11ConnectException {
		try {
			return signByRsa(MessageDigest.getInstance("SHA-1").digest(data), container, keyType);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] read(String container, int keyType, String ext) throws IOException {
		return Files.readAllBytes(root.resolve(container)
				.resolve(container + (keyType == 1 ? "-Encipherment" : "-Signature") + ext));
	}
}
