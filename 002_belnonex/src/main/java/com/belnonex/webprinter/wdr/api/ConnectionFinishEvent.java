/*
 * Event holding one uniman flag, set by the constructor and changeable through its setter.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.framework.event.Event;

/**
 * 管控连接完毕后的事件。
 */
public class ConnectionFinishEvent implements Event {
	
	private boolean uniman;
	
	public ConnectionFinishEvent(boolean uniman){
		this.uniman = uniman;
	}

	
	public boolean isUniman() {
		return uniman;
	}

	public void setUniman(boolean uniman) {
		this.uniman = uniman;
	}
	

}
