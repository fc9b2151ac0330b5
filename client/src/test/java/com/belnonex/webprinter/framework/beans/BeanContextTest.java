/*
 * Proxies from BeanContext.newInstance look up their bean when called, not when created. Both
 * proxies are therefore made before any bean is registered. A call through a proxy with no
 * matching type or name fails with NoServiceFoundException.
 */
package com.belnonex.webprinter.framework.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The client wires its services through BeanContext: a proxy made at start-up finds the bean that
 * is registered later, and initAll starts every registered bean.
 */
public class BeanContextTest {

	public interface Greeter {
		String greet(String name);
	}

	public interface Unregistered {
		void call();
	}

	public static class FormalGreeter implements Greeter, BeanLifeCycle {
		int inits;
		public String greet(String name) { return "Dear " + name; }
		/**
		 * Counts init calls, so the test can see how many times initAll reached this bean.
		 */
		public void init() { inits++; }
		public void destroy() { }
	}

	public static class CasualGreeter implements Greeter {
		public String greet(String name) { return "Hi " + name; }
	}

	@Test
	public void proxyRoutesToBeansRegisteredLaterAndInitAllStartsThem() {
		Greeter proxy = BeanContext.newInstance(Greeter.class);
		// The name "casual" selects CasualGreeter, while the unnamed proxy resolves to
		// FormalGreeter, the Greeter registered first.
		Greeter casual = BeanContext.newInstance(Greeter.class, "casual");

		FormalGreeter formal = new FormalGreeter();
		BeanContext.register(formal);
		BeanContext.register(new CasualGreeter());

		assertEquals("Dear Ann", proxy.greet("Ann"));
		assertEquals("Hi Ann", casual.greet("Ann"));
		assertEquals(2, BeanContext.getInstances(Greeter.class).size());

		BeanContext.initAll();
		// listed under Greeter and under BeanLifeCycle
		assertEquals(2, formal.inits);
	}

	@Test
	public void aCallWithNoBeanBehindItFails() {
		Unregistered proxy = BeanContext.newInstance(Unregistered.class);
		assertThrows(NoServiceFoundException.class, proxy::call);
		// A name with no registered bean also fails only when the proxy is called, not when
		// newInstance makes it.
		assertThrows(NoServiceFoundException.class, () -> BeanContext.newInstance(Greeter.class, "nosuchbean").greet("x"));
	}
}
