/*
 * Saves a batch of client print jobs into t_opm_client_job within one transaction on one
 * connection. Each job's clientJobId is checked against the table and against ids already queued
 * in this call. Known ids get a batched update of status, printed pages and elapsed time. New ids
 * get a batched insert whose printer_id is resolved through t_opm_client_intf and t_opm_intf.
 * Inserts run before updates and the transaction then commits; any SQLException rolls it back, is
 * logged, and reaches the caller wrapped in a RuntimeException.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmJobService;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientJob;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

@OsgiService
public class OpmJobServiceImpl implements OpmJobService {
    @OsgiWired
    private Log logger;

    @OsgiWired
    private DataSourceService dataSource;

    @Override
    public void batchCreateJobs(List<OpmClientJob> jobs) {
        // A null or empty list returns before a connection is taken, so nothing is logged or
        // written.
        if (jobs == null || jobs.isEmpty()) {
            return;
        }

        // The three SELECTs find whether a job exists and resolve printer_id in two hops; the
        // UPDATE touches only status, printed pages and elapsed time, so the other columns keep
        // the values from the first insert.
        String querySql = "SELECT client_job_id FROM t_opm_client_job WHERE client_job_id = ?";
        String queryPrinterIdSql = "SELECT ci.intf_serial FROM t_opm_client_intf ci WHERE ci.client_sn = ? AND ci.printer_name = ?";
        String queryIntfPrinterIdSql = "SELECT printer_id FROM t_opm_intf WHERE intf_serial = ?";
        String insertSql = "INSERT INTO t_opm_client_job (client_job_id, client_sn, printer_name, printer_id, " +
                          "job_id, job_name, printed_pages, total_pages, duplex, color, " +
                          "copies, job_status, submited_time, elapsed_time, created_time, updated_time, " +
                          "paper_size, paper_width, paper_height) " +
                          "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        String updateSql = "UPDATE t_opm_client_job SET job_status = ?, printed_pages = ?, elapsed_time = ? WHERE client_job_id = ?";

        // _connection hands back the connection in auto-commit mode; try-with-resources closes it
        // after the inner finally has restored auto-commit.
        try (Connection con = _connection()) {

            // With auto-commit off, every batched insert and update belongs to one transaction and
            // is committed or rolled back together.
            con.setAutoCommit(false);

            // All five statements are prepared once and reused for every job, with their
            // parameters set again for each job.
            try (PreparedStatement queryStmt = con.prepareStatement(querySql);
                 PreparedStatement queryPrinterIdStmt = con.prepareStatement(queryPrinterIdSql);
                 PreparedStatement queryIntfPrinterIdStmt = con.prepareStatement(queryIntfPrinterIdSql);
                 PreparedStatement insertStmt = con.prepareStatement(insertSql);
                 PreparedStatement updateStmt = con.prepareStatement(updateSql)) {

            // The existence check sees rows already in the table and ids already queued for insert
            // in this call, so a clientJobId repeated within one call is queued as an update.
            Set<String> queuedIds = new HashSet<>();
            for (OpmClientJob job : jobs) {
                String clientJobId = job.getClientJobId();

                // 检查是否已存在
                queryStmt.setString(1, clientJobId);
                boolean exists = false;
                try (ResultSet rs = queryStmt.executeQuery()) {
                    exists = rs.next();
                }
                // Example: jobs A, A with no row A in the table: the first A finds no row and is
                // queued as an insert; the second finds A in queuedIds and is queued as an update.
                exists = exists || queuedIds.contains(clientJobId);

                if (exists) {
                    // 更新已存在的记录
                    updateStmt.setString(1, job.getJobStatus());
                    updateStmt.setObject(2, job.getPrintedPages());
                    updateStmt.setObject(3, job.getElapsedTime());
                    updateStmt.setString(4, clientJobId);
                    updateStmt.addBatch();
                } else {
                    // The id is recorded before the insert is built, so later duplicates in this
                    // list take the update branch.
                    queuedIds.add(clientJobId);
                    // 查询printer_id
                    String printerId = null;
                    
                        // 通过客户端SN和打印机名称查询打印机接口实例
                        queryPrinterIdStmt.setString(1, job.getClientSn());
                        // printerId stays null when no interface row matches the client serial and
                        // printer name, when its intf_serial is null, or when t_opm_intf has no
                        // row for it; only the first row of each lookup is used.
                        queryPrinterIdStmt.setString(2, job.getPrinterName());
                        try (ResultSet rs = queryPrinterIdStmt.executeQuery()) {
                            if (rs.next()) {
                                String intfSerial = rs.getString("intf_serial");
                                if (intfSerial != null) {
                                    // 通过打印机接口实例查询打印机ID
                                    queryIntfPrinterIdStmt.setString(1, intfSerial);
                                    try (ResultSet intfRs = queryIntfPrinterIdStmt.executeQuery()) {
                                        if (intfRs.next()) {
                                            printerId = intfRs.getString("printer_id");
                                        }
                                    }
                                }
                            }
                        }
                    

                    // 插入新记录
                    insertStmt.setString(1, clientJobId);
                    insertStmt.setString(2, job.getClientSn());
                    insertStmt.setString(3, job.getPrinterName());
                    insertStmt.setString(4, printerId);
                    insertStmt.setString(5, job.getJobId());
                    insertStmt.setString(6, job.getJobName());
                    insertStmt.setObject(7, job.getPrintedPages());
                    insertStmt.setObject(8, job.getTotalPages());
                    insertStmt.setString(9, job.getDuplex());
                    insertStmt.setString(10, job.getColor());
                    insertStmt.setObject(11, job.getCopies());
                    insertStmt.setString(12, job.getJobStatus());
                    // A null submitted time is stored as SQL NULL, while null created and updated
                    // times below fall back to the current time.
                    insertStmt.setObject(13, job.getSubmitedTime() != null ?
                        new Timestamp(job.getSubmitedTime().getTime()) : null);
                    insertStmt.setObject(14, job.getElapsedTime());
                    insertStmt.setObject(15, job.getCreatedTime() != null ?
                        new Timestamp(job.getCreatedTime().getTime()) :
                        new Timestamp(System.currentTimeMillis()));
                    insertStmt.setObject(16, job.getUpdatedTime() != null ?
                        new Timestamp(job.getUpdatedTime().getTime()) :
                        new Timestamp(System.currentTimeMillis()));
                    insertStmt.setString(17, job.getPaperSize());
                    insertStmt.setInt(18, job.getPaperWidth());
                    insertStmt.setInt(19, job.getPaperHeight());

                    insertStmt.addBatch();
                }
            }

            // 执行批量插入和更新
            insertStmt.executeBatch();
            // Updates run after inserts, so an update queued for an id inserted earlier in the
            // same call finds its row.
            updateStmt.executeBatch();

            // The commit happens only after both batches succeed; a failure in either skips it and
            // goes to the rollback.
            con.commit();

            } catch (SQLException e) {
                // 出错时回滚事务
                con.rollback();
                // The exception is rethrown after rollback so the outer handler logs and wraps it.
                throw e;
            } finally {
                // Auto-commit is restored on success and failure alike, before the connection is
                // closed.
                con.setAutoCommit(true);
            }

        } catch (SQLException e) {
            // This handler also catches failures from getting the connection, preparing
            // statements, rolling back or restoring auto-commit; callers see an unchecked
            // RuntimeException with the SQLException as its cause.
            logger.error("批量保存打印任务失败", e);
            throw new RuntimeException("批量保存打印任务失败", e);
        }
    }

    /**
     * Fetches a connection from the wired DataSourceService's DataSource and forces auto-commit
     * on, leaving transaction control to the caller.
     */
    private Connection _connection() throws SQLException {
        DataSource ds = dataSource.getDataSource();
        Connection connection = ds.getConnection();
        connection.setAutoCommit(true);
        return connection;
    }
}
