package com.belnonex.webprinter.opm.api.v1_0_0;

import java.util.List;
import java.util.Map;

/**
 * OPM 统计服务
 * 用于打印中心页面各种统计数据查询
 */
public interface OpmStatisticsService {

    /**
     * 获取今日任务统计数据（按小时分组）
     * 当前时间填充到小于该小时的所有小时，其他小时填0
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，为空则不限制）
     * @return List<Map>，每个Map包含：hour（小时，0-23）、count（任务数量）
     */
    List<Map<String, Object>> getTodayTaskStatistics(String clientId, String printerId);

    /**
     * 获取今日客户端安装量
     * 统计当月1号到现在（包括当天）的安装数量总和
     * 
     * @param tenantId 租户ID（必须）
     * @param operateType 操作类型（必填，如 "NET_INTF_CREATED"）
     * @return 安装数量
     */
    Integer getClientInstallCount(String tenantId, String operateType);

    /**
     * 获取今日客户端安装量（按客户端操作系统类型分组）
     * 统计当月1号到现在（包括当天）的各操作系统类型安装数量
     * 
     * @param tenantId 租户ID（必须）
     * @param operateType 操作类型（必填，如 "NET_INTF_CREATED"）
     * @return List<Map>，每个Map包含：osType（操作系统类型）、count（安装数量）
     */
    List<Map<String, Object>> getTodayClientInstallByOs(String tenantId, String operateType);

    /**
     * 获取热门打印机列表
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，优先使用printerId获取clientId）
     * @param type 类型：today（今日）或 month（当月）
     * @return List<Map>，每个Map包含：name（打印机名称）、count（任务数量）
     */
    List<Map<String, Object>> getHotPrinters(String clientId, String printerId, String type);

    /**
     * 获取热门用户列表
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，优先使用printerId获取clientId）
     * @return List<Map>，每个Map包含：name（用户名）、count（任务数量）
     */
    List<Map<String, Object>> getHotUsers(String clientId, String printerId);

    /**
     * 获取热门部门列表
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，优先使用printerId获取clientId）
     * @return List<Map>，每个Map包含：name（部门名称）、count（任务数量）
     */
    List<Map<String, Object>> getHotDepartments(String clientId, String printerId);

    /**
     * 获取最新任务列表
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，优先使用printerId获取clientId）
     * @param tagKey 标签键（可选）
     * @param limit 限制数量
     * @return List<Map>，每个Map包含：jobId、printerName、clientName、username、printType(1-彩色，0-黑白)、
     *         pages、copies、tag、paperFormat、status、createUser、startTime、updateTime
     */
    List<Map<String, Object>> getRecentTasks(String clientId, String printerId, String tagKey, int limit);

    /**
     * 获取故障用户列表（状态为2的用户）
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，优先使用printerId获取clientId）
     * @return List<Map>，每个Map包含：username（用户名）、department（部门）
     */
    List<Map<String, Object>> getFailedUsers(String clientId, String printerId);

    /**
     * 获取故障客户端列表（状态为2的客户端接口）
     * 返回客户端基础信息：name、ip、location、departments、os、network（目前为null）
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，优先使用printerId获取clientId）
     * @return List<Map>，每个Map包含：name（客户端名称）、ip（IP地址）、location（位置）、
     *         departments（部门列表）、os（操作系统）、network（网络信息，目前为null）
     */
    List<Map<String, Object>> getFailedClients(String clientId, String printerId);

    /**
     * 获取故障打印机列表（在线状态为4的打印机）
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，优先使用printerId获取clientId）
     * @param clientIntfId 客户端接口ID（可选）
     * @return List<Map>，每个Map包含：name（打印机名称）、brand（品牌）、model（型号）
     */
    List<Map<String, Object>> getFailedPrinters(String clientId, String printerId, String clientIntfId);

    /**
     * 获取每天的任务统计数据
     * 统计当月1号到现在（包括当天）的每天任务统计数据
     * 
     * @param clientId 租户ID（必须）
     * @param printerId 客户端ID（可选，优先使用printerId获取clientId）
     * @return List<Map>，每个Map包含：date（日期，yyyy-MM-dd格式）、count（任务数量）
     */
    List<Map<String, Object>> getDailyTaskStatistics(String clientId, String printerId);

