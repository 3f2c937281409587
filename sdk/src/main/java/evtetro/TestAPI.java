/*
 * Drives the engine by hand from main and from a longer scripted method. main only initializes the
 * engine with a packet value, a library name, an application type and an empty PIN, then prints
 * the returned code. method1 repeats that start, then works on a fixed container name: it
 * enumerates key pairs, generates a request and Base64-encodes it, loads a certificate file and
 * signs a short text, printing each return code. Results come back through one-element long arrays
 * used as out-parameters.
 */
package evtetro;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.FileUtil;

public class TestAPI
{	
	public static void main(String[] args) 
	{
		try
		{			
			BjcaApiEngine apiEngine = new BjcaApiEngine(); 
			
			int packet = 2; 
			String libName = "dapkcs11.dll"; 
			int appType = 1; 
			String sPin = ""; 
			
			// 初始化
			long r = apiEngine.BCA_Initialize(packet, libName, appType, sPin); 

			// 是否初始化成功
			System.out.println(r); 
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
	}

	/**
	 * 方法1 
	 * @throws Base64Exception 
	 */
	public static void method1() throws Base64Exception 
	{
		BjcaApiEngine apiEngine = new BjcaApiEngine(); 
		Base64Util base64U = new Base64Util(""); 
		FileUtil fileU = new FileUtil("");
		
		int packet = 2; 
		String libName = "pkilib.dll"; 
		int appType = 1; 
		String sPin = ""; 
		
		// 初始化
		long r = apiEngine.BCA_Initialize(packet, libName, appType, sPin); 
		
		// 是否初始化成功
		System.out.println("\u521d\u59cb\u5316\u7ed3\u679c\u662f == " + r); 
		
		// The engine writes the key pair count into element 0 of this one-element array.
		long[] keyPairsLong = new long[1]; 
		
		// 取密钥个数
		int keypairRes = apiEngine.BCA_EnumUsrKeyPairs(keyPairsLong);  
		
		// 输出取密钥个数的结果
		System.out.println("\u53d6\u5bc6\u94a5\u4e2a\u6570\u7ed3\u679c\u662f == " + keypairRes); 
		
		// 输出密钥对个数
		System.out.println("\u5bc6\u94a5\u5bf9\u4e2a\u6570 == " + keyPairsLong[0]); 
		
		// 生成P10
		byte[] containerName = "0123456789".getBytes(); 
		
		// Must match the byte length of containerName, ten here, because the length is passed
		// separately.
		long containerNameLen = 10; 
		
		long keyUsage = 1; 
		long modulusLen = 1024; 
		long exportFlag = 0; 
		
		byte[] rsaKeyPairPin = "111111".getBytes(); 
		long rsaKeyPairPinLen = 6; 
		

		// Fixed 800-byte output buffer; p10Len receives how many bytes were written.
		byte[] p10 = new byte[800]; 
		long[] p10Len = new long[1]; 
		
		int p10Res = apiEngine.BCA_GenPks10(containerName, containerNameLen, keyUsage, p10, p10Len); 
		
		// 输出生成p10的结果和长度
		System.out.println("\u751f\u6210p10\u7ed3\u679c == " + p10Res + " \u957f\u5ea6 == " +p10Len[0]); 
		
		// Encodes only the p10Len[0] bytes that were written, not the whole 800-byte buffer.
		String p10Str = base64U.BJS_EncodeBase64(p10, (int)p10Len[0]); 
		System.out.println("\u751f\u6210\u7684P10 == " + p10Str);
		
		// 写入加密机
		byte[] jiamiji = fileU.readFile("c:\\zhengshu\\555.cer"); 
		
		int jiamijiRes = apiEngine.BCA_SetUsrCertificate(containerName, containerNameLen, keyUsage, jiamiji, jiamiji.length); 
		
		System.out.println("\u5c06\u8bc1\u4e66\u5bfc\u5165\u52a0\u5bc6\u673a\u7684 \u7ed3\u679c\u4e3a == " + jiamijiRes); 
		
		// 加密机签名
		byte[] signRes = new byte[800]; 
		long[] signLen = new long[1]; 
		
		int signResInt = apiEngine.BCA_RsaSign(containerName, containerNameLen, keyUsage, "".getBytes(), 0, 3, "hello".getBytes(), "hello".getBytes().length, signRes, signLen); 
		System.out.println("\u52a0\u5bc6\u673a\u7b7e\u540d\u7ed3\u679c == " + signResInt); 
		// Prints the buffer size, always 800, next to signLen[0], the length the sign call
		// reported.
		System.out.println(signRes.length); 
		System.out.println(signLen[0]);
	}
}
