/*
 * Provisions an Oracle AS instance and then brings up its OPMN process manager. Both public create
 * methods feed one private routine, which checks the arguments, builds the instance properties,
 * creates the instance through ConfigFactory, registers OPMN as a Windows service on Windows, and
 * runs opmnctl startall. Standalone creation passes no domain connection, while the domain variant
 * builds one from the WebLogic host, port and credentials. On Windows, opmnctl runs through a
 * temporary batch file that sets ORACLE_HOME first. Elsewhere it runs directly, with ORACLE_HOME
 * and PERL5LIB passed as its environment.
 */
package oracle.as.install.webtiercd.webtierconfig.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import oracle.as.config.ConfigFactory;
import oracle.as.config.DomainConnectionInfo;
import oracle.as.config.OracleASInstance;
import oracle.as.config.OracleASInstanceProperties;
import oracle.as.config.ProgressEventListener;
import oracle.as.config.ProvisionException;
import oracle.as.install.engine.modules.presentation.util.GenericResourceUtil;
import oracle.as.install.webtiercd.webtierconfig.datamanager.WebtierConfigDataManager;
import oracle.as.install.webtiercd.webtierconfig.event.GenericProgressEventListener;
import oracle.as.install.webtiercd.webtierconfig.exception.ServiceAlreadyExistsException;
import oracle.as.install.webtiercd.webtierconfig.resources.WebtierConfigResourceBundle;
import oracle.core.ojdl.logging.ODLLevel;
import oracle.sysman.oii.oiil.OiilNativeException;
import oracle.sysman.oii.oiip.oiipg.OiipgPlatformNotSupportedException;
import oracle.sysman.oii.oiix.OiixRegistryOps;
import oracle.sysman.oii.oiix.OiixServiceOps;

public class CreateASInstance {

	public static final String OPMN_EXECUTABLE_WINDOWS = "opmnctl.bat";
	public static final String OPMN_EXECUTABLE_UNIX = "opmnctl";

	/**
	 * One logger shared by every method here; the start and reload commands, and the messages
	 * around them, are written to it.
	 */
	private static Logger logger = Logger
			.getLogger("oracle.as.install.config");

	/**
	 * The domain connection stays null, so the instance is created without registering with any
	 * WebLogic domain.
	 */
	public static void createStandaloneASInstance(File oracleHome,
			File oracleInstance, String instanceName, int opmnLocalPort,
			int opmnRemotePort, int opmnRequestPort,
			ProgressEventListener progressEventListener, File beaHome)
			throws ProvisionException, ServiceAlreadyExistsException {
		DomainConnectionInfo domainConnectionInfo = null;
		createASInstanceWrapper(oracleHome, oracleInstance, instanceName,
				opmnLocalPort, opmnRemotePort, opmnRequestPort,
				domainConnectionInfo, progressEventListener, beaHome);
	}

