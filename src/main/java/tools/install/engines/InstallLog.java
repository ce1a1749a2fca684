package tools.install.engines;

import java.util.Vector;

/**
 * The install log, /etc/<installation name>.oil: [Info] holds what the install recorded, [Files]
 * every installed file once, [UpgradeFiles] the installed files that an upgrade keeps as they are.
 */
public class InstallLog extends Inimodifier
{
	public InstallLog(String sInstallationName) throws InstallCriticalException
	{
		super("/etc/" + sInstallationName + ".oil");
	}

	public void addFile(String sPath)
	{
		addOnce("[Files]", sPath);
	}

	public void addUpgradeFile(String sPath)
	{
		addOnce("[UpgradeFiles]", sPath);
	}

	public boolean isUpgradeFile(String sPath)
	{
		return getSectionLines("[UpgradeFiles]").contains(sPath);
	}

	public Vector getFiles()
	{
		return getSectionLines("[Files]");
	}

	private void addOnce(String sSection, String sPath)
	{
		if (!getSectionLines(sSection).contains(sPath))
			appendcontent(sSection, sPath);
	}
}
