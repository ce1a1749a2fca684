package tools.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import tools.install.containers.PathContainer;
import tools.install.engines.Debug;
import tools.install.engines.IniReader;
import tools.install.engines.Inimodifier;
import tools.install.engines.InstallCriticalException;
import tools.install.engines.InstallLog;
import tools.install.engines.OMIUtils;

/**
 * The generic part of a component install: copies the files that the install ini lists, keeps
 * the install log, writes the class path, checks dependencies and uninstalls. The subclass sets
 * the names after this constructor has run, so they are read when the work is done.
 */
public class BaseInstall
{
	protected String		INSTALLATIONNAME;
	protected String		INSTALLINI;
	protected String		UNINSTALLDISPLAYSTRING;
	protected String		INSTALLJARNAME;
	protected String		OMADISPLAYSTRING;
	protected int			INSTALLAUTRYDBID;
	protected int			iSystemType;
	protected int			iArchType;
	protected boolean		bUpgrade = false;
	protected String		sDestinationPath;
	protected OMIUtils		omiUtils = new OMIUtils();
	protected IniReader		iIniReader;
	protected InstallLog	lInstallLog;

	//the folder that holds the install ini and the files; null is the current folder
	private String			sSourcePath;

	public BaseInstall()
	{
		iSystemType = omiUtils.getSystemType();
		iArchType = omiUtils.getArchType();
	}

	public void install(String OMCName, String destPath)
	{
		install(OMCName, destPath, null, null);
	}

	/**
	 * Runs the subclass's runinstall, writes the class path and the install log. A failure ends
	 * the program with the failure's code as its exit status.
	 */
	public void install(String OMCName, String rootPath, String SKName, String sSourcePath)
	{
		this.sSourcePath = sSourcePath;
		try
		{
			runinstall(rootPath, OMCName);

			String sClassPath = "";
			Vector vClassPaths = iIniReader.getClassPathList();
			for (int i = 0; i < vClassPaths.size(); i++)
			{
				PathContainer p = (PathContainer) vClassPaths.elementAt(i);
				if (p.isForThisOS())
					sClassPath += (sClassPath.length() > 0 ? File.pathSeparator : "") + sDestinationPath + "/" + p.getPath();
			}
			Inimodifier iIM = new Inimodifier(sDestinationPath + "/config/" + INSTALLATIONNAME.toLowerCase() + ".ini", lInstallLog);
			iIM.modifycontent("", "classpath", sClassPath);
			iIM.flush();

			lInstallLog.modifycontent("[Info]", "root", rootPath);
			lInstallLog.modifycontent("[Info]", "omc", OMCName);
			lInstallLog.modifycontent("[Info]", "sk", SKName);
			lInstallLog.modifycontent("[Info]", "name", OMADISPLAYSTRING);
			lInstallLog.modifycontent("[Info]", "autrydbid", String.valueOf(INSTALLAUTRYDBID));
			lInstallLog.modifycontent("[Info]", "version", iIniReader.getcontent("[Info]", "version"));
			lInstallLog.flush();
			System.out.println(OMADISPLAYSTRING + " is installed in " + sDestinationPath);
		}
		catch (InstallCriticalException ice)
		{
			System.out.println(ice.getMessage());
			System.exit(Integer.parseInt(ice.getCode()));
		}
	}

