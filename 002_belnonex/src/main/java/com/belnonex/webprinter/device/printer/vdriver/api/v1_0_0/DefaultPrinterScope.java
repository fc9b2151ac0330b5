/*
 * Serialises temporary changes of the system default printer across threads. backup takes a
 * one-permit semaphore, waiting up to 60 seconds, records the current default through
 * NativePrinterService and returns an Impl. restore writes the saved name back and then releases.
 * A per-thread flag records whether this thread's acquire actually got the permit, so release
 * returns only a permit that was taken.
 */
package com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public interface DefaultPrinterScope {

	static class Lock {
		private static Semaphore semaphore = new Semaphore(1);
		// 此线程近期aquire成功，其它任何线程都不能aquire成功
		private static ThreadLocal<Boolean> aquiredTl = new ThreadLocal<Boolean>();

		static void aquire() {
			try {
				// On timeout the flag is false and the caller carries on without holding the lock,
				// so restore will not release anything.
				boolean aquired = semaphore.tryAcquire(60, TimeUnit.SECONDS);
				aquiredTl.set(aquired);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		static void release() {
			Boolean aquired = aquiredTl.get();
			if (aquired != null && aquired)
				semaphore.release();
			aquiredTl.set(null);
		}
	}

	class Impl implements DefaultPrinterScope {
		private String name;
		private NativePrinterService nps;

		public Impl(String name, NativePrinterService nps) {
			this.name = name;
			this.nps = nps;
		}

		@Override
		public void restore() {
			nps.setDefaultPrinter(name);
			Lock.release();
		}
	}

	void restore();

	/**
	 * Takes the lock, then saves the current default, so no other thread's temporary default is
	 * saved; restore() puts it back, then releases.
	 */
	static DefaultPrinterScope backup(NativePrinterService nps) {
		Lock.aquire();
		String name = nps.getDefaultPrinter();// 保存当前的缺省打印机
		Impl impl = new Impl(name, nps);
		return impl;
	}
}
