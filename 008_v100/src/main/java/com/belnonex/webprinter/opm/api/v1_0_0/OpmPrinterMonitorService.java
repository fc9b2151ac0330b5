package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.opm.api.v1_0_0.model.OpmPrinterMonitor;
import com.belnonex.webprinter.opm.api.v1_0_0.model.PrinterAlarmInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;

import java.util.Map;

/**
 * OPM 打印机监控服务
 */
public interface OpmPrinterMonitorService {
    /**
     * Detects and stores status for one device, keyed by UUID. Both trigger methods below are
     * documented as calling this asynchronously, so it can run on a background thread and for many
     * devices at once.
     */
    void detectAndSavePrinterStatus(String deviceUuid);

    /**
     * Alarm detection for one device by UUID. Storing an alarm result is a separate method,
     * saveAlarmInfo, which takes a PrinterAlarmInfo that is already built.
     */
    void detectAlarmInfo(String deviceUuid);

    /**
     * Takes the same PrinterAlarmInfo type that OpmPrinterAlarmFactory.detectedAlarm returns, so a
     * factory result can be passed in directly for the given device UUID.
     */
    void saveAlarmInfo(String deviceUuid, PrinterAlarmInfo alarmInfo);

    /**
     * 分页查询监控设备列表及最新状态
     * @param printerName 打印机名称（可选，模糊匹配）
     * @param clientName 客户端名称（可选，模糊匹配）
     * @param pageIndex int
     * @param pageSize int
     * @return PageRespVo<OpmPrinterMonitor>
     */
    com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo<com.belnonex.webprinter.opm.api.v1_0_0.model.OpmPrinterMonitor> pageMonitorDevices(String printerName, String clientName, int pageIndex, int pageSize);

    /**
     * 触发所有打印机的监控数据采集
     * 异步调用所有打印机的 detectAndSavePrinterStatus 方法
     */
    void triggerCollectMonitorData();

    /**
     * 触发单个打印机的监控数据采集
     * 异步调用指定打印机的 detectAndSavePrinterStatus 方法
     * 
     * @param deviceUuid 设备UUID
     */
    void triggerCollectMonitorDataByPrinterId(String deviceUuid);
    
    /**
     * 分页查询告警历史记录
     * 
     * @param deviceUuid 设备UUID（可选，为空则查询所有设备）
     * @param startTime 开始时间戳（可选）
     * @param endTime 结束时间戳（可选）
     * @param alarmType 告警类型（可选，为空则查询所有类型）
     * @param keyword 关键词搜索（可选，在描述和关键词中搜索）
     * @param pageIndex 页码（从1开始）
     * @param pageSize 每页大小
     * @return 分页结果，包含告警历史记录列表
     */
    com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo<java.util.Map<String, Object>> pageAlarmHistory(String deviceUuid, Long startTime, Long endTime, String alarmType, String keyword, String phoneNumber, int pageIndex, int pageSize);
    
    /**
     * 保存保养记录（配件更换/手工维护）
     * @param printerId 打印机ID
     * @param tenantId 租户ID
     * @param operator 操作人
     * @param maintainTime 维护时间戳
     * @param remark 备注
     * @param items 维护项目列表（JSON格式字符串，格式：[{"key":"维护项_名称","replace":true,"value":"值","name":"名称"},...]）
     */
    void saveMaintainRecord(String printerId, String tenantId, String operator, Long maintainTime, String remark, String items, String clientId, String createByUserId);
    
    /**
     * 获取每个耗材的最新维护记录
     * @param printerId 打印机ID
     * @return Map，key为配件关键词（curColor/curBlack/monitorDrum/yinlu/fuli），value为最新维护记录
     */
    java.util.Map<String, java.util.Map<String, Object>> getLatestMaintainRecords(String printerId);
    
    /**
     * 分页查询保养历史记录（用于页面展示）
     * @param printerId 打印机ID
     * @param accessoryKey 配件关键词（可选，为空则查询所有配件）
     * @param pageIndex 页码（从1开始）
     * @param pageSize 每页大小
     * @return 分页结果，包含保养历史记录列表
     */
    com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo<java.util.Map<String, Object>> pageMaintainHistory(String printerId, String accessoryKey, int pageIndex, int pageSize);

    /**
     * 删除保养记录（软删除）
     * @param recordId 记录ID
     */
    void deleteMaintainRecord(String recordId);
    
    /**
     * 保存耗材类型和品牌配置
     * @param deviceUuid 设备UUID
     * @param accessoryType 耗材类型关键词
     * @param accessoryTypeName 耗材类型名称
     * @param remark 备注
     * @param enabled 是否启用
     */
    void saveAccessoryType(String deviceUuid, String accessoryType, String accessoryTypeName, String remark, boolean enabled);
    
    /**
     * 获取耗材类型和品牌配置
     * @param deviceUuid 设备UUID
     * @return Map，key为accessoryType，value包含accessoryTypeName、remark
     */
    java.util.Map<String, java.util.Map<String, Object>> getAccessoryTypes(String deviceUuid);
}
