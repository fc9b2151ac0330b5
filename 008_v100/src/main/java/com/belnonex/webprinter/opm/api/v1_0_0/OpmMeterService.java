package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.opm.api.v1_0_0.model.AdjustMeterByDetailRequest;
import com.belnonex.webprinter.opm.api.v1_0_0.model.AdjustMeterRequest;
import com.belnonex.webprinter.opm.api.v1_0_0.model.ManualMeterRequest;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter;

import java.util.List;
import java.util.Map;

/**
 * OPM 计数管理服务
 */
public interface OpmMeterService {
    
    /**
     * 分页查询计数数据列表
     * @param printerName 打印机名称（可选）
     * @param clientName 客户端名称（可选）
     * @param deviceIp 设备IP（可选）
     * @param serialModel 序列号型号（可选）
     * @param pageIndex 页码（从1开始）
     * @param pageSize 每页大小
     * @return 分页结果，包含 pageNo, pageSize, total, totalPage, list
     */
    com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo<com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter> pageMeterData(String printerName, String clientName, String deviceIp, String serialModel, int pageIndex, int pageSize);
    
    /**
     * 保存手工计数数据
     * @param request 手工计数请求
     */
    void saveManualMeter(com.belnonex.webprinter.opm.api.v1_0_0.model.ManualMeterRequest request);
    
    /**
     * 查询计数历史记录（分页）
     * @param printerId 打印机ID
     * @param pageIndex 页码（从1开始）
     * @param pageSize 每页大小
     * @return 分页结果，包含该打印机的计数历史记录
     */
    com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo<com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter> getMeterHistory(String printerId, int pageIndex, int pageSize);
    
    /**
     * 触发单个打印机的计数采集（手动触发）
     * @param printerId 打印机ID
     * @return true-采集成功，false-采集失败或不支持
     */
    boolean triggerMeterDataByPrinterId(String printerId);
    
    /**
     * 计算打印机的计数统计数据
     * @param printerId 打印机ID
     *          - 如果是彩打机，统计 color_count 和 all_count
     *          - 如果是黑白打机，统计 gray_count 和 all_count
     * @return Map，包含：
     *   如果是彩打机：
     *     - todayColorCount: 今日彩色总计数（当前值 - 昨日23:59的值）
     *     - monthColorCount: 本月彩色总计数（当前值 - 上月最后一天23:59的值）
     *     - todayTotalCount: 今日总计数（当前值 - 昨日23:59的值）
     *     - monthTotalCount: 当月总计数（当前值 - 上月最后一天23:59的值）
     *   如果是黑白打机：
     *     - todayGrayCount: 今日单色总计数（当前值 - 昨日23:59的值）
     *     - monthGrayCount: 本月单色总计数（当前值 - 上月最后一天23:59的值）
     *     - todayTotalCount: 今日总计数（当前值 - 昨日23:59的值）
     *     - monthTotalCount: 当月总计数（当前值 - 上月最后一天23:59的值）
     */
    java.util.Map<String, Object> calculateMeterByPrinterId(String printerId, String clientId, String tenantId);
    
    /**
     * 保存或更新计数统计数据
     * @param printerId 打印机ID
     * @param clientId 客户端ID
     * @param tenantId 租户ID
     * @param todayUsage 今日用量（当月-昨日）
     * @param monthUsage 当月用量（当月-上月）
     */
    void saveOrUpdateMeterStatistics(String printerId, String clientId, String tenantId, int todayUsage, int monthUsage);
    
    /**
     * 检查某个月的计数统计数据是否存在
     * @param printerId 打印机ID
     * @param month 月份，格式：yyyyMM，如 "202503"
     * @return true-存在，false-不存在
     */
    boolean existsMeterStatistics(String printerId, String month);
    
    /**
     * 根据计数统计排名查询单位打印机（按租户）
     * 注意：只查询计数统计表存在对应月份数据的打印机
     * @param tenantId 租户ID
     * @param month 月份，格式：yyyyMM
     * @param limit 限制数量，默认10
     * @param countType 计数类型：today 或 month（null或空字符串时根据设备类型自动判断）
     * @return 单位打印机列表，包含打印机基本信息、计数统计信息、设备类型（deviceType）和计数类型（countType）
     *         - countType: "color" 或 "gray" 或 null（仅返回对应类型的计数）
     *         - deviceType: "color" 或 "gray" 或 null（表示设备实际类型）
     */
    List<java.util.Map<String, Object>> getHotPrintersByMeter(String tenantId, String month, int limit, String countType);
    
    /**
     * 查询今日计数统计（按 clientId）
     * @param clientId 客户端ID
     * @return Map，包含：
     *   - totalCount: 今日总计数
     *   - printerCount: 有计数数据的打印机数量
     */
    java.util.Map<String, Object> getTodayMeterStatistics(String clientId);
    
    /**
     * 手工调整计数统计数据
     * @param request 调整请求
     */
    void adjustMeter(com.belnonex.webprinter.opm.api.v1_0_0.model.AdjustMeterRequest request);
    
    /**
     * 根据明细记录ID调整计数值
     * @param request 调整请求
     */
    void adjustMeterByDetail(com.belnonex.webprinter.opm.api.v1_0_0.model.AdjustMeterByDetailRequest request);

    /**
     * Takes no printer, client or tenant, so which printers are recalculated is left wholly to the
     * implementation. The per-printer counterparts are calculateMeterByPrinterId and
     * saveOrUpdateMeterStatistics. Statistics are kept per month in yyyyMM form, for example
     * "202503", as existsMeterStatistics documents.
     */
    void triggerCalculateMeterStatistics();
}
