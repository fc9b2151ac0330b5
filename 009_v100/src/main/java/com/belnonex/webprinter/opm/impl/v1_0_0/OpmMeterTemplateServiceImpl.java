/*
 * Stores and reads meter-reading configuration JSON in table t_opm_meter_template, keyed by brand,
 * model and template type. Every public method prepares its key the same way: a blank model stops
 * the call, a blank type becomes "SNMP", and brand and model are lowercased and trimmed by
 * normalizeKey so lookups ignore case. Each query opens its own auto-commit connection from the
 * wired DataSourceService and closes it through try-with-resources. saveOrUpdateTemplate checks
 * for the row via existsTemplateInternal and then updates or inserts. On a SQL error the read
 * methods log it and return null or false, while the save rethrows it unchecked.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterTemplateService;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * 抄表设置模板服务实现类
 */
@OsgiService
public class OpmMeterTemplateServiceImpl implements OpmMeterTemplateService {

    /**
     * Injected by the OSGi container; used for info logs on save and for error logs with the
     * exception attached.
     */
    @OsgiWired
    private Log logger;
    
    /**
     * Source of every connection; _connection asks it for the DataSource on each call, so nothing
     * is cached here.
     */
    @OsgiWired
    private DataSourceService dsService;
    
    private Connection _connection() throws SQLException {
        DataSource ds = dsService.getDataSource();
        Connection conn = ds.getConnection();
        // Auto-commit makes each UPDATE or INSERT durable as soon as it runs, since no method here
        // calls commit.
        conn.setAutoCommit(true);
        
        return conn;
    }
    
    /**
     * 规范化Key（大小写不敏感）
     * @param value 原始值
     * @return 规范化后的值（转小写并去除首尾空白）
     */
    private String normalizeKey(String value) {
        // null becomes "" so a missing brand matches rows stored with an empty brand; null, "" and
        // "  " all yield "". For a value, " HP " becomes "hp".
        if (value == null) {
            return "";
        }
        return value.toLowerCase().trim();
    }
    
