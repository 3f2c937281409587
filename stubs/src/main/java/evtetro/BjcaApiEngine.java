// Stand-in for the JNI binding of the native crypto engine (see README): a software token that keeps
// each container's keys as PIN-protected PFX files, with their DER certificates, in a folder.
package evtetro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.bjca.asn1.ASN1Object;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.x509.RSAPublicKeyStructure;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.crypto.digests.SHA1Digest;
import org.bjca.crypto.digests.SHA256Digest;
import org.bjca.crypto.params.RSAKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.util.ByteArrayUtil;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import com.sansec.device.local.Card;
import com.sansec.device.local.WrapCard;

/**
 * Every call returns 0 on success, else an error code. Outputs follow the two-call pattern: with out
 * null the needed length goes to outLen[0]; otherwise out is filled and outLen[0] gets the length
 * used. Container files: folder/c/c-Encipherment.pfx and .der (keyUsage 1), c-Signature.pfx and .der
 * (keyUsage 2). Hash codes: 3 = SHA-1 and 2 = SHA-256 of the input, 0 = the input is a SHA-1 or
 * SHA-256 digest. A public key (certificate info 20) is a DER RSAPublicKey.
 */
public class BjcaApiEngine {

	private static final int FAILED = 1, NO_KEY = 2, BAD_PIN = 3, SMALL_BUFFER = 4, BAD_SIGNATURE = 5, BAD_ALGORITHM = 6;
	private static final String[] USAGES = { "Encipherment", "Signature" };

	private Path folder;
	private String pin;

	/** Opens the token folder libName with pin; packet and appType are not used. */
	public int BCA_Initialize(int packet, String libName, int appType, String pin) {
		if (libName == null || !new File(libName).isDirectory()) {
			return NO_KEY;
		}
		folder = Paths.get(libName);
		this.pin = pin;
		return 0;
	}

	/** The number of key pairs in the folder's containers. */
	public int BCA_EnumUsrKeyPairs(long[] count) {
		return call(() -> {
			long n = 0;
			for (File dir : folder.toFile().listFiles(File::isDirectory)) {
				for (int usage = 1; usage <= USAGES.length; usage++) {
					n += Files.isRegularFile(file(dir.getName(), usage, ".pfx")) ? 1 : 0;
				}
			}
			count[0] = n;
			return new byte[0];
		}, null, new long[1]);
	}

