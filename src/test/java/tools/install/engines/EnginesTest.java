/*
 * Unit checks of the engines against files in a temporary folder: ini editing and flushing, read
 * and write failures, version comparison, system-type bits, ReplaceName and command exit codes.
 * makeDir gives each test a new folder, and removeDir deletes it with rm -r afterwards.
 */
package tools.install.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tools.install.containers.PathContainer;

/**
 * The rules that the install rests on: the ini editing, versions, system types and commands.
 */
public class EnginesTest
{
	private File	fDir;

	@Before
	public void makeDir() throws Exception
	{
		fDir = Files.createTempDirectory("engines").toFile();
	}

	@After
	public void removeDir() throws Exception
	{
		new ProcessBuilder("rm", "-r", fDir.getPath()).start().waitFor();
	}

	private String write(String sName, String sText) throws Exception
	{
		File fFile = new File(fDir, sName);
		Files.write(fFile.toPath(), sText.getBytes());
		return fFile.getPath();
	}

	private String read(String sPath) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(sPath)));
	}

	@Test
	public void inimodifierEditsWithinSections() throws Exception
	{
		// Traced: top is rewritten in place. The shell line goes at the end of section "", and
		// because it has blanks it is not a header. added and last go before [B]. The [B] call
		// finds no line "line". The missing [C] is appended with its key.
		String sFile = write("a.ini", "top=1\n[A]\nkey=old\nline\n[B]\nkey=b\n");
		Inimodifier iIM = new Inimodifier(sFile);
		iIM.modifycontent("[A]", "key", "new");
		iIM.modifycontent("[A]", "added", "2");
		iIM.modifycontent("", "top", "3");
		iIM.appendcontent("", "[ -f x ] && echo");
		iIM.appendcontent("[A]", "last");
		iIM.modifyWholeLine("[B]", "line", "not in B");
		iIM.modifyWholeLine("[A]", "line", "changed");
		iIM.modifycontent("[C]", "key", "c");
		iIM.flush();
		assertEquals("top=3\n[ -f x ] && echo\n[A]\nkey=new\nchanged\nadded=2\nlast\n[B]\nkey=b\n[C]\nkey=c\n", read(sFile));
		// The same key in another section gives that section's value, so the lookup stays within
		// [B].
		assertEquals("b", new Inimodifier(sFile).getcontent("[B]", "key"));
	}

	@Test
	public void inimodifierCreatesAFileAndLogsIt() throws Exception
	{
		String sFile = new File(fDir, "new.sh").getPath();
		// This log is never flushed, so it exists only in memory. Two flushes still list the file
		// once, because addFile skips a path already in [Files].
		InstallLog lLog = new InstallLog("IWSTEST");
		Inimodifier iIM = new Inimodifier(sFile, lLog);
		iIM.appendcontent("", "#!/bin/sh");
		iIM.flush();
		iIM.flush();
		assertEquals("#!/bin/sh\n", read(sFile));
		assertEquals(1, lLog.getFiles().size());
		assertEquals(sFile, lLog.getFiles().elementAt(0));
		assertFalse(lLog.getFile().exists());
	}

	@Test
	public void inimodifierFailuresThrow() throws Exception
	{
		try
		{
			// A folder exists but cannot be read as lines, so the constructor throws. A missing
			// file is not read at all, so only flush fails, because its folder is absent.
			new Inimodifier(fDir.getPath());
			fail("a folder was read");
		}
		catch (InstallCriticalException ice)
		{
		}
		Inimodifier iIM = new Inimodifier(fDir.getPath() + "/missing/x.ini");
		try
		{
			iIM.flush();
			fail("a file was written in a missing folder");
		}
		catch (InstallCriticalException ice)
		{
		}
	}

	@Test
	public void versionsCompareNumberByNumber()
	{
		OMIUtils omiUtils = new OMIUtils();
		// 17 beats 1 at the first number; "1.3.1_02" splits into 1, 3, 1, 02, and 3 < 4; the
		// missing third number of "1.4" counts as 0.
		assertTrue(omiUtils.CompareVersions("17.0.15", "1.4") > 0);
		assertTrue(omiUtils.CompareVersions("1.3.1_02", "1.4") < 0);
		assertEquals(0, omiUtils.CompareVersions("1.4.0", "1.4"));
	}

	@Test
	public void pathsAreForTheirSystemTypes()
	{
		// No types fits every system; 2 & 4 is 0, so jsse.jar is skipped on Linux; 17 & 16 is 16,
		// so it matches.
		assertTrue(new PathContainer("lib/iws.jar", 4).isForThisOS());
		assertFalse(new PathContainer("lib/jsse.jar=2", 4).isForThisOS());
		assertTrue(new PathContainer("bin/win=17", 16).isForThisOS());
		assertEquals("lib/jsse.jar", new PathContainer("lib/jsse.jar=2", 4).getPath());
	}

	@Test
	public void replaceNameSetsTheNameAndLogsAFailure() throws Exception
	{
		String sFile = write("server_properties.ini", "port=1\nname=old\n");
		new ReplaceName(sFile, "name", "nw1").replace();
		assertEquals("port=1\nname=nw1\n", read(sFile));
		// The missing folder makes flush throw; replace must trace the failure and return without
		// throwing.
		new ReplaceName(fDir.getPath() + "/missing/x.ini", "name", "nw1").replace();
	}

	@Test
	public void commandsGiveTheirExitCode()
	{
		OMIUtils omiUtils = new OMIUtils();
		// true and false exit with 0 and 1; a command that cannot start throws in start, which
		// gives -1.
		assertEquals(0, omiUtils.executeRuntimeCommand("true"));
		assertEquals(1, omiUtils.executeRuntimeCommand("false"));
		assertEquals(-1, omiUtils.executeRuntimeCommand("no-such-command-here"));
	}
}
