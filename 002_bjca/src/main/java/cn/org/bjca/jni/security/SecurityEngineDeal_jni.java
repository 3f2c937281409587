package cn.org.bjca.jni.security;

import bjca.org.jdom.JDOMException;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.java.security.SecurityEngineDeal_java;
import cn.org.bjca.jni.utils.RsaUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.GetPathUtil;

import evtetro.BjcaApiEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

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
	/** The policy of the time stamps issued on this path. */
	private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("2.999.1");

	private final BjcaApiEngine api = new BjcaApiEngine();
	private final int type;
	private final String app;

	public SecurityEngineDeal_jni(String applicationName) throws JDOMException, IOException, InitException {
		super(applicationName);
		app = applicationName;
		type = eng.getIinitmodel();
		String lib = Paths.get(GetPathUtil.getBJCAROOT_Path()).resolve(eng.getPrivateDll()).toString();
		int rv = api.BCA_Initialize(type, lib, 1, eng.getPassword());
		if (rv != 0) {
			throw new InitException("BCA_Initialize failed, rv == " + rv);
		}
		eng.joinDevice(new Device());
		// The trust file is an envelope to the device's key, so it is read again now.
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
						: api.BCA_Pkcs1RsaPrivateKeyDec(container.getBytes(), container.getBytes().length, keyType, pwd, pwd.length, data, data.length, out, len);
				if (rv != 0) {
					throw new P11ConnectException("private key decryption failed, rv == " + rv);
				}
				out = call == 0 ? new byte[(int) len[0]] : out;
			}
			return out;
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

	/*
	 * The worker issues time stamps with a software key only, so on this path they are signed
	 * through the device.
	 */

	public String createTimeStamp(String base64TSRequest) throws Base64Exception, TsException {
		return b64(stamp(new Base64Util(app).BJS_DecodeBase64(base64TSRequest), null, true));
	}

	public byte[] createTimeStamp(byte[] bTSRequest) throws TsException {
		return stamp(bTSRequest, null, true);
	}

	public String createTimeStampNoCert(String base64TSRequest) throws Base64Exception, TsException {
		return b64(stamp(new Base64Util(app).BJS_DecodeBase64(base64TSRequest), null, false));
	}

	public String createTSByOriginalData(String base64Original) throws Base64Exception, TsException {
		return createTSByOriginalData(new Base64Util(app).BJS_DecodeBase64(base64Original));
	}

	public String createTSByOriginalData(byte[] original) throws Base64Exception, TsException {
		return b64(stamp(null, original, true));
	}

	private String b64(byte[] data) {
		return new Base64Util(app).BJS_EncodeBase64(data);
	}

	/**
	 * The DER time-stamp token answering request, or stamping the SHA-1 digest of original when
	 * request is null, signed sha1WithRSA by the device.
	 */
	private byte[] stamp(byte[] request, byte[] original, boolean attachCert) throws TsException {
		try {
			final P11Interface device = new Device();
			final ByteArrayOutputStream tbs = new ByteArrayOutputStream();
			ContentSigner signer = new ContentSigner() {
				public AlgorithmIdentifier getAlgorithmIdentifier() {
					return new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE);
				}

				public OutputStream getOutputStream() {
					return tbs;
				}

				public byte[] getSignature() {
					try {
						return device.signByRsaSha1(tbs.toByteArray(), eng.getContainer(), Integer.parseInt(eng.getKeyType()));
					} catch (P11ConnectException e) {
						throw new IllegalStateException(e);
					}
				}
			};
			X509CertificateHolder cert = new X509CertificateHolder(eng.getSignCertBytes());
			TimeStampTokenGenerator gen = new TimeStampTokenGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert), POLICY);
			gen.addCertificates(new CollectionStore(Collections.singleton(cert)));
			TimeStampReq req = request != null ? TimeStampReq.getInstance(request) : new TimeStampReq(new MessageImprint(
					new AlgorithmIdentifier(TSPAlgorithms.SHA1, DERNull.INSTANCE), MessageDigest.getInstance("SHA-1").digest(original)), null, null, null, null);
			req = new TimeStampReq(req.getMessageImprint(), req.getReqPolicy(), req.getNonce(), ASN1Boolean.getInstance(attachCert), req.getExtensions());
			return gen.generate(new TimeStampRequest(req), new BigInteger(64, new SecureRandom()), new Date()).getEncoded();
		} catch (Exception e) {
			throw new TsException("Exception in creating time stamp by device!", e);
		}
	}
}
