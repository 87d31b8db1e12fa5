package oracle.as.install.webtiercd.webtierconfig.datamanager;

/**
 * The installer's one store of the instance being configured; the installer fills it before it
 * runs a create job.
 */
public class WebtierConfigDataManager {

	private static WebtierConfigDataManager instance = new WebtierConfigDataManager();

	private String oracleHome;
	private String instanceHome;
	private String instanceName;

	public static WebtierConfigDataManager getInstance() {
		return instance;
	}

	public String getOracleHome() {
		return oracleHome;
	}

	public void setOracleHome(String oracleHome) {
		this.oracleHome = oracleHome;
	}

	public String getInstanceHome() {
		return instanceHome;
	}

	public void setInstanceHome(String instanceHome) {
		this.instanceHome = instanceHome;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
}
