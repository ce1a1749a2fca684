/*
 * Declares four installer calls; only runinstall declares InstallCriticalException, and
 * checkDependencies here takes no minimum version or dependency list.
 */
package tools.install;

import tools.install.engines.InstallCriticalException;

/**
 * The calls that every component installer offers.
 */
public interface InstallInterface
{
	public void checkDependencies(String rootPath, String OMCInstallName);

	public void runinstall(String rootPath, String OMCInstallName) throws InstallCriticalException;

	public void unInstall();

	public void configure(int option);
}
