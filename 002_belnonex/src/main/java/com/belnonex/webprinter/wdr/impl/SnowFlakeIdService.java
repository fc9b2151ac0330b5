/*
 * Hands out snowflake ids from a worker built lazily on the first request, using datacenter and
 * worker ids from configuration or, when those are unset, random values from 0 to 31. Building the
 * worker starts a timer that re-reads both properties every refreshInterval milliseconds and swaps
 * in a new worker when either changes; destroy cancels that timer.
 */
package com.belnonex.webprinter.wdr.impl;

import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.wdr.api.IdService;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SnowFlakeIdService implements IdService, BeanLifeCycle {
	String WORKER_ID_CONFIG;
	String DATACENTER_ID_CONFIG;
	private int refreshInterval;
	/**
	 * volatile so that callers of nextval see a worker swapped in by the timer thread.
	 */
	private volatile SnowflakeIdWorker worker;
	private Timer timer;

	/**
	 * synchronized so that concurrent first calls build only one worker and start only one timer.
	 */
	private synchronized SnowflakeIdWorker getWorker() {
		if (worker != null) {
			return worker;
		}
		int datacenterId = getDatacenterId();
		int workerId = getWorkerId();

		worker = SnowflakeIdWorker.getInstance(workerId, datacenterId);

		startRefresher();
		return worker;
	}

	private void startRefresher() {
		timer = new Timer(getClass().getName());
		if (refreshInterval == 0) {
			refreshInterval = 60 * 1000;
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				SnowflakeIdWorker current = worker;
				if (current != null) {
					// The current ids serve as defaults, so an unset property keeps the worker as
					// it is instead of drawing a new random id on each tick.
					long datacenterId = idOrDefault("strato.idservice.snowflake.datacenterId", current.getDatacenterId());
					long workerId = idOrDefault("strato.idservice.snowflake.workerId", current.getWorkerId());
					if (datacenterId != current.getDatacenterId()
							|| workerId != current.getWorkerId()) {
						SnowflakeIdWorker newWorker = SnowflakeIdWorker.getInstance(workerId, datacenterId);
						worker = newWorker;
					}
				}

			}
		}, refreshInterval, refreshInterval);
	}

	// An unset or unparsable property gives the default.
	private long idOrDefault(String key, long defaultId) {
		try {
			// For example, the value "7" gives 7, while "abc" or an unset key gives the default.
			return Integer.parseInt(GlobalEnvironment.getInstance().get(key, defaultId + ""));
		} catch (Exception e) {
			return defaultId;
		}
	}

	private int getDatacenterId() {
		return (int) idOrDefault("strato.idservice.snowflake.datacenterId", new Random().nextInt(32));
	}

	private int getWorkerId() {
		return (int) idOrDefault("strato.idservice.snowflake.workerId", new Random().nextInt(32));
	}

	@Override
	public long nextval() {
		SnowflakeIdWorker worker = getWorker();
		return worker.nextId();
	}

	@Override
	public long[] nextvals(int quantity) {
		SnowflakeIdWorker worker = getWorker();
		long[] ret = new long[quantity];
		// Every id in the batch comes from the worker captured once above, so a swap during the
		// loop does not affect this batch.
		for (int i = 0; i < quantity; i++) {
			ret[i] = worker.nextId();
		}
		return ret;
	}

	@Override
	public void init() {
	}

	@Override
	public void destroy() {
		// the timer only exists once an id has been requested
		if (timer != null) {
			timer.cancel();
		}

	}
}
