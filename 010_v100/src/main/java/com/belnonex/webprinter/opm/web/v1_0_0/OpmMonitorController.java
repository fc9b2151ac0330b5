/*
 * Serves the admin device-monitoring endpoints under /admin/opm/device-monitor: two handlers
 * return view names, and the rest read request parameters, hand them to the injected
 * OpmPrinterMonitorService and write the outcome through the success or error helpers inherited
 * from BaseController. Each data handler wraps all its work in one try/catch, so any exception,
 * including a malformed page number, is logged and reported as an error instead of escaping the
 * handler. The logger and the service are the only shared state, and the handlers keep nothing
 * between requests, so they can be called in any order.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.mvc.annotation.v1_0_0.annotation.Controller;
import com.belnonex.mvc.annotation.v1_0_0.annotation.RequestMapping;
import com.belnonex.mvc.api.v1_0_0.model.ModelAndView;
import com.belnonex.mvc.security.v1_0_0.annotation.SecurityConstraint;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterMonitorService;
import com.belnonex.webprinter.platform.api.v1_0_0.controller.BaseController;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设备监控 Controller - 处理设备监控列表的查询、数据采集、告警历史、维护记录和耗材型号等操作
 */
@Controller
@RequestMapping(value = "/admin/opm/device-monitor")
public class OpmMonitorController extends BaseController
{
    @OsgiWired
    private Log logger;

    /**
     * Every data handler delegates to this service and does no data access or filtering of its
     * own.
     */
    @OsgiWired
    private OpmPrinterMonitorService opmPrinterMonitorService;

