package com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns;

import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;

import java.util.List;
import java.util.Map;

/**
 * Printer names come in two forms: the local name reported by Java printing and the virtual name
 * used by the driver. getVirtualPrinterName maps the first to the second. detachLocalName strips
 * the suffix from a full name.
 */
public interface PrnMgr {
    /**
     * 删除打印机
     * @param printerName
     */
    void uninstallPrinter(String printerName);
    
    /**
     * 删卸载所有打印机。
     * 只能用于自己创建的打印机的清理
     */
    void clear();
    
    /**
     * 安装打印机
     * @param printerName       虚拟打印机名称（虚拟驱动列表中的打印机）
     * @param queueName        打印机队列（一般与打印机名称一致）
     * @param cap               共享打印机属性
     */
    void installPrinter(String printerName, String queueName, PrinterCapability cap);
    
    /**
     * 返回所有打印机的名称
     * @return
     */
    List<String> listPrinters();
    
    /**
     * 使用java打印获取到的打印机名，在客户端（这边）和虚拟打印机驱动中的打印名是不一样的（空格在虚拟打印机驱动中是_;(-(））在虚拟打印机驱动中都是全角的）。 因此需要转换
     * @param localName           使用java打印接口（print方法等）获取到的本地打印机名
     * @return
     */
    String getVirtualPrinterName(String localName);
    
    /**
     * 分离出本地打印名
     * @param printerFullName
     * @return
     */
    String detachLocalName(String printerFullName);

    /**
     * 重新安装驱动
     */
    void reinstallDriver();
    
    /**
     * 驱动是否安装
     */
    boolean isDriverInstalled();
    
    /**
     * 列出已经安装的驱动
     * @return
     */
    List<String> listInstalledDrivers();
    
    /**
     * 列出本机安装的所有云打印机
     * return ${VirtualPrinterName}
     * @return
     */
    List<String> listZimPrinters();
    
    /**
     * 取消作业
     * @param printerName
     * @param jobName
     */
    void cancelJob(String printerName, String jobName);


    /**
     * Like installPrinter, but the queue is reached on the given host. updateLitePrinter
     * reinstalls through this when the queue's host or path changed.
     */
    boolean installLitePrinter(String printerName, String queueName, String host, PrinterCapability cap, boolean enablePhantom);
    
    /**
     * 更新，如果有变化的话
     * @param printerName
     * @param queueName
     * @param host
     * @param cap
     * @param enablePhantom
     */
    void updateLitePrinter(String printerName, String queueName, String host, PrinterCapability cap, boolean enablePhantom);
    
    /**
     * return <name, {name, port}>
     * @return
     */
    Map<String, Map<String, Object>> listPrinterInfos();
}
