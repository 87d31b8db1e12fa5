/*
 * Stand-in for the instance configuration framework's factory: it hands out the properties and
 * the instance that create an instance home on this machine.
 */
package oracle.as.config;

import java.io.File;
import java.util.Properties;

public class ConfigFactory {

	/**
	 * The instance's name and OPMN ports, over any additional properties given.
	 */
	public static OracleASInstanceProperties getOracleASInstanceProperties(
			File oracleHome, File instanceHome, String instanceName,
			int opmnLocalPort, int opmnRemotePort, int opmnRequestPort,
			Properties additionalProperties) {
		OracleASInstanceProperties properties = new OracleASInstanceProperties();
		if (additionalProperties != null) {
			properties.putAll(additionalProperties);
		}
		properties.setProperty("instanceName", instanceName);
		properties.setProperty("opmnLocalPort", String.valueOf(opmnLocalPort));
		properties.setProperty("opmnRemotePort", String.valueOf(opmnRemotePort));
		properties.setProperty("opmnRequestPort", String.valueOf(opmnRequestPort));
		return properties;
	}

	/**
	 * The instance at instanceHome, tied to the domain when domainConnectionInfo isn't null.
	 */
	public static OracleASInstance getOracleASInstance(File oracleHome,
			File instanceHome, String instanceName,
			DomainConnectionInfo domainConnectionInfo, File beaHome) {
		return new OracleASInstance(instanceHome, domainConnectionInfo);
	}
}
