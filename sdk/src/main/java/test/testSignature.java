/*
 * Runs independent checks against an engine instance obtained after setting a root path. It signs
 * a fixed byte array, pulls the public key out of a fixed Base64 PKCS#10 request, reads
 * information from a fixed certificate, and verifies a fixed signature over "test" with a fixed
 * public key. The steps share only the engine instance, which also supplies the Base64 encode and
 * decode used throughout.
 */
package test;

import cn.org.bjca.java.utils.P10Util;
import cn.org.bjca.security.SecurityEngineDeal;

public class testSignature {

	public static void main(String[] args) {
		
		try {
			
			byte[] inData = new byte[] { 0x31, 0x32, 0x32, 0x31, 0x32,
					0x32, 0x32 };
			SecurityEngineDeal
			.setRootPath("D:\\2016年工作相关\\BJCASVS证书\\BJCAROOT");
			// The root path is set before getInstance, and every later step, including Base64
			// handling, uses this one instance.
			SecurityEngineDeal sed2 = SecurityEngineDeal
					.getInstance("BJCADevice");

			//设备证书签名
			String signedData = sed2.signData(inData);
			

			System.out.println(signedData);
			
			// P10中取公钥
			P10Util p10Util = new P10Util("");
			String p10Der = "MIIBZjCCAQ0CAQAwgawxMzAxBgNVBAMMKuWkquS/neWuieiBlOWBpeW6t+S/nemZqeiCoeS7veaciemZkOWFrOWPuDEYMBYGA1UEDAwPMzEwMDAwNDAwNzUzODMzMRUwEwYDVQQLDAzkv53ljZXnmbvorrAxJzAlBgNVBAsMHuS/neWNleeZu+iusOS/oeaBr+euoeeQhuW5s+WPsDEOMAwGA1UECgwFQ0lJVEMxCzAJBgNVBAYTAkNOMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEAYloYXCdACNyTLyptHJOCv/eaIqMvXE69sNVUaKKLWSZF1BL94j8MuAxRf9+LoINY0xEaMizX4zCBETAUEP7TzAKBggqgRzPVQGDdQNHADBEAiB+ZwjDwElHKxVFhCyK18TjfbVoe//ARcNLjFmahOKOewIgEKMgVh7CbWSTs09ocgEW+xrxR9F8YCVT2y/PO89Dk7M=";
			// The engine decodes the request from Base64 before P10Util parses it, and the
			// returned key bytes are re-encoded for printing.
			byte[] p10byte = p10Util.getP10PublicKey(sed2.base64Decode(p10Der));
			System.out.println(sed2.base64Encode(p10byte));
			
			// 证书信息
			String cert = "MIICnjCCAkOgAwIBAgIILv4fcpHYC4wwDAYIKoEcz1UBg3UFADA1MQswCQYDVQQGEwJDTjEOMAwGA1UECgwFQ0lJVEMxFjAUBgNVBAMMDUNJSVRDIFRFU1QgQ0EwHhcNMTYxMjIxMDcyNDE3WhcNMTgxMjIxMDcyNDE3WjCBrDELMAkGA1UEBhMCQ04xDjAMBgNVBAoMBUNJSVRDMScwJQYDVQQLDB7kv53ljZXnmbvorrDkv6Hmga/nrqHnkIblubPlj7AxFTATBgNVBAsMDOS/neWNleeZu+iusDEYMBYGA1UEDAwPMzEwMDAwNDAwNzUzODMzMTMwMQYDVQQDDCrlpKrkv53lronogZTlgaXlurfkv53pmanogqHku73mnInpmZDlhazlj7gwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQWjYIabWiGUKmTt96pCbocCT3072jc1Znz72uT1oqxrq3voL5fF0kMVkuqnVxFJ9646hsFoJJxbFCfbr5Iqbklo4HCMIG/MB8GA1UdIwQYMBaAFDHw6WJHOSvbjebsWDXTEYejbW8bMB0GA1UdDgQWBBT+2Dm/e8eTGlzfHDOEk5SMiR+GOjALBgNVHQ8EBAMCBsAwcAYDVR0fBGkwZzBEoEKgQKQ+MDwxCzAJBgNVBAYTAkNOMQwwCgYDVQQKDANKSVQxEDAOBgNVBAsMB0FERDFDUkwxDTALBgNVBAMMBGNybDAwH6AdoBuGGWh0dHA6Ly8xMjcuMC4wLjEvY3JsMC5jcmwwDAYIKoEcz1UBg3UFAANHADBEAiA/c64jXiYks38FaT3umgXiS8gi8inY5d2ysni+0k1p+gIgQOvswrgGWE9rmXyQSp1Waq8o2IEnRQUNZcbUrXAQmdY=";
			// The certificate is passed as Base64 text, unlike the request above, which is decoded
			// first; the result is printed unchanged.
			String pubkeyStr = sed2.getCertInfo(cert, 30);
			System.out.println(pubkeyStr);
			
			// 公钥验签
			byte[] pubkey = sed2.base64Decode("MIGJAoGBAPATj/fA4Xf6hzvAQAfwKageuUTayqDw9Yo4aKflyb3BebxOQhK+mYCskYmsKnacK/CQKkdBXZ+yVd27idph+n7L8D9JwXfGA0AanVE8WvGWJ8QsqwPjFuWb+qbFILn8aaR9agdszFksRsJhkAaHtr1vir6gdMC4DYUz2Cslfwd5AgMBAAE=");
			// The key, message and signature are all fixed, so the printed result does not depend
			// on the signature made at the start of main.
			boolean verified = sed2.verifySignedData(pubkey, "test".getBytes(),
					sed2.base64Decode("Yz6eWEsZDU/be2pb8jlS26eYgUYyFzrB1PRtoRqPfx9iSMmggPdmV4lPo95BKkCSvnMJEZiGnw4cWp/aYgs3bo0f+wIkC0vBN3DYIl+UJn1XLIc9H1L+SCdJVsjy3Yd2CStvxpog13PZHldqS7LLkuauaptx7S8xjFNGvFqGe0o="));
			System.out.println(verified);
		} catch (Exception e) {
			// The first failure skips all remaining steps; the trace is printed and main returns
			// normally.
			e.printStackTrace();
		}
	}

}
