/*
 * Persists one meter reading per call as a single transaction: the printer's row in
 * t_webprinter_opm_meter is deleted and replaced with the new values, and the same values are
 * appended to t_webprinter_opm_meter_history, which keeps every saved reading. Subclasses get the
 * logger and data source injected and take connections through _connection(). Any failure rolls
 * back all three statements, is logged, and reaches the caller as a RuntimeException.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.collector;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class AbstractOpmMeterCollectorService {
    @OsgiWired
    protected Log logger;
    @OsgiWired
    protected DataSourceService dsService;
    /**
     * Each call asks the data source for a new connection, and the caller must close it, as the
     * try-with-resources blocks here do.
     */
    protected Connection _connection() throws SQLException {
        return dsService.getDataSource().getConnection();
    }
    /**
     * Meter time, created time and updated time must be non-null because each is dereferenced for
     * getTime(); adjust time may be null and is then written as SQL NULL.
     */
    protected void saveMeterData(OpmPrinterMeter meter) {
        try (Connection conn = this._connection()) {
            // Auto-commit is turned off so the delete and both inserts commit or roll back
            // together; otherwise a failed insert could leave the printer with no current row.
            conn.setAutoCommit(false);
            try {
                // Deleting first keeps one current row per printer from this path instead of
                // adding a row on every collection.
                String deleteSql = "DELETE FROM t_webprinter_opm_meter WHERE printer_id = ?";
                try (PreparedStatement ps = conn.prepareStatement(deleteSql)) {
                    ps.setString(1, meter.getPrinterId());
                    ps.executeUpdate();
                }

                String realtimeSql = "INSERT INTO t_webprinter_opm_meter " +
                        "(meter_id, printer_id, meter_time, origin_color, origin_mono, origin_json, " +
                        "adjust_color, adjust_mono, adjust_time, adjust_remark, meter_source, created_time, updated_time) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(realtimeSql)) {
                    ps.setString(1, meter.getMeterId());
                    ps.setString(2, meter.getPrinterId());
                    ps.setTimestamp(3, new java.sql.Timestamp(meter.getMeterTime().getTime()));
                    ps.setObject(4, meter.getOriginColor());
                    ps.setObject(5, meter.getOriginMono());
                    ps.setString(6, meter.getOriginJson());
                    ps.setInt(7, meter.getAdjustColor());
                    ps.setInt(8, meter.getAdjustMono());
                    ps.setTimestamp(9, meter.getAdjustTime() != null ? new java.sql.Timestamp(meter.getAdjustTime().getTime()) : null);
                    ps.setString(10, meter.getAdjustRemark());
                    ps.setString(11, meter.getMeterSource());
                    ps.setTimestamp(12, new java.sql.Timestamp(meter.getCreatedTime().getTime()));
                    ps.setTimestamp(13, new java.sql.Timestamp(meter.getUpdatedTime().getTime()));
                    ps.executeUpdate();
                }

                // History gets the same thirteen columns and values, including the same meter_id,
                // so each history row mirrors the current row as it was saved.
                String historySql = "INSERT INTO t_webprinter_opm_meter_history " +
                        "(meter_id, printer_id, meter_time, origin_color, origin_mono, origin_json, " +
                        "adjust_color, adjust_mono, adjust_time, adjust_remark, meter_source, created_time, updated_time) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(historySql)) {
                    ps.setString(1, meter.getMeterId());
                    ps.setString(2, meter.getPrinterId());
                    ps.setTimestamp(3, new java.sql.Timestamp(meter.getMeterTime().getTime()));
                    ps.setObject(4, meter.getOriginColor());
                    ps.setObject(5, meter.getOriginMono());
                    ps.setString(6, meter.getOriginJson());
                    ps.setInt(7, meter.getAdjustColor());
                    ps.setInt(8, meter.getAdjustMono());
                    ps.setTimestamp(9, meter.getAdjustTime() != null ? new java.sql.Timestamp(meter.getAdjustTime().getTime()) : null);
                    ps.setString(10, meter.getAdjustRemark());
                    ps.setString(11, meter.getMeterSource());
                    ps.setTimestamp(12, new java.sql.Timestamp(meter.getCreatedTime().getTime()));
                    ps.setTimestamp(13, new java.sql.Timestamp(meter.getUpdatedTime().getTime()));
                    ps.executeUpdate();
                }
                // Commit runs only after all three statements have succeeded.
                conn.commit();
            } catch (Exception e) {
                // Rollback also undoes the delete, so the previous current row survives a failed
                // insert; the exception is rethrown to the outer handler.
                conn.rollback();
                this.logger.error("", e);
                throw e;
            } finally {
                // Auto-commit is restored whether the transaction committed or rolled back, before
                // try-with-resources closes the connection.
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            // Every failure ends here, including connection and rollback errors: it is logged with
            // the printer id and wrapped, so callers see an unchecked RuntimeException instead of
            // SQLException.
            this.logger.error("保存抄表数据失败: " + meter.getPrinterId(), e);
            throw new RuntimeException("保存抄表数据失败", e);
        }
    }
}
