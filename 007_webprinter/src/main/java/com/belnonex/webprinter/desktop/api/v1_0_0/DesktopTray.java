/*
 * Declares tray messages at three levels, a screen-lock prevention flag with its getter, and a way
 * to open the console.
 */
package com.belnonex.webprinter.desktop.api.v1_0_0;

public interface DesktopTray {

	public void trayInfo(String msg);
	public void trayError(String msg);
	public void trayWarn(String msg);
	
	public void setPreventScreenLock(boolean flag);
	public boolean isPreventScreenLock();
	
    public void openConsole();
}
