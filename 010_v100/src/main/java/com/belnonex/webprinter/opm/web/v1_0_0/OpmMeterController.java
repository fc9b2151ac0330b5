/*
 * Backs the device-meter admin pages. A view method sits alongside endpoints that page meter
 * readings, record manual readings, adjust stored readings and trigger collection or statistics
 * runs through OpmMeterService. Request text is turned into request objects or plain arguments
 * here, and optional counts are parsed only when present. Most handlers report failures with the
 * exception message, while manualMeter and the number-parse branches reply with fixed text.
 * Viewing, editing and collecting are guarded by separate permissions.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.mvc.annotation.v1_0_0.annotation.Controller;
import com.belnonex.mvc.annotation.v1_0_0.annotation.RequestMapping;
import com.belnonex.mvc.api.v1_0_0.model.ModelAndView;
import com.belnonex.mvc.security.v1_0_0.annotation.SecurityConstraint;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterService;
import com.belnonex.webprinter.opm.api.v1_0_0.model.AdjustMeterByDetailRequest;
import com.belnonex.webprinter.opm.api.v1_0_0.model.AdjustMeterRequest;
import com.belnonex.webprinter.opm.api.v1_0_0.model.ManualMeterRequest;
import com.belnonex.webprinter.platform.api.v1_0_0.controller.BaseController;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

@Controller
@RequestMapping("/admin/opm/device-meter")
public class OpmMeterController extends BaseController {

	@OsgiWired
	private Log logger;

	@OsgiWired
	private OpmMeterService meterService;

	@SecurityConstraint("admin.plugin.operation-manager.device-meter.view")
	@RequestMapping("")
	public String discover(HttpServletRequest request, HttpServletResponse response, ModelAndView mav) {
		// Same model key as the alarm-rule page, paired with the "deviceMeter" view name.
		mav.getModel().put("qualifyName", "operation-manager");
		return "deviceMeter";
	}

	/** 分页查询抄表数据 */
	@SecurityConstraint("admin.plugin.operation-manager.device-meter.view")
	@RequestMapping("/page")
	public void pageMeterData(HttpServletRequest request, HttpServletResponse response) {
		try {
			String printerName = request.getParameter("printerName");
			String ipAddress = request.getParameter("ipAddress");
			// Both dates are forwarded as raw strings with no parsing here.
			String startDate = request.getParameter("startDate");
			String endDate = request.getParameter("endDate");
			int page = Integer.parseInt(request.getParameter("page") != null ? request.getParameter("page") : "1");
			int size = Integer.parseInt(request.getParameter("size") != null ? request.getParameter("size") : "10");

			PageRespVo<OpmPrinterMeter> result = meterService.pageMeterData(printerName, ipAddress, startDate, endDate,
					page, size);
			success(response, result);
		} catch (Exception e) {
			logger.error("查询抄表数据失败", e);
			error(response, "查询失败: " + e.getMessage());
		}
	}

	/** 手动抄表保存 */
	@SecurityConstraint("admin.plugin.operation-manager.device-meter.edit")
	@RequestMapping("/manual-meter")
	public void manualMeter(HttpServletRequest request, HttpServletResponse response) {
		try {
			String printerId = request.getParameter("printerId");
			String monoStr = request.getParameter("mono");
			String colorStr = request.getParameter("color");
			String remark = request.getParameter("remark");

			ManualMeterRequest meterRequest = new ManualMeterRequest();
			meterRequest.setPrinterId(printerId);

			// mono and color are optional: a missing or empty value leaves that field unset on the
			// request. A non-numeric value throws NumberFormatException and gets the fixed
			// format-error reply.
			if (monoStr != null && !monoStr.isEmpty()) {
				meterRequest.setMono(Integer.parseInt(monoStr));
			}
			if (colorStr != null && !colorStr.isEmpty()) {
				meterRequest.setColor(Integer.parseInt(colorStr));
			}
			meterRequest.setRemark(remark);

			// printerId is set even when it is missing, so any requirement on it is left to the
			// service.
			meterService.saveManualMeter(meterRequest);
			success(response);
		} catch (NumberFormatException e) {
			logger.error("印量数据格式错误", e);
			error(response, "印量数据格式错误");
		} catch (Exception e) {
			logger.error("手动抄表保存失败", e);
			error(response, "手动抄表保存失败");
		}
	}

	/** 查询历史数据（按打印机ID） */
	@SecurityConstraint("admin.plugin.operation-manager.device-meter.view")
	@RequestMapping("/history")
	public void getMeterHistory(HttpServletRequest request, HttpServletResponse response) {
		try {
			String printerId = request.getParameter("printerId");
			// A missing or empty printerId stops the request before page and size are parsed.
			if (printerId == null || printerId.isEmpty()) {
				error(response, "打印机ID不能为空");
				return;
			}

			int page = Integer.parseInt(request.getParameter("page") != null ? request.getParameter("page") : "1");
			int size = Integer.parseInt(request.getParameter("size") != null ? request.getParameter("size") : "10");

			PageRespVo<OpmPrinterMeter> result = meterService.getMeterHistory(printerId, page, size);
			success(response, result);
		} catch (Exception e) {
			logger.error("查询抄表历史失败", e);
			error(response, "查询失败: " + e.getMessage());
		}
	}

	/** 手动触发采集单台打印机监控数据（根据打印机ID） */
	@SecurityConstraint("admin.plugin.operation-manager.device-meter.collect")
	@RequestMapping("/trigger-collect")
	public void triggerCollectMonitorData(HttpServletRequest request, HttpServletResponse response) {
		try {
			String printerId = request.getParameter("printerId");
			// printerId is not checked here, so a null or empty value goes straight to the
			// service.
			meterService.triggerMeterDataByPrinterId(printerId);
			success(response, "指定打印机采集成功");
		} catch (Exception e) {
			logger.error("手动触发采集失败", e);
			error(response, "采集失败: " + e.getMessage());
		}
	}

	/** 调整抄表数据 */
	@SecurityConstraint("admin.plugin.operation-manager.device-meter.edit")
	@RequestMapping("/adjust")
	public void adjustMeter(HttpServletRequest request, HttpServletResponse response) {
		try {
			String meterId = request.getParameter("meterId");
			String adjustMonoStr = request.getParameter("adjustMono");
			String adjustColorStr = request.getParameter("adjustColor");
			String adjustRemark = request.getParameter("adjustRemark");

			// The record ID and a non-blank reason are both required before any count is parsed.
			// Either count may be left out, which leaves it unset on the request.
			if (StringUtils.isBlank(meterId)) {
				error(response, "抄表记录ID不能为空");
				return;
			}
			if (StringUtils.isBlank(adjustRemark)) {
				error(response, "调整原因不能为空");
				return;
			}

			AdjustMeterRequest adjustRequest = new AdjustMeterRequest();
			adjustRequest.setMeterId(meterId);

			if (StringUtils.isNotBlank(adjustMonoStr)) {
				adjustRequest.setAdjustMono(Integer.parseInt(adjustMonoStr));
			}
			if (StringUtils.isNotBlank(adjustColorStr)) {
				adjustRequest.setAdjustColor(Integer.parseInt(adjustColorStr));
			}
			adjustRequest.setAdjustRemark(adjustRemark);

			meterService.adjustMeter(adjustRequest);
			success(response, "调整成功");
		} catch (NumberFormatException e) {
			logger.error("印量数据格式错误", e);
			error(response, "印量数据格式错误");
		} catch (Exception e) {
			logger.error("调整抄表数据失败", e);
			error(response, "调整失败: " + e.getMessage());
		}
	}

	/** 按抄表明细调整（传入详情 originJson 与调整原因） */
	@SecurityConstraint("admin.plugin.operation-manager.device-meter.edit")
	@RequestMapping("/adjust-by-detail")
	public void adjustMeterByDetail(HttpServletRequest request, HttpServletResponse response) {
		try {
			String meterId = request.getParameter("meterId");
			String originJson = request.getParameter("originJson");
			String adjustRemark = request.getParameter("adjustRemark");

			if (StringUtils.isBlank(meterId)) {
				error(response, "抄表记录ID不能为空");
				return;
			}
			if (StringUtils.isBlank(adjustRemark)) {
				error(response, "调整原因不能为空");
				return;
			}
			// All three fields are required and are checked in this order, so the first missing
			// one is reported. Only the reason is trimmed; originJson is passed on as unparsed
			// text.
			if (StringUtils.isBlank(originJson)) {
				error(response, "抄表详情不能为空");
				return;
			}

			AdjustMeterByDetailRequest req = new AdjustMeterByDetailRequest();
			req.setMeterId(meterId);
			req.setOriginJson(originJson);
			req.setAdjustRemark(adjustRemark.trim());

			meterService.adjustMeterByDetail(req);
			success(response, "调整成功");
		} catch (Exception e) {
			logger.error("按详情调整抄表数据失败", e);
			error(response, "调整失败: " + e.getMessage());
		}
	}

	/**
	 * Takes no parameters and starts the statistics run through the service. The reply text is
	 * sent once that call returns without throwing, and the endpoint shares the collect permission
	 * with trigger-collect.
	 */
	@SecurityConstraint("admin.plugin.operation-manager.device-meter.collect")
	@RequestMapping("/trigger-calculate-statistics")
	public void triggerCalculateMeterStatistics(HttpServletRequest request, HttpServletResponse response) {
		try {
			meterService.triggerCalculateMeterStatistics();
			success(response, "印量统计任务已触发，正在后台执行");
		} catch (Exception e) {
			logger.error("手动触发印量统计任务失败", e);
			error(response, "触发失败: " + e.getMessage());
		}
	}
}
