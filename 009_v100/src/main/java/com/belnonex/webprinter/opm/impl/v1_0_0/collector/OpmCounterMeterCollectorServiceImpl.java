/*
 * Takes a new meter reading for a printer that is metered by counting client print jobs instead of
 * querying the device. It loads the printer's last stored reading: its time, the adjusted color
 * and mono totals, and a JSON map of page counts per category. It then adds the pages of client
 * jobs created since that time and saves a new cumulative reading. Jobs are grouped into
 * paper-size, duplex and color keys, built by the three private helpers. Any exception is logged
 * and yields false.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.collector;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrintPaperConfig;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterCollectorService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 计数抄表收集服务实现（客户端计数）
 */
@OsgiService(id = "OpmCounterMeterCollectorServiceImpl")
public class OpmCounterMeterCollectorServiceImpl extends AbstractOpmMeterCollectorService
		implements
			OpmMeterCollectorService
{

	/**
	 * Supplies per-printer settings; here it is read only to check the meterMethod value.
	 */
	@OsgiWired
	private OpmService opmService;

	@Override
	public String getMeterType()
	{
		return "COUNTER";
	}

	@Override
	public boolean collectMeter(OpmPrinter printer)
	{
		try {
			// 检查打印机抄表方式是否为客户端计数
			String meterMehod = opmService.getValue(printer.getPrinterId(),
					"meterMethod");
			// StringUtils.equals is null-safe, so a printer with no meterMethod set is also
			// skipped.
			if (!StringUtils.equals(meterMehod, "COUNTER")) {
				logger.warn(String.format(
						"打印机 %s 抄表方式为 %s ， 不进行客户端计数抄表",
						printer.getIpAddress(), meterMehod));
				return false;
			}

			// 获取上一次抄表的读数和详细信息
			Date lastMeterTime = null;
			// These defaults stand when the printer has no stored reading, so the first run starts
			// from zero totals and an empty breakdown.
			int lastAdjustColor = 0;
			int lastAdjustMono = 0;
			String lastOriginJson = null;

			String sql = "SELECT meter_time, adjust_color, adjust_mono, origin_json FROM t_webprinter_opm_meter WHERE printer_id = ?";
			try (Connection conn = _connection()) {
				try (PreparedStatement ps = conn.prepareStatement(sql)) {
					ps.setString(1, printer.getPrinterId());
					try (ResultSet rs = ps.executeQuery()) {
						// Only the first returned row is read.
						if (rs.next()) {
							java.sql.Timestamp timestamp = rs
									.getTimestamp("meter_time");
							if (timestamp != null) {
								lastMeterTime = new Date(timestamp.getTime());
							}
							lastAdjustColor = rs.getInt("adjust_color");
							lastAdjustMono = rs.getInt("adjust_mono");
							lastOriginJson = rs.getString("origin_json");
						}
					}
				}

				// 反序列化上一次的详细信息
				Map<String, Integer> totalMap = new HashMap<String, Integer>();
				// If the previous JSON is blank or cannot be parsed, totalMap starts empty and the
				// breakdown holds only this run's jobs.
				if (StringUtils.isNotBlank(lastOriginJson)) {
					try {
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Integer>>()
						{
						}.getType();
						Map<String, Integer> lastMap = gson.fromJson(lastOriginJson,
								mapType);
						if (lastMap != null) {
							totalMap.putAll(lastMap);
						}
					}
					catch (Exception e) {
						logger.warn(
								"解析上一次的origin_json失败，将使用空Map: " + lastOriginJson,
								e);
					}
				}

				// 获取从上次抄表时间后的所有作业
				int totalColor = 0;
				int totalMono = 0;

				// 查询作业信息 包括纸张尺寸
				// meter_time is stored in whole seconds: the bound is the second it is saved as
				Date meterTime = new Date(System.currentTimeMillis() / 1000 * 1000);
				// The window is (last meter time, meterTime]. For example, if the clock reads
				// 12:00:05.700, meterTime is 12:00:05.000, and a job at 12:00:05.300 falls outside
				// this run. It is counted next run, because it is later than the saved 12:00:05.
				sql = "SELECT printed_pages, total_pages, color, duplex, "
						+ "paper_width, paper_height, copies "
						+ "FROM t_opm_client_job " + "WHERE printer_id = ? "
						+ "AND created_time > ? AND created_time <= ?";

				try (PreparedStatement ps = conn.prepareStatement(sql)) {
					ps.setString(1, printer.getPrinterId());
					ps.setTimestamp(3, new java.sql.Timestamp(meterTime.getTime()));
					if (lastMeterTime != null) {
						ps.setTimestamp(2,
								new java.sql.Timestamp(lastMeterTime.getTime()));
					}
					else {
						// With no previous reading, epoch zero is the lower bound, so every
						// earlier job is counted.
						ps.setTimestamp(2, new java.sql.Timestamp(0));
					}

					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							// NULL page counts become 0. NULL copies becomes 1, but a stored 0
							// copies still contributes nothing.
							Integer printedPages = rs.getObject("printed_pages") != null
									? rs.getInt("printed_pages")
									: 0;
							Integer totalPages = rs.getObject("total_pages") != null
									? rs.getInt("total_pages")
									: 0;
							String colorStr = rs.getString("color");
							String duplexStr = rs.getString("duplex");
							Integer paperWidth = rs
									.getObject("paper_width") != null
											? rs.getInt("paper_width")
											: null;
							Integer paperHeight = rs
									.getObject("paper_height") != null
											? rs.getInt("paper_height")
											: null;
							Integer copies = rs.getObject("copies") != null
									? rs.getInt("copies")
									: 1;

							// 如果没有实际打印张数，使用总页数
							if (printedPages == 0) {
								// Falls back to the job's total pages when no printed count was
								// recorded.
								printedPages = totalPages;
							}

							// Jobs with zero or negative pages change neither the breakdown nor
							// the totals.
							if (printedPages > 0) {
								// 标准化参数
								String normalizedColor = normalizeColor(
										colorStr);
								String normalizedDuplex = normalizeDuplex(
										duplexStr);
								String paperSize = identifyPaperSize(paperWidth,
										paperHeight);

								// 生成 detail key: PAPER_DUPLEX_COLOR
								// 例如：A4_单面_彩色
								String key = paperSize + "_" + normalizedDuplex
										+ "_" + normalizedColor;

								// 累计到对应 key 的张数中（印刷页数 * 份数）
								int addPages = printedPages * copies;
								// Example: 3 pages × 2 copies adds 6 to the job's key, so an
								// existing 10 under that key becomes 16.
								totalMap.put(key, totalMap.getOrDefault(key, 0)
										+ addPages);

								// 统计彩色和黑白张数
								if (StringUtils.equalsIgnoreCase(colorStr,
										"color")) {
									// The raw color value is tested the same way normalizeColor
									// tests it, so these totals match the color part of the map
									// keys.
									totalColor += addPages;
								}
								else {
									totalMono += addPages;
								}
							}
						}
					}
				}

				// 生成新的读数（累加之前的读数）
				int newAdjustColor = lastAdjustColor + totalColor;
				// New totals build on the previous adjusted values. For example, a previous mono
				// of 1000 plus 50 new pages gives 1050.
				int newAdjustMono = lastAdjustMono + totalMono;

				// 保存抄表记录
				OpmPrinterMeter meter = new OpmPrinterMeter();
				// The ID is a snowflake number written in base 32.
				meter.setMeterId(Long
						.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32));
				meter.setPrinterId(printer.getPrinterId());
				// Uses the same value as the query's upper bound, so the next run's lower bound
				// continues from exactly here with no gap or overlap.
				meter.setMeterTime(meterTime);
				// There is no device reading here, so the origin and adjusted fields both hold the
				// cumulative sums.
				meter.setOriginColor(newAdjustColor);
				meter.setOriginMono(newAdjustMono);
				meter.setAdjustColor(newAdjustColor);
				meter.setAdjustMono(newAdjustMono);
				meter.setMeterSource("COUNTER");
				meter.setCreatedTime(new Date());
				meter.setUpdatedTime(new Date());

				// 序列化详细信息为JSON
				try {
					Gson gson = new Gson();
					String originJson;
					// 如果明细为空并且有上一次的记录，则直接使用上一次的origin_json
					if (totalMap.isEmpty()
							&& StringUtils.isNotBlank(lastOriginJson)) {
						// With no jobs and no parsed breakdown, the previous JSON is carried over
						// unchanged rather than replaced by "{}".
						originJson = lastOriginJson;
					}
					else {
						originJson = gson.toJson(totalMap);
					}
					meter.setOriginJson(originJson);
				}
				catch (Exception e) {
					logger.warn("序列化详细信息到JSON失败", e);
					// 如果序列化失败且上一次有origin_json，则使用上一次的
					if (StringUtils.isNotBlank(lastOriginJson)) {
						// If serialization fails and there was no previous JSON, originJson is
						// left unset.
						meter.setOriginJson(lastOriginJson);
					}
				}

				// Uses the save routine inherited from the parent class.
				saveMeterData(meter);

				logger.info("客户端计数抄表成功: " + printer.getPrinterName() + " ("
						+ printer.getIpAddress() + "), " + "原始彩色: " + lastAdjustColor
						+ ", " + "原始黑白: " + lastAdjustMono + ", " + "彩色: "
						+ totalColor + ", " + "黑白: " + totalMono + ", " + "累计彩色: "
						+ newAdjustColor + ", " + "累计黑白: " + newAdjustMono);
			}
			// Returns true even when no new jobs were found; a reading with unchanged totals is
			// still saved.
			return true;

		}
		catch (Exception e) {
			logger.error("客户端计数抄表失败: " + printer.getPrinterName() + " ("
					+ printer.getIpAddress() + ")", e);
			return false;
		}
	}

	/**
	 * 标准化颜色参数
	 * 
	 * @param color
	 *            原始颜色值
	 * @return 标准化后的颜色（彩色/黑白）
	 */
	private String normalizeColor(String color)
	{
		// Only a case-insensitive "color" maps to 彩色; every other value, including blank, maps to
		// 黑白.
		if (StringUtils.isBlank(color)) {
			return "黑白";
		}
		if (StringUtils.equalsIgnoreCase(color, "color")) {
			return "彩色";
		}
		else if (StringUtils.equalsIgnoreCase(color, "monochrome")
				|| StringUtils.equalsIgnoreCase(color, "MonoChrome")) {
			return "黑白";
		}
		return "黑白"; // 默认黑白
	}

	/**
	 * 标准化双面参数
	 * 
	 * @param duplex
	 *            原始双面值
	 * @return 标准化后的双面（单面/双面）
	 */
	private String normalizeDuplex(String duplex)
	{
		// Only "duplex", "two-sided-long-edge" and "two-sided-short-edge" (any case) map to 双面;
		// everything else maps to 单面.
		if (StringUtils.isBlank(duplex)) {
			return "单面";
		}
		if (StringUtils.equalsIgnoreCase(duplex, "duplex")
				|| StringUtils.equalsIgnoreCase(duplex, "two-sided-long-edge")
				|| StringUtils.equalsIgnoreCase(duplex, "two-sided-short-edge")) {
			return "双面";
		}
		else if (StringUtils.equalsIgnoreCase(duplex, "one-side")
				|| StringUtils.equalsIgnoreCase(duplex, "oneside")) {
			return "单面";
		}
		return "单面"; // 默认单面
	}

	/**
	 * 根据宽高识别纸张尺寸
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @return 纸张名称，或 {宽*高} 格式
	 */
	private String identifyPaperSize(Integer width, Integer height)
	{
		// Missing or non-positive sizes keep their raw values in the key. For example, a null
		// width and height 2970 give "{0*2970}".
		if (width == null || height == null || width <= 0 || height <= 0) {
			return "{" + (width != null ? width : 0) + "*"
					+ (height != null ? height : 0) + "}";
		}

		// 宽高除以 10 后再匹配标准纸张
		width = width / 10;
		height = height / 10;

		// 获取默认打印机能力（包含所有标准纸张）
		PrinterCapability capability = PrinterCapability.defaultCapability();

		// 查找匹配的纸张
		PrintPaperConfig paper = PrinterCapability
				.findPaper(capability.getSupportedPapers(), width, height);

		if (paper != null) {
			// 找到匹配的标准纸张，返回纸张名称
			return paper.getName();
		}
		else {
			// 未找到匹配的标准纸张，返回 {width*height} 格式
			return "{" + width + "*" + height + "}";
		}
	}

	/**
	 * Returns 100; the SNMP collector returns 400.
	 */
	public int getOrder()
	{
		return 100;
	}

}
