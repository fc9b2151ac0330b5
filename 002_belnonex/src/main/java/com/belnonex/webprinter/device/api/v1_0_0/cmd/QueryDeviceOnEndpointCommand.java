/*
 * Asks under QUERY_DEVICE_ON_ENDPOINT for devices tied to a client serial number and a list of
 * platform users; the constructor passes that name to the base command. Only queryShareToMe starts
 * with a value, and the other fields stay null until set.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

public class QueryDeviceOnEndpointCommand extends AbstractCommand
{
    
    private static final long serialVersionUID = -3442147059617913560L;
    
    public final static String COMMAND = "QUERY_DEVICE_ON_ENDPOINT";
    
    private String clientSn;
    /**
     * Starts as true, so a command built without calling the setter has this flag on; the setter
     * can still store false or null.
     */
    private Boolean queryShareToMe = true;
    
    public Boolean getQueryShareToMe() {
		return queryShareToMe;
	}

	public void setQueryShareToMe(Boolean queryShareToMe) {
		this.queryShareToMe = queryShareToMe;
	}

	/**
	 * Declared below the flag's accessors but an ordinary instance field; the setter keeps the
	 * list reference as passed.
	 */
	private List<PlatformUser> platformUsers;

    public QueryDeviceOnEndpointCommand()
    {
        super(COMMAND);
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
