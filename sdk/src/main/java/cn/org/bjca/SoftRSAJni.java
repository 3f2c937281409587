/*
 * Loads the softrsajni native library and runs its native init once when the class initializes,
 * then exposes native RSA signing through one lazily created shared instance.
 */
package cn.org.bjca;

public class SoftRSAJni {
	public static int NID_sha1 = 64;
	public static int NID_md5 = 4;
	public static int NID_md2 = 3;
	
	
	static {
		System.loadLibrary("softrsajni");
		init();
	}

	public native int RsaSign(byte[] funcName, long digest_sign_nid, long rsa,
			byte[] input, long iLen, byte[] signature, long[] sVentLen);
	
	public static native void init();

	private static SoftRSAJni softRSA = null;

	public static SoftRSAJni getInstance() {
		if (softRSA == null) {
			synchronized (SoftRSAJni.class) {
				if (softRSA == null) {
					softRSA = new SoftRSAJni();
				}
			}
		}
		return softRSA;
	}


}
