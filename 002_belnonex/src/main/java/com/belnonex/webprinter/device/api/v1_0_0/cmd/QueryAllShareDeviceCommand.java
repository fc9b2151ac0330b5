/*
 * Carries one share code under the command name QUERY_SHARE_DEVICE, which the constructor passes
 * to the base command; the setter stores the code unchecked, and it is null until set.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class QueryAllShareDeviceCommand extends AbstractCommand
{
    
    private static final long serialVersionUID = 6612804804745902393L;
    
    public final static String COMMAND = "QUERY_SHARE_DEVICE";
    
    private String shareCode;

    public QueryAllShareDeviceCommand()
    {
        super(COMMAND);
    }

    public String getShareCode() {
		return shareCode;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}
  

    
}
