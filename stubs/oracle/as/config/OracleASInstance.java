/*
 * Stand-in for the instance configuration framework's instance: create makes the instance home,
 * its settings file and its bin/opmnctl, and reports each step to the progress listener.
 */
package oracle.as.config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class OracleASInstance {

	private File instanceHome;
	private DomainConnectionInfo domainConnectionInfo;
	private ProgressEventListener progressListener;

	OracleASInstance(File instanceHome,
			DomainConnectionInfo domainConnectionInfo) {
		this.instanceHome = instanceHome;
		this.domainConnectionInfo = domainConnectionInfo;
	}

	public void setProgressListener(ProgressEventListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Writes the properties, with the domain's host, port and user but never its password, to
	 * instance.properties, and a bin/opmnctl that runs $ORACLE_HOME/opmn/bin/opmnctl for this
	 * instance.
	 */
	public void create(OracleASInstanceProperties properties)
			throws ProvisionException {
		Properties settings = new Properties();
		settings.putAll(properties);
		if (domainConnectionInfo != null) {
			settings.setProperty("domainHost", domainConnectionInfo.getHost());
			settings.setProperty("domainPort", String
					.valueOf(domainConnectionInfo.getPort()));
			settings.setProperty("domainUser", domainConnectionInfo.getUser());
		}
		File bin = new File(instanceHome, "bin");
		try {
			if (!bin.isDirectory() && !bin.mkdirs()) {
				throw new IOException("cannot create " + bin);
			}
			progressUpdate(10, "Created the instance home " + instanceHome);

			FileWriter out = new FileWriter(new File(instanceHome,
					"instance.properties"));
			settings.store(out, null);
			out.close();
			progressUpdate(50, "Wrote the instance settings");

			File opmnctl = new File(bin, "opmnctl");
			PrintWriter script = new PrintWriter(new FileWriter(opmnctl));
			script.println("#!/bin/sh");
			script.println("ORACLE_INSTANCE='" + instanceHome.getAbsolutePath()
					+ "'; export ORACLE_INSTANCE");
			script.println("exec \"$ORACLE_HOME/opmn/bin/opmnctl\" \"$@\"");
			script.close();
			if (!opmnctl.setExecutable(true)) {
				throw new IOException("cannot make " + opmnctl + " executable");
			}
			progressUpdate(100, "Wrote " + opmnctl);
		} catch (IOException e) {
			throw new ProvisionException("Unable to create the instance in "
					+ instanceHome + ": " + e.getMessage(), e);
		}
	}

	private void progressUpdate(int percentComplete, String message) {
		if (progressListener != null) {
			progressListener.progressUpdate(percentComplete, message);
		}
	}
}
