// Stand-in for the maker's logger: per-application system, error and debug logs written as
// <app>_system.log, <app>_error.log and <app>_debug.log under the folder setLogPath names.
// Until a folder is set, errors go to standard error and nothing else is written.
package bjca.org.multi.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class LoggerUtil {

	private static String logPath = null;
	private static Hashtable debugApps = new Hashtable();

	public static synchronized void setLogPath(String dir) {
		logPath = dir;
	}

	public static void setDebug(String appName, String flag) {
		debugApps.put(String.valueOf(appName), Boolean.valueOf("true".equalsIgnoreCase(flag)));
	}

	public static void systemlog(String appName, String msg) {
		write(appName, "system", msg, null);
	}

	public static void debuglog(String appName, String msg) {
		if (Boolean.TRUE.equals(debugApps.get(String.valueOf(appName)))) {
			write(appName, "debug", msg, null);
		}
	}

	public static void errorlog(String appName, String msg) {
		write(appName, "error", msg, null);
	}

	public static void errorlog(String appName, String msg, Exception e) {
		write(appName, "error", msg, e);
	}

	private static synchronized void write(String appName, String kind, String msg, Exception e) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg;
		if (logPath == null) {
			if (kind.equals("error")) {
				System.err.println(appName + " " + line + (e == null ? "" : " : " + e));
			}
			return;
		}
		new File(logPath).mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(logPath, appName + "_" + kind + ".log"), true))) {
			out.println(line);
			if (e != null) {
				e.printStackTrace(out);
			}
		} catch (IOException ex) {
			System.err.println(line);
		}
	}
}
