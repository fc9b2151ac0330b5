/*
 * Holds a list of platform users and a control serial number under the
 * DE_REQUEST_PLATFORM_DEVICE_INFO name, which the constructor passes to the base command. Both
 * fields start null and are set and read only through their accessors.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

public class RequestPlatformDeviceInfoCommand extends AbstractCommand
{
    
    private static final long serialVersionUID = 3396013007286140333L;
    
    public final static String COMMAND = "DE_REQUEST_PLATFORM_DEVICE_INFO";
    
    /**
     * Stored by reference in the setter, so the getter returns the same list object the caller
     * supplied.
     */
    private List<PlatformUser> platformUsers;
    private String controlSn;

    
    public RequestPlatformDeviceInfoCommand()
    {
        super(COMMAND);
    }

    
    public List<PlatformUser> getPlatformUsers()
    {
        return platformUsers;
    }

    
    public void setPlatformUsers(List<PlatformUser> platformUsers)
    {
        this.platformUsers = platformUsers;
    }


	public String getControlSn() {
		return controlSn;
	}




	public void setControlSn(String controlSn) {
		this.controlSn = controlSn;
	}
    
    
}
