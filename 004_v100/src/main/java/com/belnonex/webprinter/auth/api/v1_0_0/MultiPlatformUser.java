/*
 * Serializable user record: an id, a name and the list of IPlatformUser entries behind the user.
 */
package com.belnonex.webprinter.auth.api.v1_0_0;

import java.io.Serializable;
import java.util.List;

/**
 * A signed-in user of the platform, with the platform users (one a login platform) behind it.
 */
public class MultiPlatformUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String userName;

    /**
     * Typed to the IPlatformUser interface, so it can hold any implementation; each element must
     * itself be serializable for this object to serialize.
     */
    private List<IPlatformUser> platformUsers;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<IPlatformUser> getPlatformUsers() {
        return platformUsers;
    }

    public void setPlatformUsers(List<IPlatformUser> platformUsers) {
        this.platformUsers = platformUsers;
    }
}
