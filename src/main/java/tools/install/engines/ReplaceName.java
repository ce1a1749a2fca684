package tools.install.engines;

/**
 * Sets the name key of a properties file, such as name=server in server_properties.ini.
 */
public class ReplaceName
{
	private String	sFile;
	private String	sPrefix;
	private String	sName;

	public ReplaceName(String sFile, String sPrefix, String sName)
	{
		this.sFile = sFile;
		this.sPrefix = sPrefix;
		this.sName = sName;
	}

	//a failure is logged, not thrown
	public void replace()
	{
		try
		{
			Inimodifier iIM = new Inimodifier(sFile);
			iIM.modifycontent("", sPrefix, sName);
			iIM.flush();
		}
		catch (InstallCriticalException ice)
		{
			Debug.out("ReplaceName", "replace", ice.getMessage(), 1);
		}
	}
}
