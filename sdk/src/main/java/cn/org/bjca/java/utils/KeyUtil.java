/*
 * Converts JDK RSA keys into this library's RSA parameter objects. Each method asks an RSA
 * KeyFactory for the key's spec, copies every numeric component into a new BigInteger, and builds
 * the parameter object from them. Any failure is logged through the inherited logging methods and
 * returns null, so callers must check for null.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.framework.SuperUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bjca.crypto.params.RSAKeyParameters;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * 密钥类型转换类
 */
public class KeyUtil extends SuperUtil {


	public KeyUtil(String appName) {
		super(appName);

	}


	/**
	 * 将JDK中RSAPrivateCrtKey转为自定义的RSAPrivateCrtKey。
	 * @param privateKey
	 * @return 自定义RSAPrivateCrtKey,失败返回null
	 */
	public RSAPrivateCrtKeyParameters getPrivateKey(PrivateKey privateKey) {

		try {
			// The RSAPrivateCrtKeySpec request needs a key that carries CRT components; a key
			// without them throws here and the method returns null.
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			RSAPrivateCrtKeySpec priSpec = keyFac.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);

			// The constructor with signum 1 reads the two's-complement bytes as an unsigned
			// magnitude, so a positive value is unchanged. For example, 255 gives bytes {0x00,
			// 0xFF}, which reads back as 255.
			BigInteger modulus = new BigInteger(1, priSpec.getModulus().toByteArray());
			BigInteger publicExponent = new BigInteger(1, priSpec.getPublicExponent().toByteArray());
			BigInteger privateExponent = new BigInteger(1, priSpec.getPrivateExponent().toByteArray());

			BigInteger prime1 = new BigInteger(1, priSpec.getPrimeP().toByteArray());
			BigInteger prime2 = new BigInteger(1, priSpec.getPrimeQ().toByteArray());

			BigInteger exponent1 = new BigInteger(1, priSpec.getPrimeExponentP().toByteArray());
			BigInteger exponent2 = new BigInteger(1, priSpec.getPrimeExponentQ().toByteArray());
			BigInteger coefficient = new BigInteger(1, priSpec.getCrtCoefficient().toByteArray());

			return new RSAPrivateCrtKeyParameters(modulus, publicExponent, privateExponent, prime1, prime2, exponent1,
							exponent2, coefficient);
		} catch (Exception e) {
			// The stack trace is printed before both log calls, so one failure appears three
			// times.
			e.printStackTrace();
			errorlog("Exception in privatekey type conversion!", e);
			debuglog("Exception in privatekey type conversion!", e);
			return null;
		}
	}


	/**
	 * 将JDK中RSAPublicKey转为自定义的RSAKeyParameters。
	 * @param publicKey
	 * @return 自定义RSAKeyParameters,失败返回null
	 */
	public RSAKeyParameters getPublicKey(PublicKey publicKey) {
		try {
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec keySpec = keyFac.getKeySpec(publicKey, RSAPublicKeySpec.class);
			// This uses the signed constructor, unlike the private-key path, so the bytes
			// round-trip to exactly the original value.
			BigInteger modulus = new BigInteger(keySpec.getModulus().toByteArray());
			BigInteger exponent = new BigInteger(keySpec.getPublicExponent().toByteArray());
			return new RSAKeyParameters(false, modulus, exponent);
		} catch (Exception e) {
			e.printStackTrace();
			errorlog("Exception in publickey type conversion!", e);
			debuglog("Exception in publickey type conversion!", e);
			return null;
		}
	}

}
