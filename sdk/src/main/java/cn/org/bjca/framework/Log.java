package cn.org.bjca.framework;

import bjca.org.multi.util.LoggerUtil;

/**
 * Base of the engine classes: holds the application name and writes to that application's
 * debug and error logs.
 */
public class Log {

	protected String applicationName;

	public Log(String appName) {
		applicationName = appName;
	}

	public void debuglog(String msg) {
		LoggerUtil.debuglog(applicationName, msg);
	}

	public void debuglog(String msg, Exception e) {
		LoggerUtil.debuglog(applicationName, msg + " : " + e);
	}

	public void errorlog(String msg) {
		LoggerUtil.errorlog(applicationName, msg);
	}

	public void errorlog(String msg, Exception e) {
		LoggerUtil.errorlog(applicationName, msg, e);
	}
}