	/**
	 * The order of steps matters: the instance must exist before its OPMN service is registered
	 * and before opmnctl can be run from its bin directory. Service creation errors other than
	 * ServiceAlreadyExistsException are printed and swallowed, so startup is still attempted after
	 * them. A null home, instance or name fails fast with IllegalArgumentException before anything
	 * is created.
	 */
	private static void createASInstanceWrapper(File oracleHome,
			File oracleInstance, String instanceName, int opmnLocalPort,
			int opmnRemotePort, int opmnRequestPort,
			DomainConnectionInfo domainConnectionInfo,
			ProgressEventListener progressEventListener, File beaHome)
			throws ProvisionException, ServiceAlreadyExistsException {
		// validate input
		if (oracleHome == null) {
			throw new IllegalArgumentException(
					GenericResourceUtil
							.getMessage(
									WebtierConfigResourceBundle.class.getName(),
									"ORACLE_HOME_NOT_NULL_ERROR_MESSAGE",
									CreateASInstance.class.getClassLoader()));
		}
		if (oracleInstance == null) {
			throw new IllegalArgumentException(
					GenericResourceUtil
							.getMessage(
									WebtierConfigResourceBundle.class.getName(),
									"ORACLE_INSTANCE_NOT_NULL_ERROR_MESSAGE",
									CreateASInstance.class.getClassLoader()));
		}

		if (instanceName == null) {
			throw new IllegalArgumentException(
					GenericResourceUtil
							.getMessage(
									WebtierConfigResourceBundle.class.getName(),
									"INSTANCE_NAME_NOT_NULL_ERROR_MESSAGE",
									CreateASInstance.class.getClassLoader()));
		}

		// A null listener is replaced here, so setProgressListener always receives a non-null
		// listener.
		if (progressEventListener == null) {
			progressEventListener = new GenericProgressEventListener();
		}

		// The properties carry the three OPMN ports; the last argument is passed as null.
		OracleASInstanceProperties oracleASInstanceProperties = ConfigFactory
				.getOracleASInstanceProperties(oracleHome, oracleInstance,
						instanceName, opmnLocalPort, opmnRemotePort,
						opmnRequestPort, null);

		OracleASInstance oracleASInstance = ConfigFactory.getOracleASInstance(
				oracleHome, oracleInstance, instanceName,
				domainConnectionInfo, beaHome);
		// The listener is attached before create runs, so it receives the progress events of that
		// call.
		oracleASInstance.setProgressListener(progressEventListener);
		oracleASInstance.create(oracleASInstanceProperties);
		try {
			// This step ignores the arguments of this method and reads the Oracle home, instance
			// home and instance name from the WebtierConfigDataManager singleton, so that
			// singleton must already describe this same instance.
			createOpmnService();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OiilNativeException e) {
			e.printStackTrace();
		}
		// startOpmn declares plain Exception, so any failure is rewrapped as ProvisionException to
		// match this method's signature, with the original kept as the cause.
		try {
			startOpmn(oracleHome, oracleInstance);
		} catch (Exception e) {
			// convert to specific exception
			throw new ProvisionException(e.getMessage(), e);
		}
	}

	public static void createASInstanceAndRegisterWithDomain(File oracleHome,
			File oracleInstance, String instanceName, int opmnLocalPort,
			int opmnRemotePort, int opmnRequestPort,
			String wlServerDomainHost, int wlServerDomainPort, String wlUser,
			String wlPassword, ProgressEventListener progressEventListener,
			File beaHome) throws ProvisionException,
			ServiceAlreadyExistsException {
		// The WebLogic host, port and credentials are bundled into the connection info that
		// ConfigFactory uses to tie the new instance to that domain.
		DomainConnectionInfo domainConnectionInfo = StandardUtilities
				.getDomainConnectionInfo(wlServerDomainHost,
						wlServerDomainPort, wlUser, wlPassword);
		createASInstanceWrapper(oracleHome, oracleInstance, instanceName,
				opmnLocalPort, opmnRemotePort, opmnRequestPort,
				domainConnectionInfo, progressEventListener, beaHome);
	}

