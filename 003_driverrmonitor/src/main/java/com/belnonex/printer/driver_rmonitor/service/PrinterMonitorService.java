/*
 * Lifecycle contract: register starts monitoring with a settings map and a listener, and destory
 * stops it.
 */
package com.belnonex.printer.driver_rmonitor.service;

import java.util.Map;

public interface PrinterMonitorService {

    /******
     * 注册监听
     ******/
    public void register(Map<String, Object> param, MonotorListener monitorEvent);

    /******
     * 销毁监听
     ******/
    public void destory();

}
