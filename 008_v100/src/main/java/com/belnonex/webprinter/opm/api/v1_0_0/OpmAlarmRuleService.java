package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 告警规则配置服务
 */
public interface OpmAlarmRuleService {
    
    /**
     * 批量保存告警规则
     * @param selectedKeys 选中的告警键列表
     * @param color 告警颜色
     * @param occurThreshold 出现次数阈值
     * @param qtyLow 墨量不足阈值百分比（用于 ink_qty_low 告警项）
     * @param timeRangeStart 时间范围开始（可选）
     * @param timeRangeEnd 时间范围结束（可选）
     * @param createUser 创建人
     */
    void saveAlarmRules(List<String> selectedKeys, String color, int occurThreshold, Timestamp timeRangeStart, Timestamp timeRangeEnd, String createUser, Integer qtyLow);
    
    
    /**
     * 分页查询告警规则列表
     * @param clientName 客户端名称（可选）
     * @param printerName 打印机名称（可选）
     * @param status 状态：0-停用，1-启用（可选）
     * @param pageIndex 页码（从1开始）
     * @param pageSize 每页大小
     * @return 分页结果
     */
    com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo<java.util.Map<String, Object>> pageAlarmRules(String clientName, String printerName, Integer status, int pageIndex, int pageSize);
    
    /**
     * 删除告警规则
     * @param ruleId 规则ID
     */
    void deleteAlarmRule(String ruleId);
    
    /**
     * 获取告警字典列表
     * @return 告警字典列表
     */
    List<java.util.Map<String, Object>> getAlarmDictList();

    /**
     * 根据可配置告警类型查询命中的告警规则
     * @param tenantId 租户ID
     * @param alarmType 可配置告警类型
     * @param color 对应颜色
     * @param requestTime 请求时间
     * @return 命中的告警规则
     */
    java.util.Map<String, Object> findMatchingAlarmRule(String tenantId, String alarmType, String color, java.sql.Timestamp requestTime);
}
