package tools.install.engines;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs the installer's commands without a console.
 */
public class OMARegistry
{
	/**
	 * Splits the command on blanks as Runtime.exec does, runs it, traces its output and waits.
	 * @return its exit code, or -1 when it cannot be run
	 */
	public int executeSilentCommand(String sCommand)
	{
		Debug.out("OMARegistry", "executeSilentCommand", sCommand, 4);
		try
		{
			Vector vArgs = new Vector();
			StringTokenizer st = new StringTokenizer(sCommand);
			while (st.hasMoreTokens())
				vArgs.addElement(st.nextToken());
			Process pCommand = new ProcessBuilder(vArgs).redirectErrorStream(true).start();
			pCommand.getOutputStream().close();
			BufferedReader brOut = new BufferedReader(new InputStreamReader(pCommand.getInputStream()));
			String sLine;
			while ((sLine = brOut.readLine()) != null)
				Debug.out("OMARegistry", "executeSilentCommand", sLine, 4);
			return pCommand.waitFor();
		}
		catch (Throwable e)
		{
			Debug.out("OMARegistry", "executeSilentCommand", "Could not run " + sCommand + ": " + e, 1);
			return -1;
		}
	}
}
