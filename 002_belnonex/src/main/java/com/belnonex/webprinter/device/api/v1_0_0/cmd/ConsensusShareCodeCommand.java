/*
 * Wraps a single share code under the CONSENSUS_SHARE_CODE command name, which the constructor
 * passes to the base command; the code stays null until setShareCode is called.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ConsensusShareCodeCommand extends AbstractCommand
{
    
    private static final long serialVersionUID = 6891851355890066487L;
    
    public final static String COMMAND = "CONSENSUS_SHARE_CODE";
    
    private String shareCode;
    
    public ConsensusShareCodeCommand()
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
