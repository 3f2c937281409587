/*
 * Polls BJCA_ServerConfig.xml under the config path every two seconds. When its modification time
 * differs from the stored one, it reloads XmlConfig and then calls initAppValue on every engine in
 * SuperEngine.listApp. The loop never ends; it logs exceptions and sleeps before the next pass.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.security.SuperEngine;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class XmlThread extends Thread {
	private static long beforeTime = 0;

	public void run() {
		LoggerUtil.systemlog("all", "xml Thread start!");
		String path = GetPathUtil.getConfigPath();
		while (true) {
			long thisTime = 0;
			try {
				File file = new File(path+"/BJCA_ServerConfig.xml");
				thisTime = file.lastModified();
				// File.lastModified returns 0 for a missing file, which equals the initial
				// beforeTime, so no reload happens until the file exists.
				if (thisTime != beforeTime) {
					LoggerUtil.systemlog("all",
							"Xml file be modified ,start reload!");
					XmlConfig.loadConfig();
					Hashtable secTable = SuperEngine.listApp;
					Collection sedCol = secTable.values();
					Iterator iterSed = sedCol.iterator();
					while (iterSed.hasNext()) {
						SuperEngine sedObject = (SuperEngine) iterSed.next();
						sedObject.initAppValue();
					}
					beforeTime = thisTime;
				}
				Thread.sleep(2000);
			} catch (Exception e) {
				// A failed reload is recorded as done, so it is not retried until the file's time
				// changes again.
				beforeTime = thisTime;
				LoggerUtil.errorlog("all", "Exception in xml thread !", e);
				LoggerUtil.systemlog("all", "Exception in xml thread !");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					LoggerUtil.errorlog("all",
							"InterruptedException in xml thread sleep !", e1);
					LoggerUtil.systemlog("all",
							"InterruptedException in xml thread sleep !");
				}
			}
		}
	}

	public static void main(String[] str) {
		// The config path must be set first because run reads it once at start.
		GetPathUtil.setConfigPath();
		XmlThread xmlThread = new XmlThread();
		xmlThread.start();
	}
}
