/*
 * Stand-in for the installer framework's resource helper: messages from resource bundles, and
 * their {0}, {1}, ... placeholders filled in.
 */
package oracle.as.install.engine.modules.presentation.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class GenericResourceUtil {

	public static String getMessage(String bundleName, String key,
			ClassLoader classLoader) {
		return ResourceBundle.getBundle(bundleName, Locale.getDefault(),
				classLoader).getString(key);
	}

	public static String replaceString(String template, String[] values) {
		return MessageFormat.format(template, (Object[]) values);
	}
}
