/*
 * Installs, configures and uninstalls the secure port web server on top of the generic steps
 * inherited from BaseInstall, branching on iSystemType at each step. runinstall runs the base
 * install and then, in a fixed order, writes the Linux daemon environment file, prunes jsse.jar,
 * rewrites hosts.ini and the server-name property files, creates the X.509 certificate and
 * registers the service, and finally adjusts iws.ini. unInstall stops and unregisters the service
 * before handing off to the base class. The field iWebServerConfiguration, set by configure,
 * decides whether the service is registered as automatic or manual. main maps command-line flags
 * onto these calls.
 */
package tools.install;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

import tools.install.containers.OSFile;
import tools.install.containers.PathContainer;
import tools.install.engines.Debug;
import tools.install.engines.Inimodifier;
import tools.install.engines.InstallCriticalException;
import tools.install.engines.OMARegistry;
import tools.install.engines.ReplaceName;

/**
 * Installs and uninstalls the web server
 */

public class IWSInstall extends BaseInstall implements InstallInterface {

	/**
	 * Mode codes shared by iWebServerConfiguration and the config argument of
	 * installUninstallIWSService; each one selects the service flag or the chkconfig step.
	 */
	private static final int		INSTALLAUTOMATIC = 1001;
	private static final int		INSTALLMANUAL = 1002;
	private static final int		UNINSTALL = 1003;
	private static final String		WEBSERVERSRCFILENAME = "omawsd.src";
	private static final String		WEBSERVERNAMESTRING	= "Secure Port Server";

	/**
	 * Defaults to automatic registration and is changed only by configure; runinstall passes it to
	 * installUninstallIWSService.
	 */
	private int		iWebServerConfiguration = INSTALLAUTOMATIC;
	/**
	 * Appended to file names such as omprv32.ini and omaws32, so it must be exactly 32 or 64; the
	 * constructor raises it to 64 when iArchType is 64.
	 */
	private int m_nArchBitSize = 32;

	/**
     * setup some basic stuff specific to this class
	 */

	public IWSInstall()
	{
		//the name of the installation
		INSTALLATIONNAME = "IWS";
		// The constructor fills in the inherited naming fields, so INSTALLINI becomes
		// "IWSINST.ini".
		INSTALLINI = INSTALLATIONNAME + "INST.ini";
		UNINSTALLDISPLAYSTRING = WEBSERVERNAMESTRING;
		INSTALLJARNAME = "iwsinst.jar";//for dependency checker
		OMADISPLAYSTRING = WEBSERVERNAMESTRING;
		INSTALLAUTRYDBID = 8;
		if (iArchType == 64)
			m_nArchBitSize = 64;
	}

/******************************************************************************************
    Function:       checkDependencies against eachother
******************************************************************************************/
	public void checkDependencies(String rootPath,String OMCInstallName)
	{
		// Delegates to the base dependency check, passing "0" and null for its two extra
		// arguments.
		super.checkDependencies(rootPath, OMCInstallName, "0", null);
	}


/******************************************************************************************
    Function:       Do remaining web server specific installation
	Description:	configures ini files, the certificate and the web server service
******************************************************************************************/

	public void runinstall(String rootPath, String OMCInstallName) throws InstallCriticalException
	{
        //create the directory structure and do anything generic
		super.runinstall(rootPath, OMCInstallName);		

		Debug.out("IWSInstall","install","Finished super class installation now installing",4);
 

		Debug.out("IWSInstall","install","Adding environment variables to web ini",4);       
        // Runs after the base install so that sDestinationPath and the directory tree it creates
        // are already in place.
        createIWSIni();

		if (iSystemType == 2)
		{
			// JSSE ships inside Java 1.4 and later, so on system type 2 the separate jsse.jar is
			// deleted and matching class-path entries are dropped from the list held by
			// iIniReader.
			if (omiUtils.CompareVersions(System.getProperty("java.version"),"1.4") >= 0 )
			{
				OSFile jsse = new OSFile(omiUtils.getJavaInstallPath() + "/lib/jsse.jar");
				jsse.delete();
				Vector vClassPaths = iIniReader.getClassPathList();
				for (int i=0; i < vClassPaths.size(); i++)
				{
					PathContainer p = (PathContainer) vClassPaths.elementAt(i);

					if (p.isForThisOS())
					{
						// The test is greater than zero, so a path that starts with "jsse.jar" is
						// not matched.
						if( p.getPath().indexOf("jsse.jar") > 0)
						{
							vClassPaths.removeElement(p);
						}
					}
				}
			}
		}
               
        modifyHostsFile();
        modifyServerNameProperties();

		// Certificate creation and service registration come before the iws.ini edits; any
		// InstallCriticalException thrown here aborts the rest of runinstall.
		installUninstallIWSService(iWebServerConfiguration);

		modifyIWSSecuritySettings();

        //Completed install
		Debug.out("IWSInstall","install","Install Complete",4);
		
	}




