/*
 * Supplies the English texts that the configuration utilities look up by key, for their refusal
 * messages, their OPMN log lines and the OPMN Windows service's display name. ListResourceBundle
 * reads the key and value pairs through getContents.
 */
package oracle.as.install.webtiercd.webtierconfig.resources;

import java.util.ListResourceBundle;

/**
 * The messages of the configuration utilities; {0} is filled by GenericResourceUtil.replaceString.
 */
public class WebtierConfigResourceBundle extends ListResourceBundle {

	/**
	 * Two entries take a {0}: with the instance name inst1, OPMN_SERVICE_NAME gives "OPMN process
	 * manager (inst1)", the display name the Windows test expects.
	 */
	private static final Object[][] contents = {
			{ "ORACLE_HOME_NOT_NULL_ERROR_MESSAGE", "The ORACLE_HOME must not be null." },
			{ "ORACLE_INSTANCE_NOT_NULL_ERROR_MESSAGE", "The ORACLE_INSTANCE must not be null." },
			{ "INSTANCE_NAME_NOT_NULL_ERROR_MESSAGE", "The instance name must not be null." },
			{ "START_OPMN_MESSAGE", "Starting OPMN." },
			{ "RELOAD_OPMN_MESSAGE", "Reloading OPMN." },
			{ "EXECUTE_COMMAND_MESSAGE", "Executing the command:" },
			{ "UNABLE_TO_START_OPMN_MESSAGE", "Unable to start OPMN." },
			{ "UNABLE_TO_RELOAD_OPMN_MESSAGE", "Unable to reload OPMN." },
			{ "OPMN_SERVICE_NAME", "OPMN process manager ({0})" },
			{ "OPMN_SERVICE_EXISTS_ERROR_MESSAGE", "The service {0} already exists." } };

	protected Object[][] getContents() {
		return contents;
	}
}
