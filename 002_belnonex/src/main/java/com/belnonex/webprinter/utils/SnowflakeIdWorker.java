package com.belnonex.webprinter.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Snowflake ids: 41 bits of milliseconds since 2015-01-01, 5 bits of data center, 5 bits of
 * worker and a 12-bit sequence within the millisecond. One worker per pair of ids, so ids from one
 * pair never repeat within this process.
 */
public class SnowflakeIdWorker {

	private static final long EPOCH = 1420070400000L;
	private static final long WORKER_BITS = 5L;
	private static final long DATACENTER_BITS = 5L;
	private static final long SEQUENCE_BITS = 12L;
	private static final long MAX_ID = ~(-1L << WORKER_BITS);
	private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

	private static final Map<String, SnowflakeIdWorker> workers = new HashMap<String, SnowflakeIdWorker>();

	private final long workerId;
	private final long datacenterId;
	private long sequence = 0L;
	private long lastTimestamp = -1L;

	private SnowflakeIdWorker(long workerId, long datacenterId) {
		if (workerId < 0 || workerId > MAX_ID || datacenterId < 0 || datacenterId > MAX_ID) {
			throw new IllegalArgumentException("worker and data center ids go from 0 to " + MAX_ID);
		}
		this.workerId = workerId;
		this.datacenterId = datacenterId;
	}

	public static synchronized SnowflakeIdWorker getInstance(long workerId, long datacenterId) {
		String key = workerId + "-" + datacenterId;
		SnowflakeIdWorker worker = workers.get(key);
		if (worker == null) {
			worker = new SnowflakeIdWorker(workerId, datacenterId);
			workers.put(key, worker);
		}
		return worker;
	}

	public long getWorkerId() {
		return workerId;
	}

	public long getDatacenterId() {
		return datacenterId;
	}

	public synchronized long nextId() {
		long timestamp = System.currentTimeMillis();
		if (timestamp < lastTimestamp) {
			// the clock went back: wait for it to pass the last id's time
			timestamp = lastTimestamp;
		}
		if (timestamp == lastTimestamp) {
			sequence = (sequence + 1) & SEQUENCE_MASK;
			if (sequence == 0) {
				while ((timestamp = System.currentTimeMillis()) <= lastTimestamp) {
					Thread.yield();
				}
			}
		} else {
			sequence = 0L;
		}
		lastTimestamp = timestamp;
		return ((timestamp - EPOCH) << (WORKER_BITS + DATACENTER_BITS + SEQUENCE_BITS))
				| (datacenterId << (WORKER_BITS + SEQUENCE_BITS))
				| (workerId << SEQUENCE_BITS)
				| sequence;
	}
}
