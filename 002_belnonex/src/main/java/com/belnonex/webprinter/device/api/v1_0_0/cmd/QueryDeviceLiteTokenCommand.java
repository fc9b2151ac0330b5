/*
 * Bundles a client serial number, three system description strings, a list of platform users and a
 * reload flag under QUERY_DEVICE_LITE_TOKEN, the name the constructor passes to the base command.
 * Each field is only stored and returned, with no checks.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

public class QueryDeviceLiteTokenCommand extends AbstractCommand
{
    
    private static final long serialVersionUID = 4165349015907951425L;
    
    public final static String COMMAND = "QUERY_DEVICE_LITE_TOKEN";
    
    private String clientSn;
    
    private String sysOs;
    private String sysName;
    private String sysUser;

    /**
     * The setter keeps the caller's list reference and the getter returns it as is, so later
     * changes the caller makes to that list show through getPlatformUsers.
     */
    private List<PlatformUser> platformUsers;
    /**
     * Boxed Boolean with three states: true, false, or null when never set. Callers that unbox it
     * must handle null first.
     */
    private Boolean forceReload;
    public Boolean getForceReload() {
		return forceReload;
	}

	public void setForceReload(Boolean forceReload) {
		this.forceReload = forceReload;
	}

	public QueryDeviceLiteTokenCommand()
    {
        super(COMMAND);
    }
    
    

	public String getSysOs() {
		return sysOs;
	}



	public void setSysOs(String sysOs) {
		this.sysOs = sysOs;
	}



	public String getSysName() {
		return sysName;
	}



	public void setSysName(String sysName) {
		this.sysName = sysName;
	}



	public String getSysUser() {
		return sysUser;
	}



	public void setSysUser(String sysUser) {
		this.sysUser = sysUser;
	}



	public String getClientSn()
    {
        return clientSn;
    }

    
    public void setClientSn(String clientSn)
    {
        this.clientSn = clientSn;
    }

	public List<PlatformUser> getPlatformUsers()
	{
		return platformUsers;
	}

	public void setPlatformUsers(List<PlatformUser> platformUsers)
	{
		this.platformUsers = platformUsers;
	}



    
    
}
