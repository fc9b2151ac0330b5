package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.ep.ClientInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientMeter;

import java.util.List;

/**
 * OPM 客户端服务
 */
public interface OpmClientService {
    /**
     * 分页查询客户端列表，联查打机器弹出本机指定的物理打印机信息
     * @param pageIndex int
     * @param pageSize int
     * @return PageRespVo<ClientInfo>
     */
    public PageRespVo<ClientInfo> pageClients(int pageIndex, int pageSize);

    /**
     * Returns the client's printer interfaces as OpmClientIntf records, not OpmPrinter devices.
     * OpmService.linkDeviceToIntf joins a device to an interface in a separate call.
     */
    List<OpmClientIntf> getClientPrinters(String clientId);

    /**
     * 批量创建客户端油墨使用记录
     * @param meters List<OpmClientMeter>
     */
    void batchCreateClientMeters(List<OpmClientMeter> meters);

    /**
     * 删除客户端信息
     * @param clientId 客户端ID
     */
    void deleteClient(String clientId);
}
