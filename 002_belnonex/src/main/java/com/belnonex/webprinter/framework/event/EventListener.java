/*
 * Callback contract: on receives each event an EventContainer delivers.
 */
package com.belnonex.webprinter.framework.event;

/**
 * 事件监听器，该接口负责处理EventContainer分发过来的事件。
 * 
 *
 */
public interface EventListener {

	public void on(Event e);
}
