/*
 * Process-wide singleton that forwards each dispatched Event to an EventContainer obtained from
 * BeanContext under the name "invm" when the single instance is built during class initialization.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventContainer;

public class GlobalEventContainer
	implements EventContainer {
	
	private static GlobalEventContainer instance = new GlobalEventContainer();
	
	public static GlobalEventContainer getInstance() {
		return instance;
	}
	
	private GlobalEventContainer() {
		
	}
	
	private EventContainer invm = BeanContext.newInstance(EventContainer.class, "invm");

	@Override
	public void dispatch(Event event) {
		invm.dispatch(event);
	}
}