	/**
	 * Builds the path <instance>/bin/opmnctl. For example, instance /u01/inst on Unix gives the
	 * command "\"/u01/inst/bin/opmnctl\" startall". Any exit status other than zero becomes an
	 * Exception carrying a localized message.
	 */
	public static void startOpmn(File oracleHome, File oracleInstance)
			throws Exception {
		// Execute the command ORACLE_INSTANCE/bin/opmnctl startall

		StringBuilder commandToExecute = new StringBuilder();

		// Windows is detected by an os.name prefix of "Win".
		if (System.getProperty("os.name").startsWith("Win")) {
			StringBuilder opmnctlBatLocation = new StringBuilder(oracleInstance
					.getAbsolutePath());
			opmnctlBatLocation.append(File.separator);
			opmnctlBatLocation.append("bin");
			opmnctlBatLocation.append(File.separator);
			opmnctlBatLocation.append(OPMN_EXECUTABLE_WINDOWS);

			// On Windows use the temporary opmnctl file to start opmn
			String opmnStartFile = createTempOpmnControlFile(oracleHome
					.getAbsolutePath(), opmnctlBatLocation.toString(), "startall");
			// The batch file is run through "cmd /c", so the command interpreter executes it and
			// then exits; its path is quoted so that a TEMP containing spaces stays one argument.
			commandToExecute.append("cmd /c \"" + opmnStartFile + "\"");
		} else {
			commandToExecute.append("\"" + oracleInstance.getAbsolutePath());
			commandToExecute.append(File.separator);
			commandToExecute.append("bin");
			commandToExecute.append(File.separator);
			commandToExecute.append(OPMN_EXECUTABLE_UNIX + "\"");
			commandToExecute.append(" startall");
		}

		logger.log(ODLLevel.INFO, GenericResourceUtil.getMessage(
				WebtierConfigResourceBundle.class.getName(),
				"START_OPMN_MESSAGE", CreateASInstance.class.getClassLoader()));
		logger.log(ODLLevel.INFO, GenericResourceUtil.getMessage(
				WebtierConfigResourceBundle.class.getName(),
				"EXECUTE_COMMAND_MESSAGE", CreateASInstance.class
						.getClassLoader()));
		logger.log(ODLLevel.INFO, commandToExecute.toString());
		logger.log(ODLLevel.INFO, "***************************************************");

		// With oracleHome /u01/oh on Unix, where pathSeparator is ":", PERL5LIB becomes
		// "/u01/oh/perl/lib:/u01/oh/perl/lib/site_perl".
		String[] envp = {
				"ORACLE_HOME=" + oracleHome.getAbsolutePath(),
				"PERL5LIB=" + oracleHome.getAbsolutePath() + "/perl/lib"
						+ File.pathSeparator
						+ oracleHome.getAbsolutePath() + "/perl/lib/site_perl"  
				};

		int status = 0;
		// Only the Unix branch passes envp. On Windows, null is passed, and the batch file sets
		// ORACLE_HOME itself.
		if (!(System.getProperty("os.name").startsWith("Win"))) {
			status = CommandInvocationUtilities.executeCommand(commandToExecute
					.toString(), null, envp, logger);
		} else {
			status = CommandInvocationUtilities.executeCommand(commandToExecute
					.toString(), null, null, logger);
		}
		if (status != 0) {
			throw new Exception(GenericResourceUtil.getMessage(
					WebtierConfigResourceBundle.class.getName(),
					"UNABLE_TO_START_OPMN_MESSAGE", CreateASInstance.class
							.getClassLoader()));
		}

	}

