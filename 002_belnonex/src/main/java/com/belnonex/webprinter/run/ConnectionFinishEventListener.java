/*
 * Runs the callback stored in Bootstrap.callback on the first ConnectionFinishEvent only; events
 * of any other type are ignored.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.webprinter.wdr.api.ConnectionFinishEvent;

@EventFilter(ConnectionFinishEvent.class)
public class ConnectionFinishEventListener implements EventListener {
	
	private boolean inited = false;
	
	@Override
	public void on(Event event) {
		if(!ConnectionFinishEvent.class.isInstance(event)){
			return;
		}
		// The flag is set before the callback runs, so a callback that throws is never retried.
		if(inited){
			return;
		}else{
			inited = true;
		}
		
		Runnable callback = Bootstrap.callback;
		callback.run();
	}

}
