/*
 * Delivers events to listeners inside the same JVM. dispatch fetches EventListener instances from
 * BeanContext and takes a snapshot of the caller's user id, principal and user from UserContext.
 * It then hands one EventListenerExecution per listener to a shared AsyncChain. Each execution
 * installs that snapshot before calling the listener, so listeners see the dispatcher's identity
 * whenever the chain runs them.
 */
package com.belnonex.webprinter.framework.event.invm;

import com.belnonex.webprinter.framework.async.AsyncChain;
import com.belnonex.webprinter.framework.async.AsyncContext;
import com.belnonex.webprinter.framework.async.AsyncExecution;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventContainer;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.webprinter.framework.mvc.api.Principal;
import com.belnonex.webprinter.framework.mvc.api.UserContext;

import java.util.List;

public class InVMEventContainer implements EventContainer {
	
	static class EventListenerExecution implements AsyncExecution<Void> {

		private EventListener listener;
		private Event event;
		private String userId;
		private Principal principal;
		private Object user;

		public EventListenerExecution(EventListener listener, Event event,
				String userId, Principal principal, Object user) {
			this.listener = listener;
			this.event = event;
			this.userId = userId;
			this.principal = principal;
			this.user = user;
		}

		@Override
		public Void execute(AsyncContext context) {
			// Saves whatever context is current where the execution runs, so the finally block can
			// put it back and the dispatcher's identity does not leak into later work on that
			// context.
			String backupUserId = UserContext.get();
			Principal backupPrincipal = UserContext.getPrincipal();
			Object backupUser = UserContext.getUser();
			try {
				UserContext.set(userId);
				UserContext.setPrincipal(principal);
				UserContext.setUser(user);
				listener.on(event);
			} catch (Exception e) {
				// Failures are printed and then rethrown wrapped as RuntimeException, so whoever
				// runs execute still sees them.
				e.printStackTrace();
				//TODO 是否需要抛出异常以使framework记录日志
				throw new RuntimeException(e);
			} finally {
				UserContext.set(backupUserId);
				UserContext.setPrincipal(backupPrincipal);
				UserContext.setUser(backupUser);
			}

			return null;
		}
	}
	
	private AsyncChain chain = AsyncChain.create();

	public InVMEventContainer() {
		System.out.println("Inited InVMEventContainer");
	}

	@Override
	public void dispatch(Event event) {
		List<EventListener> listeners = getListeners(event);

		// Captured once per dispatch, before the loop, so every listener for this event gets the
		// same identity even if the chain runs it later.
		String userId = UserContext.get();
		Principal principal = UserContext.getPrincipal();
		Object user = UserContext.getUser();
		for (EventListener listener : listeners) {
			chain.execute(new EventListenerExecution(listener,event,userId,principal,user));
		}
	}

	private List<EventListener> getListeners(Event event) {
		List<EventListener> listeners = BeanContext
				.getInstances(EventListener.class);
		//FIXME 处理EventFilter
		return listeners;
	}

}
