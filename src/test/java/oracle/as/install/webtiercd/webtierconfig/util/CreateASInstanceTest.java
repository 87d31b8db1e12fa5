/*
 * Runs CreateASInstance against the home under stubs and a fresh temporary instance home, then
 * checks instance.properties, the captured log and the tables OiixRegistryOps and OiixServiceOps
 * keep in memory. setUp attaches a handler to the logger GenericProgressEventListener writes to,
 * so each test searches only its own messages. Expected error texts are read from
 * WebtierConfigResourceBundle, so assertions follow its wording.
 */
package oracle.as.install.webtiercd.webtierconfig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.as.config.ProvisionException;
import oracle.as.install.webtiercd.webtierconfig.datamanager.WebtierConfigDataManager;
import oracle.as.install.webtiercd.webtierconfig.exception.ServiceAlreadyExistsException;
import oracle.as.install.webtiercd.webtierconfig.resources.WebtierConfigResourceBundle;
import oracle.sysman.oii.oiix.OiixRegistryOps;
import oracle.sysman.oii.oiix.OiixServiceOps;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateASInstanceTest {

	/**
	 * Relative, so it resolves against the test run's working directory; the failing-start test
	 * passes an empty folder instead, its only difference from a successful create.
	 */
	private static final File ORACLE_HOME = new File("stubs/oracle_home");

	private static ResourceBundle messages = ResourceBundle
			.getBundle(WebtierConfigResourceBundle.class.getName());

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private File instanceHome;
	private Logger logger = Logger.getLogger("oracle.as.install.config");
	private List<String> logged = new ArrayList<String>();
	private Handler handler = new Handler() {
		public void publish(LogRecord record) {
			logged.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@Before
	public void setUp() {
		// a space in the path, as under a user's profile
		instanceHome = new File(temporaryFolder.getRoot(), "inst 1");
		logger.addHandler(handler);
	}

	@After
	public void tearDown() {
		// Loggers are shared by name across the JVM, so without this each finished test's handler
		// would keep collecting into its old list.
		logger.removeHandler(handler);
	}

	private static void createStandalone(File oracleHome, File instanceHome,
			String instanceName) throws Exception {
		// Ports go in as local 6700, remote 6701 and request 6702, the order the first test reads
		// back from instance.properties.
		CreateASInstance.createStandaloneASInstance(oracleHome, instanceHome,
				instanceName, 6700, 6701, 6702, null, null);
	}

	private Properties settings() throws Exception {
		Properties settings = new Properties();
		FileReader in = new FileReader(new File(instanceHome,
				"instance.properties"));
		settings.load(in);
		in.close();
		return settings;
	}

	@Test
	public void standaloneInstanceIsCreatedAndStartedWithTheDefaultListener()
			throws Exception {
		createStandalone(ORACLE_HOME, instanceHome, "inst1");

		Properties settings = settings();
		assertEquals("inst1", settings.getProperty("instanceName"));
		assertEquals("6700", settings.getProperty("opmnLocalPort"));
		assertEquals("6701", settings.getProperty("opmnRemotePort"));
		assertEquals("6702", settings.getProperty("opmnRequestPort"));
		assertNull(settings.getProperty("domainHost"));
		// GenericProgressEventListener puts the percentage first, so create's last step, 100 with
		// "Wrote <home>/bin/opmnctl", logs as "100% Wrote <home>/bin/opmnctl".
		assertTrue(logged.contains("100% Wrote "
				+ new File(instanceHome, "bin/opmnctl")));
		assertTrue(logged.contains("opmnctl startall: OPMN started for "
				+ instanceHome.getAbsolutePath()));
	}

	@Test
	public void domainInstanceRecordsTheDomainAndTellsTheGivenListener()
			throws Exception {
		final List<String> progress = new ArrayList<String>();
		CreateASInstance.createASInstanceAndRegisterWithDomain(ORACLE_HOME,
				instanceHome, "inst1", 6700, 6701, 6702, "adminhost", 7001,
				"admin", "secret", (percent, message) -> progress.add(message),
				null);

		Properties settings = settings();
		assertEquals("adminhost", settings.getProperty("domainHost"));
		assertEquals("7001", settings.getProperty("domainPort"));
		assertEquals("admin", settings.getProperty("domainUser"));
		// The password never reaches the settings: DomainConnectionInfo drops it, and create
		// writes only host, port and user.
		assertFalse(settings.containsValue("secret"));
		assertEquals(3, progress.size());
		assertTrue(new File(instanceHome, "opmn.running").isFile());
	}

	@Test
	public void failingOpmnStartEndsTheCreateJobInProvisionException()
			throws Exception {
		try {
			// The new folder is empty, so OPMN can't start from it; the job must end in
			// ProvisionException whose cause carries the start-failure text.
			createStandalone(temporaryFolder.newFolder("emptyHome"),
					instanceHome, "inst1");
			fail("no ProvisionException");
		} catch (ProvisionException e) {
			assertEquals(messages.getString("UNABLE_TO_START_OPMN_MESSAGE"), e
					.getCause().getMessage());
		}
	}

	@Test
	public void reloadOpmnReloadsARunningInstanceAndOnlyLogsOtherwise()
			throws Exception {
		createStandalone(ORACLE_HOME, instanceHome, "inst1");
		String unable = messages.getString("UNABLE_TO_RELOAD_OPMN_MESSAGE");

		CreateASInstance.reloadOpmn(ORACLE_HOME, instanceHome);
		assertTrue(logged.contains("opmnctl reload: OPMN reloaded for "
				+ instanceHome.getAbsolutePath()));
		assertFalse(logged.contains(unable));

		// stopped, as after a restart of the machine
		Files.delete(new File(instanceHome, "opmn.running").toPath());
		CreateASInstance.reloadOpmn(ORACLE_HOME, instanceHome);
		assertTrue(logged.contains(unable));
	}

	private static void assertRefused(String key, File oracleHome,
			File instanceHome, String instanceName) throws Exception {
		try {
			createStandalone(oracleHome, instanceHome, instanceName);
			fail("no IllegalArgumentException for " + key);
		} catch (IllegalArgumentException e) {
			// Each call has exactly one null argument, so an exact match shows which argument the
			// refusal names.
			assertEquals(messages.getString(key), e.getMessage());
		}
	}

	@Test
	public void nullHomeInstanceOrNameIsRefusedBeforeAnythingIsCreated()
			throws Exception {
		assertRefused("ORACLE_HOME_NOT_NULL_ERROR_MESSAGE", null,
				instanceHome, "inst1");
		assertRefused("ORACLE_INSTANCE_NOT_NULL_ERROR_MESSAGE", ORACLE_HOME,
				null, "inst1");
		assertRefused("INSTANCE_NAME_NOT_NULL_ERROR_MESSAGE", ORACLE_HOME,
				instanceHome, null);
		// The two refusals that were given this home left it uncreated, so the checks ran before
		// any directory was made.
		assertFalse(instanceHome.exists());
	}

	@Test
	public void onWindowsTheServiceIsRegisteredOnceAndOpmnStartsThroughCmd()
			throws Exception {
		// The data manager is a process-wide singleton, so these values stay set for any test that
		// runs after this one.
		WebtierConfigDataManager dataManager = WebtierConfigDataManager
				.getInstance();
		dataManager.setOracleHome(ORACLE_HOME.getPath());
		dataManager.setInstanceHome(instanceHome.getPath());
		dataManager.setInstanceName("inst1");
		String displayName = "OPMN process manager (inst1)";
		// The JDK takes its way of starting processes from os.name once, at the first start.
		new ProcessBuilder("true").start().waitFor();
		String osName = System.getProperty("os.name");
		// OiixServiceOps registers services only when os.name starts with "Windows"; the finally
		// block puts the real value back.
		System.setProperty("os.name", "Windows Server 2019");
		// The pom puts src/test/bin/cmd on PATH and a TEMP with a space in it.
		new File(System.getenv("TEMP")).mkdirs();
		try {
			createStandalone(ORACLE_HOME, instanceHome, "inst1");
			String key = "SOFTWARE\\KEY_StandInHome";
			assertEquals(key, OiixRegistryOps.RegQueryValue(
					"HKEY_LOCAL_MACHINE", key, "ORACLE_HOME_KEY"));
			String[] service = OiixServiceOps
					.ntQueryService("OracleProcessManager_inst1");
			assertEquals(displayName, service[0]);
			assertEquals(ORACLE_HOME + "/opmn/bin/opmn.exe -S -I "
					+ instanceHome, service[1]);
			// The command is the message logged right after "Executing the command:"; if that text
			// were absent, indexOf gives -1 and the first message is read instead.
			String command = logged.get(logged.indexOf(messages
					.getString("EXECUTE_COMMAND_MESSAGE")) + 1);
			assertTrue(command.startsWith("cmd /c \"" + System.getenv("TEMP")));
			// Index 8 skips the eight characters of cmd /c and its opening quote, and the end
			// index drops the closing quote, so cmd /c "/tmp/t 1/x.bat" yields /tmp/t 1/x.bat.
			File batchFile = new File(command.substring(8, command.length() - 1));
			assertEquals("SET ORACLE_HOME=" + ORACLE_HOME.getAbsolutePath()
					+ "\nCALL \"" + instanceHome + "/bin/opmnctl.bat\" startall\n",
					new String(Files.readAllBytes(batchFile.toPath())));

			try {
				// The service table still holds OracleProcessManager_inst1 from the first create,
				// so the second registration fails, and the bundle's message carries the filled-in
				// display name.
				createStandalone(ORACLE_HOME, instanceHome, "inst1");
				fail("the service was registered twice");
			} catch (ServiceAlreadyExistsException e) {
				assertEquals("The service " + displayName + " already exists.",
						e.getMessage());
			}
		} finally {
			System.setProperty("os.name", osName);
		}
	}
}
