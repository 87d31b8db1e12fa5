/*
 * Stand-in for the instance configuration framework's failure to provision an instance.
 */
package oracle.as.config;

public class ProvisionException extends Exception {

	public ProvisionException(String message, Throwable cause) {
		super(message, cause);
	}
}
