package com.belnonex.webprinter.auth.api.v1_0_0;

import com.belnonex.webprinter.framework.mvc.api.Principal;

/**
 * Callers get only a boolean, so the reason for a refusal is never reported.
 */
public interface AuthorityProvider {

    /**
     * Checks the principal against the given authority roles.
     */
    public boolean check(Principal principal, String[] authRoles);

}
