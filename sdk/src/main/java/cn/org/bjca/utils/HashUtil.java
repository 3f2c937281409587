/*
 * Computes message digests for byte arrays, files, streams and string lists. It uses the JDK
 * MessageDigest for SHA-1 and SHA-256, and the DigestUtil and WrapCard classes for SM3. The caller
 * picks the algorithm through algType, ALGID or hashFile's RSA/ECC switch, or it comes from the
 * per-application "hashtype" property in XmlConfig, read through getHashAlgLong with the
 * applicationName held by SuperUtil. Most methods catch failures, log them through errorlog and
 * debuglog, and return null instead of throwing, so callers must check for null.
 */
package cn.org.bjca.utils;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.java.utils.DigestUtil;

import com.sansec.device.local.WrapCard;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.bjca.asn1.x509.SubjectPublicKeyInfo;
import org.bjca.asn1.x509.X509CertificateStructure;

public class HashUtil extends SuperUtil {

	public HashUtil(String appName) {
		super(appName);
	}
	
	/**
	 * 获取SHA1/SHA256
	 * @param applicationName
	 * @return
	 */
	public static String getHashAlg(String applicationName){
		// A null or empty name, or a missing hashtype property, falls back to "SHA1". A set value
		// is returned uppercased, so "sha256" becomes "SHA256".
		if(applicationName != null && !applicationName.equals("")){
			Properties properties = (Properties)XmlConfig.getListWebapps().get(applicationName);
			String hashtype = (String)properties.get("hashtype");
			if(hashtype != null && !hashtype.equals("")){
				return hashtype.toUpperCase();
			}else{
				return "SHA1";
			}
		}else{
			return "SHA1";
		}
	}
	
	/**
	 * 获取哈希类型: 1 使用SHA1; 2 使用SHA256
	 * @param applicationName
	 * @return
	 */
	public static long getHashAlgLong(String applicationName){
		if(applicationName != null && !applicationName.equals("")){
			Properties properties = (Properties)XmlConfig.getListWebapps().get(applicationName);
			String hashtype = (String)properties.get("hashtype");
			if(hashtype != null && !hashtype.equals("")){
				// Only "SHA256", in any case, maps to 2. Every other value, such as "SM3" or
				// "SHA1", maps to 1, which the callers treat as SHA-1.
				if(hashtype.toUpperCase().equals("SHA256")){
					return 2;
				}else{
					return 1;
				}
			}else{
				return 1;
			}
		}else{
			return 1;
		}
	}
	
	/**
	 * 按算法类型计算摘要
	 * Hash Algorithem: SM3/SHA1/SHA256
	 * @param algType 算法类型
	 * @param inData 输入字节数组
	 * @param cert SM3时用于取公钥的证书
	 * @return byte[] 产生的hash数据
	 */
	public static byte[] hash(String algType, byte[] inData, X509CertificateStructure cert) throws HashException{
		byte[] hashedData = null;
		
		// Created with an empty application name; it serves only the SHA branches through
		// BJS_HashBytes and its logging.
		HashUtil hashUtil = new HashUtil("");
		
		if("SM3".equals(algType))
		{
            byte[] publicKey = null;
            byte[] id = null;
            
            if(cert != null)
            {
                SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
                byte[] bPubKey = spki.getPublicKeyData().getBytes();
                 
                publicKey = new byte[64];
                // Skips the first byte of the public key bit string and keeps the next 64 bytes,
                // so the key data must be at least 65 bytes or arraycopy throws.
                System.arraycopy(bPubKey, 1, publicKey, 0, publicKey.length);
                
                // A fixed 16-byte id is passed to WrapCard.sm3 together with the key. With no
                // cert, both stay null.
                id = "1234567812345678".getBytes();
            }
            
            try
            {
                WrapCard wCard = new WrapCard();
                hashedData = wCard.sm3(inData, publicKey, id);
            }
            catch(Exception e)
            {
                // Only the SM3 branch turns failures into HashException; the SHA branches get null
                // back from BJS_HashBytes on error.
                throw new HashException("Exception in sm2 signature with hashed Data!" + e.getMessage());
            }			
		}
		else if("SHA1".equals(algType))
		{
            hashedData = hashUtil.BJS_HashBytes(0,inData);
		}
		else if("SHA256".equals(algType))
		{
            hashedData = hashUtil.BJS_HashBytes(2,inData);
		}
		
		return hashedData;
	}

