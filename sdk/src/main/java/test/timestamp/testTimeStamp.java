/*
 * Demo that sets the security engine's root path, gets the engine named TSSDefault, decodes a
 * fixed Base64 timestamp request and has the engine create a timestamp from it.
 */
package test.timestamp;

import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.FileUtil;

public class testTimeStamp {
	//测试时间戳服务的Demo
	public static void main(String[] args) {
		try {
			FileUtil fu = new FileUtil("");
			Base64Util b64 = new Base64Util("");
			SecurityEngineDeal.setRootPath("C:\\BJCAROOT");
			SecurityEngineDeal sc = SecurityEngineDeal.getInstance("TSSDefault");
			sc.signData("");
			String requestBase64 = "MEICAQEwMDAMBggqgRzPVQGDEQUABCC+y7+q5lSLi/DPytWicYPNG+YJOxzOzMMD2cYdCmRSaAIILTtj42/V7+gBAf8=";
			byte[] request = sc.base64Decode(requestBase64);
			// The result is not kept, so only an exception, printed by the catch, reports an
			// outcome.
			sc.createTimeStamp(request);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

}
