package cn.org.bjca.java.utils;

import cn.org.bjca.exception.TsException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.io.IOException;
import java.util.Arrays;

import org.bjca.jce.TimeStamp;

/**
 * Time-stamp requests for a digest computed elsewhere.
 */
public class TsUtil extends SuperUtil {

	public TsUtil(String appName) {
		super(appName);
	}

	/**
	 * An RFC 3161 request (certificate asked for) for the first hashLen bytes of hash. A 32-byte
	 * digest is taken as SHA-256, any other as SHA-1.
	 *
	 * @param signMethod the caller's digest method; the digest's length already tells it, so it is not used
	 * @return the DER request in Base64
	 */
	public String BJT_TSRequest(byte[] hash, int hashLen, long signMethod) throws TsException {
		try {
			byte[] request = new TimeStamp().createRequest(Arrays.copyOf(hash, hashLen), hashLen == 32 ? 2 : 1);
			return new Base64Util(applicationName).BJS_EncodeBase64(request);
		} catch (IOException e) {
			errorlog("Exception in creating the time stamp request!", e);
			throw new TsException("Exception in creating the time stamp request!", e);
		}
	}
}