	/**
	 * Rewrites keys in config/iws.ini in place, and nothing is written until flush is called.
	 */
	private void modifyIWSSecuritySettings() throws InstallCriticalException
	{
		Inimodifier iIMIWS = new Inimodifier(sDestinationPath + "/config/iws.ini" , lInstallLog);

		//turns off keep alive
		iIMIWS.modifycontent("", "keep_alive", "n");

		//On NetWare with a JVM older than 1.2, force iws to use stec.iws.NetwareSecureSocketHandler
		if (iSystemType == 2)
		{
			// The NetWare socket handler is forced only when the running JVM reports a version
			// below 1.2.
			if (omiUtils.CompareVersions(System.getProperty("java.version"),"1.2") < 0  )
				iIMIWS.modifycontent("","secure_socket_handler","stec.iws.NetwareSecureSocketHandler?server_properties=./config/server_properties.ini&client_properties=./config/client_properties.ini");
		}
		iIMIWS.flush();
		iIMIWS = null;

	}

	
	//on Linux writes the daemon environment source file and links it into /etc/sysconfig
	private void createIWSIni() throws InstallCriticalException
	{
        // Only system type 4 gets the daemon source file; for every other type this method does
        // nothing.
        if (iSystemType == 4)
        {
            File oldSrcFile = new File(sDestinationPath + "/bin/linux/" + WEBSERVERSRCFILENAME);

            // On a fresh install the old file is deleted before the lines are appended; on an
            // upgrade the existing file is kept.
            if(oldSrcFile.exists() == true && bUpgrade == false)
            {
                oldSrcFile.delete();
                oldSrcFile = null;
            }

			Inimodifier iIMIWS = new Inimodifier(sDestinationPath + "/bin/linux/" + WEBSERVERSRCFILENAME , lInstallLog);

			
			String sJDKHome = omiUtils.getJavaInstallPath();
			String sInstallRoot = omiUtils.getOpenManageInstallPath();

            iIMIWS.appendcontent("", "export PROGRAM_NAME='" + WEBSERVERNAMESTRING + "'");
            iIMIWS.appendcontent("", "export INSTALL_ROOT=" + sInstallRoot);
			// These shell lines read the omalibrarypath entry from omprv32.ini or omprv64.ini,
			// strip the key and turn commas into colons, so "omalibrarypath=/a,/b" adds "/a:/b" to
			// LD_LIBRARY_PATH at daemon start. The ${var//,/:} form needs bash.
			iIMIWS.appendcontent("", "sLibPath=`grep omalibrarypath $INSTALL_ROOT/oma/ini/omprv" + m_nArchBitSize + ".ini`");
			iIMIWS.appendcontent("", "sLibPath=${sLibPath/omalibrarypath=/}");
			iIMIWS.appendcontent("", "sLibPath=${sLibPath//,/:}");
			iIMIWS.appendcontent("", "export LD_LIBRARY_PATH=$LD_LIBRARY_PATH:$sLibPath");		

	
			//on Linux 9.0 the JVM needs an older kernel ABI
			if(linuxVersionIs90())
                iIMIWS.appendcontent("","export LD_ASSUME_KERNEL=2.4.1");
            
            iIMIWS.flush();

            Debug.out("IWSInstall","setupIWSIniFile","About to create link to src file ln -s " + sDestinationPath +
				"/bin/linux/" + WEBSERVERSRCFILENAME + " " + 
                "/etc/sysconfig/" + WEBSERVERSRCFILENAME,4);

			// The -f flag replaces any link that is already there. The link path is also recorded
			// in the install log.
			omiUtils.executeRuntimeCommand("ln -sf " + sDestinationPath + "/bin/linux/" + WEBSERVERSRCFILENAME + " " + 
                "/etc/sysconfig/" + WEBSERVERSRCFILENAME);
            
			lInstallLog.addFile("/etc/sysconfig/" + WEBSERVERSRCFILENAME);
		}
	}

