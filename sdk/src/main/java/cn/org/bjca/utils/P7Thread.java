/*
 * Polls the config path's Trust/p7b directory every two seconds. Whenever the summed modification
 * times of its dot-free file names change, it asks every engine in SuperEngine.listApp to reload
 * its P7 certificates. The last seen sum lives in a static field starting at 0, so the first pass
 * reloads unless the sum is 0.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.security.SuperEngine;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class P7Thread extends Thread {
	private static long beforeTime;

	public void run() {
		LoggerUtil.systemlog("all", "p7 thread start !");
		String path = GetPathUtil.getConfigPath();
		while (true) {
			long time = 0;
			try {
				File allFile = new File(path+"/Trust/p7b");
				String[] strList = allFile.list();
				int len = 0;
				if(strList!=null){
					len = strList.length;
				}
				// 以无扩展名文件的修改时间之和判断P7证书是否变化
				for(int i=0;i<len;i++){
					String file = strList[i];
					if(file.indexOf(".")==-1){
						File singleFile = new File(path+"/Trust/p7b/"+file);
						time = time + singleFile.lastModified();
					}
				}
				if (time != beforeTime) {
					LoggerUtil.systemlog("all","P7 file be modified ! start reload !");
					Hashtable secTable = SuperEngine.listApp;
					Collection sedCol = secTable.values();
					Iterator iterSed = sedCol.iterator();
					while (iterSed.hasNext()) {
						SuperEngine sedObject = (SuperEngine) iterSed.next();
						sedObject.initP7Cert();
					}
					beforeTime = time;
				}
				Thread.sleep(2000);
			} catch (Exception e) {
				// Storing the sum computed so far means a failed reload is not retried until the
				// files change again.
				beforeTime = time;
				LoggerUtil.errorlog("all", "Exception in p7 thread !", e);
				LoggerUtil.systemlog("all", "Exception in p7 thread !");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					LoggerUtil.errorlog("all",
							"InterruptedException in p7 thread sleep !", e1);
					LoggerUtil.systemlog("all",
							"InterruptedException in p7 thread sleep !");
				}
			}
		}
	}
}
