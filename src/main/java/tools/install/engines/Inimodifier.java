package tools.install.engines;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Edits an ini or plain text file in memory and writes it back on flush(). A section is named by
 * its header line ("[Files]"); section "" is what stands before the first header, the whole of a
 * file that has none.
 */
public class Inimodifier
{
	private File		fFile;
	private InstallLog	lLog;
	private Vector		vLines = new Vector();

	public Inimodifier(String sFile) throws InstallCriticalException
	{
		this(sFile, null);
	}

	/**
	 * @param lLog the install log that flush() records the file in, or null
	 */
	public Inimodifier(String sFile, InstallLog lLog) throws InstallCriticalException
	{
		fFile = new File(sFile);
		this.lLog = lLog;
		if (fFile.exists())
		{
			try
			{
				BufferedReader brIn = new BufferedReader(new FileReader(fFile));
				String sLine;
				while ((sLine = brIn.readLine()) != null)
					vLines.addElement(sLine);
				brIn.close();
			}
			catch (IOException e)
			{
				throw new InstallCriticalException("Could not read " + sFile + ": " + e.getMessage(), "1");
			}
		}
	}

	public File getFile()
	{
		return fFile;
	}

	//a header has no blanks, so a shell test such as "[ -f x ]" is not one
	private static boolean isHeader(String sLine)
	{
		sLine = sLine.trim();
		return sLine.startsWith("[") && sLine.endsWith("]") && sLine.indexOf(' ') < 0;
	}

	//index of the section's first line, -1 when the section is missing
	private int findSection(String sSection)
	{
		if (sSection.length() == 0)
			return 0;
		for (int i = 0; i < vLines.size(); i++)
		{
			if (((String) vLines.elementAt(i)).trim().equals(sSection))
				return i + 1;
		}
		return -1;
	}

	//index after the last line of the section that starts at iStart; -1 stays -1
	private int sectionEnd(int iStart)
	{
		int i = iStart;
		while (i >= 0 && i < vLines.size() && !isHeader((String) vLines.elementAt(i)))
			i++;
		return i;
	}

	//the section's lines that are not blank, trimmed
	public Vector getSectionLines(String sSection)
	{
		Vector vSection = new Vector();
		int iStart = findSection(sSection);
		int iEnd = sectionEnd(iStart);
		for (int i = iStart; i < iEnd; i++)
		{
			String sLine = ((String) vLines.elementAt(i)).trim();
			if (sLine.length() > 0)
				vSection.addElement(sLine);
		}
		return vSection;
	}

	//index of the key's line in the section, -1 when it is not there
	private int findKey(String sSection, String sKey)
	{
		int iStart = findSection(sSection);
		int iEnd = sectionEnd(iStart);
		for (int i = iStart; i < iEnd; i++)
		{
			String sLine = (String) vLines.elementAt(i);
			int iEquals = sLine.indexOf('=');
			if (iEquals > 0 && sLine.substring(0, iEquals).trim().equals(sKey))
				return i;
		}
		return -1;
	}

	//the key's value in the section, null when it is not there
	public String getcontent(String sSection, String sKey)
	{
		int iLine = findKey(sSection, sKey);
		if (iLine < 0)
			return null;
		String sLine = (String) vLines.elementAt(iLine);
		return sLine.substring(sLine.indexOf('=') + 1).trim();
	}

	//sets key=value, adding the line at the end of the section when the key is missing
	public void modifycontent(String sSection, String sKey, String sValue)
	{
		int iLine = findKey(sSection, sKey);
		if (iLine < 0)
			appendcontent(sSection, sKey + "=" + sValue);
		else
			vLines.setElementAt(sKey + "=" + sValue, iLine);
	}

	//adds the line at the end of the section, and the section at the end of the file when missing
	public void appendcontent(String sSection, String sLine)
	{
		int iStart = findSection(sSection);
		if (iStart < 0)
		{
			vLines.addElement(sSection);
			iStart = vLines.size();
		}
		vLines.insertElementAt(sLine, sectionEnd(iStart));
	}

	public void modifyWholeLine(String sSection, String sOldLine, String sNewLine)
	{
		int iStart = findSection(sSection);
		int iEnd = sectionEnd(iStart);
		for (int i = iStart; i < iEnd; i++)
		{
			if (((String) vLines.elementAt(i)).trim().equals(sOldLine))
				vLines.setElementAt(sNewLine, i);
		}
	}

	//writes the file and records it in the install log, when one was given
	public void flush() throws InstallCriticalException
	{
		try
		{
			FileWriter fwOut = new FileWriter(fFile);
			for (int i = 0; i < vLines.size(); i++)
				fwOut.write(vLines.elementAt(i) + "\n");
			fwOut.close();
		}
		catch (IOException e)
		{
			throw new InstallCriticalException("Could not write " + fFile + ": " + e.getMessage(), "1");
		}
		if (lLog != null)
			lLog.addFile(fFile.getPath());
	}
}
