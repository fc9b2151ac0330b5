/*
 * Waits for a SystemReadyEvent, then starts a printer monitor and turns each batch of printers it
 * reports into client interface records. The event handler calls startMonitor. startMonitor builds
 * a monitor service, passes it the monitor executable path and its working directory, and
 * registers a listener. For each printer batch, the listener gathers host facts once and maps each
 * printer to an OpmClientIntf. It fills USB details from the local USB device list, derives a
 * hashed id, and sends the whole list in one batch command through the wired client service. Job
 * events have no effect.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.printer.driver_rmonitor.bean.JobInfo;
import com.belnonex.printer.driver_rmonitor.bean.PrinterInfo;
import com.belnonex.printer.driver_rmonitor.service.MonotorListener;
import com.belnonex.printer.driver_rmonitor.service.PrinterMonitorService;
import com.belnonex.printer.driver_rmonitor.service.impl.PrinterMonitorServiceImpl;
import com.belnonex.repository.watcher.event.v1_0_0.SystemReadyEvent;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.NetworkUtil;
import com.belnonex.webprinter.utils.OSUtil;
import com.belnonex.webprinter.utils.v1_0_0.WinUsbUtils;
import com.belnonex.webprinter.utils.Sha;
import com.belnonex.webprinter.utils.v1_0_0.s.SystemShell;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd.BatchCreateClientIntfCommand;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

@OsgiService
@EventFilter(value= {SystemReadyEvent.class})
public class InspectPrinterServiceImpl implements EventListener {

    // Injected client that carries the batch command and reports the outcome through a callback.
    @OsgiWired
    private WdrClientService wdrClientService;

    @OsgiWired
    private Log logger;

    @Override
    public void on(Event event) {
        // Any other event type returns without starting anything; each SystemReadyEvent that
        // arrives creates and registers a new monitor service.
        if(!SystemReadyEvent.class.isInstance(event)){
            return;
        }
        startMonitor();
    }

    private void startMonitor() {
        logger.info("start monitor !!");
        File printMonitorProcess = SystemShell.getInstance().getPrintMonitor();
        File moniterWorkspace = DirectoryUtils.getInstance().getMonitorDir();
        final PrinterMonitorService  service = new PrinterMonitorServiceImpl();
        Map<String, Object> param = new HashMap<String,Object>();
        // The two keys hand register the absolute path of the monitor executable and the directory
        // it works in.
        param.put("monitor_exe_path", printMonitorProcess.getAbsolutePath());
        param.put("monitor_root", moniterWorkspace.getAbsolutePath());
        MonotorListener monitorEvent = new MonotorListener() {
            @Override
            public void onPrinterEvent(List<PrinterInfo> printers) {
                logger.info("Receive PrinterInfo size ==>" + printers.size());
                // An empty batch builds and sends nothing.
                if(CollectionUtils.isEmpty(printers)){
                    return;
                }
                // Both elapsed-time logs measure from this moment, so the second one also covers
                // the send up to the success callback.
                final long startTime = System.currentTimeMillis();
                // Any Exception or Error raised while building or sending is logged and swallowed
                // so it never leaves the listener; if it happens before the send, nothing goes out
                // for that batch.
                try {
                    // The USB device list and host facts are fetched once per batch and shared by
                    // every record. For example, two local addresses become one comma-separated
                    // clientIp string.
                    List<WinUsbUtils.USBInfo> usbPrinters = WinUsbUtils.describePrinters();
                    List<String> localIpAddress = NetworkUtil.getLocalIpAddress();
                    String clientIp = StringUtils.join(localIpAddress, ",");
                    List<OpmClientIntf> clientIntfList = new ArrayList<>();
                    String clientSn = WebprinterIdentity.get().getSn();
                    String clientSysName = OSUtil.getHostname();
                    String clientOsName = OSUtil.getOSName();
                    String clientSysArch = OSUtil.getStandardOsArch();
                    // One timestamp serves as both the created and updated time of every record in
                    // the batch.
                    Date now = new Date();
                    printers.forEach((e) -> {
                        OpmClientIntf intf = new OpmClientIntf();
                        clientIntfList.add(intf);
                        intf.setClientIp(clientIp);
                        intf.setClientOsUser(e.getClientOsUser());
                        intf.setClientSn(clientSn);
                        intf.setClientSysName(clientSysName);
                        intf.setClientSysOs(clientOsName+ " " + clientSysArch);
                        intf.setCreatedTime(now);
                        intf.setDriverName(e.getDriverName());
                        String hostAddress = e.getHostAddress();
                        // without a host address, fall back to the host of the location URL
                        if(StringUtils.isEmpty(hostAddress) && StringUtils.isNotEmpty(e.getLocation())){
                            // If the location is not a valid URL, the error is printed and
                            // hostAddress keeps its empty value, so the record is still built and
                            // added.
                            try{
                                URL url = new URL(e.getLocation());
                                hostAddress = url.getHost();
                            }catch (Exception ex){
                                System.out.println("Location ==>" + e.getLocation());
                                ex.printStackTrace();
                            }
                        }
                        intf.setIpAddress(hostAddress);
                        intf.setPortName(e.getPortName());
                        intf.setPortType(e.getPortType());
                        intf.setPrinterName(e.getPrinterName());
                        intf.setUpdatedTime(now);
                        intf.setPrinterStatus(e.getPrinterStates());
                        intf.setDetectedDetailJson(e.getDetectedDetailJson());
                        // The interface type copies the port type as reported.
                        intf.setIntfType(e.getPortType());
                        intf.setIntfSerial(e.getIntfSerial());
                        intf.setMakeName(e.getMakeName());
                        intf.setModelName(e.getModelName());
                        // This applies only to printers on a USB port when the USB list is not
                        // empty. A device matched by port name replaces the serial, make and model
                        // set just above. Without a match, the monitor's own values stay.
                        if(StringUtils.equals(e.getPortType(), "USB") && CollectionUtils.isNotEmpty(usbPrinters)){
                            WinUsbUtils.USBInfo usbprinter = WinUsbUtils.findPrinter(e.getPortName(), usbPrinters);
                            if(null != usbprinter){
                                intf.setIntfSerial(usbprinter.getSerial());
                                intf.setMakeName(usbprinter.getManufacturer());
                                intf.setModelName(usbprinter.getProduct());
                            }
                        }
                        // For example, serial S1 and printer name P give "S1|P", which Sha.enc
                        // turns into the id. The same serial and printer name give the same id in
                        // every batch. If hashing throws, clientIntfId is left unset.
                        String id = intf.getClientSn() + "|" + intf.getPrinterName();
                        try {
                            id = Sha.enc(id);
                            intf.setClientIntfId(id);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    });
                    logger.info("line 148 monitor printer create data elapse  " + (System.currentTimeMillis() - startTime) + " ms");
                    // All records of the batch travel together in a single request.
                    BatchCreateClientIntfCommand command = new BatchCreateClientIntfCommand();
                    command.setClientIntfList(clientIntfList);
                    WdrMessage<BatchCreateClientIntfCommand> request = WdrMessage.newRequest();
                    request.setBody(command);
                    // The outcome comes through the callback. Success only logs the elapsed time,
                    // and an error only logs and prints the throwable; nothing is retried.
                    wdrClientService.sendToUniman(request, new WdrResponseCallback(){
                        
                        @Override
                        public void onSuccess(WdrMessage<ResponseCommand> response) {
                            logger.info("line 163 monitor printer send data elapse  " + (System.currentTimeMillis() - startTime) + " ms");
                        }
                        
                        @Override
                        public void onError(Throwable reason) {
                            logger.error("", reason);
                            reason.printStackTrace();
                        }});
                } catch (Exception | Error e) {
                    logger.error("", e);
                    e.printStackTrace();
                }
            }
            
            // Job events are received but ignored.
            @Override
            public void onJobEvent(JobInfo jobinfo) {
                
            }
        };
        // Registration hands over the parameters and the listener, and printer batches then arrive
        // through onPrinterEvent.
        service.register(param, monitorEvent);
    }

}
