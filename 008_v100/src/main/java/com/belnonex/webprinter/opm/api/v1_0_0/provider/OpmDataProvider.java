/*
 * Serves fixed dropdown option lists for the operation manager pages. getData maps a data id to
 * one of six private builders. Each builder creates a new list of text/value maps through
 * createDataItem, so no state is shared between calls and callers may change what they receive.
 * supportDataIds reports the single id opm, while getData matches the finer ids portType,
 * meterType, alarmLevel, supplyType, alarmDesc and alarmLevelMap.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.provider;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.webprinter.data.api.v1_0_0.DataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 操作管理数据提供器
 */
@OsgiService(id="OpmDataProvider")
public class OpmDataProvider implements DataProvider {

	@Override
	public List<String> supportDataIds() {
		return Arrays.asList("opm");
	}

	@Override
	public List<Map<String,String>> getData(String dataId) {
		// StringUtils.equals is null-safe, so a null id matches none of these branches and ends in
		// the empty list. Matching is case-sensitive: portType matches but PortType does not.
		if(StringUtils.equals(dataId, "portType")) return getPortTypeData();
		if(StringUtils.equals(dataId, "meterType")) return getMeterTypeData();
		if(StringUtils.equals(dataId, "alarmLevel")) return getAlarmLevelData();
		if(StringUtils.equals(dataId, "supplyType")) return getSupplyTypeData();
		if(StringUtils.equals(dataId, "alarmDesc")) return getAlarmDescData();
		if(StringUtils.equals(dataId, "alarmLevelMap")) return getAlarmLevelMapData();
		// Unknown ids get a new empty list rather than null, so callers can iterate without a null
		// check.
		return new ArrayList<Map<String,String>>();
	}

	/**
	 * 端口类型下拉项
	 */
	private List<Map<String,String>> getPortTypeData() {
		List<Map<String,String>> ret = new ArrayList<Map<String,String>>();
		ret.add(createDataItem("USB", "USB"));
		ret.add(createDataItem("网络", "NET"));
		return ret;
	}

	/**
	 * 抄表类型下拉项
	 */
	private List<Map<String,String>> getMeterTypeData() {
		List<Map<String,String>> ret = new ArrayList<Map<String,String>>();
		ret.add(createDataItem("黑白印量", "monoTotalOid"));
		ret.add(createDataItem("彩色印量", "colorTotalOid"));
		return ret;
	}

	/**
	 * 报警等级下拉项
	 */
	private List<Map<String,String>> getAlarmLevelData() {
		// The values are the strings 0 to 3 in ascending order, each paired with a label.
		List<Map<String,String>> ret = new ArrayList<Map<String,String>>();
		ret.add(createDataItem("正常", "0"));
		ret.add(createDataItem("警告", "1"));
		ret.add(createDataItem("严重", "2"));
		ret.add(createDataItem("其他", "3"));
		return ret;
	}

	/**
	 * 耗材类型下拉项
	 */
	private List<Map<String,String>> getSupplyTypeData() {
		List<Map<String,String>> ret = new ArrayList<Map<String,String>>();
		// Eleven entries; ink and inkCartridge share the same label, so text is not unique and
		// only value tells them apart.
		ret.add(createDataItem("其他", "other"));
		ret.add(createDataItem("未知", "unknown"));
		ret.add(createDataItem("废粉仓", "wasteToner"));
		ret.add(createDataItem("墨粉", "toner"));
		ret.add(createDataItem("墨盒", "ink"));
		ret.add(createDataItem("墨盒", "inkCartridge"));
		ret.add(createDataItem("色带", "inkRibbon"));
		ret.add(createDataItem("废墨仓", "wasteInk"));
		ret.add(createDataItem("感光鼓", "opc"));
		ret.add(createDataItem("显影剂", "developer"));
		ret.add(createDataItem("定影润滑油", "fuserOil"));
		return ret;
	}

	/**
	 * 报警信息下拉项
	 */
	private List<Map<String,String>> getAlarmDescData() {
		// Fourteen alarm codes with labels, listed in the same order as the codes in
		// getAlarmLevelMapData.
		List<Map<String,String>> ret = new ArrayList<Map<String,String>>();
		ret.add(createDataItem("门打开", "DoorOpen"));
		ret.add(createDataItem("打印机错误", "Error"));
		ret.add(createDataItem("无碳粉", "NoToner"));
		ret.add(createDataItem("卡纸", "Jammed"));
		ret.add(createDataItem("打印机离线", "Offline"));
		ret.add(createDataItem("低碳粉", "LowToner"));
		ret.add(createDataItem("少纸", "LowPaper"));
		ret.add(createDataItem("无纸", "NoPaper"));
		ret.add(createDataItem("输出纸箱满", "OutputBinFull"));
		ret.add(createDataItem("停止打印", "StoppedPrinting"));
		ret.add(createDataItem("无法打印", "CannotPrintPage"));
		ret.add(createDataItem("纸张问题", "PaperProblem"));
		ret.add(createDataItem("打印机内存不足", "OutOfMemory"));
		ret.add(createDataItem("正常", "Normal"));
		return ret;
	}

	/**
	 * 报警等级MAP下拉项
	 */
	private List<Map<String,String>> getAlarmLevelMapData() {
		// Here text holds a level rather than a display label. The five codes DoorOpen through
		// Offline map to FAULT, the eight from LowToner through OutOfMemory map to WARNING, and
		// Normal maps to NORMAL. For example, the item whose value is Jammed has text FAULT.
		List<Map<String,String>> ret = new ArrayList<Map<String,String>>();
		ret.add(createDataItem("FAULT", "DoorOpen"));
		ret.add(createDataItem("FAULT", "Error"));
		ret.add(createDataItem("FAULT", "NoToner"));
		ret.add(createDataItem("FAULT", "Jammed"));
		ret.add(createDataItem("FAULT", "Offline"));
		ret.add(createDataItem("WARNING", "LowToner"));
		ret.add(createDataItem("WARNING", "LowPaper"));
		ret.add(createDataItem("WARNING", "NoPaper"));
		ret.add(createDataItem("WARNING", "OutputBinFull"));
		ret.add(createDataItem("WARNING", "StoppedPrinting"));
		ret.add(createDataItem("WARNING", "CannotPrintPage"));
		ret.add(createDataItem("WARNING", "PaperProblem"));
		ret.add(createDataItem("WARNING", "OutOfMemory"));
		ret.add(createDataItem("NORMAL", "Normal"));
		return ret;
	}

	/**
	 * 生成下拉项数据项
	 */
	private Map<String,String> createDataItem(String text, String value) {
		// A new HashMap on each call with exactly the keys text and value; null arguments are
		// stored as null values.
		Map<String,String> item = new HashMap<String,String>();
		item.put("text", text);
		item.put("value", value);
		return item;
	}
}
