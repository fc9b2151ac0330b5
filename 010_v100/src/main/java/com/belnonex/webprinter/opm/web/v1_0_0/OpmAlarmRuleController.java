/*
 * Serves the admin alarm-rule pages. One method returns the view name, and the others read request
 * parameters, call OpmAlarmRuleService or OpmService, and pass the result to the inherited success
 * helper. Every data method wraps its work in a try block, so any exception is logged and answered
 * through error with the exception message. Saving checks and converts the form fields in a fixed
 * order and stops at the first bad field with that field's own message, parsing time fields
 * through parseTime. Edit and delete need their own permissions, separate from the view permission
 * the read calls share.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.mvc.annotation.v1_0_0.annotation.Controller;
import com.belnonex.mvc.annotation.v1_0_0.annotation.RequestMapping;
import com.belnonex.mvc.api.v1_0_0.model.ModelAndView;
import com.belnonex.mvc.security.v1_0_0.annotation.SecurityConstraint;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmAlarmRuleService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.platform.api.v1_0_0.controller.BaseController;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

@Controller
@RequestMapping("/admin/opm/alarm-rule")
public class OpmAlarmRuleController extends BaseController {

	@OsgiWired
	private Log logger;

	@OsgiWired
	private OpmAlarmRuleService alarmRuleService;

	/**
	 * Used only by the printer list, so the rule form can offer devices without going through the
	 * alarm-rule service.
	 */
	@OsgiWired
	private OpmService opmService;

	@SecurityConstraint("admin.plugin.operation-manager.alarm-rule.view")
	@RequestMapping("")
	public String alarmRule(HttpServletRequest request, HttpServletResponse response, ModelAndView mav) {
		// The view gets qualifyName "operation-manager" in its model along with the "alarmRule"
		// view name.
		mav.getModel().put("qualifyName", "operation-manager");
		return "alarmRule";
	}

	/** 查询告警字典列表 */
	@SecurityConstraint("admin.plugin.operation-manager.alarm-rule.view")
	@RequestMapping("/alarm-dict-list")
	public void getAlarmDictList(HttpServletRequest request, HttpServletResponse response) {
		try {
			List<Map<String, Object>> list = alarmRuleService.getAlarmDictList();
			success(response, list);
		} catch (Exception e) {
			logger.error("获取告警字典列表失败", e);
			error(response, "获取失败: " + e.getMessage());
		}
	}

	/** 查询打印机列表（不分页） */
	@SecurityConstraint("admin.plugin.operation-manager.alarm-rule.view")
	@RequestMapping("/printer-list")
	public void getPrinterList(HttpServletRequest request, HttpServletResponse response) {
		try {
			// 调用 OpmService 获取所有打印机（不分页，传入一个超大的 size）
			PageRespVo<OpmPrinter> result = opmService.pageDevices("", "", "",
					"", "", 1, 10000);
			// Only the result list of the first page is returned and the paging totals are
			// dropped, so at most 10000 devices reach the client, in whatever order the service
			// returns them.
			success(response, result.getResultList());
		} catch (Exception e) {
			logger.error("获取打印机列表失败", e);
			error(response, "获取失败: " + e.getMessage());
		}
	}

	/** 分页查询告警规则 */
	@SecurityConstraint("admin.plugin.operation-manager.alarm-rule.view")
	@RequestMapping("/page")
	public void pageAlarmRules(HttpServletRequest request, HttpServletResponse response) {
		try {
			String printerName = request.getParameter("printerName");
			String alarmItemKey = request.getParameter("alarmItemKey");
			String allowFlagStr = request.getParameter("allowFlag");

			// A missing page or size falls back to 1 or 10. A value that is present but empty or
			// non-numeric makes parseInt throw, and the request ends in the query-failed reply.
			int page = Integer.parseInt(request.getParameter("page") != null ? request.getParameter("page") : "1");
			int size = Integer.parseInt(request.getParameter("size") != null ? request.getParameter("size") : "10");

			Integer allowFlag = null;
			// Blank and "ALL" both leave allowFlag null, so the service gets no flag value. Any
			// other non-numeric text throws and is reported as a query failure.
			if (StringUtils.isNotBlank(allowFlagStr) && !"ALL".equals(allowFlagStr)) {
				allowFlag = Integer.parseInt(allowFlagStr);
			}

			PageRespVo<Map<String, Object>> result = alarmRuleService.pageAlarmRules(printerName, alarmItemKey,
					allowFlag, page, size);
			success(response, result);
		} catch (Exception e) {
			logger.error("查询告警规则列表失败", e);
			error(response, "查询失败: " + e.getMessage());
		}
	}

	/** 保存告警规则 */
	@SecurityConstraint("admin.plugin.operation-manager.alarm-rule.edit")
	@RequestMapping("/save")
	public void saveAlarmRule(HttpServletRequest request, HttpServletResponse response) {
		try {
			String printerIdsStr = request.getParameter("printerIds");
			String alarmItemKeys = request.getParameter("alarmItemKeys");
			String allowFlagStr = request.getParameter("allowFlag");
			String effectTimeStr = request.getParameter("effectTime");
			String invalidTimeStr = request.getParameter("invalidTime");
			String remark = request.getParameter("remark");
			String ruleWeightStr = request.getParameter("ruleWeight");

			// allowFlag is the only required field. A value that is present but not an integer is
			// not caught here; it reaches the outer catch as a save failure carrying the parse
			// message.
			if (StringUtils.isBlank(allowFlagStr)) {
				error(response, "是否通知不能为空");
				return;
			}
			int allowFlag = Integer.parseInt(allowFlagStr);

			// 解析规则权重，默认100
			Integer ruleWeight = 100;
			// A blank weight keeps the default of 100. A malformed one gets its own reply before
			// the printer IDs or times are looked at.
			if (StringUtils.isNotBlank(ruleWeightStr)) {
				try {
					ruleWeight = Integer.parseInt(ruleWeightStr);
				} catch (NumberFormatException e) {
					error(response, "规则权重格式错误");
					return;
				}
			}

			// 解析打印机ID列表
			List<String> printerIds = new ArrayList<>();
			// Blank input or "ALL" gives an empty list. Otherwise each entry is trimmed and empty
			// ones are dropped, so "p1, ,p2 " becomes [p1, p2].
			if (StringUtils.isNotBlank(printerIdsStr) && !"ALL".equals(printerIdsStr)) {
				String[] ids = printerIdsStr.split(",");
				for (String id : ids) {
					if (StringUtils.isNotBlank(id.trim())) {
						printerIds.add(id.trim());
					}
				}
			}

			// 解析时间
			Timestamp effectTime = null;
			Timestamp invalidTime = null;
			// Both times are optional and stay null when blank. Each is parsed in its own try
			// block so the reply names which of the two was malformed.
			if (StringUtils.isNotBlank(effectTimeStr)) {
				try {
					effectTime = parseTime(effectTimeStr);
				} catch (Exception e) {
					error(response, "开始时间格式错误");
					return;
				}
			}
			if (StringUtils.isNotBlank(invalidTimeStr)) {
				try {
					invalidTime = parseTime(invalidTimeStr);
				} catch (Exception e) {
					error(response, "结束时间格式错误");
					return;
				}
			}

			// alarmItemKeys is forwarded as the raw string without splitting, unlike printerIds.
			alarmRuleService.saveAlarmRules(printerIds, alarmItemKeys, allowFlag, effectTime, invalidTime, remark,
					ruleWeight);
			success(response, "保存成功");
		} catch (Exception e) {
			logger.error("保存告警规则失败", e);
			error(response, "保存失败: " + e.getMessage());
		}
	}

	/** 删除告警规则 */
	@SecurityConstraint("admin.plugin.operation-manager.alarm-rule.delete")
	@RequestMapping("/delete")
	public void deleteAlarmRule(HttpServletRequest request, HttpServletResponse response) {
		try {
			String ruleId = request.getParameter("ruleId");
			if (StringUtils.isBlank(ruleId)) {
				error(response, "规则ID不能为空");
				return;
			}
			alarmRuleService.deleteAlarmRule(ruleId);
			success(response, "删除成功");
		} catch (Exception e) {
			logger.error("删除告警规则失败", e);
			error(response, "删除失败: " + e.getMessage());
		}
	}

	/** 解析时间，缺少秒时补 ":00" */
	private static Timestamp parseTime(String str) {
		String s = str.replace("T", " ");
		if (s.indexOf(':') == s.lastIndexOf(':')) {
			s = s + ":00";
		}
		return Timestamp.valueOf(s);
	}
}
