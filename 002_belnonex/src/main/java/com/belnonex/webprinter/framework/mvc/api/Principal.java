/*
 * A Serializable identity with a user id and a settable user object, plus two constants named as
 * session attribute keys.
 */
package com.belnonex.webprinter.framework.mvc.api;

import java.io.Serializable;

public interface Principal extends Serializable{
	public static final String ATTR_PRINCIPAL_IN_SESSION = "_strato_principal_";
	public static final String ATTR_USER_IN_SESSION = "_strato_user_";
	
	public String getUserId();
	public Object getUser();
	public void setUser(Object user);
}
