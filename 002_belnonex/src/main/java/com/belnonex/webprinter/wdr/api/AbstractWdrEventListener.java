/*
 * Base for WDR listeners filtered to WdrMessageEvent; init and destroy are final and only call the
 * onInit and onDestroy hooks, which do nothing by default.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.event.EventFilter;

@EventFilter({ WdrMessageEvent.class })
public abstract class AbstractWdrEventListener implements IWdrEventListener, BeanLifeCycle {

	@Override
	public final void destroy() {
		onDestroy();
	}

	/**
	 * called by destroy()
	 */
	protected void onDestroy() {
	}

	@Override
	public final void init() {
		onInit();
	}

	/**
	 * called by init()
	 */
	protected void onInit() {
	}

}
