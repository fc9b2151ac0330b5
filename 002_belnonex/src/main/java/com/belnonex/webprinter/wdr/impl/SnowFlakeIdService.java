package com.belnonex.webprinter.wdr.impl;

import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.wdr.api.IdService;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The worker is built on the first id request. From then on a timer reads the configured ids again
 * and replaces the worker when they change.
 */
public class SnowFlakeIdService implements IdService, BeanLifeCycle {
	String WORKER_ID_CONFIG;
	String DATACENTER_ID_CONFIG;
	private int refreshInterval;
	private volatile SnowflakeIdWorker worker;
	private Timer timer;

	/**
	 * synchronized so that concurrent first calls create a single worker and a single timer.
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
		// 0 means not configured and falls back to 60000 ms. The first check runs one interval
		// after start.
		if (refreshInterval == 0) {
			refreshInterval = 60 * 1000;
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				SnowflakeIdWorker current = worker;
				if (current != null) {
					long datacenterId = idOrCurrent("strato.idservice.snowflake.datacenterId", current.getDatacenterId());
					long workerId = idOrCurrent("strato.idservice.snowflake.workerId", current.getWorkerId());
					if (datacenterId != current.getDatacenterId()
							|| workerId != current.getWorkerId()) {
						SnowflakeIdWorker newWorker = SnowflakeIdWorker.getInstance(workerId, datacenterId);
						worker = newWorker;
					}
				}

			}
		}, refreshInterval, refreshInterval);
	}

	private long idOrCurrent(String key, long current) {
		try {
			return Integer.parseInt(GlobalEnvironment.getInstance().get(key, current + ""));
		} catch (Exception e) {
			return current;
		}
	}

	private int getDatacenterId() {

		Random r = new Random();
		// If the property is unset, a random value from 0 to 31 is the default. An unparsable
		// value also keeps that random number.
		int iDatacenterId = r.nextInt(32);
		String datacenterId = GlobalEnvironment.getInstance().get("strato.idservice.snowflake.datacenterId", iDatacenterId + "");
		try {
			iDatacenterId = Integer.parseInt(datacenterId);
		} catch (Exception e) {
		}
		return iDatacenterId;
	}

	private int getWorkerId() {
		Random r = new Random();
		int iWorkerId = r.nextInt(32);
		String workerId = GlobalEnvironment.getInstance().get("strato.idservice.snowflake.workerId", iWorkerId + "");
		try {
			iWorkerId = Integer.parseInt(workerId);
		} catch (Exception e) {
		}
		return iWorkerId;
	}

	@Override
	public long nextval() {
		SnowflakeIdWorker worker = getWorker();
		return worker.nextId();
	}

	@Override
	public long[] nextvals(int quantity) {
		SnowflakeIdWorker worker = getWorker();
		// quantity 0 gives an empty array, and a negative quantity throws
		// NegativeArraySizeException.
		long[] ret = new long[quantity];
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
