/*
 * Single-method contract: dispatch hands an event to whichever listeners the implementation
 * selects.
 */
package com.belnonex.webprinter.framework.event;

/**
 * 事件容器,一般来说一个事件容器代表一条通路，负责事件路由。
 * 
 *
 */
public interface EventContainer {

	public void dispatch(Event event);
	
}
