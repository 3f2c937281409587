package cn.org.bjca.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 of bytes and streams. Decoding skips line breaks and other characters outside the
 * alphabet; null in gives null out.
 */
public class Base64Util {

	public Base64Util(String appName) {
	}

	public String BJS_EncodeBase64(byte[] data) {
		return data == null ? null : Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Encodes the first len bytes of data.
	 */
	public String BJS_EncodeBase64(byte[] data, int len) {
		return BJS_EncodeBase64(Arrays.copyOf(data, len));
	}

	public byte[] BJS_DecodeBase64(String b64) {
		return b64 == null ? null : Base64.getMimeDecoder().decode(b64);
	}

	public void base64Encode(InputStream in, OutputStream out) throws IOException {
		copy(in, Base64.getMimeEncoder().wrap(out));
	}

	public void base64Decode(InputStream in, OutputStream out) throws IOException {
		copy(Base64.getMimeDecoder().wrap(in), out);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
		out.close();
	}
}
