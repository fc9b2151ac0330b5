/*
 * Serves the admin pages and JSON endpoints under /admin/opm for printer interfaces that clients
 * report, for managing printer devices, and for keeping SNMP meter-reading templates. Each handler
 * reads request parameters and passes them to one of the wired services: the device service, the
 * common SNMP service, the meter template service, the notify group service or the data provider.
 * It then writes the outcome through the inherited success or error helpers, and handlers wrapped
 * in try log a failure before turning it into an error response that carries the exception
 * message. Spreadsheets move both ways: two upload handlers parse the first sheet into lists of
 * string maps with getCellValueAsString, and two download handlers stream bundled .xls templates,
 * one filled with discovered USB rows, after setAttachmentFileName sets the Content-Disposition
 * header. Apart from the injected services, the controller holds no state between requests.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.http.netty.v1_0_0.servlet.DelegateHttpRequest;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.mvc.annotation.v1_0_0.annotation.Controller;
import com.belnonex.mvc.annotation.v1_0_0.annotation.RequestMapping;
import com.belnonex.mvc.api.v1_0_0.model.ModelAndView;
import com.belnonex.mvc.security.v1_0_0.annotation.SecurityConstraint;
import com.belnonex.webprinter.data.api.v1_0_0.DataProvider;
import com.belnonex.webprinter.messaging.ng.service.api.v1_0_0.NotifyGroupService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmCommonService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterTemplateService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.opm.api.v1_0_0.model.ClientIntfSearchCondition;
import com.belnonex.webprinter.platform.api.v1_0_0.controller.BaseController;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.ng.model.NotifyGroupInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * OPM设备发现控制器
 */
@Controller
@RequestMapping("/admin/opm")
public class OpmController extends BaseController {

    /**
     * Most handlers use this to record a failure before answering with error; the create and
     * update handlers also use it to log an enabled time that cannot be parsed, as a warning that
     * does not stop the request.
     */
    @OsgiWired
    private Log logger;

    /**
     * Backs most endpoints: paging and ignoring discovered interfaces, creating, linking, updating
     * and deleting devices, both spreadsheet imports, online status changes and history, and
     * printer-to-notify-group links.
     */
    @OsgiWired
    private OpmService opmService;

    /**
     * Used only by getSnmpInfo, to read a printer's manufacturer and product over SNMP from its IP
     * address.
     */
    @OsgiWired
    private OpmCommonService opmCommonService;

    /**
     * Saves, loads and checks meter-setting JSON by brand, model and template type; the three
     * meter-template endpoints are its only callers.
     */
    @OsgiWired
    private OpmMeterTemplateService meterTemplateService;

    /**
     * Supplies the full notify group list that getNotifyGroups reduces to ids and names.
     */
    @OsgiWired
    private NotifyGroupService notifyGroupService;

    /**
     * The OSGi filter id=OpmDataProvider binds only the provider registered under that id, even if
     * other DataProvider services exist; getBaseData forwards the requested dataId to it.
     */
    @OsgiWired(query = "(id=OpmDataProvider)")
    private DataProvider dataProvider;

    /**
     * 设备发现页面
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.view")
    @RequestMapping("/device-discover")
    public String discover(HttpServletRequest request, HttpServletResponse response, ModelAndView mav) {
        // The three page handlers put the same qualifyName entry in the model, and the returned
        // string names the view to render.
        mav.getModel().put("qualifyName", "operation-manager");
        return "deviceDiscover";
    }

    /**
     * 设备管理页面
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage")
    public String deviceManage(HttpServletRequest request, HttpServletResponse response, ModelAndView mav) {
        mav.getModel().put("qualifyName", "operation-manager");
        // Same pattern as the discovery page; only the view name and the required permission
        // differ.
        return "deviceManage";
    }

    /**
     * 客户端管理页面
     */
    @SecurityConstraint("admin.plugin.operation-manager.client-manage.view")
    @RequestMapping("/client-manage")
    public String clientManage(HttpServletRequest request, HttpServletResponse response, ModelAndView mav) {
        mav.getModel().put("qualifyName", "operation-manager");
        return "clientManage";
    }

