package tools.install.containers;

import java.io.File;

/**
 * A file of the system being installed on.
 */
public class OSFile extends File
{
	public OSFile(String sPath)
	{
		super(sPath);
	}
}
