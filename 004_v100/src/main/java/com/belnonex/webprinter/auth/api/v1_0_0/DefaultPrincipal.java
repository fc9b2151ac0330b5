package com.belnonex.webprinter.auth.api.v1_0_0;

import com.belnonex.webprinter.framework.mvc.api.Principal;

/**
 * The principal that an AuthenticationProvider gives for a valid ticket or code: the user's id and
 * the user (a MultiPlatformUser).
 */
public class DefaultPrincipal implements Principal {

    private static final long serialVersionUID = 1L;

    private String userId;

    private Object user;

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public Object getUser() {
        return user;
    }

    @Override
    public void setUser(Object user) {
        this.user = user;
    }
}