	/**
	 * Creates the X509 certificate and installs, sets up or removes the web server
	 * service for the appropriate OS
	 * @param config INSTALLAUTOMATIC, INSTALLMANUAL or UNINSTALL
	*/

	private void installUninstallIWSService (int config)throws InstallCriticalException
	{
		// Begin KEYTOOL variable setup
		String strKeyALG = "RSA";

		// The key algorithm, signature algorithm and distinguished-name suffix are shared by every
		// keytool command below; only the cn part changes per platform.
		String strSigALG = "SHA256withRSA";

		String strVerDm = ", ou=Enterprise Software Development, o=Example Corp, l=Example City, s=EX, c=US";

		String strVerCN = null;

		String strTempCmd = null;

		String strPathTool = null;
		// End KEYTOOL variable setup

		strPathTool = omiUtils.convertToJavaFilePath(omiUtils.getJavaInstallPath())
			+ "/bin/keytool";

		String strPathKeyStore =
			omiUtils.convertToJavaFilePath(sDestinationPath)
			+ "/config/keystore.db";

		if (iSystemType == 2)
		{
			// On system type 2 with an os.version beginning with "6.", the alias is deleted and
			// regenerated in a fixed SYS: keystore path rather than strPathKeyStore. The cn falls
			// back to "example" when mnf.nwservername is unset.
			if (System.getProperty("os.version").startsWith("6."))
			{
				strTempCmd = "keytool -delete -alias omsa -keystore "
					+ "SYS:/SYSTEM/DELL/OMANAGE/IWS/CONFIG/keystore.db"
					+ " -storepass password";
				omiUtils.executeRuntimeCommand(strTempCmd);
				Debug.out("IWSInstall", "installUninstallIWSService",
					"Creating X509 Certificate.",
					4);

				String nwServerName = System.getProperty("mnf.nwservername");

				if (nwServerName == null)
					nwServerName = "example";

				strVerCN = "cn=" + nwServerName + strVerDm;

				strTempCmd = "keytool -genkey -keyalg " + "\"" + strKeyALG + "\""
					+ " -sigalg " + "\"" + strSigALG + "\""
					+ " -alias omsa"
					+ " -keystore " + "SYS:/SYSTEM/DELL/OMANAGE/IWS/CONFIG/keystore.db"
					+ " -storepass password -keypass password"
					+ " -dname " + "\"" + strVerCN + "\"" + " ";

				omiUtils.executeRuntimeCommand(omiUtils.convertToJavaFilePath(strTempCmd));
				Debug.out("IWSInstall", "installUninstallIWSService",
					"X509 Certificate creation Successfull",
					4);
			}
		}

		// Types 1 and 16 take the else branch. Of the remaining types, only type 4 does anything
		// further here. The certificate steps run for every config value, UNINSTALL included.
		if (iSystemType != 1
			&& iSystemType != 16)
		{
			if (iSystemType == 4)
			{
				// Only the certificate steps depend on sDestinationPath; the daemon steps below
				// run either way.
				if (sDestinationPath != null)
				{
					Debug.out("IWSInstall", "installUninstallIWSService",
						"Removing certificate ", 4);

					strTempCmd =
						strPathTool
						+ " -delete -alias omsa "
						+ " -keystore "
						+ strPathKeyStore
						+ " -storepass password -keypass password";

					omiUtils.executeRuntimeCommand(
						omiUtils.convertToJavaFilePath(strTempCmd));
					Debug.out("IWSInstall", "installUninstallIWSService",
						"Certificate removed ", 4);

					// ${HOSTNAME} is left for the shell to expand, which is why the keytool
					// command is written into cert.sh and run with sh instead of being run
					// directly.
					strVerCN = "cn=" + "${HOSTNAME}" + strVerDm;

					Debug.out("IWSInstall", "installUninstallIWSService",
						"Creating X509 Certificate in Linux", 4);

					// cert.sh sits in the parent of the destination directory. It is created
					// empty, filled, run and then removed with rm.
					String strPathCertSH = sDestinationPath + "/../" + "cert.sh";

					strTempCmd = "touch " + strPathCertSH;

					omiUtils.executeRuntimeCommand(strTempCmd);

					Inimodifier iimCertSH = new Inimodifier(strPathCertSH);

					iimCertSH.appendcontent("", "#!/bin/sh");

					strTempCmd =
						"\""
						+ strPathTool
						+ "\" -genkey -keyalg "
						+ "\""
						+ strKeyALG
						+ "\""
						+ " -sigalg "
						+ "\""
						+ strSigALG
						+ "\""
						+ " -alias omsa"
						+ " -keystore "
						+ "\""
						+ strPathKeyStore
						+ "\""
						+ " -storepass password -keypass password"
						+ " -dname "
						+ "\""
						+ strVerCN
						+ "\""
						+ " ";

					iimCertSH.appendcontent("", strTempCmd);

					iimCertSH.flush();

					strTempCmd = "sh " + strPathCertSH;

					omiUtils.executeRuntimeCommand(strTempCmd);

					Debug.out("IWSInstall", "installUninstallIWSService",
						"X509 Certificate created successfully", 4);

					strTempCmd = "rm " + strPathCertSH;

					omiUtils.executeRuntimeCommand(strTempCmd);
				}

				String sDaemonPath = sDestinationPath + "/bin/linux";

				// Both install modes convert the init script's line endings and set permissions:
				// 754 gives the owner rwx, the group r-x and others r--. Manual mode stops there.
				if (config == INSTALLAUTOMATIC || config == INSTALLMANUAL)
				{
					Debug.out("IWSInstall","installUninstallIWSService","Linux installation",4);
					Debug.out("IWSInstall","installUninstallIWSService","deamon path = " + sDaemonPath,4);	
					omiUtils.convertLineFeedsToUnix( sDaemonPath + "/omawsd" );
					omiUtils.executeRuntimeCommand( "chmod 754 " + sDaemonPath + "/omawsd" );
					omiUtils.executeRuntimeCommand( "chmod 554 " + sDaemonPath + "/omaws" + m_nArchBitSize );
				}

				// Automatic mode copies the script into /etc/rc.d/init.d, logs it, and registers
				// it with chkconfig; UNINSTALL only unregisters it.
				if(config == INSTALLAUTOMATIC)
				{
					omiUtils.executeRuntimeCommand( "cp " + sDaemonPath + "/omawsd /etc/rc.d/init.d");
					lInstallLog.addFile("/etc/rc.d/init.d/omawsd");
					omiUtils.executeRuntimeCommand("chkconfig --add omawsd");
				}
				else if (config == UNINSTALL)
				{
					omiUtils.executeRuntimeCommand("chkconfig --del omawsd");
				}
			}

		}
		else
		{
			OMARegistry omarReg = new OMARegistry();

			strTempCmd =
				"\""
				+ strPathTool
				+ "\" -delete -alias omsa "
				+ " -keystore "
				+ " \""
				+ strPathKeyStore
				+ "\" "
				+ " -storepass password -keypass password";

			// The alias is deleted first so that -genkey does not collide with an existing omsa
			// entry.
			omarReg.executeSilentCommand(strTempCmd);

			String strHostName = null;

			try
			{
				strHostName = InetAddress.getLocalHost().getHostName();
			}
			catch (IOException e)
			{
				Debug.out("IWSInstall", "installUninstallIWSService",
					"Hostname not found", 4);

				// If the local host name cannot be resolved, the cn falls back to "Example Corp".
				strHostName = "Example Corp";
			}

			strVerCN = "cn=" + strHostName + strVerDm;

			strTempCmd =
				"\""
				+ strPathTool
				+ "\" -genkey -keyalg "
				+ "\""
				+ strKeyALG
				+ "\""
				+ " -sigalg "
				+ "\""
				+ strSigALG
				+ "\""
				+ " -alias omsa"
				+ " -keystore  "
				+ "\""
				+ strPathKeyStore
				+ "\" "
				+ " -storepass password -keypass password"
				+ " -dname "
				+ "\""
				+ strVerCN
				+ "\""
				+ " ";

			omarReg.executeSilentCommand(strTempCmd);

			Debug.out("IWSInstall", "installUninstallIWSService",
				"X.509 Certificate created successfully", 4);

			String sCommand = null;

			// Type 1 selects the win32 omaws32 binary; the only other type reaching this point,
			// 16, selects win64 omaws64.
			if (iSystemType == 1)
			{
				sCommand =
					"\""
					+ omiUtils.convertToWindowsFilePath(
						omiUtils.getWebServerInstallPath())
					+ "\\bin\\win32\\omaws32" + "\" ";
			}
			else
			{
				sCommand =
					"\""
					+ omiUtils.convertToWindowsFilePath(
						omiUtils.getWebServerInstallPath())
					+ "\\bin\\win64\\omaws64" + "\" ";
			}

			Debug.out("IWSInstall", "installIWSService",
				"sCommand " + sCommand, 4);

			// Appends -i, -m or -r to the quoted binary path; an unknown config appends nothing,
			// so the binary runs with no flag.
			switch (config)
			{
			case INSTALLAUTOMATIC :
				sCommand += "-i";
				break;
			case INSTALLMANUAL :
				sCommand += "-m";
				break;
			case UNINSTALL :
				sCommand += "-r";
				break;
			default :
				break;
			}

			// A return of -1 is the only outcome treated as failure, and it aborts with code "5".
			if (omarReg.executeSilentCommand(sCommand) == -1)
			{
				throw new InstallCriticalException("Could not configure web server","5");
			}
		}
	}


