/*
 * Reads a printer's total mono and color page counters over SNMP and saves them as a meter
 * reading. The OIDs come from the meterConfig list in the printer's JSON. When that list is absent
 * or empty, they come from a stored template looked up by the brand and model the printer reports
 * over SNMP. The method returns false when there is no IP address, no config, no OID or no value
 * read, and when any exception occurs.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.collector;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmCommonService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterCollectorService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterTemplateService;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * SNMP协议抄表实现
 */
@OsgiService
public class OpmSnmpMeterCollectorServiceImpl extends AbstractOpmMeterCollectorService implements OpmMeterCollectorService {
	
	@OsgiWired
	private OpmCommonService opmCommonService;
	
	@OsgiWired
	private OpmMeterTemplateService meterTemplateService;
	
	@Override
	public String getMeterType() {
		return "SNMP";
	}
	
	@Override
	public boolean collectMeter(OpmPrinter printer) {
		if (StringUtils.isBlank(printer.getIpAddress())) {
			return false;
		}
		
		try {
			Gson gson = new Gson();
			String printerJson = printer.getPrinterJson();
			// The JSON is parsed into a plain Map; a missing meterConfig key yields null and leads
			// to the template lookup below.
			Map<String, Object> jsonMap = gson.fromJson(printerJson, Map.class);
			List<Map<String, String>> meterConfig = (List<Map<String, String>>) jsonMap.get("meterConfig");
			
			// 如果 printerJson 中没有 meterConfig，尝试从模板表加载
			if (meterConfig == null || meterConfig.size() == 0) {
				String brand = null;
				String model = null;
				
				// 从 SNMP 协议获取品牌和型号
				try {
					// A failed SNMP query is only logged, so brand and model stay null and the
					// template step is skipped.
					SnmpUdpServer.NetPrinterInfo netPrinterInfo = opmCommonService.getNetPrinterInfo(printer.getIpAddress());
					if (netPrinterInfo != null) {
						if (StringUtils.isBlank(brand)) {
							brand = netPrinterInfo.getManufacturer();
						}
						if (StringUtils.isBlank(model)) {
							model = netPrinterInfo.getProduct();
						}
					}
				} catch (Exception e) {
					logger.warn("通过SNMP查询打印机品牌和型号失败: " + printer.getIpAddress(), e);
				}
				
				// 如果获取到了品牌和型号，尝试从模板表加载
				if (StringUtils.isNotBlank(brand) && StringUtils.isNotBlank(model)) {
					String templateJson = meterTemplateService.loadTemplate(brand, model, "SNMP");
					if (StringUtils.isNotBlank(templateJson)) {
						try {
							List<Map<String, String>> templateConfig = (List<Map<String, String>>) gson.fromJson(
									templateJson, new TypeToken<List<Map<String, String>>>() {}.getType());
							// A template replaces the config only if it has at least one entry.
							if (templateConfig != null && templateConfig.size() > 0) {
								meterConfig = templateConfig;
								logger.info("从模板表加载SNMP设置: printerId=" + printer.getPrinterId() 
										+ ", brand=" + brand + ", model=" + model);
							}
						} catch (Exception e) {
							logger.warn("解析模板JSON失败: " + templateJson, e);
						}
					}
				}
			}
			
			if (meterConfig == null || meterConfig.size() == 0) {
				logger.warn("SNMP抄表配置为空，跳过抄表: printerId=" + printer.getPrinterId() + ", printerName=" + printer.getPrinterName());
				return false;
			}
			
			Integer originMono = null;
			Integer originColor = null;
			
			String monoOid = null;
			String coloOid = null;
			
			// If several entries share a type, the last one's OID is used.
			for (Map<String, String> map : meterConfig) {
				String type = map.get("type");
				String oid = map.get("oid");
				if (StringUtils.equals(type, "monoTotalOid")) {
					monoOid = oid;
				}
				else if (StringUtils.equals(type, "colorTotalOid")) {
					coloOid = oid;
				}
			}
			
			// Reading goes ahead when at least one of the two OIDs is set.
			if (StringUtils.isBlank(coloOid) && StringUtils.isBlank(monoOid)) {
				logger.warn("SNMP抄表oid为空，跳过抄表: printerId=" + printer.getPrinterId() + ", printerName=" + printer.getPrinterName());
				return false;
			}
			
			if (StringUtils.isNotBlank(monoOid)) {
				originMono = SnmpUdpServer.getInstance().getIntValue(printer.getIpAddress(), monoOid);
			}
			
			if (StringUtils.isNotBlank(coloOid)) {
				originColor = SnmpUdpServer.getInstance().getIntValue(printer.getIpAddress(), coloOid);
			}
			
			// One counter is enough; the missing one is stored as 0.
			if (originColor == null && originMono == null) {
				logger.warn("SNMP抄表未抄到数据，跳过抄表: printerId=" + printer.getPrinterId() + ", printerName=" + printer.getPrinterName());
				return false;
			}
			
			OpmPrinterMeter meter = new OpmPrinterMeter();
			meter.setMeterId(Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32));
			meter.setPrinterId(printer.getPrinterId());
			// Uses the full current time, without the whole-second truncation the counter
			// collector applies.
			meter.setMeterTime(new Date());
			meter.setOriginColor(originColor != null ? originColor : 0);
			meter.setOriginMono(originMono != null ? originMono : 0);
			// Origin and adjusted fields both take the raw device value.
			meter.setAdjustColor(originColor != null ? originColor : 0);
			meter.setAdjustMono(originMono != null ? originMono : 0);
			meter.setMeterSource("SNMP");
			meter.setCreatedTime(new Date());
			meter.setUpdatedTime(new Date());
			
			// 保存抄表记录
			saveMeterData(meter);
			return true;
			
		} catch (Exception e) {
			logger.error("SNMP抄表失败: " + printer.getPrinterName() + " (" + printer.getIpAddress() + ")", e);
			return false;
		}
	}
	
	/**
	 * Returns 400; the counter collector returns 100.
	 */
	public int getOrder() {
		return 400;
	}
}
