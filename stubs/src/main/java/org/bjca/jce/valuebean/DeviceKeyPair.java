// Stand-in for the maker's SM2 key pair bean (see README): the private key is the 32-byte
// scalar, the public key the 64 bytes X || Y.
package org.bjca.jce.valuebean;

public class DeviceKeyPair {

	private byte[] privateKey;
	private byte[] publicKey;

	public DeviceKeyPair(byte[] privateKey, byte[] publicKey) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}
}