    @Override
    public void saveOrUpdateTemplate(String brand, String model, String meterConfigJson, String templateType) {
        // Rejected before any database work, so a save without a model never reaches the table.
        if (StringUtils.isBlank(model)) {
            throw new IllegalArgumentException("型号不能为空");
        }
        
        // Only brand and model are normalized; the type is compared as given, so "snmp" and "SNMP"
        // are separate keys.
        if (StringUtils.isBlank(templateType)) {
            templateType = "SNMP"; // 默认类型
        }
        
        // Replacing null here makes the log lines below print an empty brand rather than "null";
        // normalizeKey would map null to "" anyway.
        if (brand == null) {
            brand = "";
        }
        
        // 规范化Key（大小写不敏感）
        String normalizedBrand = normalizeKey(brand);
        String normalizedModel = normalizeKey(model);
        
        // existsTemplateInternal opens a second connection of its own while this one is held. If
        // that check hits a SQL error it logs and returns false, so the code goes on to insert.
        try (Connection conn = _connection()) {
            // 检查是否已存在
            boolean exists = existsTemplateInternal(normalizedBrand, normalizedModel, templateType);
            
            // Only the JSON and updated_time change, so template_id and created_time keep their
            // values from the first insert.
            if (exists) {
                // 更新
                String updateSql = "UPDATE t_opm_meter_template SET meter_config_json = ?, updated_time = ? " +
                                 "WHERE brand = ? AND model = ? AND template_type = ?";
                try (PreparedStatement ps = conn.prepareStatement(updateSql)) {
                    ps.setString(1, meterConfigJson);
                    ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                    ps.setString(3, normalizedBrand);
                    ps.setString(4, normalizedModel);
                    ps.setString(5, templateType);
                    ps.executeUpdate();
                }
                // Both the raw and the normalized brand and model are logged, which shows which
                // stored key a caller's input landed on.
                logger.info("更新抄表设置模板: brand=" + brand + " (规范化: " + normalizedBrand + "), model=" + model + " (规范化: " + normalizedModel + "), type=" + templateType);
            } else {
                // 新增
                String insertSql = "INSERT INTO t_opm_meter_template " +
                                 "(template_id, brand, model, template_type, meter_config_json, created_time, updated_time) " +
                                 "VALUES (?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
                    // The Snowflake id is written in base 32; for example an id of 1024 becomes
                    // "100", since 32 squared is 1024.
                    String templateId = Long.toString(SnowflakeIdWorker.getInstance(0L, 0L).nextId(), 32);
                    // One timestamp feeds both columns, so a new row has equal created_time and
                    // updated_time.
                    Timestamp now = new Timestamp(System.currentTimeMillis());
                    ps.setString(1, templateId);
                    ps.setString(2, normalizedBrand);
                    ps.setString(3, normalizedModel);
                    ps.setString(4, templateType);
                    ps.setString(5, meterConfigJson);
                    ps.setTimestamp(6, now);
                    ps.setTimestamp(7, now);
                    ps.executeUpdate();
                }
                logger.info("新增抄表设置模板: brand=" + brand + " (规范化: " + normalizedBrand + "), model=" + model + " (规范化: " + normalizedModel + "), type=" + templateType);
            }
        }
        catch (SQLException e) {
            logger.error("保存抄表设置模板失败: brand=" + brand + ", model=" + model + ", type=" + templateType, e);
            // Callers see an unchecked RuntimeException that carries the SQL message and the
            // original cause.
            throw new RuntimeException("保存模板失败: " + e.getMessage(), e);
        }
    }
    
    @Override
    public String loadTemplate(String brand, String model, String templateType) {
        // A blank model returns null without a query, the same result as "no template found".
        if (StringUtils.isBlank(model)) {
            return null;
        }
        
        if (StringUtils.isBlank(templateType)) {
            templateType = "SNMP"; // 默认类型
        }
        
        if (brand == null) {
            brand = "";
        }
        
        // 规范化Key（大小写不敏感）
        String normalizedBrand = normalizeKey(brand);
        String normalizedModel = normalizeKey(model);
        
        try (Connection conn = _connection()) {
            String sql = "SELECT meter_config_json FROM t_opm_meter_template " +
                       "WHERE brand = ? AND model = ? AND template_type = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, normalizedBrand);
                ps.setString(2, normalizedModel);
                ps.setString(3, templateType);
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first matching row is read; no row, a blank model and a SQL error
                    // all give null, so callers cannot tell them apart.
                    if (rs.next()) {
                        return rs.getString("meter_config_json");
                    }
                }
            }
        }
        catch (SQLException e) {
            logger.error("加载抄表设置模板失败: brand=" + brand + ", model=" + model + ", type=" + templateType, e);
        }
        
        return null;
    }
    
    @Override
    public boolean existsTemplate(String brand, String model, String templateType) {
        if (StringUtils.isBlank(model)) {
            return false;
        }
        
        if (StringUtils.isBlank(templateType)) {
            templateType = "SNMP"; // 默认类型
        }
        
        if (brand == null) {
            brand = "";
        }
        
        // 规范化Key（大小写不敏感）
        String normalizedBrand = normalizeKey(brand);
        String normalizedModel = normalizeKey(model);
        
        // Normalization happens here so the shared helper can assume its inputs are already
        // lowercased and trimmed.
        return existsTemplateInternal(normalizedBrand, normalizedModel, templateType);
    }
    
    /**
     * 内部方法：检查模板是否存在（使用已规范化的值）
     * @param normalizedBrand 已规范化的品牌
     * @param normalizedModel 已规范化的型号
     * @param templateType 模板类型
     * @return 是否存在
     */
    private boolean existsTemplateInternal(String normalizedBrand, String normalizedModel, String templateType) {
        // Shared by existsTemplate and saveOrUpdateTemplate; it expects normalized brand and model
        // and does not normalize again.
        try (Connection conn = _connection()) {
            String sql = "SELECT COUNT(*) as cnt FROM t_opm_meter_template " +
                       "WHERE brand = ? AND model = ? AND template_type = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, normalizedBrand);
                ps.setString(2, normalizedModel);
                ps.setString(3, templateType);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // COUNT(*) returns one row even when nothing matches, so the answer comes
                        // from the count: 0 gives false and 1 or more gives true.
                        return rs.getInt("cnt") > 0;
                    }
                }
            }
        }
        catch (SQLException e) {
            logger.error("检查抄表设置模板是否存在失败: brand=" + normalizedBrand + ", model=" + normalizedModel + ", type=" + templateType, e);
        }
        
        // Reached only after a SQL error, which is therefore reported as "does not exist".
        return false;
    }
    
    @Override
    public java.util.Map<String, Object> getTemplate(String brand, String model, String templateType) {
        if (StringUtils.isBlank(model)) {
            return null;
        }
        
        if (StringUtils.isBlank(templateType)) {
            templateType = "SNMP"; // 默认类型
        }
        
        if (brand == null) {
            brand = "";
        }
        
        // 规范化Key（大小写不敏感）
        String normalizedBrand = normalizeKey(brand);
        String normalizedModel = normalizeKey(model);
        
        try (Connection conn = _connection()) {
            String sql = "SELECT template_id, brand, model, template_type, meter_config_json, created_time, updated_time " +
                       "FROM t_opm_meter_template " +
                       "WHERE brand = ? AND model = ? AND template_type = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, normalizedBrand);
                ps.setString(2, normalizedModel);
                ps.setString(3, templateType);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // Keys are camelCase forms of the column names; brand and model come back
                        // in their stored, normalized form, and the two times are
                        // java.sql.Timestamp values.
                        java.util.Map<String, Object> template = new java.util.HashMap<>();
                        template.put("templateId", rs.getString("template_id"));
                        template.put("brand", rs.getString("brand"));
                        template.put("model", rs.getString("model"));
                        template.put("templateType", rs.getString("template_type"));
                        template.put("meterConfigJson", rs.getString("meter_config_json"));
                        template.put("createdTime", rs.getTimestamp("created_time"));
                        template.put("updatedTime", rs.getTimestamp("updated_time"));
                        return template;
                    }
                }
            }
        }
        catch (SQLException e) {
            // Logs the caller's original brand and model, not the normalized ones.
            logger.error("查询抄表设置模板失败: brand=" + brand + ", model=" + model + ", type=" + templateType, e);
        }
        
        return null;
    }
}
