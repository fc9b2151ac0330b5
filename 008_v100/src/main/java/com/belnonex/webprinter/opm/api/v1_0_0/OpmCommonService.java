/*
 * Declares two lookups: the first printing date of a device, keyed by its UUID, and live
 * network-printer info, keyed by printer ID.
 */
package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;

public interface OpmCommonService {

    String getFirstPrintingDate(String deviceUuid);

    /**
     * 实时获取打印机信息
     */
    SnmpUdpServer.NetPrinterInfo getNetPrinterInfo(String printerId);
}
