package cn.org.bjca.jni.security;

import bjca.org.jdom.JDOMException;

import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.java.security.SecurityEngineDeal_java;
import cn.org.bjca.jni.utils.RsaUtil;
import cn.org.bjca.utils.GetPathUtil;

import evtetro.BjcaApiEngine;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;

/**
 * The engine for device types 1 to 3: a PKCS#11 token (1), a crypto machine (2) or a PFX file (3)
 * behind the native engine BjcaApiEngine. The engine is opened once with the application's device
 * entry (packet = providertype, library = privatedll, taken from the root folder when relative, pin
 * = the certificate password). The server's private-key operations go through it by way of the
 * worker's P11Interface paths; everything else is the Java engine's.
 */
public class SecurityEngineDeal_jni extends SecurityEngineDeal_java {

	/** The device's hash codes: 3 hashes the input with SHA-1, 0 takes the input as a digest. */
	private static final long SHA1 = 3L, DIGEST = 0L;

	private final BjcaApiEngine api = new BjcaApiEngine();
	private final int type;

	public SecurityEngineDeal_jni(String applicationName) throws JDOMException, IOException, InitException {
		super(applicationName);
		type = eng.getIinitmodel();
		String lib = Paths.get(GetPathUtil.getBJCAROOT_Path()).resolve(eng.getPrivateDll()).toString();
		int rv = api.BCA_Initialize(type, lib, 1, eng.getPassword());
		if (rv != 0) {
			throw new InitException("BCA_Initialize failed, rv == " + rv);
		}
		eng.joinDevice(new Device());
		// The trust file is an envelope to the device's key, so it is read once the device is joined.
		eng.initP7Cert();
	}

	/** Reloading the settings resets the worker's device type, so the device is joined again. */
	public void initAppValue() {
		super.initAppValue();
		eng.joinDevice(new Device());
	}

	/** The device's key operations in the form the worker's P11Interface paths call. */
	private class Device implements P11Interface {

		public void setProfilePath(String path) {
		}

		public byte[] exportUserCertificate(String container, int keyUsage) {
			return eng.getEncryptCertBytes();
		}

		public byte[] priKeyDecryptByRsa(String container, int keyType, byte[] data) throws P11ConnectException {
			byte[] pwd = eng.getPassword().getBytes();
			long[] len = new long[1];
			byte[] out = null;
			for (int call = 0; call < 2; call++) {
				int rv = type == 3
						? api.BCA_Pkcs1RsaPrivateKeyDecByPkcs12(pwd, pwd.length, eng.getEncryptPfx(), eng.getEncryptPfx().length, data, data.length, out, len)
						: api.BCA_Pkcs1RsaPrivateKeyDec(container.getBytes(), container.getBytes().length, 1L, pwd, pwd.length, data, data.length, out, len);
				if (rv != 0) {
					throw new P11ConnectException("private key decryption failed, rv == " + rv);
				}
				out = call == 0 ? new byte[(int) len[0]] : out;
			}
			return Arrays.copyOf(out, (int) len[0]);
		}

		public byte[] signByRsa(byte[] digest, String container, int keyType) throws P11ConnectException {
			return sign(digest, DIGEST, container, keyType);
		}

		public byte[] signByRsaSha1(byte[] data, String container, int keyType) throws P11ConnectException {
			return sign(data, SHA1, container, keyType);
		}

		private byte[] sign(byte[] in, long alg, String container, int keyType) throws P11ConnectException {
			try {
				return new RsaUtil(app).BJK_RsaSignNoHash(api, in, alg, type, eng.getPassword(), eng.getSignPfx(), String.valueOf(keyType), container);
			} catch (RsaSignException e) {
				throw new P11ConnectException(e.getMessage());
			}
		}
	}
}
