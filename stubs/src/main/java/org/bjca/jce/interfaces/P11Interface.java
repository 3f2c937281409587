// Stand-in for the maker's PKCS#11 key-store interface (see README): the Java engine's device
// type 5 loads the class its configuration names and sends every private-key operation here.
package org.bjca.jce.interfaces;

import org.bjca.jce.exception.P11ConnectException;

public interface P11Interface {

	void setProfilePath(String path);

	byte[] exportUserCertificate(String container, int keyUsage);

	byte[] priKeyDecryptByRsa(String container, int keyType, byte[] data) throws P11ConnectException;

	/** PKCS#1 v1.5 signature of a digest (SHA-1 or SHA-256, told apart by its length). */
	byte[] signByRsa(byte[] digest, String container, int keyType) throws P11ConnectException;

	/** SHA1withRSA signature of data. */
	byte[] signByRsaSha1(byte[] data, String container, int keyType) throws P11ConnectException;
}
