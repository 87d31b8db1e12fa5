/*
 * Stand-in for the installer's failure of a native (Windows) operation.
 */
package oracle.sysman.oii.oiil;

public class OiilNativeException extends Exception {

	public OiilNativeException(String message) {
		super(message);
	}
}
