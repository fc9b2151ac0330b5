package com.belnonex.webprinter.auth.api.v1_0_0;

import com.belnonex.mvc.api.v1_0_0.user.Principal;

/**
 * Callers get only a boolean, so the reason for a refusal is never reported.
 */
public interface AuthorityProvider {

    /**
     * Checks the principal against the given authority roles.
     */
    public boolean check(Principal principal, String[] authRoles);

}
