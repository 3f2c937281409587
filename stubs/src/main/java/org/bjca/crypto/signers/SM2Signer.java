// Stand-in for the maker's SM2 signer (see README): the project only decodes public key points
// with it, on the SM2 curve (GB/T 32918) whose parameters kona-crypto publishes.
package org.bjca.crypto.signers;

import java.security.spec.ECFieldFp;
import java.security.spec.EllipticCurve;

import org.bjca.math.ec.ECCurve;
import org.bjca.math.ec.ECPoint;

import com.tencent.kona.crypto.spec.SM2ParameterSpec;

public class SM2Signer {

	private static final EllipticCurve SM2 = SM2ParameterSpec.CURVE;
	private static final ECCurve CURVE = new ECCurve.Fp(((ECFieldFp) SM2.getField()).getP(), SM2.getA(), SM2.getB());

	/** The point of an encoded (e.g. 04 || X || Y) SM2 public key. */
	public ECPoint decodePoint(byte[] encoded) {
		return CURVE.decodePoint(encoded);
	}
}