	/**
	 * Tries to reload OPMN; a failure is only logged.
	 */
	public static void reloadOpmn(File oracleHome, File oracleInstance) {
		// Execute the command ORACLE_INSTANCE/bin/opmnctl reload

		StringBuilder commandToExecute = new StringBuilder();

		if (System.getProperty("os.name").startsWith("Win")) {
			StringBuilder opmnctlBatLocation = new StringBuilder(oracleInstance
					.getAbsolutePath());
			opmnctlBatLocation.append(File.separator);
			opmnctlBatLocation.append("bin");
			opmnctlBatLocation.append(File.separator);
			opmnctlBatLocation.append(OPMN_EXECUTABLE_WINDOWS);

			// On Windows use the temporary opmnctl file to reload opmn
			String opmnReloadFile = null;
			// An IOException here is printed rather than thrown, because this method declares no
			// checked exceptions.
			try {
				opmnReloadFile = createTempOpmnControlFile(oracleHome
						.getAbsolutePath(), opmnctlBatLocation.toString(), "reload");
			} catch (IOException e) {
				e.printStackTrace();
			}
			commandToExecute.append("cmd /c \"" + opmnReloadFile + "\"");
		} else {
			commandToExecute.append("\"" + oracleInstance.getAbsolutePath());
			commandToExecute.append(File.separator);
			commandToExecute.append("bin");
			commandToExecute.append(File.separator);
			commandToExecute.append(OPMN_EXECUTABLE_UNIX + "\"");
			commandToExecute.append(" reload");
		}

		logger.log(ODLLevel.INFO, GenericResourceUtil.getMessage(
				WebtierConfigResourceBundle.class.getName(),
				"RELOAD_OPMN_MESSAGE", CreateASInstance.class.getClassLoader()));
		logger.log(ODLLevel.INFO, GenericResourceUtil.getMessage(
				WebtierConfigResourceBundle.class.getName(),
				"EXECUTE_COMMAND_MESSAGE", CreateASInstance.class
						.getClassLoader()));
		logger.log(ODLLevel.INFO, commandToExecute.toString());
		logger.log(ODLLevel.INFO, "***************************************************");

		String[] envp = {
				"ORACLE_HOME=" + oracleHome.getAbsolutePath(),
				"PERL5LIB=" + oracleHome.getAbsolutePath() + "/perl/lib"
						+ File.pathSeparator
						+ oracleHome.getAbsolutePath() + "/perl/lib/site_perl" };

		int status = 0;
		if (!(System.getProperty("os.name").startsWith("Win"))) {
			status = CommandInvocationUtilities.executeCommand(commandToExecute
					.toString(), null, envp, logger);
		} else {
			status = CommandInvocationUtilities.executeCommand(commandToExecute
					.toString(), null, null, logger);
		}
		// Unlike startOpmn, a non-zero status is only logged at INFO, so a caller cannot tell that
		// the reload failed.
		if (status != 0) {
			logger.log(ODLLevel.INFO, GenericResourceUtil.getMessage(
					WebtierConfigResourceBundle.class.getName(),
					"UNABLE_TO_RELOAD_OPMN_MESSAGE", CreateASInstance.class
							.getClassLoader()));
		}

	}

	/**
	 * Writes a two-line batch file that sets ORACLE_HOME and then calls opmnctl.bat with the given
	 * command, and returns its path. The directory is taken from TEMP, then TMP, then
	 * java.io.tmpdir. For example, TEMP=C:\Temp, type "startall" and a clock reading of 1000 give
	 * C:\Temp\startallOpmn1000.bat. The file is deleted when the program exits.
	 */
	private static String createTempOpmnControlFile(String oracleHome,
			String opmnctlBatLocation, String type) throws IOException {
		// create opmn control file
		String tmpDir = System.getenv("TEMP");
		if (tmpDir == null) {
			tmpDir = System.getenv("TMP");
			if (tmpDir == null) {
				tmpDir = System.getProperty("java.io.tmpdir");
			}
		}
		String batchFile = tmpDir + File.separator + type + "Opmn"
				+ System.currentTimeMillis() + ".bat";
		new File(batchFile).deleteOnExit();
		PrintWriter out = new PrintWriter(new FileWriter(batchFile));
		out.println("SET ORACLE_HOME=" + oracleHome);
		// The opmnctl.bat path is quoted so that a directory containing spaces stays one argument;
		// type, such as "reload", is passed on as the opmnctl command.
		out
				.println("CALL \"" + opmnctlBatLocation + "\" " + type);
		out.flush();
		out.close();
		return batchFile;
	}

