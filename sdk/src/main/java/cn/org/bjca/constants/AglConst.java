/*
 * Holds algorithm names, SHA1 and SM3, as shared public static strings.
 */
package cn.org.bjca.constants;

/**
 * 公共常量
 */
public class AglConst {
	
	public static String SHA1 = "SHA1";
	
	public static String SM3 = "SM3";

}
