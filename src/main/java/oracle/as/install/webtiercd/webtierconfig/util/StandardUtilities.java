package oracle.as.install.webtiercd.webtierconfig.util;

import oracle.as.config.DomainConnectionInfo;

public class StandardUtilities {

	/**
	 * Bundles the domain's host, port and credentials for ConfigFactory.
	 */
	public static DomainConnectionInfo getDomainConnectionInfo(String host,
			int port, String user, String password) {
		return new DomainConnectionInfo(host, port, user, password);
	}
}
