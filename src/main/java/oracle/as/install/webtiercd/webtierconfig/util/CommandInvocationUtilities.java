package oracle.as.install.webtiercd.webtierconfig.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.core.ojdl.logging.ODLLevel;

public class CommandInvocationUtilities {

	/**
	 * Runs the command, split at white space outside double quotes, in the given directory (null
	 * for the current one) and with the given "NAME=value" environment (null to inherit this one).
	 * Each line that it prints, on either stream, is written to the logger. Returns the exit
	 * status, or -1 when the command cannot be started or the wait for it is interrupted; that
	 * failure is logged.
	 */
	public static int executeCommand(String command, File directory,
			String[] envp, Logger logger) {
		List<String> arguments = new ArrayList<String>();
		Matcher argument = Pattern.compile("\"([^\"]*)\"|\\S+").matcher(command);
		while (argument.find()) {
			arguments.add(argument.group(1) != null ? argument.group(1)
					: argument.group());
		}
		ProcessBuilder processBuilder = new ProcessBuilder(arguments);
		processBuilder.directory(directory);
		processBuilder.redirectErrorStream(true);
		if (envp != null) {
			processBuilder.environment().clear();
			for (String variable : envp) {
				int equals = variable.indexOf('=');
				processBuilder.environment().put(variable.substring(0, equals),
						variable.substring(equals + 1));
			}
		}
		try {
			Process process = processBuilder.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				logger.log(ODLLevel.INFO, line);
			}
			in.close();
			return process.waitFor();
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.toString());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			logger.log(Level.SEVERE, e.toString());
		}
		return -1;
	}
}