	/**
	 * Runs the domain variant once with fixed local paths, OPMN ports 6800 to 6802 and a domain on
	 * port 7001, printing any failure.
	 */
	public static void main(String args[]) {
		File oracleHome = new File("/scratch/demouser/OraHome_7");
		File oracleInstance = new File("/scratch/demouser/OraHome_7/instance2");
		String instanceName = "instance2";
		File beaHome = new File("/scratch/demouser/beahome");

		try {
			createASInstanceAndRegisterWithDomain(oracleHome, oracleInstance,
					instanceName, 6800, 6801, 6802, "wlshost.example",
					7001, "weblogic", "<password>", null, beaHome);
		} catch (ProvisionException e) {
			e.printStackTrace();
		} catch (ServiceAlreadyExistsException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing unless os.name starts with "Windows". Otherwise it stores the Oracle home
	 * registry key and creates the OPMN Windows service for the instance named in the data
	 * manager.
	 */
	private static void createOpmnService() throws FileNotFoundException,
			IOException, OiilNativeException, ServiceAlreadyExistsException {
		if (System.getProperty("os.name").startsWith("Windows")) {
			WebtierConfigDataManager dataManager = WebtierConfigDataManager
					.getInstance();

			// For instance name "inst1", the service name is "OracleProcessManager_inst1".
			String serviceName = "OracleProcessManager_"
					+ dataManager.getInstanceName();

			// first we need to populate the ORACLE_HOME_KEY in the Windows
			// registry
			// this is needed by opmn to do proper identification in the
			// registry so opmnctl works
			BufferedReader in = new BufferedReader(new FileReader(new File(
					dataManager.getOracleHome()
							+ "/opmn/bin/oracle.key")));
			// Only the first line of oracle.key is used. That value is both the registry key path
			// under HKEY_LOCAL_MACHINE and the ORACLE_HOME_KEY value stored in it.
			String oracleHomeRegistryRelativeKey = in.readLine();
			in.close();
			in = null;

			OiixRegistryOps.RegSetValue("HKEY_LOCAL_MACHINE",
					oracleHomeRegistryRelativeKey, "ORACLE_HOME_KEY",
					oracleHomeRegistryRelativeKey);

			String serviceDisplayName = GenericResourceUtil
					.getMessage(WebtierConfigResourceBundle.class.getName(),
							"OPMN_SERVICE_NAME", CreateASInstance.class
									.getClassLoader());
			// The instance name is filled into the localized display-name template.
			serviceDisplayName = GenericResourceUtil.replaceString(
					serviceDisplayName, new String[] { dataManager
							.getInstanceName() });

			// With home C:\oh and instance home C:\oh\inst1, this gives "C:\oh\opmn\bin\opmn.exe
			// -S -I C:\oh\inst1".
			String serviceExec = dataManager.getOracleHome()
					+ File.separator + "opmn" + File.separator + "bin"
					+ File.separator + "opmn.exe -S -I "
					+ dataManager.getInstanceHome();

			int access = 0;
			int serviceType = 0;
			// 2 = SERVICE_AUTO_START (automatic), 4 = SERVICE_DISABLED
			int serviceStartType = 2;

			// Boolean.getBoolean is true only when the system property's value is "true", ignoring
			// case. Any other value, or no value, keeps automatic start.
			if (Boolean.getBoolean("oracle.as.opmn.start.type.disabled")) {
				serviceStartType = 4;
			}

			int errorControl = 0;
			// no service dependencies
			String dependencyNames = null;

			// no explicit account credentials for the service
			String startName = null;
			String startNamepassword = null;
			try {
				OiixServiceOps.ntCreateServiceAdvanced(serviceExec, serviceName,
						access, serviceType, serviceStartType, errorControl,
						dependencyNames, startName, startNamepassword,
						serviceDisplayName);
			} catch (OiilNativeException e) {
				// Every native failure from service creation is reported as
				// ServiceAlreadyExistsException, with the display name in its message and the
				// native error kept as its cause.
				throw new ServiceAlreadyExistsException(GenericResourceUtil
						.replaceString(GenericResourceUtil.getMessage(
								WebtierConfigResourceBundle.class.getName(),
								"OPMN_SERVICE_EXISTS_ERROR_MESSAGE",
								CreateASInstance.class.getClassLoader()),
								new String[] { serviceDisplayName }), e);
			} catch (OiipgPlatformNotSupportedException e) {
				// An unsupported platform is only printed, so the method returns normally without
				// a service.
				e.printStackTrace();
			}

		}
	}
}