    /**
     * 分页查询设备发现列表
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.view")
    @RequestMapping("/device-discover/page")
    public void pageClientIntf(HttpServletRequest request, HttpServletResponse response) {
        // Every failure, including a page or size that is not numeric, lands in the catch and is
        // reported as an error with the exception text.
        try {
            String modelName = request.getParameter("modelName");
            String portType = request.getParameter("portType");
            String ipAddress = request.getParameter("ipAddress");
            String intfSerial = request.getParameter("intfSerial");
            String includeIgnoredStr = request.getParameter("includeIgnored");
            String pageStr = request.getParameter("page");
            String sizeStr = request.getParameter("size");

            // Only a missing parameter takes the default of 1 for page or 10 for size; an empty
            // string or text such as abc makes parseInt throw NumberFormatException.
            int page = Integer.parseInt(pageStr != null ? pageStr : "1");
            int size = Integer.parseInt(sizeStr != null ? sizeStr : "10");

            // 构建查询条件
            ClientIntfSearchCondition condition = new ClientIntfSearchCondition();
            // Null filters go to the service unchanged; how a null or blank filter narrows the
            // search is decided there.
            condition.setModelName(modelName);
            condition.setPortType(portType);
            condition.setIpAddress(ipAddress);
            condition.setIntfSerial(intfSerial);
            // 是否包含被忽略的记录：仅当 includeIgnored=1/true 时包含，否则不包含
            condition.setIncludeIgnored("true".equals(includeIgnoredStr) || "1".equals(includeIgnoredStr));

            // The service returns one page of matches together with its paging data, and that
            // object goes to success as it is.
            PageRespVo<OpmClientIntf> result = opmService.pageClientIntf(condition, page, size);
            success(response, result);
        } catch (Exception e) {
            logger.error("查询设备发现列表失败", e);
            error(response, "查询失败: " + e.getMessage());
        }
    }

    /**
     * 下载 USB 创建设备模板（带数据）
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.create")
    @RequestMapping("/device-discover/usb-template/download")
    public void downloadUsbCreateTemplate(HttpServletRequest request, HttpServletResponse response) {
        // Fills the bundled USB template with one row per discovered USB interface that matches
        // the filters. Its ten columns line up with the ten that usbBatchCreate reads, so a
        // filled-in copy has the layout that importer expects.
        try {
            // 获取搜索条件
            String modelName = request.getParameter("modelName");
            String ipAddress = request.getParameter("ipAddress");
            String intfSerial = request.getParameter("intfSerial");
            String includeIgnoredStr = request.getParameter("includeIgnored");

            // 构建查询条件
            ClientIntfSearchCondition condition = new ClientIntfSearchCondition();
            condition.setModelName(modelName);
            condition.setIpAddress(ipAddress);
            condition.setIntfSerial(intfSerial);
            // The port type is fixed to USB here; any portType parameter on the request is not
            // read.
            condition.setPortType("USB"); // 只查询USB类型
            // Unlike the paging endpoint, this check ignores case, so TRUE or True also include
            // ignored rows; 1 is the only other value that does.
            condition.setIncludeIgnored("true".equalsIgnoreCase(includeIgnoredStr) || "1".equals(includeIgnoredStr));

            // 查询所有满足条件的USB数据（不分页，设置一个较大的值）
            PageRespVo<OpmClientIntf> page = opmService.pageClientIntf(condition, 1, 5000);
            // Only one page of size 5000 is requested, so at most that many rows reach the sheet
            // if the service honors the size. A null page or a null list gives an empty list, and
            // the template goes out with no data rows written.
            List<OpmClientIntf> interfaces = (page != null && page.getResultList() != null) ? page.getResultList() : new ArrayList<OpmClientIntf>();

            // 读取模板文件
            InputStream templateStream = getClass().getResourceAsStream("USB创建设备模板.xls");
            // getResourceAsStream with a relative name resolves against this class's package, so
            // the .xls file must sit beside the class in the bundle; null means it was not found.
            if (templateStream == null) {
                error(response, "模板文件不存在: USB创建设备模板.xls");
                return;
            }

            // HSSFWorkbook reads only the legacy .xls format, which matches the template;
            // try-with-resources closes the workbook once it has been written.
            try (Workbook workbook = new HSSFWorkbook(templateStream)) {
                Sheet sheet = workbook.getSheetAt(0);
                
                // 从第2行开始写入数据（第1行是表头）
                int rowIndex = 1;
                // One formatter serves every row. SimpleDateFormat is not thread-safe, and keeping
                // it local to this call keeps it away from concurrent requests.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                
                for (OpmClientIntf intf : interfaces) {
                    // A row that already exists in the template is reused, so formatting in its
                    // cells is kept; rows past the end of the template are created fresh.
                    Row dataRow = sheet.getRow(rowIndex);
                    if (dataRow == null) {
                        dataRow = sheet.createRow(rowIndex);
                    }
                    
                    // USB序列号（第0列）
                    Cell cell0 = dataRow.getCell(0);
                    if (cell0 == null) {
                        cell0 = dataRow.createCell(0);
                    }
                    // A null field is written as an empty string, so a reused template row cannot
                    // keep whatever text it held before.
                    cell0.setCellValue(intf.getIntfSerial() != null ? intf.getIntfSerial() : "");
                    
                    // 电脑名称（第1列）
                    Cell cell1 = dataRow.getCell(1);
                    if (cell1 == null) {
                        cell1 = dataRow.createCell(1);
                    }
                    cell1.setCellValue(intf.getClientSysName() != null ? intf.getClientSysName() : "");
                    
                    // 电脑IP（第2列）
                    Cell cell2 = dataRow.getCell(2);
                    if (cell2 == null) {
                        cell2 = dataRow.createCell(2);
                    }
                    cell2.setCellValue(intf.getClientIp() != null ? intf.getClientIp() : "");
                    
                    // 发现时间（第3列）
                    Cell cell3 = dataRow.getCell(3);
                    if (cell3 == null) {
                        cell3 = dataRow.createCell(3);
                    }
                    // The discovery time is stored as formatted text rather than a numeric date
                    // cell, so the importer reads it back as the same string.
                    if (intf.getCreatedTime() != null) {
                        cell3.setCellValue(sdf.format(intf.getCreatedTime()));
                    } else {
                        cell3.setCellValue("");
                    }
                    
                    // 打印机型号（第4列）
                    Cell cell4 = dataRow.getCell(4);
                    if (cell4 == null) {
                        cell4 = dataRow.createCell(4);
                    }
                    cell4.setCellValue(intf.getModelName() != null ? intf.getModelName() : "");
                    
                    // 第5-9列保持为空（打印机名称、安装地点、黑白初始读数、彩色初始读数、上线时间）
                    for (int i = 5; i <= 9; i++) {
                        // Columns 5 through 9, five cells in all, are set to empty text so that an
                        // operator fills them in and no content left in a template row survives.
                        Cell cell = dataRow.getCell(i);
                        if (cell == null) {
                            cell = dataRow.createCell(i);
                        }
                        cell.setCellValue("");
                    }
                    
                    // With N interfaces, rows 1 through N are written; any template rows after N
                    // keep their original content.
                    rowIndex++;
                }
                
                // 设置响应头，触发下载
                response.setContentType("application/vnd.ms-excel");
                // Content type and disposition are set before any byte of the workbook is written,
                // because headers cannot change once the output is committed.
                setAttachmentFileName(request, response, "USB创建设备模板_带数据.xls");
                workbook.write(response.getOutputStream());
                response.getOutputStream().flush();
            }
        } catch (Exception e) {
            // Errors while reading the template and errors while writing the response both end up
            // here.
            logger.error("下载 USB 创建设备模板失败", e);
            error(response, "下载 USB 创建设备模板失败: " + e.getMessage());
        }
    }

    /**
     * 从设备发现创建设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.create")
    @RequestMapping("/device-discover/create-device")
    public void createDeviceFromIntf(HttpServletRequest request, HttpServletResponse response) {
        // All five parameters are passed through as received, nulls included; the service
        // validates them and builds the device, and any exception it throws becomes the error
        // message.
        try {
            String clientIntfId = request.getParameter("clientIntfId");
            String printerName = request.getParameter("printerName");
            String location = request.getParameter("location");
            String serialNumber = request.getParameter("serialNumber");
            String modelName = request.getParameter("modelName");

            opmService.createDeviceFromIntf(clientIntfId, printerName, location, serialNumber, modelName);
            success(response, "设备创建成功");
        } catch (Exception e) {
            logger.error("创建设备失败", e);
            error(response, "创建失败: " + e.getMessage());
        }
    }

    /**
     * 搜索已有设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.view")
    @RequestMapping("/device-discover/search-devices")
    public void searchDevices(HttpServletRequest request, HttpServletResponse response) {
        try {
            String keyword = request.getParameter("keyword");
            // A null keyword is forwarded as it is, and the returned list of printers becomes the
            // response body.
            List<OpmPrinter> devices = opmService.searchDevices(keyword);
            success(response, devices);
        } catch (Exception e) {
            logger.error("搜索设备失败", e);
            error(response, "搜索失败: " + e.getMessage());
        }
    }

    /**
     * 关联设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.link")
    @RequestMapping("/device-discover/link-device")
    public void linkDevice(HttpServletRequest request, HttpServletResponse response) {
        try {
            String clientIntfId = request.getParameter("clientIntfId");
            String deviceId = request.getParameter("deviceId");
            // Both ids go to the service without a check here; a missing id is left for the
            // service to reject.
            opmService.linkDeviceToIntf(clientIntfId, deviceId);
            success(response, "设备关联成功");
        } catch (Exception e) {
            logger.error("关联设备失败", e);
            error(response, "关联失败: " + e.getMessage());
        }
    }

    /**
     * 忽略设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.edit")
    @RequestMapping("/device-discover/ignore-device")
    public void ignoreDevice(HttpServletRequest request, HttpServletResponse response) {
        try {
            String clientIntfId = request.getParameter("clientIntfId");
            // A single service method handles both directions: true marks the interface ignored,
            // and unignoreDevice passes false.
            opmService.ignoreClientIntf(clientIntfId, true);
            success(response, "设备已忽略");
        } catch (Exception e) {
            logger.error("忽略设备失败", e);
            error(response, "忽略失败: " + e.getMessage());
        }
    }

    /**
     * 取消忽略设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.edit")
    @RequestMapping("/device-discover/unignore-device")
    public void unignoreDevice(HttpServletRequest request, HttpServletResponse response) {
        try {
            String clientIntfId = request.getParameter("clientIntfId");
            opmService.ignoreClientIntf(clientIntfId, false);
            success(response, "已取消忽略");
        } catch (Exception e) {
            logger.error("取消忽略设备失败", e);
            error(response, "取消忽略失败: " + e.getMessage());
        }
    }

    /**
     * USB 批量创建设备（Excel 多列导入）
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-discover.create")
    @RequestMapping("/device-discover/usb-batch-create")
    public void usbBatchCreate(HttpServletRequest request, HttpServletResponse response) {
        // Parses the uploaded spreadsheet into one map per row that is not blank, then hands the
        // whole list to the service in a single call. No device is created until every row has
        // been read.
        try {
            // The cast relies on the container passing a DelegateHttpRequest; any other request
            // type raises ClassCastException, which the outer catch reports.
            DelegateHttpRequest req = (DelegateHttpRequest) request;
            // The upload must use the multipart field name file.
            File file = req.getUploadFile("file");

            if (file == null) {
                error(response, "未上传文件");
                return;
            }

            // 验证文件类型
            String fileName = file.getName();
            // Only the name's ending is checked, and case matters, so a name ending in .XLS is
            // rejected. The actual format is worked out later by WorkbookFactory from the file
            // content.
            if (fileName == null || (!fileName.endsWith(".xls") && !fileName.endsWith(".xlsx"))) {
                error(response, "请上传Excel文件（.xls或.xlsx格式）");
                return;
            }

            // 读取 Excel 文件
            List<Map<String, String>> importData = new ArrayList<>();
            
            // WorkbookFactory picks the .xls or .xlsx reader from the stream content, so both
            // formats go through the same loop; both resources close when the block ends.
            try (InputStream is = new FileInputStream(file);
                 Workbook workbook = WorkbookFactory.create(is)) {
                
                // Only the first sheet is read; any other sheets in the workbook are ignored.
                Sheet sheet = workbook.getSheetAt(0); // 读取第一个工作表
                
                // 从第2行开始读取数据（第1行是表头）
                for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                    // getLastRowNum is zero-based and inclusive, so starting at 1 skips the header
                    // and still reaches the last row; rows absent from the file come back null and
                    // are skipped.
                    Row row = sheet.getRow(i);
                    if (row == null) {
                        continue;
                    }
                    
                    // 读取列：0=USB序列号,1=电脑名称,2=电脑IP,3=发现时间,4=打印机型号,5=打印机名称,6=安装地点,7=黑白初始读数,8=彩色初始读数,9=上线时间
                    String usbSerial = getCellValueAsString(row.getCell(0));
                    String clientSysName = getCellValueAsString(row.getCell(1));
                    String clientIp = getCellValueAsString(row.getCell(2));
                    String discoverTime = getCellValueAsString(row.getCell(3));
                    String modelName = getCellValueAsString(row.getCell(4));
                    String printerName = getCellValueAsString(row.getCell(5));
                    String location = getCellValueAsString(row.getCell(6));
                    String initMono = getCellValueAsString(row.getCell(7));
                    String initColor = getCellValueAsString(row.getCell(8));
                    String onlineTime = getCellValueAsString(row.getCell(9));
                    
                    // 跳过空行
                    if (StringUtils.isBlank(usbSerial) && StringUtils.isBlank(printerName) && StringUtils.isBlank(modelName)) {
                        // A row counts as blank only when serial, printer name and model are all
                        // blank, so a row that holds just an IP, a location or readings is dropped
                        // as well.
                        continue;
                    }
                    
                    // Each column is stored trimmed, with null mapped to an empty string, so the
                    // service gets all ten keys on every row it receives.
                    Map<String, String> rowData = new HashMap<>();
                    rowData.put("usbSerial", usbSerial != null ? usbSerial.trim() : "");
                    rowData.put("clientSysName", clientSysName != null ? clientSysName.trim() : "");
                    rowData.put("clientIp", clientIp != null ? clientIp.trim() : "");
                    rowData.put("discoverTime", discoverTime != null ? discoverTime.trim() : "");
                    rowData.put("modelName", modelName != null ? modelName.trim() : "");
                    rowData.put("printerName", printerName != null ? printerName.trim() : "");
                    rowData.put("location", location != null ? location.trim() : "");
                    rowData.put("initMono", initMono != null ? initMono.trim() : "");
                    rowData.put("initColor", initColor != null ? initColor.trim() : "");
                    rowData.put("onlineTime", onlineTime != null ? onlineTime.trim() : "");
                    importData.add(rowData);
                }
            }
            
            // 调用 Service 处理批量创建
            if (importData.isEmpty()) {
                // An upload whose rows are all blank, or that has only a header, is rejected
                // before the service is called.
                error(response, "Excel文件中没有有效数据");
                return;
            }
            
            // The service reports its outcome in the map: a true success entry sends the whole map
            // back, and otherwise its message entry is used, with a fixed text when the entry is
            // missing.
            Map<String, Object> result = opmService.batchCreateUsbDevicesFromDiscover(importData);
            
            // 返回结果
            if (Boolean.TRUE.equals(result.get("success"))) {
                success(response, result);
            } else {
                error(response, result.get("message") != null ? result.get("message").toString() : "USB 批量创建设备失败");
            }
        } catch (Exception e) {
            logger.error("USB 批量创建设备失败", e);
            error(response, "USB 批量创建设备失败: " + e.getMessage());
        }
    }

    /**
     * 分页查询设备列表
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/page")
    public void pageDevices(HttpServletRequest request, HttpServletResponse response) {
        // Five optional filters go to the service as separate arguments in a fixed order; page and
        // size parse with the same defaults and failure rules as the discovery listing.
        try {
            String printerName = request.getParameter("printerName");
            String portType = request.getParameter("portType");
            String intfSerial = request.getParameter("intfSerial");
            String modelName = request.getParameter("modelName");
            String portName = request.getParameter("portName");
            String pageStr = request.getParameter("page");
            String sizeStr = request.getParameter("size");
            
            int page = Integer.parseInt(pageStr != null ? pageStr : "1");
            int size = Integer.parseInt(sizeStr != null ? sizeStr : "10");
            
            PageRespVo<OpmPrinter> result = opmService.pageDevices(printerName, portType, intfSerial, modelName, portName, page, size);
            success(response, result);
        } catch (Exception e) {
            logger.error("查询设备列表失败", e);
            error(response, "查询失败: " + e.getMessage());
        }
    }
    
    /**
     * 创建设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.create")
    @RequestMapping("/device-manage/create")
    public void createDevice(HttpServletRequest request, HttpServletResponse response) {
        // Builds the printer from form fields, creates it, and only then saves group links. The
        // links are saved with printer.getPrinterId(), and the request never sets that id, so the
        // value comes from whatever createDevice left on the object.
        try {
            String printerName = request.getParameter("printerName");
            String placeLocation = request.getParameter("placeLocation");
            String modelName = request.getParameter("modelName");
            String intfSerial = request.getParameter("intfSerial");
            // The json parameter is stored as the printer's JSON text without being parsed or
            // checked here.
            String json = request.getParameter("json");
            String ipAddress = request.getParameter("ipAddress");
            String groupIdsStr = request.getParameter("groupIds"); // 通讯组ID列表，多个用逗号分隔
            String enabledTimeStr = request.getParameter("enabledTime"); // 启用时间，格式：yyyy-MM-dd
            
            // 创建 OpmPrinter 对象
            OpmPrinter printer = new OpmPrinter();
            printer.setPrinterName(printerName);
            printer.setPlaceLocation(placeLocation);
            printer.setModelName(modelName);
            printer.setIntfSerial(intfSerial);
            printer.setPrinterJson(json);
            printer.setIpAddress(ipAddress);
            
            // 处理启用时间：如果不为空则解析，为空则设置为空
            if (StringUtils.isNotBlank(enabledTimeStr)) {
                // A malformed date does not fail the request; it is logged as a warning and the
                // device is saved with no enabled time. SimpleDateFormat is lenient by default, so
                // a day number past the end of a month rolls forward instead of being rejected.
                try {
                    // 解析日期格式：yyyy-MM-dd
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date enabledTime = sdf.parse(enabledTimeStr);
                    printer.setEnabledTime(enabledTime);
                } catch (Exception e) {
                    logger.warn("解析启用时间失败: " + enabledTimeStr, e);
                    printer.setEnabledTime(null);
                }
            } else {
                printer.setEnabledTime(null);
            }
            
            // 调用 Service 创建设备
            opmService.createDevice(printer);
            
            // 调用 Service 保存打印机通讯组关联
            if (StringUtils.isNotBlank(groupIdsStr)) {
                // Ids are split on commas, trimmed, and blank pieces dropped; for example " 3, ,7
                // " yields the two ids 3 and 7. A blank groupIds skips this step, so the new
                // device gets no group links from this call.
                List<String> groupIds = new ArrayList<>();
                String[] ids = groupIdsStr.split(",");
                for (String id : ids) {
                    if (StringUtils.isNotBlank(id.trim())) {
                        groupIds.add(id.trim());
                    }
                }
                // This runs after createDevice, so a create failure saves no links. If this call
                // throws, the device already exists but the client still sees an error.
                opmService.savePrinterNotifyGroups(printer.getPrinterId(), groupIds);
            }
            
            success(response, "设备创建成功");
        } catch (Exception e) {
            logger.error("创建设备失败", e);
            error(response, "创建失败: " + e.getMessage());
        }
    }
    
    /**
     * 更新设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.edit")
    @RequestMapping("/device-manage/update")
    public void updateDevice(HttpServletRequest request, HttpServletResponse response) {
        // Sends a full replacement: every field is copied from the request, so a parameter left
        // out reaches the service as null rather than keeping the stored value here.
        try {
            String printerId = request.getParameter("printerId");
            String printerName = request.getParameter("printerName");
            String placeLocation = request.getParameter("placeLocation");
            String modelName = request.getParameter("modelName");
            String intfSerial = request.getParameter("intfSerial");
            String json = request.getParameter("json");
            String ipAddress = request.getParameter("ipAddress");
            String groupIdsStr = request.getParameter("groupIds"); // 通讯组ID列表，多个用逗号分隔
            String enabledTimeStr = request.getParameter("enabledTime"); // 启用时间，格式：yyyy-MM-dd
            
            // 创建 OpmPrinter 对象
            OpmPrinter printer = new OpmPrinter();
            printer.setPrinterId(printerId);
            printer.setPrinterName(printerName);
            printer.setPlaceLocation(placeLocation);
            printer.setModelName(modelName);
            printer.setIntfSerial(intfSerial);
            printer.setPrinterJson(json);
            printer.setIpAddress(ipAddress);
            
            // 处理启用时间：如果不为空则解析，为空则设置为空
            if (StringUtils.isNotBlank(enabledTimeStr)) {
                try {
                    // 解析日期格式：yyyy-MM-dd
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date enabledTime = sdf.parse(enabledTimeStr);
                    printer.setEnabledTime(enabledTime);
                } catch (Exception e) {
                    logger.warn("解析启用时间失败: " + enabledTimeStr, e);
                    printer.setEnabledTime(null);
                }
            } else {
                printer.setEnabledTime(null);
            }
            
            // 调用 Service 更新设备
            opmService.updateDevice(printer);
            
            // 调用 Service 保存打印机通讯组关联
            if (StringUtils.isNotBlank(groupIdsStr)) {
                List<String> groupIds = new ArrayList<>();
                String[] ids = groupIdsStr.split(",");
                for (String id : ids) {
                    if (StringUtils.isNotBlank(id.trim())) {
                        groupIds.add(id.trim());
                    }
                }
                opmService.savePrinterNotifyGroups(printerId, groupIds);
            } else {
                // Unlike create, a blank groupIds still calls the service, passing an empty list;
                // this is how removing every group from a printer reaches the service.
                opmService.savePrinterNotifyGroups(printerId, new ArrayList<>());
            }
            
            success(response, "设备更新成功");
        } catch (Exception e) {
            logger.error("更新设备失败", e);
            error(response, "更新失败: " + e.getMessage());
        }
    }
    
    /**
     * 删除设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.delete")
    @RequestMapping("/device-manage/delete")
    public void deleteDevice(HttpServletRequest request, HttpServletResponse response) {
        try {
            String printerId = request.getParameter("printerId");
            // A null or blank printerId is not checked here and goes to the service as it is.
            opmService.deleteDevice(printerId);
            success(response, "设备删除成功");
        } catch (Exception e) {
            logger.error("删除设备失败", e);
            error(response, "删除失败: " + e.getMessage());
        }
    }
    
    /**
     * 批量删除设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.delete")
    @RequestMapping("/device-manage/batch-delete")
    public void batchDeleteDevices(HttpServletRequest request, HttpServletResponse response) {
        try {
            String printerIdsStr = request.getParameter("printerIds"); // 通过逗号分隔的ID字符串
            // A missing or blank parameter gets the same prompt to select devices as one holding
            // only commas and spaces, such as ",, ,", which the check after parsing catches.
            if (StringUtils.isBlank(printerIdsStr)) {
                error(response, "请选择要删除的设备");
                return;
            }
            
            // 解析ID列表
            List<String> printerIds = new ArrayList<>();
            String[] ids = printerIdsStr.split(",");
            for (String id : ids) {
                if (StringUtils.isNotBlank(id.trim())) {
                    printerIds.add(id.trim());
                }
            }
            
            if (printerIds.isEmpty()) {
                error(response, "请选择要删除的设备");
                return;
            }
            
            // 批量删除设备
            opmService.batchDeleteDevices(printerIds);
            // The count is the number of ids sent after blank pieces are dropped, with any
            // duplicates counted each time, not a number that the service reports back.
            success(response, "批量删除成功，共删除 " + printerIds.size() + " 个设备");
        } catch (Exception e) {
            logger.error("批量删除设备失败", e);
            error(response, "批量删除失败: " + e.getMessage());
        }
    }
    
    /**
     * 上线/下线操作
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.edit")
    @RequestMapping("/device-manage/change-online-status")
    public void changeOnlineStatus(HttpServletRequest request, HttpServletResponse response) {
        // Checks that the id and status are present and that the status is 0 or 1 before calling
        // the service; remark and statusTime are optional and forwarded untouched.
        try {
            String printerId = request.getParameter("printerId");
            String onlineStatusStr = request.getParameter("onlineStatus");
            String remark = request.getParameter("remark");
            String statusTime = request.getParameter("statusTime"); // 上线/下线日期
            
            if (StringUtils.isBlank(printerId) || StringUtils.isBlank(onlineStatusStr)) {
                error(response, "参数不完整");
                return;
            }
            
            // A status that is not numeric throws NumberFormatException and reaches the generic
            // catch rather than the parameter message; numeric values other than 0 and 1, such as
            // 2 or -1, get the parameter error without reaching the service.
            int onlineStatus = Integer.parseInt(onlineStatusStr);
            if (onlineStatus != 0 && onlineStatus != 1) {
                error(response, "上线状态参数错误");
                return;
            }
            
            // Uses the same result-map convention as the batch endpoints: a true success entry
            // returns the map, and anything else sends its message entry.
            Map<String, Object> result = opmService.changeOnlineStatus(printerId, onlineStatus, remark, statusTime);
            
            if (Boolean.TRUE.equals(result.get("success"))) {
                success(response, result);
            } else {
                error(response, result.get("message") != null ? result.get("message").toString() : "操作失败");
            }
        } catch (Exception e) {
            logger.error("上线/下线操作失败", e);
            error(response, "操作失败: " + e.getMessage());
        }
    }

    /**
     * 查询设备上线/下线历史
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/online-history")
    public void listOnlineHistory(HttpServletRequest request, HttpServletResponse response) {
        try {
            String printerId = request.getParameter("printerId");
            // A blank id is rejected before the service is asked for history rows; each row is a
            // map whose keys the service decides.
            if (StringUtils.isBlank(printerId)) {
                error(response, "打印机ID不能为空");
                return;
            }

            List<Map<String, Object>> historyList = opmService.listOnlineStatusHistory(printerId);
            success(response, historyList);
        } catch (Exception e) {
            logger.error("查询设备上线/下线历史失败", e);
            error(response, "查询失败: " + e.getMessage());
        }
    }
    
    /**
     * 下载模板文件
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/download-template")
    public void downloadTemplate(HttpServletRequest request, HttpServletResponse response) {
        // Copies the bundled import template byte for byte to the response, so the client receives
        // the file exactly as it is packaged.
        try {
            // 从插件包中读取模板文件
            InputStream templateStream = getClass().getResourceAsStream("导入设备模板.xls");
            // A null stream means the resource is missing beside this class; the check runs before
            // any header is set, so the error reply is not labelled as a download.
            if (templateStream == null) {
                error(response, "模板文件不存在");
                return;
            }
            
            // 设置响应头
            response.setContentType("application/vnd.ms-excel");
            setAttachmentFileName(request, response, "导入设备模板.xls");
            
            // 输出文件内容
            byte[] buffer = new byte[4096];
            int bytesRead;
            try {
                // read returns -1 at end of stream. Writing only bytesRead bytes keeps the final
                // chunk, which is usually shorter than 4096, from sending leftover bytes of the
                // previous chunk.
                while ((bytesRead = templateStream.read(buffer)) != -1) {
                    response.getOutputStream().write(buffer, 0, bytesRead);
                }
                response.getOutputStream().flush();
            } finally {
                // Closes the template stream in finally, even when writing to the client fails
                // partway through.
                templateStream.close();
            }
        } catch (Exception e) {
            logger.error("下载模板文件失败", e);
            error(response, "下载模板文件失败: " + e.getMessage());
        }
    }

    /**
     * 设置下载文件名称，支持中文并兼容IE。
     */
    private static void setAttachmentFileName(HttpServletRequest request, HttpServletResponse response, String fileName) {
        // Builds a Content-Disposition header that can carry a file name with characters outside
        // ASCII. A blank name becomes download. Legacy IE agents get only the percent-encoded
        // name; other clients get an ASCII copy plus a filename* parameter holding the UTF-8
        // encoded original.
        if (StringUtils.isBlank(fileName)) {
            fileName = "download";
        }

        String userAgent = request == null ? null : request.getHeader("User-Agent");
        // A null request or missing User-Agent counts as a modern client; the header is treated as
        // legacy IE if it contains either token.
        boolean isLegacyIE = userAgent != null && (userAgent.contains("MSIE") || userAgent.contains("Trident"));

        // URLEncoder uses form encoding, where a space becomes a plus sign; replacing plus with
        // %20 gives plain percent encoding. A literal plus in the name has already become %2B, so
        // it is unaffected; "a b.xls" becomes a%20b.xls.
        String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        // Each character outside printable ASCII 0x20 to 0x7E becomes an underscore, and double
        // quotes are removed so the quoted value stays well formed; "导入设备模板.xls" becomes
        // "______.xls".
        String asciiFallback = fileName.replaceAll("[^\\x20-\\x7E]", "_").replace("\"", "");
        // Only a name made of quotes and spaces can end up blank here, since other characters
        // become underscores; such a name falls back to download.
        if (StringUtils.isBlank(asciiFallback)) {
            asciiFallback = "download";
        }

        String disposition;
        if (isLegacyIE) {
            // The legacy branch puts the percent-encoded name in the plain filename parameter and
            // sends no filename* part.
            disposition = "attachment; filename=\"" + encoded + "\"";
        } else {
            // Clients that understand filename* use the UTF-8 name, and others use the ASCII copy,
            // such as "______.xls" for the import template.
            disposition = "attachment; filename=\"" + asciiFallback + "\"; filename*=UTF-8''" + encoded;
        }

        // Both download handlers call this before writing the body, while headers can still be
        // changed.
        response.setHeader("Content-Disposition", disposition);
    }

