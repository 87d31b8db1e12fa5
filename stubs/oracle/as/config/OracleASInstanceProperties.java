/*
 * Stand-in for the instance configuration framework's instance properties: the settings that
 * OracleASInstance.create writes into the instance home.
 */
package oracle.as.config;

import java.util.Properties;

public class OracleASInstanceProperties extends Properties {
}
