/*
 * Implements the CLIENTSDK collection strategy: it reads the newest raw mono and color counts
 * stored for a printer's serial number in t_opm_client_meter and saves them through the inherited
 * saveMeterData. The same counts fill both the origin and the adjust fields and replace the
 * previous reading instead of adding to it. The read connection stays open while saveMeterData
 * opens a second connection to write. collectMeter returns a boolean: a blank serial, no client
 * row, or any exception gives false, and exceptions are logged, not propagated.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.collector;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterCollectorService;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

@OsgiService
public class OpmClientSdkMeterCollectorServiceImpl extends AbstractOpmMeterCollectorService implements OpmMeterCollectorService {
    /**
     * This tag equals the meterSource written on each reading saved below.
     */
    @Override
    public String getMeterType() {
        return "CLIENTSDK";
    }

    @Override
    public boolean collectMeter(OpmPrinter printer) {
        String serialNumber = printer.getIntfSerial();

        // 检查是否有序列号（无序列号不支持客户端SDK抄表）
        if (StringUtils.isBlank(serialNumber)) return false;
        // The outer try wraps both the query and the save, so a RuntimeException from
        // saveMeterData is caught below and becomes false.
        try {
            // 从 t_opm_client_meter 表读取原始计数（通过序列号匹配）
            String sql = "SELECT mono_cnt, color_cnt, created_time FROM t_opm_client_meter WHERE printer_serial = ? ORDER BY created_time DESC LIMIT 1";
            // The counts stay null while a column is NULL, so that case is kept apart from a real
            // zero until the defaults below.
            Integer monoCnt = null;
            Integer colorCnt = null;
            Date clientMeterTime = null;

            try (Connection conn = this._connection()) {

                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, serialNumber);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            // getInt returns 0 for SQL NULL, so getObject is checked first to keep
                            // NULL as null.
                            monoCnt = rs.getObject("mono_cnt") != null ? rs.getInt("mono_cnt") : null;
                            colorCnt = rs.getObject("color_cnt") != null ? rs.getInt("color_cnt") : null;
                            Timestamp timestamp = rs.getTimestamp("created_time");
                            // A NULL created_time leaves clientMeterTime null, and the current
                            // time is used as the meter time later.
                            if (timestamp != null) clientMeterTime = new Date(timestamp.getTime());
                        } else {
                            this.logger.warn("未找到客户端SDK抄表数据: " + printer.getPrinterName() + " (序列号: " + serialNumber
                                    + ")");
                            // Returning inside try-with-resources still closes the result set, the
                            // statement and the connection.
                            return false;
                        }
                    }
                }

                // 从 t_webprinter_opm_meter 表获取之前的adjust值
                int previousAdjustColor = 0;
                // The previous adjust values are read only for the success log, and they stay 0
                // when the printer has no current row.
                int previousAdjustMono = 0;
                String queryAdjustSql = "SELECT adjust_color, adjust_mono FROM t_webprinter_opm_meter WHERE printer_id = ?";
                try (PreparedStatement adjustPs = conn.prepareStatement(queryAdjustSql)) {
                    adjustPs.setString(1, printer.getPrinterId());
                    try (ResultSet adjustRs = adjustPs.executeQuery()) {
                        if (adjustRs.next()) {
                            previousAdjustColor = adjustRs.getInt("adjust_color");
                            previousAdjustMono = adjustRs.getInt("adjust_mono");
                        }
                    }
                }

                // 使用最新读取到的计数值（只取最新数据，不累加）
                int newColorCnt = colorCnt != null ? colorCnt : 0;
                // Missing counts become 0; for example mono_cnt NULL and color_cnt 500 give color
                // 500 and mono 0 in both the origin and the adjust fields.
                int newMonoCnt = monoCnt != null ? monoCnt : 0;

                // 创建 OpmPrinterMeter 对象
                OpmPrinterMeter meter = new OpmPrinterMeter();
                // The id is written in base 32 with digits 0-9 and a-v, so a generated value of
                // 1000 would become "v8".
                meter.setMeterId(Long.toString(SnowflakeIdWorker.getInstance((long) 0, (long) 0).nextId(), 32)); // 使用雪花算法生成ID
                meter.setPrinterId(printer.getPrinterId());
                meter.setMeterTime(clientMeterTime != null ? clientMeterTime : new java.util.Date());
                meter.setOriginColor(newColorCnt);
                meter.setOriginMono(newMonoCnt);
                // 客户端SDK：原始值=调整值
                meter.setAdjustColor(newColorCnt);
                meter.setAdjustMono(newMonoCnt);
                meter.setMeterSource("CLIENTSDK");
                // Created and updated times are both the time of this collection, not the client
                // row's time.
                meter.setCreatedTime(new java.util.Date());
                meter.setUpdatedTime(new java.util.Date());

                // 保存抄表数据到 t_webprinter_opm_meter 和 t_webprinter_opm_meter_history
                this.saveMeterData(meter);

                this.logger.info("客户端SDK抄表成功: " + printer.getPrinterName() + " (序列号: " + serialNumber + "), 彩色: "
                        + newColorCnt + ", 黑白: " + newMonoCnt + " (之前: 彩色=" + previousAdjustColor + ", 黑白="
                        + previousAdjustMono + ")");
                return true;
            }
        } catch (Exception e) {
            this.logger.error(
                    "客户端SDK抄表失败: " + printer.getPrinterName() + " (序列号: " + printer.getIntfSerial() + ")", e);
            // The error is logged with the printer's serial, and the caller only sees false.
            return false;
        }
    }

    /**
     * Returns the fixed value 200 on every call.
     */
    public int getOrder() {
        return 200;
    }
}