    /**
     * 获取每天的客户端安装统计数据
     * 统计当月1号到现在（包括当天）的每天客户端安装统计数据
     * 
     * @param tenantId 租户ID（必须）
     * @param operateType 操作类型（必填，如 "NET_INTF_CREATED"）
     * @return List<Map>，每个Map包含：date（日期，yyyy-MM-dd格式）、count（安装数量）
     */
    List<Map<String, Object>> getDailyClientInstallStatistics(String tenantId, String operateType);

    /**
     * 获取监控牌子数据
     * 统计各项告警和故障设备数量，包括：
     * - U盘使用
     * - 墨量管理
     * - 打印数据不同步
     * - 非管控打印（根据系统配置开关）
     * - 打印机故障
     * - 盗用（分用户和密钥盘两种，根据系统配置开关决定是否显示）
     * - 返单率（根据系统配置开关决定是否显示本月和上月两个值）
     * - 警告数量（当月1号到当天23:59:59的数量总和）
     * 
     * @param tenantId 租户ID（必须）
     * @return List<Map>，每个Map包含：title（牌子名称）、count（数量，浮点类型）
     */
    List<Map<String, Object>> getAlarmMonitor(String tenantId);

    /**
     * 获取耗材监控（供应监控）
     * 根据当前用户所能查看到的所有打印机，统计各类化工配件的数量
     * 包括：硒鼓、墨盒、热凝辊、定影膜、粉盒等
     * 
     * @return List<Map>，每个Map包含：name（类目名称）、count（每种类目中所有机器所有配件的数量总和）
     *         例如：[{"name": "墨粉", "count": 100.0},{"name": "热凝辊", "count": 50.0},...]
     */
    List<Map<String, Object>> getSupplyMonitor();

    /**
     * 总用量统计（按月统计）
     * 统计打印机的各项计数总和（包括纸张用量统计）
     * 
     * @param tenantId 租户ID（必填，用于权限控制）
     * @param clientId 客户端ID（可选，用于筛选指定客户端下的打印机）
     * @param month 月份（yyyyMM，可选，默认使用当前月份）
     * @return Map，包含：
     *     - totalCount: Long，总用量
     *     - colorCount: Long，彩色用量（可选）
     *     - blackCount: Long，黑白用量（可选）
     *     - paperCount: Long，纸张数量
     *     - countTypes: List<Map<String, Object>>，各计数项统计列表，每个Map包含：
     *         - id: String，计数项ID
     *         - key: String，计数项键值
     *         - name: String，计数项名称
     *         - count: Long，该计数项的总数
     *     - paperStatistics: List<Map<String, Object>>，纸张用量统计列表，每个Map包含：
     *         - a3/A3: Long，纸张A3用量
     *         - a4/A4: Long，纸张A4用量
     *         - a4Ink/A4墨量: 保留字段，暂无
     *         - other/其他: Long，纸张其他用量
     *         - 注意：手工计数等会影响墨量统计的计数项，但不会影响纸张用量的统计
     */
    Map<String, Object> getTotalMeterStatistics(String tenantId, String clientId, String month);

    /**
     * 根据计数统计排名查询单位打印机（按租户）
     * 用于单位打印页面展示
     * @param tenantId 租户ID
     * @param month 月份，格式：yyyyMM
     * @param limit 限制数量，默认10
     * @param countType 计数类型：today 或 month（null或空字符串时根据设备类型自动判断）
     * @return 单位打印机列表，包含打印机基本信息、计数统计信息、设备类型（deviceType）和计数类型（countType）
     *         - countType: "color" 或 "gray" 或 null（仅返回对应类型的计数）
     *         - deviceType: "color" 或 "gray" 或 null（表示设备实际类型）
     */
    List<Map<String, Object>> getHotPrintersByMeter(String tenantId, String month, int limit, String countType);
}
