/*
 * Works out one root directory when the class loads, then builds configuration, certificate, trust
 * and licence paths as strings under it. The static block calls setConfigPath, which picks
 * "/usr/BJCAROOT" when the lowercased os.name has no "win". Otherwise it uses the first two
 * characters of user.home, plus the separator and "BJCAROOT". The path builders read the shared
 * static BJCAROOT_Path, and setBJCAROOT_Path replaces it for every caller.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.framework.SuperUtil;

import java.io.File;

public class GetPathUtil extends SuperUtil{
	public GetPathUtil(String appName) {
		super(appName);		
	}
	private static String BJCAROOT_PATH_UNIX = "/usr/BJCAROOT";
	private static String BJCAROOT_PATH_WIN = "BJCAROOT";
	private static String BJCAROOT_Path = null;

	/**
	 * Runs once when the class is loaded, so BJCAROOT_Path is already set before any builder below
	 * is used.
	 */
	static
	{
		setConfigPath();
	}
	
	
	public static  boolean setConfigPath()
	{
		
		String path = null;
		
		String osName = System.getProperty("os.name").toLowerCase();
	
		// lastIndexOf here only tests whether "win" occurs anywhere in the OS name.
		if (osName.lastIndexOf("win") == -1) {
			
			
			path =BJCAROOT_PATH_UNIX;
		} else {
			String sUserDir = System.getProperty("user.home");
		
			// Takes the drive prefix: user.home "C:\Users\a" gives "C:" and the path
			// "C:\BJCAROOT". A user.home shorter than two characters makes substring throw.
			String sDir = sUserDir.substring(0, 2);
			
			
			StringBuffer spath = new StringBuffer();
			path = spath.append(sDir).append(File.separator).append(BJCAROOT_PATH_WIN).toString();
			
		}
		
		BJCAROOT_Path = path;
		
		// Both branches above assign a non-null string, so this returns true.
		if(BJCAROOT_Path==null)return false;
		else return true;
		
		
	}
	
	public static  String getConfigPath()
	{
		
		// The cached root wins. The fallback below repeats the same rule without storing the
		// result, and it is reached only if BJCAROOT_Path has been set to null.
		if(BJCAROOT_Path!=null)return BJCAROOT_Path;
		
		String path = null;
		
		String osName = System.getProperty("os.name").toLowerCase();
		
		if (osName.lastIndexOf("win") == -1) {
			path =BJCAROOT_PATH_UNIX;
		} else {
			String sUserDir = System.getProperty("user.home");
			String sDir = sUserDir.substring(0, 2);
			StringBuffer spath = new StringBuffer();
			path = spath.append(sDir).append(File.separator).append(BJCAROOT_PATH_WIN).toString();
		}
	
		return path;
	
		
	}
	
	

	
	public String getDiskExchCert(String Container)
	{
		StringBuffer spath = new StringBuffer();
		// Layout shared by the Cert builders: root/Cert/<Container>/<Container>-<suffix>. For
		// example, Container "c1" on Unix gives /usr/BJCAROOT/Cert/c1/c1-Encipherment.der. If
		// BJCAROOT_Path is null, StringBuffer appends the text "null" instead of failing.
		return spath.append(BJCAROOT_Path).append(File.separator).append("Cert").append(File.separator).append(Container).append(File.separator).append(Container).append("-Encipherment.der").toString();		
	}
	

	public String getDiskSignCert(String Container)
	{
		StringBuffer spath = new StringBuffer();
		return spath.append(BJCAROOT_Path).append(File.separator).append("Cert").append(File.separator).append(Container).append(File.separator).append(Container).append("-Signature.der").toString();		
	}
	
	

	public String getDiskExchPfx(String Container)
	{
		StringBuffer spath = new StringBuffer();
		return spath.append(BJCAROOT_Path).append(File.separator).append("Cert").append(File.separator).append(Container).append(File.separator).append(Container).append("-Encipherment.pfx").toString();		
	}
	

	public String getDiskSignPfx(String Container)
	{
		StringBuffer spath = new StringBuffer();
		return spath.append(BJCAROOT_Path).append(File.separator).append("Cert").append(File.separator).append(Container).append(File.separator).append(Container).append("-Signature.pfx").toString();		
	}

	/**
	 * 获取JKS文件路径
	 * @param Container
	 * @return
	 */
	public String getEnciphermentJksPath(String Container)
	{
		StringBuffer spath = new StringBuffer();
		return spath.append(BJCAROOT_Path).append(File.separator).append("Cert").append(File.separator).append(Container).append(File.separator).append(Container).append("-Encipherment.jks").toString();
	}
	
	/**
	 * 获取SM2文件路径
	 * @param Container
	 * @return
	 */
	public String getEnciphermentSm2Path(String Container)
	{
		StringBuffer spath = new StringBuffer();
		return spath.append(BJCAROOT_Path).append(File.separator).append("Cert").append(File.separator).append(Container).append(File.separator).append(Container).append("-Encipherment.sm2").toString();
	}
	

	
	



	public String getTrustP7b(String caType)
	{
		StringBuffer spath = new StringBuffer();
		return spath.append(BJCAROOT_Path).append(File.separator).append("Trust").append(File.separator).append("p7b").append(File.separator).append(caType).append(".p7b").toString();
	}
	

	public String getTrustCrl(String caType)
	{
		StringBuffer spath = new StringBuffer();
		
		// Gives root/Trust/crl/<caType>.crl, the same folder that CRLThread scans.
		return spath.append(BJCAROOT_Path).append(File.separator).append("Trust").append(File.separator).append("crl").append(File.separator).append(caType).append(".crl").toString();
	}


		
	
	
	public static  String getXMLConfigue()
	{
		StringBuffer spath = new StringBuffer();
		LoggerUtil.systemlog("all", "getXMLConfigue method get root path == "+BJCAROOT_Path);
		return spath.append(BJCAROOT_Path).append(File.separator).append("BJCA_ServerConfig.xml").toString();
	}
	
	
	/**
	 * 获取旧框架的配置文件路径
	 * @return
	 */
	public static  String getOldXMLConfigue()
	{
		StringBuffer spath = new StringBuffer();
		return spath.append(BJCAROOT_Path).append(File.separator).append("BJCA_SvrConfig.xml").toString();
	}
	
	
	/**
	 * 获取旧框架的属性信息存放文件
	 * @return
	 */
	 public static String getOldPropertyDirectory() {
		return new StringBuffer().append(BJCAROOT_Path).append(File.separator).append("BJCA_SvrConfig.properties").toString();
	  }


	 /**
	  * 获取操作系统文件路径分隔符
	  * @return
	  */
	 public static String getOsFileSeparator()
	 {
		  // Reads the separator from system properties on each call, while the builders above use
		  // File.separator.
		  return System.getProperty("file.separator");
	 }
	 
	 
	 
	 
	 public static String getLicencePath()
	 {
		 String path=null;
		 StringBuffer spath = new StringBuffer();
		 // Fixed location root/Cert/licence/licence.der, independent of any container.
		 path = spath.append(BJCAROOT_Path).append(File.separator).append("Cert").append(File.separator).append("licence").append(File.separator).append("licence.der").toString();		  
		 return path;
	 }
		 
	 
	 public static void main(String args[])
	 {
		 // Recomputes the root before printing the licence path.
		 setConfigPath();
		 System.out.println(getLicencePath());
	 }

	/**
	 * @return BJCAROOT_Path
	 */
	public static String getBJCAROOT_Path() {
		return BJCAROOT_Path;
	}

	/**
	 * @param path to set BJCAROOT_Path
	 */
	public static void setBJCAROOT_Path(String path) {
		BJCAROOT_Path = path;
	}
	
	/**
	 * 返回文件路径好中不包含文件名的文件目录
	 * @param filePath
	 * @return
	 */
	public static String getDirPathFromFilePath(String filePath){
		String dirPath = null;
		// Whichever separator comes last wins, so mixed paths work: "C:\a/b\c.cer" gives "C:\a/b".
		// With neither separator both indexes are -1, and substring throws
		// StringIndexOutOfBoundsException.
		int i = filePath.lastIndexOf("\\");
		int j = filePath.lastIndexOf("/");
		if (i > j){
			 dirPath = filePath.substring(0, i);
		}else{
			 dirPath = filePath.substring(0, j);
		}
		
		return dirPath;
	}
	
	/**
	 * 目录不存在时创建目录
	 * @param dirPath
	 */
	public static void confirmDir(String dirPath){
		File f = new File(dirPath);
		if(!f.exists()){
			// mkdir creates only the last level, so a missing parent leaves the directory
			// uncreated, and its boolean result is not checked.
			f.mkdir();
		}
	}
	
	


}