	/**
	 * Copies the files of the install ini under rootPath/<installation name>; on an upgrade, an
	 * upgrade file that is already there is kept as it is.
	 */
	public void runinstall(String rootPath, String OMCInstallName) throws InstallCriticalException
	{
		sDestinationPath = rootPath + "/" + INSTALLATIONNAME.toLowerCase();
		omiUtils.setOpenManageInstallPath(rootPath);
		iIniReader = new IniReader(new File(sSourcePath, INSTALLINI).getPath(), iSystemType);
		lInstallLog = new InstallLog(INSTALLATIONNAME);
		bUpgrade = lInstallLog.getFile().exists();

		Vector vUpgradeFiles = iIniReader.getUpgradeFileList();
		for (int i = 0; i < vUpgradeFiles.size(); i++)
		{
			PathContainer p = (PathContainer) vUpgradeFiles.elementAt(i);
			if (p.isForThisOS())
				lInstallLog.addUpgradeFile(new File(sDestinationPath, p.getPath()).getPath());
		}

		Vector vFiles = iIniReader.getFileList();
		for (int i = 0; i < vFiles.size(); i++)
		{
			PathContainer p = (PathContainer) vFiles.elementAt(i);
			File fTarget = new File(sDestinationPath, p.getPath());
			if (!p.isForThisOS() || (bUpgrade && lInstallLog.isUpgradeFile(fTarget.getPath()) && fTarget.exists()))
				continue;
			Debug.out("BaseInstall", "runinstall", "Copying " + p.getPath() + " to " + fTarget, 4);
			try
			{
				fTarget.getParentFile().mkdirs();
				Files.copy(new File(sSourcePath, p.getPath()).toPath(), fTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (IOException e)
			{
				throw new InstallCriticalException("Could not copy " + p.getPath() + ": " + e, "1");
			}
			lInstallLog.addFile(fTarget.getPath());
		}
	}

	/**
	 * Prints whether OMCInstallName is installed at rootPath at sMinVersion ("0": any) or later,
	 * and each install that vDepends names (null: none) too.
	 */
	public void checkDependencies(String rootPath, String OMCInstallName, String sMinVersion, Vector vDepends)
	{
		Vector vNames = new Vector();
		vNames.addElement(OMCInstallName);
		if (vDepends != null)
			vNames.addAll(vDepends);
		boolean bMet = true;
		for (int i = 0; i < vNames.size(); i++)
		{
			String sName = (String) vNames.elementAt(i);
			String sRoot = null;
			String sVersion = null;
			try
			{
				InstallLog lLog = new InstallLog(sName);
				sRoot = lLog.getcontent("[Info]", "root");
				sVersion = lLog.getcontent("[Info]", "version");
			}
			catch (InstallCriticalException ice)
			{
				Debug.out("BaseInstall", "checkDependencies", ice.getMessage(), 1);
			}
			if (!rootPath.equals(sRoot) || omiUtils.CompareVersions(sVersion, (i == 0) ? sMinVersion : "0") < 0)
			{
				System.out.println(INSTALLJARNAME + ": dependency not met: " + sName + " is not installed at " + rootPath);
				bMet = false;
			}
		}
		if (bMet)
			System.out.println(INSTALLJARNAME + ": all dependencies are met");
	}

	//removes every file of the install log, the install folder and the log
	public void unInstall()
	{
		System.out.println("Removing " + UNINSTALLDISPLAYSTRING);
		try
		{
			InstallLog lLog = new InstallLog(INSTALLATIONNAME);
			if (!lLog.getFile().exists())
			{
				System.out.println(UNINSTALLDISPLAYSTRING + " is not installed");
				return;
			}
			Vector vFiles = lLog.getFiles();
			for (int i = 0; i < vFiles.size(); i++)
				new File((String) vFiles.elementAt(i)).delete();
			deleteTree(new File(lLog.getcontent("[Info]", "root"), INSTALLATIONNAME.toLowerCase()));
			lLog.getFile().delete();
			System.out.println(UNINSTALLDISPLAYSTRING + " is removed");
		}
		catch (InstallCriticalException ice)
		{
			System.out.println(ice.getMessage());
		}
	}

	//links are removed, not followed
	private static void deleteTree(File fFile)
	{
		File[] aFiles = fFile.listFiles();
		if (aFiles != null && !Files.isSymbolicLink(fFile.toPath()))
		{
			for (int i = 0; i < aFiles.length; i++)
				deleteTree(aFiles[i]);
		}
		fFile.delete();
	}

	public static void usage()
	{
		System.out.println("usage: java -jar <installer>.jar");
		System.out.println("  -i root               install into root");
		System.out.println("  -ic root omc          install into root for the install omc");
		System.out.println("  -icw root omc 0|1     the same, the service automatic (0) or manual (1)");
		System.out.println("  -ica root omc sk      the same, for the install sk");
		System.out.println("  -d root omc           check that omc is installed at root");
		System.out.println("  -u                    uninstall");
	}

	//Red Hat Linux 9 alone, not Enterprise Linux 9
	protected boolean linuxVersionIs90()
	{
		try
		{
			BufferedReader brIn = new BufferedReader(new FileReader("/etc/redhat-release"));
			String sLine = brIn.readLine();
			brIn.close();
			return sLine != null && sLine.startsWith("Red Hat Linux release 9");
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
