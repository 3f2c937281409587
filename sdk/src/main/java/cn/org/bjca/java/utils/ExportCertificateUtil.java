/*
 * Loads a JKS or PKCS12 key store from an in-memory byte array and returns a certificate, a
 * private key or the list of aliases. Each public method parses the bytes again into its own
 * KeyStore, so no state is shared between calls and they can be made in any order. The JKS lookups
 * use an alias that the caller supplies. The PKCS12 lookups choose the alias themselves by walking
 * the store's aliases. The main method loads a PKCS12 file, prints its aliases, signs a short text
 * with SHA1withRSA and prints the signature in Base64.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.utils.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;

public class ExportCertificateUtil 
{
	
	/**
     * 从jks文件中导出证书
     * @param byte[] jksByte jks文件中的数据
     * @param String password 密码
     * @param String keyAlias 证书别名
     * @return Certificate 证书对象
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    public static Certificate exportJksCertificate(byte[] jksByte,String password,String keyAlias) throws KeyStoreException, 
    											NoSuchAlgorithmException, CertificateException, IOException
   {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(jksByte);		 
		// A null password fails here with a NullPointerException from toCharArray. Malformed bytes
		// or a wrong password surface as an IOException from load.
		keyStore.load(byteInStream, password.toCharArray());
		
		// KeyStore.getCertificate returns null for an alias that is not in the store, so callers
		// must handle a null result.
		Certificate cert = keyStore.getCertificate(keyAlias);
		
		return cert;
   }
    
    /**
     * 从jks文件中导出私钥
     * @param byte[] jksByte jks文件中的数据
     * @param String password 密码
     * @param String keyAlias 证书别名
     * @return PrivateKey Jks私钥对象
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws UnrecoverableKeyException
     */
    public static PrivateKey exportJksKey(byte[] jksByte,String password,String keyAlias) throws KeyStoreException, 
    						NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException
    {
    	// The whole store is parsed again here because nothing is kept from exportJksCertificate
    	// or any other call.
    	KeyStore keyStore = KeyStore.getInstance("JKS");
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(jksByte);		 
		keyStore.load(byteInStream, password.toCharArray());
		
		// The key is recovered with the store password, so an entry protected by a different
		// password throws UnrecoverableKeyException. An unknown alias makes getKey return null,
		// which passes the cast. A key that is not private, such as a secret key, fails the cast
		// with ClassCastException.
		PrivateKey priKey = (PrivateKey)keyStore.getKey(keyAlias, password.toCharArray());
		
		return priKey;
	}

    /**
     * 从jks文件中获取所有别名
     * @param byte[] jksByte jks文件中的数据
     * @param String password 密码
     * @return ArrayList所有别名 
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    public static ArrayList exportJksAlias(byte[] jksByte,String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException
    {
    	ArrayList aliasList = new ArrayList();
    	
    	KeyStore keyStore = KeyStore.getInstance("JKS");
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(jksByte);		 
		keyStore.load(byteInStream, password.toCharArray());
		
		Enumeration aliaseList = keyStore.aliases();		
		while(aliaseList.hasMoreElements())
		{
			String alis = (String)aliaseList.nextElement();			
			// Aliases are trimmed. An alias stored with surrounding spaces therefore comes back in
			// a form that may not match when passed to exportJksCertificate or exportJksKey.
			aliasList.add(alis.trim());						
		}			
		
		return aliasList;		
	}  

	/**
     * 从pfx文件中导出证书
     * @param byte[] p12Byte pfx文件中的数据
     * @param String password 密码
     * @return Certificate证书
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    public static Certificate exportP12Certificate(byte[] p12Byte,String password) throws KeyStoreException, 
														NoSuchAlgorithmException, CertificateException, IOException
    {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(p12Byte);
		keyStore.load(byteInStream, password.toCharArray());
		
		Enumeration aliaseList = keyStore.aliases();		
		String olnyAlias = "";		
		// Each alias overwrites the one before, so only the last alias in enumeration order is
		// used. With a single entry that entry is returned; with several, the earlier entries are
		// never looked at.
		while(aliaseList.hasMoreElements())
		{
			String alis = (String)aliaseList.nextElement();
			olnyAlias = alis;			
		}
		
		Certificate cert = keyStore.getCertificate(olnyAlias);
		
		return cert;
    }

    /**
     * 从pfx文件中导出私钥
     * @param byte[] p12Byte pfx文件中的数据
     * @param String password 密码
     * @return PrivateKey p12证书私钥对象
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws UnrecoverableKeyException
     */
    public static PrivateKey exportP12Key(byte[] p12Byte,String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, 
    																		IOException, UnrecoverableKeyException
    {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(p12Byte);
		keyStore.load(byteInStream, password.toCharArray());
		
		Enumeration aliaseList = keyStore.aliases();		
		String olnyAlias = "";		
		// This uses the same last-alias choice as exportP12Certificate. The store password also
		// serves as the key password for getKey.
		while(aliaseList.hasMoreElements())
		{
			String alis = (String)aliaseList.nextElement();
			olnyAlias = alis;			
		}
		
		PrivateKey priKey = (PrivateKey)keyStore.getKey(olnyAlias, password.toCharArray());
		
		return priKey;
    }

	public static void main(String args[])
	{
		try
		{
			FileUtil fileU = new FileUtil("");
			Base64Util base64U = new Base64Util("");
			
			byte[] pfxByte = fileU.readFile("d:\\zhengshu\\example-Signature.pfx");
			
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			ByteArrayInputStream byteInStream = new ByteArrayInputStream(pfxByte);			 
			keyStore.load(byteInStream, "<PFX_PASSWORD>".toCharArray());
			
			Enumeration aliaseList = keyStore.aliases();		
			String olnyAlias = "";
			
			// Prints every alias found in the store so it can be inspected.
			while(aliaseList.hasMoreElements())
			{
				String alis = (String)aliaseList.nextElement();
				olnyAlias = alis;
				
				System.out.println("别名:"+alis);
			}
			
			// The key is fetched by the fixed alias "1", not by an alias read from the loop.
			Key oKey = keyStore.getKey("1", "<PFX_PASSWORD>".toCharArray()); 
			Signature oSign = Signature.getInstance("SHA1withRSA"); 
			oSign.initSign((PrivateKey)oKey); 
			// getBytes uses the platform default charset, so the bytes that are signed depend on
			// that setting.
			oSign.update("hellollll".getBytes()); 
			
			byte[] signedBuf = oSign.sign(); 

			String out = base64U.BJS_EncodeBase64(signedBuf);
			System.out.println(out);
		}catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
}
