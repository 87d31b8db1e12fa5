/*
 * Stand-in for the instance configuration framework's domain connection: where the domain's
 * administration server listens and who signs in. It never connects, so it keeps no password.
 */
package oracle.as.config;

public class DomainConnectionInfo {

	private String host;
	private int port;
	private String user;

	public DomainConnectionInfo(String host, int port, String user,
			String password) {
		this.host = host;
		this.port = port;
		this.user = user;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}
}
