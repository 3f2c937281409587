package cn.org.bjca.java.utils.pdf;

/**
 * Holds the signature standards PdfPKCS7 builds.
 */
public class MakeSignature {

	/** CMS: a detached CMS SignedData. */
	public enum CryptoStandard {
		CMS
	}
}
