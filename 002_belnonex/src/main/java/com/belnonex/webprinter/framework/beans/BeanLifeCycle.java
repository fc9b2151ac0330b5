/*
 * Hooks that BeanContext calls on registered beans: init() from initAll and destroy() from
 * destroyAll.
 */
package com.belnonex.webprinter.framework.beans;

public interface BeanLifeCycle {
	
	void init();
	void destroy();
	
}