    /*
     * Modify hosts.ini in /config dir
     *
     */
    private void modifyHostsFile() throws InstallCriticalException
    {
		// Points the "*" host entry at the wwwroot document directory.
		Inimodifier iIMIHOSTS = new Inimodifier(sDestinationPath + "/config/hosts.ini" , lInstallLog);

		String sHostMap = "";
		// sDestinationPath must contain '/'. Otherwise lastIndexOf returns -1 and substring
		// throws. Example: "C:/oma/iws" is cut to "C:/oma", split into "C:" and "oma", and rebuilt
		// as C:\\oma\\wwwroot, with doubled backslashes as hosts.ini expects.
		if (iSystemType != 4)
		{
			//breakup directory and replace fileseperators with double \\ needed for windows
			String sTmpDest = sDestinationPath.substring(0,sDestinationPath.lastIndexOf('/'));
			StringTokenizer st = new StringTokenizer(sTmpDest,"/");
			
			while (st.hasMoreTokens())
			{
				String sTmpDir = st.nextToken();
				sHostMap = sHostMap + sTmpDir + "\\\\";
			}

			sHostMap = sHostMap + "wwwroot";
		}
		else
		{
			// Linux uses a fixed document root regardless of the destination path.
			sHostMap = "/etc/delloma.d/wwwroot";
		}

		iIMIHOSTS.modifycontent("", "*", sHostMap);
		iIMIHOSTS.flush();
		iIMIHOSTS = null;
    }


