/*
 * Picks a printer manager by operating system, creating a new one on each call: WinPrnMgr on
 * Windows, MacPrnMgr on macOS and LinuxPrnMgr on every other system, so the result is never null.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns;

import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgr;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgrFactory;
import com.belnonex.webprinter.utils.OSUtil;

public class PrnMgrFactoryImpl implements PrnMgrFactory {

	@Override
	public PrnMgr getPrnMgr() {
		PrnMgr mgr = null;
		if (OSUtil.isWindows()) {
				mgr = new WinPrnMgr();
		} else if (OSUtil.isMacOSX()) {
				mgr = new MacPrnMgr();
		}else{
			// 暂不区分 debian ubuntu
			mgr = new LinuxPrnMgr();
		}
		return mgr;
	}

}
