/*
 * Stand-in for the installer's refusal of a native operation on a platform that lacks it.
 */
package oracle.sysman.oii.oiip.oiipg;

public class OiipgPlatformNotSupportedException extends Exception {

	public OiipgPlatformNotSupportedException(String message) {
		super(message);
	}
}
