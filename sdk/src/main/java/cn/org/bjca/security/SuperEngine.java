/*
 * Holds the state that every engine shares, since interface fields are static and final: default
 * application names, the listApp cache of engines keyed by application name, two more tables, the
 * three background thread objects and the version string, plus the lifecycle methods engines
 * provide.
 */
package cn.org.bjca.security;

import cn.org.bjca.exception.InitException;
import cn.org.bjca.utils.CRLThread;
import cn.org.bjca.utils.P7Thread;
import cn.org.bjca.utils.XmlThread;

import java.util.Hashtable;

public interface SuperEngine 
{
	/**
	 * 配置文件中默认software 应用
	 */
	public static final String defalutAppV3 = "SecXV3Default";

	/***
	 * 配置文件中默认software 应用
	 */
	public static final String defalutAppV2 = "BJCASecXV2Default";
	
	/**
	 * 应用实例储存对象
	 */
	public static Hashtable listApp = new Hashtable();
	
	public static Hashtable listCrl = new Hashtable();
	
	public static Hashtable listCrlSn = new Hashtable();
	
	/**
	 * Started once by getInstance and stopped by the release of the last engine.
	 */
	public static XmlThread xmlThread = new XmlThread();
	
	public static P7Thread p7Thread = new P7Thread();
	
	public static CRLThread crlThread = new CRLThread();
	/**
	 * 工具版本号
	 */
	static String version = "Secx Version:2.7.0M1.0 build201610281400";
	
	public void initAppValue();
	public void initP7Cert();
	/**
	 * getInstance calls this on each new engine right after caching it.
	 */
	public void verifyCRL();
	public String getApplicationName();

	public void setDebug(boolean isDebug) throws InitException;
}