	/*
	 * Modify server_properties.ini and client_properties.ini in /CONFIG dir
	 * 
	 */
	private void modifyServerNameProperties()
	{
		// Only system type 2 rewrites the "name" entries, and only when mnf.nwservername is set;
		// the CONFIG directory name is upper case here.
		if (iSystemType == 2)
		{
			String sClientIniFile = sDestinationPath + "/CONFIG/client_properties.ini";
			String sServerIniFile = sDestinationPath + "/CONFIG/server_properties.ini";
			String sPrefix = "name";
			String sNameString = System.getProperty("mnf.nwservername");

			if (sNameString != null)
			{
				ReplaceName r1 = new ReplaceName(sClientIniFile, sPrefix, sNameString);
				r1.replace();
				ReplaceName r2 = new ReplaceName(sServerIniFile, sPrefix, sNameString);
				r2.replace();
			}
		}
	}


	/**
	 * Removes the service first and then runs the base-class uninstall, which runs even if
	 * stopping or unregistering throws.
	 */
	public void unInstall()
	{
		Debug.out("IWSInstall","uninstall","Entering method",4);
		try
		{
			omiUtils.stopIWSService();
			installUninstallIWSService(UNINSTALL);
		}
		catch(InstallCriticalException ice)
		{
			Debug.out("IWSInstall","uninstall","Could not stop IWS Service",1);
		}

		if (iSystemType == 4)
		{
			//We have to fix something that was created at one point in time during
			//upgrades that botched up the uninstall
			//without this the uninstall breaks the oil file
			Debug.out("IWSInstall","unInstall","Fixing upgrade problem", 4);
			
			// The .oil file is named after INSTALLATIONNAME, so here it is /etc/IWS.oil. Under
			// [UpgradeFiles], the omawebserver.ini entry is replaced by omaws32.ini or omaws64.ini
			// to match the architecture.
			String oilFilename = "/etc/" + INSTALLATIONNAME + ".oil";
			File f = new File(oilFilename);
			try
			{
				if (f.exists())
				{
					Debug.out("IWSInstall","unInstall","About to make file changes", 4);
					Inimodifier iIM = new Inimodifier(oilFilename);
					iIM.modifyWholeLine("[UpgradeFiles]","/usr/lib/dell/openmanage/iws/config/omawebserver.ini","/usr/lib/dell/openmanage/iws/config/omaws" + m_nArchBitSize + ".ini");				
					iIM.flush();
					iIM = null;
					Debug.out("IWSInstall","unInstall","INI file flushed", 4);
				}
			}
			catch(InstallCriticalException ice)
			{
				//we should never get here after the if (f.exists()), unless some one is
				//deleting the file in middle of the install, or we don't have write 
				//previlages
				Debug.out("IWSInstall","uninstall","IO problem with .oil file during upgrade fix",1);
			}
			f = null;
		}
		super.unInstall();
	}



