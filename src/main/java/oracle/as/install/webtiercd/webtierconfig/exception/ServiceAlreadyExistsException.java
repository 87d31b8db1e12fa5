package oracle.as.install.webtiercd.webtierconfig.exception;

/**
 * Creating the OPMN Windows service failed, most often because it is already there.
 */
public class ServiceAlreadyExistsException extends Exception {

	public ServiceAlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}
}
