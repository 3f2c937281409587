// Stand-in for the maker's DER parser (see README), on the relocated ASN.1 classes.
package org.bjca.jce.fastparser;

import java.io.IOException;

import org.bjca.asn1.ASN1InputStream;
import org.bjca.asn1.DERObject;

public class DerUtil {

	/** The DER object that der encodes. */
	public static DERObject getDerObject(byte[] der) throws IOException {
		return new ASN1InputStream(der).readObject();
	}

	public static DERObject writeBytesToDERObj(byte[] der) throws IOException {
		return getDerObject(der);
	}
}