    //config only one option
	public void configure(int option)
	{
		if (option == 0)
		{
			iWebServerConfiguration = INSTALLAUTOMATIC;
		}
		if (option == 1) 
		{
			iWebServerConfiguration = INSTALLMANUAL;
		}
	}

 
    /**
     * main that parses the arguments and determines what to do
     */
    public static void main(String[] args)
    {
		// Flags: -u uninstalls; -i takes a destination; -ic takes a destination and an OMC name;
		// -icw also takes a configure option; -ica takes a root, an OMC name and an SK name; -d
		// checks dependencies. An unknown flag does nothing.
		IWSInstall Install = new IWSInstall();

        try
        {
            if(args[0].equalsIgnoreCase("-u"))
			{
               Install.unInstall();
			}
            else if(args[0].equalsIgnoreCase("-i"))
            {
				// install takes the OMC name first, so -i passes null for it and args[1] as the
				// destination.
				Install.install(null,args[1]);
            }
            else if(args[0].equalsIgnoreCase("-ic"))
            {
				String destPath = args[1];
				String OMCName = args[2];
					
				Install.install(OMCName,destPath);
            }
            else if(args[0].equalsIgnoreCase("-icw"))
            {
				String destPath = args[1];
				String OMCName = args[2];
				Install.configure(Integer.parseInt(args[3]));
												
				Install.install(OMCName,destPath);
            }
            else  if(args[0].equalsIgnoreCase("-ica"))
            {
				String rootPath = args[1];
				String OMCName = args[2];
				String SKName = args[3];
							
				Install.install(OMCName,rootPath,SKName,null);
            }
			else if (args[0].equalsIgnoreCase("-d"))
			{//check dependencies
				Install.checkDependencies(args[1],args[2]);
			}
        }//end try block
        catch(ArrayIndexOutOfBoundsException array)//bad inputs
        {
            // Missing arguments surface as ArrayIndexOutOfBoundsException and print usage; a
            // non-numeric -icw option is reported through NumberFormatException.
            BaseInstall.usage();
        }//end catch block
		catch(NumberFormatException e)  
		{
			System.out.println("NumberFormatException");
		}
    }//end main
}