    /**
     * 批量导入设备
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.create")
    @RequestMapping("/device-manage/batch-import")
    public void batchImport(HttpServletRequest request, HttpServletResponse response) {
        // Follows the same upload, type check and parsing steps as usbBatchCreate, but reads only
        // the first four columns: printer name, place location, IP address and online status.
        try {
            DelegateHttpRequest req = (DelegateHttpRequest) request;
            File file = req.getUploadFile("file");

            if (file == null) {
                error(response, "未上传文件");
                return;
            }
            
            // 验证文件类型
            String fileName = file.getName();
            if (fileName == null || (!fileName.endsWith(".xls") && !fileName.endsWith(".xlsx"))) {
                error(response, "请上传Excel文件（.xls或.xlsx格式）");
                return;
            }
            
            // 读取Excel文件
            List<Map<String, String>> importData = new ArrayList<>();
            
            try (InputStream is = new FileInputStream(file);
                 Workbook workbook = WorkbookFactory.create(is)) {
                
                Sheet sheet = workbook.getSheetAt(0); // 读取第一个工作表
                
                // 从第2行开始读取数据（第1行是表头）
                for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                    Row row = sheet.getRow(i);
                    if (row == null) {
                        continue;
                    }
                    
                    // 读取打印机名称、安放地点、IP地址、是否上线
                    String printerName = getCellValueAsString(row.getCell(0));
                    String placeLocation = getCellValueAsString(row.getCell(1));
                    String ipAddress = getCellValueAsString(row.getCell(2));
                    String onlineStatus = getCellValueAsString(row.getCell(3));
                    
                    // 跳过空行
                    if (StringUtils.isBlank(printerName) && StringUtils.isBlank(ipAddress)) {
                        // A row is kept when it has a printer name or an IP; a location or online
                        // status on its own does not keep it.
                        continue;
                    }
                    
                    Map<String, String> rowData = new HashMap<>();
                    rowData.put("printerName", printerName != null ? printerName.trim() : "");
                    rowData.put("placeLocation", placeLocation != null ? placeLocation.trim() : "");
                    rowData.put("ipAddress", ipAddress != null ? ipAddress.trim() : "");
                    // The online status is passed on as raw text: a numeric cell holding 1 arrives
                    // as 1, and a boolean cell as true or false. The service decides what each
                    // value means.
                    rowData.put("onlineStatus", onlineStatus != null ? onlineStatus.trim() : "");
                    
                    importData.add(rowData);
                }
            }
            
            // 调用Service处理批量导入
            if (importData.isEmpty()) {
                error(response, "Excel文件中没有有效数据");
                return;
            }
            
            // The same result-map convention applies: a true success entry returns the map, and
            // otherwise the message entry or a fixed text is sent as the error.
            Map<String, Object> result = opmService.batchImportDevices(importData);
            
            // 返回结果
            if (Boolean.TRUE.equals(result.get("success"))) {
                success(response, result);
            } else {
                error(response, result.get("message") != null ? result.get("message").toString() : "批量导入失败");
            }
        } catch (Exception e) {
            logger.error("批量导入设备失败", e);
            error(response, "批量导入失败: " + e.getMessage());
        }
    }
    
    /**
     * 获取单元格值的字符串表示
     */
    private String getCellValueAsString(Cell cell) {
        // Never returns null for a missing cell: absent, blank and error cells, and any type not
        // listed below, all read as an empty string.
        if (cell == null) {
            return "";
        }
        
        // A formula cell reads as the value it computes, as cached in the file.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                // A numeric cell with a date format is rendered as yyyy-MM-dd HH:mm:ss text, the
                // same pattern the USB template download writes.
                if (DateUtil.isCellDateFormatted(cell)) {
                    // 如果是日期类型，返回日期字符串
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    return sdf.format(cell.getDateCellValue());
                } else {
                    // 如果是数字类型，转换为字符串（整数值不带小数部分）
                    double value = cell.getNumericCellValue();
                    // Whole numbers drop the .0 that String.valueOf(double) would add, so 12345.0
                    // reads 12345 and 3.5 stays 3.5. Values past the long range are clamped by the
                    // cast, compare unequal, and print in double form, such as 1.0E20.
                    if (value == (long) value) {
                        return String.valueOf((long) value);
                    } else {
                        return String.valueOf(value);
                    }
                }
            case BOOLEAN:
                // A boolean cell reads as true or false.
                return String.valueOf(cell.getBooleanCellValue());
            default:
                return "";
        }
    }
    
    /**
     * Returns whatever list the OpmDataProvider gives for dataId. With no catch here, an exception
     * from the provider propagates out of the handler instead of going through error.
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/getBaseData")
    public void getBaseData(HttpServletRequest request, HttpServletResponse response){
        String dataId = request.getParameter("dataId");
        List<Map<String,String>> data = dataProvider.getData(dataId);
        success(response, data);
    }

    /**
     * 抄表搜索功能
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/meter-check")
    public void meterCheck(HttpServletRequest request, HttpServletResponse response) {
        try {
            // Passes ip, the fixed OID prefix .1.3.6.1.4 and checkValue to findv1 on the shared
            // SnmpUdpServer instance, and returns its string unchanged.
            String ip = request.getParameter("ip");
            String checkValue = request.getParameter("checkValue");
            // 调用核心SNMP功能
            SnmpUdpServer snmp = SnmpUdpServer.getInstance();
            String result = snmp.findv1(ip, ".1.3.6.1.4", checkValue);
            success(response, result);
        } catch (Exception e) {
            logger.error("抄表搜索失败", e);
            error(response, "搜索失败: " + e.getMessage());
        }
    }

    /**
     * 通过SNMP获取设备品牌和型号信息
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/get-snmp-info")
    public void getSnmpInfo(HttpServletRequest request, HttpServletResponse response) {
        try {
            String ipAddress = request.getParameter("ipAddress");
            // A blank address is rejected before any SNMP traffic is sent.
            if (StringUtils.isBlank(ipAddress)) {
                error(response, "IP地址不能为空");
                return;
            }
            
            // 通过SNMP获取设备信息
            SnmpUdpServer.NetPrinterInfo netPrinterInfo = opmCommonService.getNetPrinterInfo(ipAddress);
            
            Map<String, Object> result = new HashMap<>();
            // A null result is reported as success false with a message inside a normal success
            // response, so the client must check the inner flag; exceptions go through error
            // instead.
            if (netPrinterInfo != null) {
                // 从 NetPrinterInfo 中获取品牌（manufacturer）和型号（product）
                result.put("brand", netPrinterInfo.getManufacturer());
                result.put("model", netPrinterInfo.getProduct());
                result.put("success", true);
            } else {
                result.put("success", false);
                result.put("message", "无法获取SNMP设备信息");
            }
            
            success(response, result);
        } catch (Exception e) {
            logger.error("获取SNMP设备信息失败", e);
            error(response, "获取失败: " + e.getMessage());
        }
    }
    
    /**
     * 保存抄表设置模板
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.edit")
    @RequestMapping("/device-manage/save-meter-template")
    public void saveMeterTemplate(HttpServletRequest request, HttpServletResponse response) {
        // Model and config JSON are required. A missing brand is stored as an empty string and a
        // blank template type becomes SNMP, and load and check apply the same defaults, so a
        // template saved without brand or type is found again with the same values.
        try {
            String brand = request.getParameter("brand");
            String model = request.getParameter("model");
            String meterConfigJson = request.getParameter("meterConfigJson");
            String templateType = request.getParameter("templateType");
            
            if (StringUtils.isBlank(model)) {
                error(response, "型号不能为空");
                return;
            }
            
            if (StringUtils.isBlank(meterConfigJson)) {
                error(response, "抄表设置不能为空");
                return;
            }
            
            // 默认模板类型为 SNMP
            if (StringUtils.isBlank(templateType)) {
                templateType = "SNMP";
            }
            
            // 允许品牌为空（如果前端没有提供品牌信息）
            if (brand == null) {
                // Only null is replaced; a brand made of spaces is passed as given and so differs
                // from the empty brand.
                brand = "";
            }
            
            meterTemplateService.saveOrUpdateTemplate(brand, model, meterConfigJson, templateType);
            success(response, "模板保存成功");
        } catch (Exception e) {
            logger.error("保存抄表设置模板失败", e);
            error(response, "保存失败: " + e.getMessage());
        }
    }
    
    /**
     * 加载抄表设置模板
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/load-meter-template")
    public void loadMeterTemplate(HttpServletRequest request, HttpServletResponse response) {
        // Applies the same required model and defaults as save. A null JSON from the service means
        // no template for that brand, model and type, reported as success false inside a normal
        // response.
        try {
            String brand = request.getParameter("brand");
            String model = request.getParameter("model");
            String templateType = request.getParameter("templateType");
            
            if (StringUtils.isBlank(model)) {
                error(response, "型号不能为空");
                return;
            }
            
            // 默认模板类型为 SNMP
            if (StringUtils.isBlank(templateType)) {
                templateType = "SNMP";
            }
            
            // 允许品牌为空（如果前端没有提供品牌信息）
            if (brand == null) {
                brand = "";
            }
            
            String meterConfigJson = meterTemplateService.loadTemplate(brand, model, templateType);
            
            Map<String, Object> result = new HashMap<>();
            if (meterConfigJson != null) {
                result.put("success", true);
                result.put("meterConfigJson", meterConfigJson);
            } else {
                result.put("success", false);
                result.put("message", "模板不存在");
            }
            
            success(response, result);
        } catch (Exception e) {
            logger.error("加载抄表设置模板失败", e);
            error(response, "加载失败: " + e.getMessage());
        }
    }
    
    /**
     * 检查模板是否存在
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/check-meter-template")
    public void checkMeterTemplate(HttpServletRequest request, HttpServletResponse response) {
        // Uses the same defaults as save and load, then reports only whether a template exists for
        // that brand, model and type.
        try {
            String brand = request.getParameter("brand");
            String model = request.getParameter("model");
            String templateType = request.getParameter("templateType");
            
            if (StringUtils.isBlank(model)) {
                error(response, "型号不能为空");
                return;
            }
            
            // 默认模板类型为 SNMP
            if (StringUtils.isBlank(templateType)) {
                templateType = "SNMP";
            }
            
            // 允许品牌为空
            if (brand == null) {
                brand = "";
            }
            
            boolean exists = meterTemplateService.existsTemplate(brand, model, templateType);
            
            Map<String, Object> result = new HashMap<>();
            result.put("exists", exists);
            success(response, result);
        } catch (Exception e) {
            logger.error("检查模板是否存在失败", e);
            error(response, "检查失败: " + e.getMessage());
        }
    }
    
    /**
     * 获取通讯组列表
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/notify-groups")
    public void getNotifyGroups(HttpServletRequest request, HttpServletResponse response) {
        // listGroups is called with null, and each group is reduced to its id and name, the two
        // fields the device form needs to list and select groups.
        try {
            // 通过 OSGI 服务引用查询所有通讯组
            List<NotifyGroupInfo> groups = notifyGroupService.listGroups(null);
            
            // 转换为前端需要的格式
            List<Map<String, Object>> result = new ArrayList<>();
            for (NotifyGroupInfo group : groups) {
                Map<String, Object> item = new HashMap<>();
                item.put("groupId", group.getGroupId());
                item.put("groupName", group.getGroupName());
                result.add(item);
            }
            
            success(response, result);
        } catch (Exception e) {
            logger.error("获取通讯组列表失败", e);
            error(response, "获取失败: " + e.getMessage());
        }
    }
    
    /**
     * 获取打印机关联的通讯组ID列表
     * @param request HttpServletRequest（通过参数获取 printerId）
     * @param response HttpServletResponse
     */
    @SecurityConstraint("admin.plugin.operation-manager.device-manage.view")
    @RequestMapping("/device-manage/printer-notify-groups")
    public void getPrinterNotifyGroups(HttpServletRequest request, HttpServletResponse response) {
        try {
            String printerId = request.getParameter("printerId");
            // A blank printerId is rejected before the service call; the list of linked group ids
            // is returned as it is.
            if (StringUtils.isBlank(printerId)) {
                error(response, "打印机ID不能为空");
                return;
            }
            
            // 从 OpmService 获取关联的通讯组ID
            List<String> groupIds = opmService.getPrinterNotifyGroupIds(printerId);

            success(response, groupIds);
        } catch (Exception e) {
            logger.error("获取打印机通讯组失败", e);
            error(response, "获取失败: " + e.getMessage());
        }
    }
}
