package oracle.as.install.webtiercd.webtierconfig.event;

import java.util.logging.Logger;

import oracle.as.config.ProgressEventListener;
import oracle.core.ojdl.logging.ODLLevel;

/**
 * The listener that is put in place of a null one: each progress event is written to the
 * installer's configuration logger.
 */
public class GenericProgressEventListener implements ProgressEventListener {

	private static Logger logger = Logger
			.getLogger("oracle.as.install.config");

	public void progressUpdate(int percentComplete, String message) {
		logger.log(ODLLevel.INFO, percentComplete + "% " + message);
	}
}
