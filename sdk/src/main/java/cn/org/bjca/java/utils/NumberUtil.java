package cn.org.bjca.java.utils;

import cn.org.bjca.framework.SuperUtil;

import com.sansec.device.local.WrapCard;

/**
 * 用于生成随机数
 */
public class NumberUtil extends SuperUtil
{
	/**
	 * 构造函数
	 * @param applicationName 应用名称
	 */
	public NumberUtil(String applicationName)
	{
		super(applicationName);
	}
	
	/**
	 * 用于生成随机数
	 * @param len 生成随机数的长度 <br>
	 * @return 根据指定长度生成的随机数
	 */
	public byte[] BJK_GenRandomBytes(int len)
	{
	    WrapCard wrapCard = new WrapCard();
        return wrapCard.genRandom(len);
	}
}