	/**
	 * hash 字节数组
	 * Hash Algorithem: ALGID为2时SHA-256, 否则SHA-1
	 * @param long ALGID 算法标识
	 * @param byte[] data 输入字节数组
	 * @return byte[] mashedData 产生的hash数据
	 */
	public byte[] BJS_HashBytes(long ALGID,byte[] data) throws HashException {
		try {
			MessageDigest md = null;
			// ALGID 2 gives SHA-256 (32 bytes); 0, 1 or any other value gives SHA-1 (20 bytes).
			if(2 == ALGID){
				md =MessageDigest.getInstance("SHA-256");
			}else{
				md =MessageDigest.getInstance("SHA-1");
			}
			md.update(data);
			byte[] digest = md.digest();

			return digest;
		} catch (Exception e) {
			errorlog("Exception in hash,hash byte", e);
			debuglog("Exception in hash,hash byte");
			return null;
		}
	}

	/**
	 * Hash Algorithem: 按业务系统配置使用SHA-1或SHA-256
	 * @param ALGID 算法标识
	 * @param sFilePath 输入hash文件路径
	 * @return 对某一文件进行hash
	 */
	public byte[] BJS_HashFile(long ALGID,String sFilePath) throws HashException{
		try (InputStream in = new FileInputStream(sFilePath)) {
			MessageDigest md = null;
			// The ALGID argument is not consulted here; the algorithm comes from this instance's
			// application configuration.
			if(2 == getHashAlgLong(applicationName)){
				md =MessageDigest.getInstance("SHA-256");
			}else{
				md =MessageDigest.getInstance("SHA-1");
			}
		
			// Hash 文件
			// Reads in 128 KiB (131,072-byte) chunks, so memory use does not grow with the file
			// size.
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			while (true) {
				int len = in.read(inBytes);
				if (len == -1) break;
				md.update(inBytes, 0, len);
			}
			byte[] hashValue = md.digest();
			in.close();
			return hashValue;
		} catch (Exception e) {
			errorlog("Exception in hash,hash file", e);
			debuglog("Exception in hash,hash file");
			return null;
		}
	}
	
	/**
	 * Hash Algorithem: SHA-1
	 * @param ALGID 算法标识
	 * @param inputStream 输入hash文件流
	 * @return 对某一文件进行hash
	 */
	public byte[] BJS_HashFile(long ALGID,InputStream inputStream) throws HashException{
		try {
			// Always SHA-1, whatever ALGID is. The caller's stream is closed after a successful
			// read but left open if reading throws.
			MessageDigest md = MessageDigest.getInstance("SHA1");
		
			// Hash 文件
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			while (true) {
				int len = inputStream.read(inBytes);
				if (len == -1) break;
				md.update(inBytes, 0, len);
			}
			byte[] hashValue = md.digest();
			inputStream.close();
			return hashValue;
		} catch (Exception e) {
			errorlog("Exception in hash,hash file", e);
			debuglog("Exception in hash,hash file");
			return null;
		}
	}
	
