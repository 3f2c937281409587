package cn.org.bjca.java.utils;

import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Threshold secret sharing (Shamir) over the prime field of 2^127 - 1. The secret's UTF-8 bytes
 * are cut into blocks of 15; each block, behind a 0x01 byte, is the constant term of a polynomial
 * with random coefficients, and segment x holds the values of those polynomials at x, 16 bytes
 * each. A segment reads "threshold:x:base64 of the values"; the segments are joined by ";".
 */
public class SecretUtil extends SuperUtil {

	private static final BigInteger P = BigInteger.ONE.shiftLeft(127).subtract(BigInteger.ONE);
	private static final int BLOCK = 15;
	private static final int WIDTH = 16;

	public SecretUtil(String appName) {
		super(appName);
	}

	/**
	 * Splits a secret into m segments, any n of which give it back.
	 *
	 * @param m the number of segments
	 * @param n the number of segments needed to recover the secret
	 * @param k the secret's length as the caller states it; the segments carry it, so it is not used
	 * @return the m segments joined by ";"
	 */
	public String BJ_SecertSegment(String secret, int m, int n, int k) throws SecretSegmentException {
		if (secret == null || n < 1 || n > m) {
			errorlog("secret segment: bad arguments m=" + m + ", n=" + n);
			throw new SecretSegmentException("needs a secret and 1 <= n <= m, got m=" + m + ", n=" + n);
		}
		byte[] data = secret.getBytes(StandardCharsets.UTF_8);
		int blocks = (data.length + BLOCK - 1) / BLOCK;
		byte[][] values = new byte[m][blocks * WIDTH];
		SecureRandom random = new SecureRandom();
		BigInteger[] coef = new BigInteger[n];
		for (int b = 0; b < blocks; b++) {
			int len = Math.min(BLOCK, data.length - b * BLOCK);
			byte[] block = new byte[len + 1];
			block[0] = 1;
			System.arraycopy(data, b * BLOCK, block, 1, len);
			coef[0] = new BigInteger(1, block);
			for (int i = 1; i < n; i++) {
				coef[i] = new BigInteger(127, random).mod(P);
			}
			for (int x = 1; x <= m; x++) {
				BigInteger y = BigInteger.ZERO;
				for (int i = n - 1; i >= 0; i--) {
					y = y.multiply(BigInteger.valueOf(x)).add(coef[i]).mod(P);
				}
				byte[] v = y.toByteArray();
				System.arraycopy(v, 0, values[x - 1], (b + 1) * WIDTH - v.length, v.length);
			}
		}
		Base64Util base64 = new Base64Util(applicationName);
		StringBuilder sb = new StringBuilder();
		for (int x = 1; x <= m; x++) {
			sb.append(x == 1 ? "" : ";").append(n).append(':').append(x).append(':');
			sb.append(base64.BJS_EncodeBase64(values[x - 1]));
		}
		return sb.toString();
	}

	/**
	 * Recovers a secret from segments made by BJ_SecertSegment.
	 *
	 * @param segments at least as many of the segments as their threshold, joined by ";"
	 * @return the secret
	 */
	public String BJ_SecertRecovery(String segments) throws SecretRecoveryException {
		try {
			String[] parts = segments.split(";");
			int n = Integer.parseInt(parts[0].trim().split(":")[0]);
			if (parts.length < n) {
				throw new SecretRecoveryException("needs " + n + " segments, got " + parts.length);
			}
			Base64Util base64 = new Base64Util(applicationName);
			BigInteger[] xs = new BigInteger[n];
			byte[][] ys = new byte[n][];
			for (int i = 0; i < n; i++) {
				String[] f = parts[i].trim().split(":", 3);
				if (Integer.parseInt(f[0]) != n) {
					throw new SecretRecoveryException("segments of different thresholds");
				}
				xs[i] = new BigInteger(f[1]);
				ys[i] = base64.BJS_DecodeBase64(f[2]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int off = 0; off < ys[0].length; off += WIDTH) {
				BigInteger s = BigInteger.ZERO;
				for (int i = 0; i < n; i++) {
					// Lagrange coefficient of segment i at x = 0
					BigInteger l = BigInteger.ONE;
					for (int j = 0; j < n; j++) {
						if (j != i) {
							l = l.multiply(xs[j]).multiply(xs[j].subtract(xs[i]).modInverse(P)).mod(P);
						}
					}
					s = s.add(new BigInteger(1, Arrays.copyOfRange(ys[i], off, off + WIDTH)).multiply(l)).mod(P);
				}
				byte[] block = s.toByteArray();
				if (block[0] != 1) {
					throw new SecretRecoveryException("segments do not belong together");
				}
				out.write(block, 1, block.length - 1);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			errorlog("secret recovery: malformed segments", e);
			throw new SecretRecoveryException("malformed segments", e);
		}
	}
}