	/**
	 * Generates an RSA 2048 key into the container and returns a SHA1withRSA PKCS#10 request for
	 * CN=container; the key is kept with a self-signed certificate until BCA_SetUsrCertificate.
	 */
	public int BCA_GenPks10(byte[] container, long containerLen, long keyUsage, byte[] p10Out, long[] p10Len) {
		return call(() -> {
			String c = text(container, containerLen);
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			KeyPair kp = gen.generateKeyPair();
			X500Name dn = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, c).build();
			ContentSigner signer = new JcaContentSignerBuilder("SHA1withRSA").build(kp.getPrivate());
			Date now = new Date();
			save(c, keyUsage, kp.getPrivate(), new JcaX509CertificateConverter().getCertificate(
					new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, now, now, dn, kp.getPublic()).build(signer)));
			return new JcaPKCS10CertificationRequestBuilder(dn, kp.getPublic()).build(signer).getEncoded();
		}, p10Out, p10Len);
	}

	/** Stores the certificate with the container's key. */
	public int BCA_SetUsrCertificate(byte[] container, long containerLen, long keyUsage, byte[] cert, long certLen) {
		return call(() -> {
			String c = text(container, containerLen);
			save(c, keyUsage, key(c, keyUsage, pin), CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(cert, 0, (int) certLen)));
			return new byte[0];
		}, null, new long[1]);
	}

	public int BCA_RsaSign(byte[] container, long containerLen, long keyUsage, byte[] pin, long pinLen, long hashAlg,
			byte[] in, long inLen, byte[] out, long[] outLen) {
		return call(() -> sign(key(text(container, containerLen), keyUsage, text(pin, pinLen)), digest(hashAlg, in, inLen)),
				out, outLen);
	}

	public int BCA_RsaSignByPkcs12(byte[] pin, long pinLen, byte[] pfx, long pfxLen, long hashAlg, byte[] in, long inLen,
			byte[] out, long[] outLen) {
		return call(() -> sign(key(pfx, pfxLen, text(pin, pinLen)), digest(hashAlg, in, inLen)), out, outLen);
	}

	/** PKCS#1 v1.5 decryption with the container's key. */
	public int BCA_Pkcs1RsaPrivateKeyDec(byte[] container, long containerLen, long keyUsage, byte[] pin, long pinLen,
			byte[] in, long inLen, byte[] out, long[] outLen) {
		return call(() -> new WrapCard().rsaExternalDecrypt(key(text(container, containerLen), keyUsage, text(pin, pinLen)),
				Arrays.copyOf(in, (int) inLen)), out, outLen);
	}

	public int BCA_Pkcs1RsaPrivateKeyDecByPkcs12(byte[] pin, long pinLen, byte[] pfx, long pfxLen, byte[] in, long inLen,
			byte[] out, long[] outLen) {
		return call(() -> new WrapCard().rsaExternalDecrypt(key(pfx, pfxLen, text(pin, pinLen)),
				Arrays.copyOf(in, (int) inLen)), out, outLen);
	}

	/** infoType 20: the certificate's public key; other types are not served. */
	public int BCA_GetCertificateInfo(byte[] cert, long certLen, long infoType, byte[] out, long[] outLen) {
		return call(() -> {
			if (infoType != 20) {
				throw new Fail(FAILED);
			}
			return X509CertificateStructure.getInstance(ASN1Object.fromByteArray(Arrays.copyOf(cert, (int) certLen)))
					.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		}, out, outLen);
	}

	/** PKCS#1 v1.5 encryption with a public key from BCA_GetCertificateInfo. */
	public int BCA_Pkcs1RsaPublicKeyEnc(byte[] key, long keyLen, byte[] in, long inLen, byte[] out, long[] outLen) {
		return call(() -> Card.getInstance().rsaExternalEncrypt(Arrays.copyOf(key, (int) keyLen),
				Arrays.copyOf(in, (int) inLen)), out, outLen);
	}

	/** 0 when sig is a valid signature of the input with a public key from BCA_GetCertificateInfo. */
	public int BCA_RsaVerifySign(long hashAlg, byte[] in, long inLen, byte[] key, long keyLen, byte[] sig, long sigLen) {
		return call(() -> {
			byte[] hash = digest(hashAlg, in, inLen);
			RSAPublicKeyStructure k = new RSAPublicKeyStructure(
					(ASN1Sequence) ASN1Object.fromByteArray(Arrays.copyOf(key, (int) keyLen)));
			BJCASigner verifier = new BJCASigner(hash.length == 32 ? new SHA256Digest() : new SHA1Digest());
			verifier.init(false, new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent()));
			verifier.update(hash, 0, hash.length);
			if (!verifier.verifySignature(Arrays.copyOf(sig, (int) sigLen))) {
				throw new Fail(BAD_SIGNATURE);
			}
			return new byte[0];
		}, null, new long[1]);
	}

	private interface Op {
		byte[] run() throws Exception;
	}

	/** Runs op and hands its result out by the two-call pattern. */
	private static int call(Op op, byte[] out, long[] outLen) {
		byte[] result;
		try {
			result = op.run();
		} catch (Fail e) {
			return e.code;
		} catch (Exception e) {
			return FAILED;
		}
		outLen[0] = result.length;
		if (out == null) {
			return 0;
		}
		if (out.length < result.length) {
			return SMALL_BUFFER;
		}
		System.arraycopy(result, 0, out, 0, result.length);
		return 0;
	}

	private static class Fail extends Exception {
		final int code;

		Fail(int code) {
			this.code = code;
		}
	}

	private static String text(byte[] b, long len) {
		return new String(b, 0, (int) len);
	}

	private Path file(String container, long keyUsage, String ext) throws Fail {
		if (folder == null || keyUsage < 1 || keyUsage > USAGES.length) {
			throw new Fail(NO_KEY);
		}
		return folder.resolve(container).resolve(container + "-" + USAGES[(int) keyUsage - 1] + ext);
	}

	private PrivateKey key(String container, long keyUsage, String pin) throws Exception {
		Path pfx = file(container, keyUsage, ".pfx");
		if (!Files.isRegularFile(pfx)) {
			throw new Fail(NO_KEY);
		}
		byte[] b = Files.readAllBytes(pfx);
		return key(b, b.length, pin);
	}

	/** The first private key in the PFX. */
	private static PrivateKey key(byte[] pfx, long pfxLen, String pin) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try {
			ks.load(new ByteArrayInputStream(pfx, 0, (int) pfxLen), pin.toCharArray());
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					return (PrivateKey) ks.getKey(alias, pin.toCharArray());
				}
			}
		} catch (IOException | UnrecoverableKeyException e) {
			throw new Fail(BAD_PIN); // or a damaged file
		}
		throw new Fail(NO_KEY);
	}

	/** Writes the container's PFX (key and certificate, under the token PIN) and DER certificate. */
	private void save(String container, long keyUsage, PrivateKey key, Certificate cert) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(container, key, pin.toCharArray(), new Certificate[] { cert });
		ByteArrayOutputStream pfx = new ByteArrayOutputStream();
		ks.store(pfx, pin.toCharArray());
		Files.createDirectories(folder.resolve(container));
		Files.write(file(container, keyUsage, ".pfx"), pfx.toByteArray());
		Files.write(file(container, keyUsage, ".der"), cert.getEncoded());
	}

	private static byte[] digest(long hashAlg, byte[] in, long inLen) throws Exception {
		byte[] data = Arrays.copyOf(in, (int) inLen);
		if (hashAlg == 3 || hashAlg == 2) {
			return MessageDigest.getInstance(hashAlg == 3 ? "SHA-1" : "SHA-256").digest(data);
		}
		if (hashAlg == 0 && (inLen == 20 || inLen == 32)) {
			return data;
		}
		throw new Fail(BAD_ALGORITHM);
	}

	/** PKCS#1 v1.5 signature of the digest, its DigestInfo chosen by length. */
	private static byte[] sign(PrivateKey key, byte[] hash) throws Fail {
		byte[] r = Card.getInstance().externalSign(1, hash, key.getEncoded());
		if (ByteArrayUtil.getFirstIntFromByteArray(r, 0) != 0) {
			throw new Fail(FAILED);
		}
		return Arrays.copyOfRange(r, 4, r.length);
	}
}
