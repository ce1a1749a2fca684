package tools.install.containers;

/**
 * A path from an install ini line, "path" or "path=types", and the system types it is for: the
 * sum of the system bits (Windows 1 or 16, NetWare 2, Linux 4); no types is for every system.
 */
public class PathContainer
{
	private String	sPath;
	private int		iTypes = 0;
	private int		iSystemType;

	public PathContainer(String sLine, int iSystemType)
	{
		int iEquals = sLine.indexOf('=');
		sPath = (iEquals < 0) ? sLine : sLine.substring(0, iEquals).trim();
		if (iEquals >= 0)
			iTypes = Integer.parseInt(sLine.substring(iEquals + 1).trim());
		this.iSystemType = iSystemType;
	}

	public String getPath()
	{
		return sPath;
	}

	public boolean isForThisOS()
	{
		return iTypes == 0 || (iTypes & iSystemType) != 0;
	}
}
