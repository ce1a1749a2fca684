package tools.install.engines;

/**
 * Traces the installer's steps: level 1 is an error, 4 a trace step. A message is printed when
 * its level is at or below the one given by -Ddebug (default 4).
 */
public class Debug
{
	public static void out(String sClassName, String sMethod, String sMessage, int iLevel)
	{
		if (iLevel <= Integer.getInteger("debug", 4).intValue())
			System.err.println(sClassName + "." + sMethod + ": " + sMessage);
	}
}
