package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.opm.api.v1_0_0.model.ClientIntfSearchCondition;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;

import java.util.List;
import java.util.Map;

/**
 * OPM 服务
 */
public interface OpmService {
    /**
     * 批量创建客户端接口
     * @param intfs List<OpmClientIntf>
     */
    void batchCreateClientIntf(List<OpmClientIntf> intfs);

    /**
     * 分页查询客户端接口
     * @param searchCondition 接口搜索条件
     * @param pageIndex 页码（从1开始）
     * @param pageSize 每页大小
     * @return 分页结果
     */
    PageRespVo<OpmClientIntf> pageClientIntf(ClientIntfSearchCondition searchCondition, int pageIndex, int pageSize);

    /**
     * Brand, model and threadLimit all arrive as plain Strings, so any parsing or checking of
     * threadLimit is up to the implementation.
     */
    void createDeviceFromIntf(String id, String ip, String threadLimit, String brand, String model);

    /**
     * Returns a list, so callers must handle zero or several devices for one IP.
     */
    List<OpmPrinter> searchDevices(String deviceIp);

    /**
     * Links a device to a client interface by their IDs. createDeviceFromIntf creates a new device
     * from interface fields instead.
     */
    void linkDeviceToIntf(String printerId, String intfId);

    /**
     * Deletes one device by printer ID. batchDeleteDevices takes device UUIDs instead.
     */
    void deleteDevice(String printerId);

    /**
     * 批量删除设备
     * @param deviceUuids 设备UUID列表
     */
    void batchDeleteDevices(List<String> deviceUuids);

    /**
     * 更新设备信息
     * @param printer 设备信息
     */
    void updateDevice(OpmPrinter printer);

    /**
     * Creates a device from a complete OpmPrinter, unlike createDeviceFromIntf, which builds one
     * from separate interface fields.
     */
    void createDevice(OpmPrinter printer);

    PageRespVo<OpmPrinter> pageDevices(String clientName, String deviceName, String brand, String model, String deviceIp, int pageIndex, int pageSize);

    /**
     * Per-tenant settings looked up by key: isEnabled gives a boolean switch, and getValue gives
     * the raw String value.
     */
    boolean isEnabled(String tenantId, String key);

    String getValue(String tenantId, String key);

    /**
     * The status is an int and createdAt is a String, so the caller supplies the timestamp text.
     * The result is an untyped Map whose keys callers must agree on with the implementation.
     */
    Map<String, Object> changeOnlineStatus(String clientIntfId, int status, String ip, String createdAt);

    /**
     * 批量导入网络打印机
     * @param devices 设备信息列表
     * @return Map，包含 successCount, failedCount, existingCount
     */
    Map<String, Object> batchImportDevices(List<Map<String, String>> devices);

    /**
     * 批量创建USB打印机设备
     * @param devices 设备信息列表
     * @return Map，包含 successCount, failedCount, existingCount
     */
    Map<String, Object> batchCreateUsbDevicesFromDiscover(List<Map<String, String>> devices);

    /**
     * 保存打印机通知用户组
     * @param printerId 打印机ID
     * @param notifyGroupIds 通知用户组ID列表
     */
    void savePrinterNotifyGroups(String printerId, List<String> notifyGroupIds);

    /**
     * 获取打印机通知用户组
     * @param printerId 打印机ID
     * @return 通知用户组ID列表
     */
    List<String> getPrinterNotifyGroupIds(String printerId);

    /**
     * 查询客户端接口在线状态历史
     * @param clientIntfId 客户端接口ID
     * @return 历史记录列表，按创建时间倒序
     */
    List<Map<String, Object>> listOnlineStatusHistory(String clientIntfId);

    /**
     * 设置/取消客户端接口的忽略状态
     * 当接口被忽略时，设备创建过程将忽略该接口，接口将不会出现在待处理列表中
     * @param clientIntfId 客户端接口ID
     * @param enabled 是否启用忽略（true-启用忽略，false-取消忽略）
     */
    void ignoreClientIntf(String clientIntfId, boolean enabled);
}
