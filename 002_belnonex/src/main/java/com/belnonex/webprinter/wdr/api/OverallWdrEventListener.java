/*
 * Routes each WdrMessageEvent to the IWdrEventListener beans registered for its command. init
 * starts a thread that rebuilds the command-to-listeners map from BeanContext every 2 seconds for
 * 100 rounds, about 200 seconds; after that the map stays as it was last built. on looks up the
 * event's cmd, asks each listener whether it supports the event, and calls onWdrEvent on those
 * that do.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@EventFilter({ WdrMessageEvent.class })
public class OverallWdrEventListener implements EventListener, BeanLifeCycle {

	private Log logger = LogFactory.getLog(this.getClass());

	@Override
	public void on(Event event) {
		if (!WdrMessageEvent.class.isInstance(event)) {
			return;
		}
		WdrMessageEvent wdrEvent = (WdrMessageEvent) event;
		logger.info(new StringBuilder("here comes a message:").append(event).toString());
		String command = wdrEvent.getCmd();
		// Null when no listener names this command, including before the first refresh.
		List<IWdrEventListener> listeners = getListeners(command);
		if (listeners != null) {
			for (IWdrEventListener l : listeners) {
				if (l.supports(wdrEvent, command)) {
					try {
						l.onWdrEvent(wdrEvent);
					} catch (Exception | Error e) {
						logger.error("", e);
					}
				}
			}
		}
	}

	private Map<String, List<IWdrEventListener>> listeners = new ConcurrentHashMap<String, List<IWdrEventListener>>();

	// Shares the lock with the swap in refreshListeners, so a lookup never sees the map between
	// clear and putAll.
	private synchronized List<IWdrEventListener> getListeners(String command) {
		return this.listeners.get(command);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void init() {
		new Thread("WdrEventListenerObserver") {
			public void run() {
				for (int i = 0; i < 100; i++) {
					refreshListeners();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	protected void refreshListeners() {
		Map<String, List<IWdrEventListener>> map = new HashMap<String, List<IWdrEventListener>>();
		List<IWdrEventListener> listenerList = BeanContext.getInstances(IWdrEventListener.class);
		if (listenerList != null) {
			for (IWdrEventListener l : listenerList) {
				List<String> commands = l.supportedCommands();
				// supportedCommands must not return null because it is iterated directly; a
				// listener with several commands is added to each list.
				for (String cmd : commands) {
					List<IWdrEventListener> list = map.get(cmd);
					if (list == null) {
						list = new ArrayList<IWdrEventListener>();
						map.put(cmd, list);
					}
					list.add(l);
				}
			}
		}
		// The map is built outside the lock, so the lock is held only for the swap.
		synchronized (this) {
			this.listeners.clear();
			this.listeners.putAll(map);
		}
	}
}
