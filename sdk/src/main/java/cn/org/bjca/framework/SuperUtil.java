package cn.org.bjca.framework;

/**
 * Base of the utility classes; logs as the application it was made for.
 */
public class SuperUtil extends Log {

	public SuperUtil(String appName) {
		super(appName);
	}
}
