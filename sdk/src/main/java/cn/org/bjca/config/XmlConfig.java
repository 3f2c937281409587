/*
 * Loads an XML configuration file into static lookup tables and serves them to the rest of the
 * program. loadConfig reads the file at the path GetPathUtil gives and parses it. It keeps the
 * root element and the version text, then fills one table each from the devices, trustcerts, certs
 * and webapps sections, plus a per-webapp table of prohibited ids and serial numbers. Only once
 * those tables are filled does it derive each webapp's device type by following webapp to cert
 * container to device, so that step must stay last. All state is static and shared by every
 * caller.
 */
package cn.org.bjca.config;

import bjca.org.jdom.Document;
import bjca.org.jdom.Element;
import bjca.org.jdom.JDOMException;
import bjca.org.jdom.input.SAXBuilder;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.framework.Log;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.utils.GetPathUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class XmlConfig
	extends Log
{
	/**
	 * Device entries keyed by device name; each value is a Properties holding name, providertype,
	 * provider and privatedll.
	 */
	private static Hashtable listDevices = new Hashtable(); 
	/**
	 * Trust certificate entries keyed by alias, with the crldistributionpoin url and localpath
	 * flattened into the same Properties.
	 */
	private static Hashtable listTrustcerts = new Hashtable(); 
	/**
	 * Cert entries keyed by container name; setWebappsDeviceType looks them up through a webapp's
	 * container value.
	 */
	private static Hashtable listCerts = new Hashtable(); 
	/**
	 * Webapp settings keyed by webapp name.
	 */
	private static Hashtable listWebapps = new Hashtable();
	
	/**
	 * Per webapp name, a Properties whose uniqid and serialnum keys hold ArrayLists of strings
	 * rather than text values.
	 */
	private static Hashtable listWebappsProhibits = new Hashtable();
	
	/**
	 * Webapp name to the providertype text of its device, filled only by setWebappsDeviceType.
	 */
	private static Hashtable listWebappsDeviceType = new Hashtable();
	
	
	
	/**
	 * Null until loadConfig has run.
	 */
	public static String version = null; 
	
	public static Element root = null;
	
	public XmlConfig(String appName)
	{
		super(appName); 
	}
	
	
	
	/**
	 * The tables are not cleared here, so on a reload an entry whose key no longer appears in the
	 * file stays from the earlier load, while a key seen again is replaced.
	 */
	public static void loadConfig() throws JDOMException, IOException
	{
		FileUtil fu = new FileUtil(""); 
		LoggerUtil.systemlog("all", "Reload xml configue file, path == " + GetPathUtil.getXMLConfigue()); 
		byte[] xmlFileByte = fu.readFile(GetPathUtil.getXMLConfigue()); 
		
		
        ByteArrayInputStream byteInStream = new ByteArrayInputStream(xmlFileByte); 
        // Names the Xerces SAX parser class, so that parser must be on the classpath for build to
        // work.
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser"); 
        // do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false); 
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); 
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); 
        Document doc = builder.build(byteInStream); 
        root = doc.getRootElement(); 
    	// The root must have version, devices, trustcerts, certs and webapps children, since
    	// getChild returns null for an absent one and the next call on it would throw
    	// NullPointerException.
    	Element eVersion = root.getChild("version");
    	
    	version = eVersion.getTextTrim(); 
    	Element eDevices = root.getChild("devices");
    	Element eTrustcerts = root.getChild("trustcerts");
    	Element eCerts = root.getChild("certs");
    	Element eWebapps = root.getChild("webapps");
    	// Only the last of these calls depends on order, because it reads listWebapps, listCerts
    	// and listDevices.
    	setDevices(eDevices); 
    	setTrustcerts(eTrustcerts); 
    	setCerts(eCerts); 
    	setWebapps(eWebapps); 
    	setWebappsDeviceType(); 
    	
	}
	
	
    /**
     * Hashtable rejects null keys and values, so every device needs name, providertype, provider
     * and privatedll children or put throws NullPointerException. Two devices with the same name
     * leave only the later one.
     */
    private static void setDevices(Element eDevices)
    {
    	java.util.List listDevice = eDevices.getChildren("device"); 
    	Iterator iterDevices = listDevice.iterator(); 
    	while(iterDevices.hasNext())
    	{
    		Properties device = new Properties(); 
    		Element eDevice = (Element)iterDevices.next();
    		String name = eDevice.getChildText("name");
    		String providertype = eDevice.getChildText("providertype");
    		String provider = eDevice.getChildText("provider");
    		String privatedll = eDevice.getChildText("privatedll");
    		
    		device.put("name", name); 
    		device.put("providertype", providertype); 
    		device.put("provider", provider); 
    		device.put("privatedll", privatedll); 
    		
    		listDevices.put(name, device); 
    	}
    }

	
    /**
     * Each trustcert needs alias, subjec, uniqidoid and a crldistributionpoin child with url and
     * localpath, all of them present for the same null reason as devices. A repeated alias keeps
     * the later entry.
     */
    private static void setTrustcerts(Element eTrustcerts)
    {
    	java.util.List listTrustcert = eTrustcerts.getChildren("trustcert"); 
    	Iterator iterTrustcerts = listTrustcert.iterator(); 
    	while(iterTrustcerts.hasNext())
    	{
    		Properties trustcert = new Properties();
    		Element eTrustcert = (Element)iterTrustcerts.next(); 
    		String alias = eTrustcert.getChildText("alias");
    		String subjec = eTrustcert.getChildText("subjec");
    		String uniqidoid = eTrustcert.getChildText("uniqidoid");
    		
    		Element crldistributionpoin = eTrustcert.getChild("crldistributionpoin");
    		String url = crldistributionpoin.getChildText("url");
    		String localpath = crldistributionpoin.getChildText("localpath");
    		
    		trustcert.put("alias", alias); 
    		trustcert.put("subjec", subjec); 
    		trustcert.put("uniqidoid", uniqidoid); 
    		trustcert.put("url", url); 
    		trustcert.put("localpath", localpath); 
    		
    		listTrustcerts.put(alias, trustcert); 
    	}
    }

	
    
    /**
     * Flattens the nested keynode so that the signature and exchange serialnum values are stored
     * as signatureSerialnum and exchangeSerialnum. All fourteen values must be present, and a
     * repeated container keeps only the later cert.
     */
    private static void setCerts(Element eCerts)
    {
    	java.util.List listCert = eCerts.getChildren("cert"); 
    	Iterator iterCert = listCert.iterator(); 
    	while(iterCert.hasNext())
    	{
    		Properties cert = new Properties(); 
    		Element eCert = (Element)iterCert.next(); 
    		String container = eCert.getChildText("container");
    		String uniqid = eCert.getChildText("uniqid");
    		String uniqidoid = eCert.getChildText("uniqidoid");
    		String subjectname = eCert.getChildText("subjectname");
    		String dept = eCert.getChildText("dept");
    		String issueName = eCert.getChildText("issueName");
    		String avail = eCert.getChildText("avail");
    		String tradetype = eCert.getChildText("tradetype");
    		String devicename = eCert.getChildText("devicename");
    		String trustcert = eCert.getChildText("trustcert");
    		String password = eCert.getChildText("password");
    		String keytype = eCert.getChildText("keytype");
    		Element keynode = eCert.getChild("keynode"); 
    		Element signature = keynode.getChild("signature");
    		String signatureSerialnum = signature.getChildText("serialnum"); 
    		Element exchange = keynode.getChild("exchange");
    		String exchangeSerialnum = exchange.getChildText("serialnum"); 
    		
    		cert.put("container", container); 
    		cert.put("uniqid", uniqid); 
    		cert.put("uniqidoid", uniqidoid); 
    		cert.put("subjectname", subjectname); 
    		cert.put("dept", dept); 
    		cert.put("issueName", issueName); 
    		cert.put("avail", avail); 
    		cert.put("tradetype", tradetype); 
    		cert.put("devicename", devicename); 
    		cert.put("trustcert", trustcert); 
    		cert.put("password", password); 
    		cert.put("keytype", keytype); 
    		cert.put("signatureSerialnum", signatureSerialnum); 
    		cert.put("exchangeSerialnum", exchangeSerialnum); 
    		
    		listCerts.put(container, cert); 
    	}
    }
    
    
    /**
     * Builds two entries per webapp under the same name: its settings in listWebapps and its
     * prohibit lists in listWebappsProhibits. hashtype is the one optional child. The other
     * children, and certverify with its prohibitlist, must be present.
     */
    private static void setWebapps(Element eWebapps)
    {
    	java.util.List listWebapp= eWebapps.getChildren("webapp"); 
    	Iterator iterWebapp= listWebapp.iterator(); 
    	while(iterWebapp.hasNext())
    	{
    		Properties webapp = new Properties(); 
    		Properties prohibit = new Properties(); 
    		Element eWebapp = (Element)iterWebapp.next(); 
    		
    		String name = eWebapp.getChildText("name");
    		String container = eWebapp.getChildText("container"); 
    		String hashType = eWebapp.getChildText("hashtype"); 
    		String uniqidoid = eWebapp.getChildText("uniqidoid");
    		String debug = eWebapp.getChildText("debug");
    		Element certverify = eWebapp.getChild("certverify");
    		String catype = certverify.getChildText("catype");
    		String policytype = certverify.getChildText("policytype");
    		String verifytime = certverify.getChildText("verifytime");
    		
    		webapp.put("name", name); 
    		webapp.put("uniqidoid", uniqidoid); 
    		webapp.put("debug", debug); 
    		webapp.put("container", container); 
    		if(hashType != null)
    		{
    			webapp.put("hashtype", hashType); 
    		}
    		webapp.put("catype", catype); 
    		webapp.put("policytype", policytype); 
    		webapp.put("verifytime", verifytime); 
    		listWebapps.put(name, webapp); 
    		
    		Element prohibitlist = certverify.getChild("prohibitlist");
    		ArrayList listUniqid = new ArrayList(); 
    		ArrayList listSerialnum = new ArrayList(); 
    		// Uniqid texts are stored trimmed but with their case kept; a prohibitlist with no
    		// children still yields an entry holding two empty lists.
    		java.util.List uniqids = prohibitlist.getChildren("uniqid"); 
    		Iterator iterUniqid = uniqids.iterator(); 
    		while(iterUniqid.hasNext())
    		{
    			Element eUniqid = (Element)iterUniqid.next(); 
    			String uniqid = eUniqid.getTextTrim(); 
    			listUniqid.add(uniqid); 
    		}
    		java.util.List serialnums = prohibitlist.getChildren("serialnum"); 
    		Iterator iterSerialnum = serialnums.iterator(); 
    		while(iterSerialnum.hasNext())
    		{
    			Element eSerialnum = (Element)iterSerialnum.next(); 
    			String serialnum = eSerialnum.getTextTrim(); 
    			// Serial numbers are stored upper-cased, so a listed ab12 is kept as AB12.
    			listSerialnum.add(serialnum.toUpperCase()); 
    		}
    		prohibit.put("uniqid", listUniqid); 
    		prohibit.put("serialnum", listSerialnum); 
    		listWebappsProhibits.put(name, prohibit); 
    	}
    }
    /**
     * For each webapp, looks up its container to find a cert, then the cert's devicename to find a
     * device, and records that device's providertype. For example, webapp W with container C, cert
     * C with devicename D, and device D with providertype 2 maps W to 2. Every container and
     * devicename must match a loaded entry; otherwise get returns null and the next getProperty
     * call throws.
     */
    private static void setWebappsDeviceType()
    {
    	Set webappNameSet = listWebapps.keySet(); 
    	Iterator webNameIter = webappNameSet.iterator(); 
    	while(webNameIter.hasNext())
    	{
    		String webName = (String)webNameIter.next(); 
    		Properties webapp = (Properties)listWebapps.get(webName); 
    		String container = webapp.getProperty("container"); 
    		Properties cert  = (Properties) listCerts.get(container); 		
    		String deviceName = cert.getProperty("devicename"); 
    		
    		Properties device = (Properties)listDevices.get(deviceName);
    		String deviceType = device.getProperty("providertype"); 
    		listWebappsDeviceType.put(webName, deviceType); 
    		
    	}
    }
    
    
    /**
     * Returns 0 for an app with no recorded type, including before loadConfig runs. Otherwise it
     * parses the stored text, so 2 gives 2, while non-numeric text throws NumberFormatException.
     */
    public static int getWebappsDeviceType(String appName)
    {
    	String deviceType =  (String)listWebappsDeviceType.get(appName); 
    	if(deviceType == null)
    	{
    		return 0; 
    	}
    	return Integer.parseInt(deviceType); 
    }
    
    
     
	/**
	 * Same value as the public version field.
	 */
	public static String getVersion()
	{
		return version; 
	}
	
	/**
	 * These getters return the live static tables, so any change a caller makes to one is seen by
	 * every other caller.
	 */
	public static Hashtable getListDevices()
	{
		return listDevices; 
	}
	public static Hashtable getListTrustcerts()
	{
		return listTrustcerts; 
	}
	public static Hashtable getListCerts()
	{
		return listCerts; 
	}
	public static Hashtable getListWebapps()
	{
		return listWebapps; 
	}
	public static Hashtable getListWebappsProhibits()
	{
		return listWebappsProhibits; 
	}
	
}
