package cn.org.bjca.config;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads the trust settings of an application out of the XmlConfig tables. A webapp's "catype"
 * names its trust certificates (trustcert aliases), separated by commas or semicolons.
 */
public class ValueProvider {

	public static ArrayList getAllTrustName(String appName) {
		ArrayList names = new ArrayList();
		String catype = ((Properties) XmlConfig.getListWebapps().get(appName)).getProperty("catype");
		StringTokenizer st = new StringTokenizer(catype == null ? "" : catype, ",;");
		while (st.hasMoreTokens()) {
			names.add(st.nextToken().trim());
		}
		return names;
	}

	public static ArrayList getAllTrust(String appName) {
		ArrayList trusts = new ArrayList();
		ArrayList names = getAllTrustName(appName);
		for (int i = 0; i < names.size(); i++) {
			Properties trust = getTrustCert((String) names.get(i));
			if (trust != null) {
				trusts.add(trust);
			}
		}
		return trusts;
	}

	public static Properties getTrustCert(String caId) {
		return (Properties) XmlConfig.getListTrustcerts().get(caId);
	}
}