    /**
     * 设备监控列表页面
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.view")
    @RequestMapping(value = { "" })
    public String discover(HttpServletRequest request, HttpServletResponse response, ModelAndView mav)
    {
        // Both page handlers put the same "qualifyName" entry into the model before returning the
        // view name, so each view receives the plugin's qualify name.
        mav.getModel().put("qualifyName", "operation-manager");
        return "deviceMonitor";
    }

    /**
     * 分页查询设备监控列表
     * 支持按关键字查询和告警等级过滤
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.view")
    @RequestMapping(value = { "/page" })
    public void pageMonitorDevices(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String keyword = request.getParameter("keyword");
            String alarmLevel = request.getParameter("alarmLevel");
            // The defaults of page 1 and size 10 apply only when the parameter is absent; an empty
            // or non-numeric value such as "" or "abc" throws NumberFormatException, which the
            // outer catch reports as a query failure, and values such as 0 or -5 pass to the
            // service unchanged.
            int page = Integer.parseInt(request.getParameter("page") != null ? request.getParameter("page") : "1");
            int size = Integer.parseInt(request.getParameter("size") != null ? request.getParameter("size") : "10");

            // keyword and alarmLevel go to the service as raw strings and may be null when not
            // sent.
            PageRespVo<com.belnonex.webprinter.opm.api.v1_0_0.model.OpmPrinterMonitor> result = opmPrinterMonitorService
                    .pageMonitorDevices(keyword, alarmLevel, page, size);

            success(response, result);
        }
        catch (Exception e)
        {
            logger.error("查询设备监控列表失败", e);
            error(response, "查询失败: " + e.getMessage());
        }
    }

    /**
     * 手动触发数据采集
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.collect")
    @RequestMapping(value = { "/trigger-collect" })
    public void triggerCollectMonitorData(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String printerId = request.getParameter("printerId");
            // isNotBlank treats null, "" and whitespace alike, so printerId="  " takes the else
            // branch and collects for every printer.
            if (org.apache.commons.lang.StringUtils.isNotBlank(printerId))
            {
                // 采集指定打印机
                opmPrinterMonitorService.triggerCollectMonitorDataByPrinterId(printerId);
                success(response, "指定打印机采集成功");
            }
            else
            {
                // 采集所有打印机
                opmPrinterMonitorService.triggerCollectMonitorData();
                // This message is written once triggerCollectMonitorData returns; if the service
                // throws, the catch writes an error instead.
                success(response, "采集任务已启动，正在后台执行");
            }
        }
        catch (Exception e)
        {
            logger.error("手动触发采集失败", e);
            error(response, "采集失败: " + e.getMessage());
        }
    }

    /**
     * 设备告警历史页面
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.view")
    @RequestMapping(value = { "/alarm-history" })
    public String alarmHistory(HttpServletRequest request, HttpServletResponse response, ModelAndView mav)
    {
        mav.getModel().put("qualifyName", "operation-manager");
        return "deviceAlarmHistory";
    }

    /**
     * 分页查询设备告警历史
     * 支持按时间段、告警等级、设备信息、解决状态过滤
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.view")
    @RequestMapping(value = { "/alarm-history/page" })
    public void pageAlarmHistory(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String timeRange = request.getParameter("timeRange");
            String startTimeStr = request.getParameter("startTime");
            String endTimeStr = request.getParameter("endTime");
            String alarmLevel = request.getParameter("alarmLevel");
            String deviceInfo = request.getParameter("deviceInfo");
            String solveStatus = request.getParameter("solveStatus");
            int page = Integer.parseInt(request.getParameter("page") != null ? request.getParameter("page") : "1");
            int size = Integer.parseInt(request.getParameter("size") != null ? request.getParameter("size") : "10");

            // 解析时间参数
            Long startTime = null;
            Long endTime = null;
            if (org.apache.commons.lang.StringUtils.isNotBlank(startTimeStr))
            {
                try
                {
                    startTime = Long.parseLong(startTimeStr);
                }
                catch (NumberFormatException e)
                {
                    logger.warn("开始时间格式错误: " + startTimeStr);
                }
            }
            if (org.apache.commons.lang.StringUtils.isNotBlank(endTimeStr))
            {
                try
                {
                    endTime = Long.parseLong(endTimeStr);
                }
                catch (NumberFormatException e)
                {
                    logger.warn("结束时间格式错误: " + endTimeStr);
                }
            }

            // timeRange is passed as a raw string next to the parsed bounds; how the service
            // combines a preset range with explicit times is not decided here.
            PageRespVo<java.util.Map<String, Object>> result = opmPrinterMonitorService
                    .pageAlarmHistory(timeRange, startTime, endTime, alarmLevel, deviceInfo, solveStatus, page, size);

            success(response, result);
        }
        catch (Exception e)
        {
            logger.error("查询告警历史失败", e);
            error(response, "查询失败: " + e.getMessage());
        }
    }

    /**
     * 查询打印机各个监控项的最新维护记录
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.view")
    @RequestMapping(value = { "/maintain/latest" })
    public void getLatestMaintainRecords(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String printerId = request.getParameter("printerId");
            // printerId is required; a blank value writes an error and returns before the service
            // is called.
            if (org.apache.commons.lang.StringUtils.isBlank(printerId))
            {
                error(response, "打印机ID不能为空");
                return;
            }

            java.util.Map<String, java.util.Map<String, Object>> result = opmPrinterMonitorService
                    .getLatestMaintainRecords(printerId);
            success(response, result);
        }
        catch (Exception e)
        {
            logger.error("查询最新维护记录失败", e);
            error(response, "查询失败: " + e.getMessage());
        }
    }

    /**
     * 保存维护记录
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.maintain")
    @RequestMapping(value = { "/maintain/save" })
    public void saveMaintainRecord(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String printerId = request.getParameter("printerId");
            String monitorItemKey = request.getParameter("monitorItemKey");
            String maintainType = request.getParameter("maintainType");
            String maintainTimeStr = request.getParameter("maintainTime");
            String maintainMemo = request.getParameter("maintainMemo");
            String platformCode = request.getParameter("platformCode");
            // tenantId, userId and platformCode are read from request parameters like the other
            // fields and forwarded without checks.
            String tenantId = request.getParameter("tenantId");
            String userId = request.getParameter("userId");

            // Only printerId and monitorItemKey are mandatory; maintainType, maintainMemo and the
            // other fields may reach the service as null.
            if (org.apache.commons.lang.StringUtils.isBlank(printerId)
                    || org.apache.commons.lang.StringUtils.isBlank(monitorItemKey))
            {
                error(response, "打印机ID和监控项不能为空");
                return;
            }

            // maintainTime stays null when the parameter is absent or unparsable, and the save
            // still proceeds, so a time of "abc" is saved with a null maintenance time after a
            // warning.
            Long maintainTime = null;
            if (org.apache.commons.lang.StringUtils.isNotBlank(maintainTimeStr))
            {
                try
                {
                    maintainTime = Long.parseLong(maintainTimeStr);
                }
                catch (NumberFormatException e)
                {
                    logger.warn("维护时间格式错误: " + maintainTimeStr);
                }
            }

            // The success message is written only after saveMaintainRecord returns without
            // throwing.
            opmPrinterMonitorService.saveMaintainRecord(printerId, monitorItemKey, maintainType, maintainTime,
                    maintainMemo, platformCode, tenantId, userId);

            success(response, "保存成功");
        }
        catch (Exception e)
        {
            logger.error("保存维护记录失败", e);
            error(response, "保存失败: " + e.getMessage());
        }
    }

    /**
     * 分页查询维护记录历史
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.view")
    @RequestMapping(value = { "/maintain/history/page" })
    public void pageMaintainHistory(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String printerId = request.getParameter("printerId");
            String monitorItemKey = request.getParameter("monitorItemKey");
            int page = Integer.parseInt(request.getParameter("page") != null ? request.getParameter("page") : "1");
            int size = Integer.parseInt(request.getParameter("size") != null ? request.getParameter("size") : "10");

            // Neither printerId nor monitorItemKey is checked here, so either may reach the
            // service as null, unlike the other maintenance handlers, which require printerId.
            PageRespVo<java.util.Map<String, Object>> result = opmPrinterMonitorService.pageMaintainHistory(printerId, monitorItemKey, page, size);

            success(response, result);
        }
        catch (Exception e)
        {
            logger.error("查询维护历史失败", e);
            error(response, "查询失败: " + e.getMessage());
        }
    }

    /**
     * 删除维护记录
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.maintain")
    @RequestMapping(value = { "/maintain/delete" })
    public void deleteMaintainRecord(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String maintainId = request.getParameter("maintainId");
            // maintainId is required; a blank value writes an error and returns without calling
            // the service.
            if (org.apache.commons.lang.StringUtils.isBlank(maintainId))
            {
                error(response, "维护记录ID不能为空");
                return;
            }

            opmPrinterMonitorService.deleteMaintainRecord(maintainId);
            success(response, "删除成功");
        }
        catch (Exception e)
        {
            logger.error("删除维护记录失败", e);
            error(response, "删除失败: " + e.getMessage());
        }
    }

    /**
     * 查询打印机各个监控项关联的耗材型号
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.view")
    @RequestMapping(value = { "/accessory-type/get" })
    public void getAccessoryTypes(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String printerId = request.getParameter("printerId");
            if (org.apache.commons.lang.StringUtils.isBlank(printerId))
            {
                error(response, "打印机ID不能为空");
                return;
            }

            // The service's nested map is written back as it was returned.
            java.util.Map<String, java.util.Map<String, Object>> result = opmPrinterMonitorService
                    .getAccessoryTypes(printerId);
            success(response, result);
        }
        catch (Exception e)
        {
            logger.error("查询耗材型号失败", e);
            error(response, "查询失败: " + e.getMessage());
        }
    }

    /**
     * 保存耗材型号
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-monitor.maintain")
    @RequestMapping(value = { "/accessory-type/save" })
    public void saveAccessoryType(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String printerId = request.getParameter("printerId");
            String monitorItemKey = request.getParameter("monitorItemKey");
            // accessoryTypeCode and accessoryTypeName are not validated and may be null or blank
            // when passed on.
            String accessoryTypeCode = request.getParameter("accessoryTypeCode");
            String accessoryTypeName = request.getParameter("accessoryTypeName");
            String bindToPrinterStr = request.getParameter("bindToPrinter");

            if (org.apache.commons.lang.StringUtils.isBlank(printerId)
                    || org.apache.commons.lang.StringUtils.isBlank(monitorItemKey))
            {
                error(response, "打印机ID和监控项不能为空");
                return;
            }

            // Only "true" in any letter case or exactly "1" yields true, so "TRUE" gives true
            // while null, "yes" or "0" give false.
            boolean bindToPrinter = "true".equalsIgnoreCase(bindToPrinterStr) || "1".equals(bindToPrinterStr);

            opmPrinterMonitorService.saveAccessoryType(printerId, monitorItemKey, accessoryTypeCode,
                    accessoryTypeName, bindToPrinter);

            success(response, "保存成功");
        }
        catch (Exception e)
        {
            logger.error("保存耗材型号失败", e);
            error(response, "保存失败: " + e.getMessage());
        }
    }
}
