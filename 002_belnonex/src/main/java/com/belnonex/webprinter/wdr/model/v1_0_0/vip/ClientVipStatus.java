/*
 * Serializable holder of a client's VIP state: whether it is a VIP, whether it is logged in, and
 * an invalid date kept as plain text.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.vip;

import java.io.Serializable;

public class ClientVipStatus implements Serializable{
	private static final long serialVersionUID = 547292267852877473L;
/**
 * The Boolean wrappers stay null until set, which keeps "never set" apart from an explicit false;
 * the date string is stored with no parsing or checks.
 */
private Boolean isVip;
   private Boolean isLoggedIn;
   private String sInvalidDate;
public Boolean getIsVip() {
	return isVip;
}
public void setIsVip(Boolean isVip) {
	this.isVip = isVip;
}
public Boolean getIsLoggedIn() {
	return isLoggedIn;
}
public void setIsLoggedIn(Boolean isLoggedIn) {
	this.isLoggedIn = isLoggedIn;
}
public String getsInvalidDate() {
	return sInvalidDate;
}
public void setsInvalidDate(String sInvalidDate) {
	this.sInvalidDate = sInvalidDate;
}
}
