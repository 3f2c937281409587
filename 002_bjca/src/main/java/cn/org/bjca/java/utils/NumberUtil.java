package cn.org.bjca.java.utils;

import cn.org.bjca.framework.SuperUtil;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 安全随机数生成类。
 */
public class NumberUtil extends SuperUtil {


	public NumberUtil(String appName) {
		super(appName);

	}

	/**
	 * 用于生成可供安全协议使用的随机数据。
	 * 
	 * @param len 需要生成的随机数据的字节数
	 * @return 指定长度的随机的字节数组
	 */
	public byte[] BJK_GenRandomBytes(int len) {
		Random ran = new SecureRandom();
		StringBuffer bufString = new StringBuffer();
		int times = len / 10;
		int mod = len % 10;
		for (int i = 0; i < times; i++) {

			double dran = ran.nextLong();
			String strRandom = String.valueOf(dran);

			String random = strRandom.substring(2, 12);

			bufString.append(random);

		}
		int n = 12 - mod;
		double dran = ran.nextLong();
		String strRandom = String.valueOf(dran);
		String random = strRandom.substring(n, 12);
		bufString.append(random);

		byte[] base64ran = bufString.toString().getBytes();
		return base64ran;
	}



}
