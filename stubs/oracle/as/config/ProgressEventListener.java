/*
 * Stand-in for the instance configuration framework's progress listener: told of each step that
 * OracleASInstance.create takes.
 */
package oracle.as.config;

public interface ProgressEventListener {

	void progressUpdate(int percentComplete, String message);
}
