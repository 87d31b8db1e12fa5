/*
 * Stand-in for the diagnostic logging framework's levels: a java.util.logging level.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

	public static final ODLLevel INFO = new ODLLevel("INFO", Level.INFO
			.intValue());

	protected ODLLevel(String name, int value) {
		super(name, value);
	}
}
