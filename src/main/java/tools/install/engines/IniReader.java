package tools.install.engines;

import java.util.Vector;

import tools.install.containers.PathContainer;

/**
 * Reads a component's install ini from the install source: [Info] version, and the paths of
 * [Files], [UpgradeFiles] and [ClassPath], each line "path" or "path=system types".
 */
public class IniReader extends Inimodifier
{
	private int		iSystemType;
	private Vector	vClassPaths;

	public IniReader(String sFile, int iSystemType) throws InstallCriticalException
	{
		super(sFile);
		if (!getFile().exists())
			throw new InstallCriticalException("Could not find " + sFile, "1");
		this.iSystemType = iSystemType;
		vClassPaths = getPathList("[ClassPath]");
	}

	//the same Vector on every call, so that an installer can drop entries from it
	public Vector getClassPathList()
	{
		return vClassPaths;
	}

	public Vector getFileList()
	{
		return getPathList("[Files]");
	}

	public Vector getUpgradeFileList()
	{
		return getPathList("[UpgradeFiles]");
	}

	private Vector getPathList(String sSection)
	{
		Vector vLines = getSectionLines(sSection);
		Vector vPaths = new Vector();
		for (int i = 0; i < vLines.size(); i++)
			vPaths.addElement(new PathContainer((String) vLines.elementAt(i), iSystemType));
		return vPaths;
	}
}
