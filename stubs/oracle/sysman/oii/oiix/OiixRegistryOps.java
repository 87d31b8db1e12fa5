/*
 * Stand-in for the Windows registry: the values live in memory, keyed by hive, key and name.
 */
package oracle.sysman.oii.oiix;

import java.util.HashMap;
import java.util.Map;

public class OiixRegistryOps {

	private static Map<String, String> values = new HashMap<String, String>();

	public static void RegSetValue(String hive, String key, String name,
			String value) {
		values.put(hive + "\\" + key + "\\" + name, value);
	}

	public static String RegQueryValue(String hive, String key, String name) {
		return values.get(hive + "\\" + key + "\\" + name);
	}
}
