/*
 * Declares one contract that maps a token string to a Principal.
 */
package com.belnonex.webprinter.auth.api.v1_0_0;

import com.belnonex.webprinter.framework.mvc.api.Principal;

/**
 * 认证提供者
 */
public interface AuthenticationProvider {
    Principal validate(String token);
}
