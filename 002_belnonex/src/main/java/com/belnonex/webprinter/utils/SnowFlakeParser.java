/*
 * Recovers the parts of a snowflake id by slicing its binary form from the right: 12 sequence
 * bits, then 5 worker bits, 5 data-center bits and the remaining timestamp bits. The timestamp
 * bits are added to twepoch to give a Date. parseTaskIdDate reads the base-36 id after the last
 * hyphen of a task id and returns only that date.
 */
package com.belnonex.webprinter.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SnowFlakeParser {

    /**
     * 起始时间戳，用于扭转生成ID的毫秒值
     */
	private final long twepoch = 1420041600000L;
	
    /**
     * 每一部分占用的位数
     */
    private long workerIdBits = 5L; //机器标识位数
    private long datacenterIdBits = 5L; //数据中心标识位数
    private static final long sequenceBits = 12L; //毫秒内自增位

    /**
     * 每一部分向左的位移
     */
    private long workerIdShift = sequenceBits;
    private long dataCenterIdShift = sequenceBits + workerIdBits;
    private long timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits;
	
    
    
	/**
	 * 通过雪花编码，定位id相关时间,机器，数据中心,流水号等信息
	 * @param id
	 * @return
	 */
	public Map<String, Object> parseInfo ( long id ) {

		String sonwFlakeId = Long.toBinaryString(id);
		int len = sonwFlakeId.length();

		Map<String, Object> map = new HashMap<>();
		// 根据位移计算出相关信息
		int sequenceStart = (int) (len < workerIdShift ? 0 : (len - workerIdShift));
		int workerStart = (int) (len < dataCenterIdShift ? 0 : (len - dataCenterIdShift));

		int timeStart = (int) (len < timestampLeftShift ? 0 : (len - timestampLeftShift));

		String sequence = sonwFlakeId.substring(sequenceStart, len);
		String workerId = sequenceStart == 0 ? "0" : sonwFlakeId.substring(workerStart, sequenceStart);
		String dataCenterId = workerStart == 0 ? "0" : sonwFlakeId.substring(timeStart, workerStart);
		String time = timeStart == 0 ? "0" : sonwFlakeId.substring(0, timeStart);

		// 计算时间，使用计算出的时间差和起始时间的和得毫秒数，然后格式化
		int sequenceInt = Integer.valueOf(sequence, 2);
		map.put("sequence", sequenceInt);

		int workerIdInt = Integer.valueOf(workerId, 2);
		map.put("workerId", workerIdInt);

		int dataCenterIdInt = Integer.valueOf(dataCenterId, 2);
		map.put("dataCenter", dataCenterIdInt);

		long diffTime = Long.parseLong(time, 2);
		long timeLong = diffTime + twepoch;
		Date date = fromatTime(timeLong);
		map.put("date", date);

		return map;

	}
	
	public static Date getSnowFlakeDate(long id) {
		SnowFlakeParser sonwFlakeId = new SnowFlakeParser();
		Map<String, Object> jsonObject = sonwFlakeId.parseInfo(id);
		Object dateObj = jsonObject.get("date");
		return (Date)dateObj;
	}
	
	private static Date fromatTime(long date) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		return calendar.getTime();
	}
	
	public static Date parseTaskIdDate(String taskId) {
		int index = taskId.lastIndexOf("-");
		// With no hyphen, lastIndexOf gives -1 and the whole task id is parsed; a value that is
		// not valid base 36 throws NumberFormatException.
		String sid = taskId.substring(index+1);
		long id = Long.valueOf(sid, 36);
		Date date = getSnowFlakeDate(id);
		return date;
	}
}