	/**
	 * Hash Algorithem: SHA-1,多个文件共同hash
	 * @param ArrayList fileList输入hash文件路径后
	 * @param ArrayList stringList输入hash字串
	 * @param long signMethod预留参数
	 * @return 返回hash值通用方法
	 */
	public byte[] hashAll(ArrayList fileList,ArrayList stringList,long signMethod) throws NoSuchAlgorithmException{
		FileUtil fileUtil = new FileUtil(applicationName);
		// getInstance sits outside the try, so only an unknown algorithm propagates as
		// NoSuchAlgorithmException; read errors return null.
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] hashbuf =null;
		try {
            //HASH文件
            for (int i=0; i<fileList.size(); i++) {
                String filePath = fileList.get(i).toString();
                byte[] inbuf = fileUtil.readFile(filePath);
                md.update(inbuf);
            }
            //HASH字串
            for (int i=0; i<stringList.size(); i++) {
                String str = stringList.get(i).toString();
                // getBytes uses the platform default charset, so non-ASCII strings are hashed in
                // that encoding.
                md.update(str.getBytes());
            }
            hashbuf = md.digest();
            return hashbuf;
		} catch (Exception e) {
			errorlog("Exception in hash,hashAll", e);
			debuglog("Exception in hash,hashAll");
			return null;
		}
	}

	
	//打印sha1摘要的base64编码
    private void printSha1Base64()
    {
        // Prints the Base64 of the SHA-1 digest of a fixed string to standard output; exceptions
        // are only printed.
        try
        {
            Base64Util base64 =  new Base64Util(applicationName);
            
            String inData = "你好！,";
            
            MessageDigest md = MessageDigest.getInstance("SHA1");
            
            md.update(inData.getBytes());
            byte[] digest = md.digest();
            
            String outData = base64.BJS_EncodeBase64(digest);
            System.out.println("outData==  " + outData);
            
          
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        
        
    }
	
    
    //摘要结果写入文件
    private void writeSha1Digest()
    {
        // Writes the raw 20-byte SHA-1 digest of "hello" to a fixed file path.
        try
        {
            FileUtil fileU = new FileUtil("");
            
            String inData = "hello";
            
            MessageDigest md = MessageDigest.getInstance("SHA1");
            
            md.update(inData.getBytes());
            byte[] digest = md.digest();
            
            fileU.writeFile(digest,"d:/digest_sha1");
  
        }
        catch (Exception e) {
            e.printStackTrace();

        }
                
    }
	/**
	 * @param alg 算法ECC OR RSA
	 * @param sFilePath待hash文件目录
	 * @param pubInfoStr ECC算法密钥串(只有ECC需要)
	 * Hash Algorithem: RSA-SHA1/SHA256,ECC-SM3
	 * @return 对某一文件进行hash通用方法
	 */
	public byte[] hashFile(String alg,String sFilePath, String pubInfoStr){
		
		InputStream in = null;
		// RSA hashes with the configured SHA-1 or SHA-256 through hashByInputStream. ECC uses SM3,
		// mixing in the key and id from pubInfoStr when one is given. Any other alg returns null.
		if ("RSA".equals(alg))
		{
			try {
			        in = new FileInputStream(sFilePath);
			        byte[] hashValue = hashByInputStream(in);
			
			        return hashValue;
			} catch (Exception e) {
				debuglog("Hash file error!", e);
				errorlog("Hash file error!", e);
				
				return null;
			}finally{
				// This finally block closes the file, since hashByInputStream leaves its stream
				// open.
				try {
					if(in!=null)
						in.close();
				} catch (Exception e) {
					debuglog("Close FileInputStream error!", e);
					errorlog("Close FileInputStream error!", e);					
				}
			}
		}

        else if ("ECC".equals(alg))
		{
			try {
				in = new FileInputStream(sFilePath);
                
                byte[] hashValue = null;
                
				// A null or empty pubInfoStr selects plain SM3 with no key data.
				if(pubInfoStr == null || "".equals(pubInfoStr))
				{
					hashValue = sm3HashByInputStream(in);
				}
				else
				{
					hashValue = sm3HashByInputStream(in, pubInfoStr);
				}
			
				return hashValue;
			} catch (Exception e) {

				debuglog("Hash file error!", e);
				errorlog("Hash file error!", e);
				return null;							
			}finally{
				// This finally block closes the file, since neither SM3 helper closes its stream.
				try {
					if(in!=null)
						in.close();
				} catch (Exception e) {
					debuglog("Close FileInputStream error!", e);
					errorlog("Close FileInputStream error!", e);					
				}
			}
		}
		else return null;
	
	}
	
	/**
	 * Uses SHA-1 regardless of configuration; the stream is read to its end but not closed.
	 */
	public byte[] sha1HashByInputStream (InputStream inputStream) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			while (true) {
				int len;
				len = inputStream.read(inBytes);
				if (len == -1) break;
				md.update(inBytes, 0, len);
			}
			return md.digest();
		} catch (Exception e) {
			errorlog("Exception in rsaHashByInputStream", e);
			debuglog("Exception in rsaHashByInputStream");
			return null;
		} 
	}
	
	public byte[] hashByInputStream (InputStream inputStream) {
		try {
			MessageDigest md = null;
			// Makes the same configured choice as BJS_HashFile by path. Closing the stream is left
			// to the caller, as hashFile does.
			if(2 == getHashAlgLong(applicationName)){
				md =MessageDigest.getInstance("SHA-256");
			}else{
				md =MessageDigest.getInstance("SHA-1");
			}
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			while (true) {
				int len;
				len = inputStream.read(inBytes);
				if (len == -1) break;
				md.update(inBytes, 0, len);
			}
			byte[] hashValue = md.digest();
			return hashValue;
		} catch (Exception e) {
			errorlog("Exception in rsaHashByInputStream", e);
			debuglog("Exception in rsaHashByInputStream");
			return null;
		} 
	 }
	
    /**
     * 计算文件流哈希值
     * @Title: sm3HashByInputStream
     * @param inputStream
     * @param pubInfoStr
     * @return byte[]-计算后的哈希值字节数组
     */
	public byte[] sm3HashByInputStream(InputStream inputStream, String pubInfoStr)
	{
		Base64Util base64U = new Base64Util("");
		
		/* 处理公钥部分 */
		ArrayList pubInfoList = new ArrayList();
		// StringTokenizer treats "###" as a set of delimiter characters, so each '#' splits and
		// runs of them collapse. "x###y###id" therefore yields three Base64 tokens: x, y and id,
		// in that order.
		StringTokenizer pubInfoSt =  new StringTokenizer(pubInfoStr, "###");
		while(pubInfoSt.hasMoreElements())
		{
			String pubInfo = pubInfoSt.nextElement().toString();
			byte[] pubInfoByte = base64U.BJS_DecodeBase64(pubInfo);
			pubInfoList.add(pubInfoByte);
		}
		// Fewer than three tokens makes get throw IndexOutOfBoundsException here, outside the try,
		// so it reaches the caller instead of returning null.
		byte[] xByte = (byte[]) pubInfoList.get(0);
		// new BigInteger(byte[]) reads the bytes as a signed two's-complement, big-endian value.
		BigInteger xBigInt = new BigInteger(xByte);
		byte[] yByte = (byte[]) pubInfoList.get(1);
		BigInteger yBigInt = new BigInteger(yByte);
		byte[] idByte = (byte[]) pubInfoList.get(2);
		
		byte[] bHash = null;
		try
		{			
			bHash = new byte[32];
			DigestUtil digestU = new DigestUtil();
			// The key coordinates and id are fed to DigestUtil before any data, so they change the
			// 32-byte result.
			digestU.addId(xBigInt, yBigInt, idByte);
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];			
			while (true)
			{
				int len = inputStream.read(inBytes);
				if ( len == -1)
				{
					break;
				}
				digestU.update(inBytes, 0, len);
			}
			
			digestU.doFinal(bHash,0);			
			return bHash;
		}
		catch(Exception e)
		{
			debuglog("Hash file error!", e);
			errorlog("Hash file error!", e);
            return null;
		}
	}
    
    /**
     * 计算文件流哈希值  SM3
     * @Title: sm3HashByInputStream
     * @param inputStream
     * @return byte[]-计算后的哈希值字节数组
     */
    public byte[] sm3HashByInputStream(InputStream inputStream)
    {
        byte[] bHash = null;
        try
        {            
            // doFinal writes the 32-byte SM3 digest into this buffer; unlike the overload above,
            // no key or id is mixed in.
            bHash = new byte[32];
            DigestUtil digestU = new DigestUtil();
            int blockSize = 1024 * 128;
            byte[] inBytes = new byte[blockSize];            
            while (true)
            {
                int len = inputStream.read(inBytes);
                if ( len == -1)
                {
                    break;
                }
                digestU.update(inBytes, 0, len);
            }
            
            digestU.doFinal(bHash,0);
            
            return bHash;
        }
        catch(Exception e)
        {
            debuglog("Hash file error!", e);
            errorlog("Hash file error!", e);
            return null;
        }
    }

    public static void main(String args[]){
    	try {
    		HashUtil hashUtil = new HashUtil("");
			
			// Prints 20 and then 32, the SHA-1 and SHA-256 digest lengths for ALGID 1 and 2.
			System.out.println(hashUtil.BJS_HashBytes(1, "abc".getBytes()).length);
			System.out.println(hashUtil.BJS_HashBytes(2, "abc".getBytes()).length);
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
