package tools.install.engines;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * What the installers need to know of this system, and their helpers. The system type is read
 * from os.name when an installer is created: Windows 1 (16 on a 64-bit os.arch), NetWare 2,
 * Linux 4. The types are bits, so an install ini adds them up.
 */
public class OMIUtils
{
	private int		iSystemType = 4;
	private int		iArchType = 32;
	private String	sInstallRoot;

	public OMIUtils()
	{
		String sOSName = System.getProperty("os.name");
		if (System.getProperty("os.arch").indexOf("64") >= 0)
			iArchType = 64;
		if (sOSName.startsWith("Windows"))
			iSystemType = (iArchType == 64) ? 16 : 1;
		else if (sOSName.startsWith("NetWare"))
			iSystemType = 2;
	}

	public int getSystemType()
	{
		return iSystemType;
	}

	//64 on a 64-bit os.arch, else 32
	public int getArchType()
	{
		return iArchType;
	}

	//negative, 0 or positive as sVersion1 is below, at or above sVersion2, number by number
	public int CompareVersions(String sVersion1, String sVersion2)
	{
		String[] aVersion1 = sVersion1.split("[^0-9]+");
		String[] aVersion2 = sVersion2.split("[^0-9]+");
		for (int i = 0; i < Math.max(aVersion1.length, aVersion2.length); i++)
		{
			int iDiff = versionNumber(aVersion1, i) - versionNumber(aVersion2, i);
			if (iDiff != 0)
				return iDiff;
		}
		return 0;
	}

	private static int versionNumber(String[] aNumbers, int i)
	{
		return (i < aNumbers.length && aNumbers[i].length() > 0) ? Integer.parseInt(aNumbers[i]) : 0;
	}

	public String getJavaInstallPath()
	{
		return System.getProperty("java.home");
	}

	public void setOpenManageInstallPath(String sRoot)
	{
		sInstallRoot = sRoot;
	}

	//the root of the install in progress; when there is none, the root in the IWS install log
	public String getOpenManageInstallPath() throws InstallCriticalException
	{
		if (sInstallRoot == null)
			return new InstallLog("IWS").getcontent("[Info]", "root");
		return sInstallRoot;
	}

	public String getWebServerInstallPath() throws InstallCriticalException
	{
		return getOpenManageInstallPath() + "/iws";
	}

	//never throws: a command that cannot run is traced and gives -1
	public int executeRuntimeCommand(String sCommand)
	{
		return new OMARegistry().executeSilentCommand(sCommand);
	}

	//null stays null: an uninstall has no destination path
	public String convertToJavaFilePath(String sPath)
	{
		return (sPath == null) ? null : sPath.replace('\\', '/');
	}

	public String convertToWindowsFilePath(String sPath)
	{
		return sPath.replace('/', '\\');
	}

	public void convertLineFeedsToUnix(String sFile)
	{
		try
		{
			Path pFile = Paths.get(sFile);
			String sText = new String(Files.readAllBytes(pFile), "ISO-8859-1");
			Files.write(pFile, sText.replace("\r\n", "\n").getBytes("ISO-8859-1"));
		}
		catch (IOException e)
		{
			Debug.out("OMIUtils", "convertLineFeedsToUnix", "Could not convert " + sFile + ": " + e, 1);
		}
	}

	public void stopIWSService()
	{
		if (iSystemType == 4)
			executeRuntimeCommand("/etc/rc.d/init.d/omawsd stop");
		else
			executeRuntimeCommand("net stop omaws" + ((iSystemType == 16) ? "64" : "32"));
	}
}
