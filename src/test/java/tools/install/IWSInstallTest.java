/*
 * Drives IWSInstall.main end to end and checks what ends up on disk: the files under a temporary
 * root, the install log /etc/IWS.oil and the Red Hat folders under /etc. The private main helper
 * captures what the command prints, so a test can compare its output. Each test gets a new root
 * from makeRoot, and afterwards the uninstall command runs and the root is deleted. The class
 * creates /etc/sysconfig and /etc/rc.d/init.d when they are missing, and removes them only if it
 * created them.
 */
package tools.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tools.install.engines.InstallCriticalException;

/**
 * The commands of main, run from stubs/media (the surefire working folder) as users run them.
 * Each test installs into a new root and uninstalls after.
 */
public class IWSInstallTest
{
	private static final String	OIL = "/etc/IWS.oil";
	private static boolean		bMadeSysconfig;
	private static boolean		bMadeRcd;
	private String				sRoot;

	/**
	 * mkdirs returns true only when it made the folder, so the flags record whether teardown may
	 * remove it.
	 */
	@BeforeClass
	public static void makeRedHatFolders()
	{
		bMadeSysconfig = new File("/etc/sysconfig").mkdirs();
		bMadeRcd = new File("/etc/rc.d/init.d").mkdirs();
	}

	@AfterClass
	public static void removeRedHatFolders() throws Exception
	{
		if (bMadeSysconfig)
			new File("/etc/sysconfig").delete();
		if (bMadeRcd)
			run("rm", "-r", "/etc/rc.d");
	}

	@Before
	public void makeRoot() throws Exception
	{
		sRoot = Files.createTempDirectory("oma").toString();
	}

	/**
	 * Runs after each test, passing or failing, so every install is followed by the uninstall
	 * command and the removal of its root.
	 */
	@After
	public void uninstall() throws Exception
	{
		IWSInstall.main(new String[] {"-u"});
		run("rm", "-r", sRoot);
	}

	/**
	 * Waits for the command to end, so its files are gone before the next step; the exit code is
	 * ignored.
	 */
	private static void run(String... aCommand) throws Exception
	{
		new ProcessBuilder(aCommand).start().waitFor();
	}

	private String read(String sPath) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(sPath)));
	}

	//what main prints
	private String main(String... aArgs)
	{
		// The real stream is kept so that finally can restore it even when main throws; otherwise
		// later tests would print into this buffer.
		PrintStream psOut = System.out;
		ByteArrayOutputStream baOut = new ByteArrayOutputStream();
		System.setOut(new PrintStream(baOut));
		try
		{
			IWSInstall.main(aArgs);
		}
		finally
		{
			System.setOut(psOut);
		}
		return baOut.toString();
	}

	@Test
	public void installConfiguresTheWebServerAndItsService() throws Exception
	{
		main("-ic", sRoot, "OMA");
		String sIws = sRoot + "/iws";
		// classpath goes at the end of the part before the first header, right after keep_alive=n;
		// the expected value holds a single path, so no path separator is joined in.
		assertTrue(read(sIws + "/config/iws.ini").contains("keep_alive=n\nclasspath=" + sIws + "/lib/iws.jar\n"));
		assertTrue(read(sIws + "/config/hosts.ini").contains("*=/etc/delloma.d/wwwroot"));
		// a fresh install writes the environment file anew
		String sSrc = read(sIws + "/bin/linux/omawsd.src");
		assertTrue(sSrc.startsWith("export PROGRAM_NAME='Secure Port Server'\nexport INSTALL_ROOT=" + sRoot + "\n"));
		KeyStore ksStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// The keystore is loaded with the default type and the password "password", and the
		// certificate under alias omsa must use the SHA256withRSA signature.
		ksStore.load(new ByteArrayInputStream(Files.readAllBytes(Paths.get(sIws + "/config/keystore.db"))), "password".toCharArray());
		assertEquals("SHA256withRSA", ((X509Certificate) ksStore.getCertificate("omsa")).getSigAlgName());
		// The newlines on both sides make the init script path match a whole log line, not part of
		// a longer path.
		assertTrue(read(OIL).contains("\n/etc/rc.d/init.d/omawsd\n"));
	}

	@Test
	public void manualModeLeavesTheInitScriptOut() throws Exception
	{
		// A service mode that is not a number must print only NumberFormatException and leave no
		// iws folder behind.
		assertEquals("NumberFormatException", main("-icw", sRoot, "OMA", "x").trim());
		assertFalse(new File(sRoot + "/iws").exists());

		// With mode 1 the configuration files are still logged, but no init script is.
		main("-icw", sRoot, "OMA", "1");
		assertTrue(read(OIL).contains(sRoot + "/iws/config/hosts.ini"));
		assertFalse(read(OIL).contains("/etc/rc.d/init.d/omawsd"));
	}

	@Test
	public void upgradeKeepsTheConfiguration() throws Exception
	{
		main("-i", sRoot);
		// APPEND adds a line of the user's own, which the later -ica install must keep.
		Files.write(Paths.get(sRoot + "/iws/config/hosts.ini"), "mine=/srv\n".getBytes(), StandardOpenOption.APPEND);
		main("-ica", sRoot, "OMA", "SK");
		assertTrue(read(sRoot + "/iws/config/hosts.ini").contains("mine=/srv\n"));
		String sSrc = read(sRoot + "/iws/bin/linux/omawsd.src");
		// The first and last index are equal only when INSTALL_ROOT= occurs at most once, so a
		// line added twice by the second install fails here.
		assertEquals(sSrc.indexOf("INSTALL_ROOT="), sSrc.lastIndexOf("INSTALL_ROOT="));
		assertTrue(read(OIL).contains("sk=SK"));
	}

	@Test
	public void dependenciesNeedTheInstallAtTheRoot()
	{
		main("-i", sRoot);
		// At the matching root the output is exactly the all-met line; a different root, or a name
		// with no install log (root null), counts as not met.
		assertEquals("iwsinst.jar: all dependencies are met", main("-d", sRoot, "IWS").trim());
		assertTrue(main("-d", sRoot + "/other", "IWS").contains("dependency not met: IWS"));
		assertTrue(main("-d", sRoot, "NOPE").contains("dependency not met: NOPE"));
	}

	@Test
	public void uninstallRemovesWhatWasInstalled()
	{
		main("-ic", sRoot, "OMA");
		assertTrue(main("-u").contains("Secure Port Server is removed"));
		assertFalse(new File(sRoot + "/iws").exists());
		assertFalse(new File(OIL).exists());
		assertFalse(new File("/etc/rc.d/init.d/omawsd").exists());
		assertFalse(new File("/etc/sysconfig/omawsd.src").exists());
	}

	@Test
	public void tooFewArgumentsPrintTheUsage()
	{
		// -ic needs both root and omc, so with only the root the usage is printed.
		assertTrue(main("-ic", sRoot).startsWith("usage:"));
	}

	@Test
	public void windowsServiceThatCannotRunAbortsWithCode5() throws Exception
	{
		// os.name is changed only around the constructor, so this one installer treats the system
		// as Windows while the rest of the run sees the real one; runinstall must then fail with
		// code 5 rather than return.
		String sOSName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		IWSInstall iwsInstall = new IWSInstall();
		System.setProperty("os.name", sOSName);
		try
		{
			iwsInstall.runinstall(sRoot, "OMA");
			fail("the service command ran");
		}
		catch (InstallCriticalException ice)
		{
			assertEquals("5", ice.getCode());
		}
	}
}
