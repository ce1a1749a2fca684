package tools.install.engines;

/**
 * A failure that aborts the install; its code is the exit status of the installer.
 */
public class InstallCriticalException extends Exception
{
	private String	sCode;

	public InstallCriticalException(String sMessage, String sCode)
	{
		super(sMessage);
		this.sCode = sCode;
	}

	public String getCode()
	{
		return sCode;
	}
}
