/*
 * Stand-in for the Windows service manager: the services live in memory, each name with its
 * display name and command. It starts none of them.
 */
package oracle.sysman.oii.oiix;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.oii.oiil.OiilNativeException;
import oracle.sysman.oii.oiip.oiipg.OiipgPlatformNotSupportedException;

public class OiixServiceOps {

	private static Map<String, String[]> services = new HashMap<String, String[]>();

	/**
	 * Registers the service; a name that is registered already is a native failure.
	 */
	public static void ntCreateServiceAdvanced(String serviceExec,
			String serviceName, int access, int serviceType,
			int serviceStartType, int errorControl, String dependencyNames,
			String startName, String startNamePassword,
			String serviceDisplayName) throws OiilNativeException,
			OiipgPlatformNotSupportedException {
		if (!System.getProperty("os.name").startsWith("Windows")) {
			throw new OiipgPlatformNotSupportedException(
					"Windows services need Windows");
		}
		if (services.containsKey(serviceName)) {
			throw new OiilNativeException("The service " + serviceName
					+ " already exists");
		}
		services.put(serviceName, new String[] { serviceDisplayName,
				serviceExec });
	}

	/**
	 * The display name and command of the service, or null for a name not registered.
	 */
	public static String[] ntQueryService(String serviceName) {
		return services.get(serviceName);
	}
}
