/*
 * Saves, pages, soft-deletes and matches alarm dispatch rules in the t_opm_alarm_rule table, and
 * reads the alarm dictionary. Each public method opens its own auto-commit JDBC connection through
 * _connection, runs parameterized SQL and closes its resources with try-with-resources.
 * saveAlarmRules, pageAlarmRules and deleteAlarmRule log a failure and rethrow it as a
 * RuntimeException. getAlarmDictList and findMatchingAlarmRule log a failure and fall back to a
 * list or null. A rule saved without printers gets a null printer_id, which the paged listing
 * keeps through its LEFT JOIN and which the matching query accepts for any printer id.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmAlarmRuleService;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * 告警下发规则服务实现
 */
@OsgiService
public class OpmAlarmRuleServiceImpl implements OpmAlarmRuleService {
	
	@OsgiWired
	private Log logger;
	
	/**
	 * _connection reads the DataSource from this service on every call, so it must be wired before
	 * any method runs.
	 */
	@OsgiWired
	private DataSourceService dsService;
	
	/**
	 * Inserts one rule row per non-blank printer id, or a single row with a null printer_id when
	 * the list is null or empty. Rows commit one by one on the auto-commit connection, so a
	 * failure partway through keeps the rows already inserted.
	 */
	public void saveAlarmRules(List<String> printerIds, String alarmItemKeys, 
			int allowFlag, Timestamp effectTime, Timestamp invalidTime, String remark, Integer ruleWeight) {
		String sql = "INSERT INTO t_opm_alarm_rule (rule_id, printer_id, user_key, alarm_item_key, " +
				"effect_time, invalid_time, allow_flag, is_valid, created_time, created_by, " +
				"updated_time, updated_by, remark, rule_weight) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
		try (Connection conn = _connection()) {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			String userKey = "*"; // 默认全部用户
			// A null weight falls back to 100, which matters because findMatchingAlarmRule orders
			// candidates by rule_weight first.
			int weight = (ruleWeight != null) ? ruleWeight : 100; // 默认权重 100
			
			// 如果 printerIds 为空或空列表，设置为 printer_id = null（应用到所有打印机）
			if (printerIds == null || printerIds.isEmpty()) {
				// The snowflake id is written as base-32 text using the digits 0-9 and a-v; for
				// example, the value 1024 would become "100".
				String ruleId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
				
				try (PreparedStatement ps = conn.prepareStatement(sql)) {
					ps.setString(1, ruleId);
					ps.setString(2, null); // printer_id = null 表示应用到所有打印机
					ps.setString(3, userKey);
					// A blank key string is stored as NULL, and findMatchingAlarmRule treats NULL
					// as matching every alarm item.
					ps.setString(4, StringUtils.isNotBlank(alarmItemKeys) ? alarmItemKeys : null);
					ps.setTimestamp(5, effectTime);
					ps.setTimestamp(6, invalidTime);
					ps.setInt(7, allowFlag);
					ps.setInt(8, 1); // is_valid
					ps.setTimestamp(9, now);
					ps.setString(10, "system");
					ps.setTimestamp(11, now);
					ps.setString(12, "system");
					ps.setString(13, remark);
					ps.setInt(14, weight);
					ps.executeUpdate();
				}
			} else {
				// 对每个打印机单独创建规则
				for (String printerId : printerIds) {
					// Blank ids are skipped, so a list that holds only blank ids inserts nothing
					// at all.
					if (StringUtils.isBlank(printerId)) {
						continue;
					}
					
					String ruleId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
					
					try (PreparedStatement ps = conn.prepareStatement(sql)) {
						ps.setString(1, ruleId);
						ps.setString(2, printerId);
						ps.setString(3, userKey);
						ps.setString(4, StringUtils.isNotBlank(alarmItemKeys) ? alarmItemKeys : null);
						ps.setTimestamp(5, effectTime);
						ps.setTimestamp(6, invalidTime);
						ps.setInt(7, allowFlag);
						ps.setInt(8, 1); // is_valid
						ps.setTimestamp(9, now);
						ps.setString(10, "system");
						ps.setTimestamp(11, now);
						ps.setString(12, "system");
						ps.setString(13, remark);
						ps.setInt(14, weight);
						ps.executeUpdate();
					}
				}
			}
		} catch (Exception e) {
			logger.error("保存告警规则失败", e);
			throw new RuntimeException("保存告警规则失败", e);
		}
	}
	
	/**
	 * Runs a count query and a page query that share the same filter text and the same binding
	 * order, then wraps both results in a PageRespVo.
	 */
	public PageRespVo<Map<String, Object>> pageAlarmRules(String printerName, String alarmItemKey, 
			Integer allowFlag, int page, int size) {
		try (Connection conn = _connection()) {
			// 构建查询条件（LEFT JOIN 以匹配 printer_id 为 null 的规则）
			StringBuilder countSql = new StringBuilder("SELECT COUNT(*) FROM t_opm_alarm_rule r " +
					"LEFT JOIN t_opm_printer p ON r.printer_id = p.printer_id " +
					"WHERE r.is_valid = 1");
			StringBuilder querySql = new StringBuilder("SELECT r.rule_id, r.printer_id, r.user_key, " +
					"r.alarm_item_key, r.effect_time, r.invalid_time, r.allow_flag, r.remark, " +
					"r.created_time, r.updated_time, r.rule_weight, p.printer_name, p.place_location " +
					"FROM t_opm_alarm_rule r " +
					"LEFT JOIN t_opm_printer p ON r.printer_id = p.printer_id " +
					"WHERE r.is_valid = 1");
			
			List<String> conditions = new ArrayList<>();
			if (StringUtils.isNotBlank(printerName)) {
				// This name filter still keeps rules with a null printer_id, so printer-wide rules
				// appear whatever name is searched.
				conditions.add("(p.printer_name LIKE ? OR r.printer_id IS NULL)");
			}
			if (StringUtils.isNotBlank(alarmItemKey)) {
				conditions.add("r.alarm_item_key LIKE ?");
			}
			if (allowFlag != null) {
				conditions.add("r.allow_flag = ?");
			}
			
			if (!conditions.isEmpty()) {
				// The same clause is appended to both queries, so the placeholder positions bound
				// below line up in each.
				String whereClause = " AND " + String.join(" AND ", conditions);
				countSql.append(whereClause);
				querySql.append(whereClause);
			}
			
			// LIMIT comes before OFFSET here, which is the order the page query binds size and
			// then the offset.
			querySql.append(" ORDER BY r.created_time DESC LIMIT ? OFFSET ?");
			
			// 查询总数
			int totalCount = 0;
			// The bindings must follow the order in which conditions were added above; otherwise
			// values land on the wrong placeholders.
			try (PreparedStatement ps = conn.prepareStatement(countSql.toString())) {
				int paramIndex = 1;
				if (StringUtils.isNotBlank(printerName)) {
					ps.setString(paramIndex++, "%" + printerName + "%");
				}
				if (StringUtils.isNotBlank(alarmItemKey)) {
					ps.setString(paramIndex++, "%" + alarmItemKey + "%");
				}
				if (allowFlag != null) {
					ps.setInt(paramIndex++, allowFlag);
				}
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						totalCount = rs.getInt(1);
					}
				}
			}
			
			// 分页查询
			List<Map<String, Object>> list = new ArrayList<>();
			try (PreparedStatement ps = conn.prepareStatement(querySql.toString())) {
				int paramIndex = 1;
				if (StringUtils.isNotBlank(printerName)) {
					ps.setString(paramIndex++, "%" + printerName + "%");
				}
				if (StringUtils.isNotBlank(alarmItemKey)) {
					ps.setString(paramIndex++, "%" + alarmItemKey + "%");
				}
				if (allowFlag != null) {
					ps.setInt(paramIndex++, allowFlag);
				}
				ps.setInt(paramIndex++, size);
				// Pages are 1-based; for page 3 with size 20 the offset is 40.
				ps.setInt(paramIndex++, (page - 1) * size);
				
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Map<String, Object> rule = new HashMap<>();
						rule.put("ruleId", rs.getString("rule_id"));
						rule.put("printerId", rs.getString("printer_id"));
						// printerName 可能为 null（当 printer_id 为 null 时）
						String pname = rs.getString("printer_name");
						// Printer name and place location are null for printer-wide rules, and
						// also when no printer row matches the join.
						rule.put("printerName", pname);
						// 打印机位置
						String placeLocation = rs.getString("place_location");
						rule.put("placeLocation", placeLocation);
						rule.put("userKey", rs.getString("user_key"));
						rule.put("alarmItemKey", rs.getString("alarm_item_key"));
						
						// 将 Timestamp 转换为毫秒时间戳
						Timestamp effectTime = rs.getTimestamp("effect_time");
						// Times are returned as epoch milliseconds, and a null column stays null
						// instead of becoming 0.
						rule.put("effectTime", effectTime != null ? effectTime.getTime() : null);
						
						Timestamp invalidTime = rs.getTimestamp("invalid_time");
						rule.put("invalidTime", invalidTime != null ? invalidTime.getTime() : null);
						
						// getObject keeps SQL NULL as null rather than turning it into 0, as
						// getInt would.
						rule.put("allowFlag", rs.getObject("allow_flag"));
						rule.put("remark", rs.getString("remark"));
						rule.put("ruleWeight", rs.getObject("rule_weight"));
						
						Timestamp createdTime = rs.getTimestamp("created_time");
						rule.put("createdTime", createdTime != null ? createdTime.getTime() : null);
						
						Timestamp updatedTime = rs.getTimestamp("updated_time");
						rule.put("updatedTime", updatedTime != null ? updatedTime.getTime() : null);
						
						list.add(rule);
					}
				}
			}
			
			PageRespVo<Map<String, Object>> result = new PageRespVo<>();
			result.setResultList(list);
			result.setTotalRow(totalCount);
			result.setCurPageNo(page);
			result.setPageSize(size);
			// Ceiling division: 45 rows with size 20 gives (45+19)/20 = 3 pages. A size of 0
			// throws ArithmeticException, which is caught and rethrown below.
			result.setTotalPage((totalCount + size - 1) / size);
			
			return result;
		} catch (Exception e) {
			logger.error("查询告警规则失败", e);
			throw new RuntimeException("查询告警规则失败", e);
		}
	}
	
	public void deleteAlarmRule(String ruleId) {
		// Soft delete: the row stays but is_valid becomes 0, which hides it from the listing and
		// from matching. An unknown id updates zero rows and raises no error.
		String sql = "UPDATE t_opm_alarm_rule SET is_valid = 0, updated_time = ?, updated_by = ? WHERE rule_id = ?";
		
		try (Connection conn = _connection()) {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				ps.setTimestamp(1, now);
				ps.setString(2, "system");
				ps.setString(3, ruleId);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			logger.error("删除告警规则失败", e);
			throw new RuntimeException("删除告警规则失败", e);
		}
	}
	
	/**
	 * Returns dictionary rows ordered by alert_code. On failure it logs and returns the rows read
	 * so far, possibly none, instead of throwing.
	 */
	public List<Map<String, Object>> getAlarmDictList() {
		String sql = "SELECT alert_code, alert_name, alert_en_desc FROM t_opm_alarm_dict ORDER BY alert_code";
		
		List<Map<String, Object>> list = new ArrayList<>();
		try (Connection conn = _connection();
				PreparedStatement ps = conn.prepareStatement(sql);
				ResultSet rs = ps.executeQuery()) {
			
			while (rs.next()) {
				Map<String, Object> dict = new HashMap<>();
				dict.put("alertCode", rs.getString("alert_code"));
				dict.put("alertName", rs.getString("alert_name"));
				dict.put("alertEnDesc", rs.getString("alert_en_desc"));
				list.add(dict);
			}
		} catch (Exception e) {
			logger.error("查询告警字典列表失败", e);
		}
		return list;
	}
	
	/**
	 * 查询匹配的告警规则
	 * 根据打印机ID、告警项Key、用户Key和当前时间，查询最匹配的告警规则
	 * 
	 * @param printerId 打印机ID
	 * @param alarmItemKey 告警项Key
	 * @param userKey 用户Key，为null时按"*"匹配
	 * @param checkTime 检查时间
	 * @return 匹配的规则信息，如果没有匹配的规则返回null
	 */
	@Override
	public Map<String, Object> findMatchingAlarmRule(String printerId, String alarmItemKey, 
			String userKey, Timestamp checkTime) {
		try (Connection conn = _connection()) {
			// 准备 alarm_item_key 的参数（snmp.xxx 格式）
			String alarmItemKeyFormatted = "snmp." + alarmItemKey;
			
			// 构建查询SQL
			// 排序优先级：
			// 1. rule_weight 越大优先级越高
			// 2. created_time 越新优先级越高
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT allow_flag, rule_weight, rule_id FROM ").append("t_opm_alarm_rule");
			sql.append(" WHERE is_valid = 1");
			
			// printer_id 条件：精确匹配或通配（null）
			sql.append(" AND (printer_id = ? OR printer_id IS NULL)");
			
			// alarm_item_key 条件：
			// - NULL 或空字符串：匹配所有
			// - 完全匹配：alarm_item_key = alarmItemKeyFormatted
			// - 逗号分隔匹配：alarm_item_key LIKE 'xxx,%' 或 '%,xxx,%' 或 '%,xxx'
			sql.append(" AND (alarm_item_key IS NULL OR alarm_item_key = '' OR ");
			sql.append("      alarm_item_key = ? OR ");
			// These three patterns find the key inside a comma-separated list:
			// "snmp.a,snmp.b,snmp.c" matches snmp.a as the first entry, snmp.b in the middle and
			// snmp.c at the end.
			sql.append("      alarm_item_key LIKE CONCAT(?, ',%') OR ");
			sql.append("      alarm_item_key LIKE CONCAT('%,', ?, ',%') OR ");
			sql.append("      alarm_item_key LIKE CONCAT('%,', ?))");
			
			// user_key 条件：精确匹配（如果提供了userKey）或 '*'（全部）
			if (userKey == null) {
				// With no user key, only rules for all users ("*") can match.
				sql.append(" AND user_key = '*'");
			} else {
				sql.append(" AND (user_key = '*' OR user_key = ?)");
			}
			
			// 时间范围条件
			sql.append(" AND (effect_time IS NULL OR effect_time <= ?)");
			// Both bounds are inclusive, and a null bound leaves that side of the window open.
			sql.append(" AND (invalid_time IS NULL OR invalid_time >= ?)");
			
			// 排序：权重倒序、创建时间倒序
			sql.append(" ORDER BY rule_weight DESC, created_time DESC");
			// Only the top row is returned: highest weight first, and the newest rule on ties. A
			// rule for one printer does not outrank a printer-wide rule on that basis; only weight
			// and creation time order them.
			sql.append(" LIMIT 1");
			
			try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
				int paramIndex = 1;
				
				// 设置 printer_id 参数
				ps.setString(paramIndex++, printerId);
				
				// 设置 alarm_item_key 匹配参数（snmp.xxx 格式）
				ps.setString(paramIndex++, alarmItemKeyFormatted); // alarm_item_key = ?
				// The same formatted key is bound once for each of the four key placeholders, in
				// the order they appear in the SQL.
				ps.setString(paramIndex++, alarmItemKeyFormatted); // alarm_item_key LIKE 'xxx,%'
				ps.setString(paramIndex++, alarmItemKeyFormatted); // alarm_item_key LIKE '%,xxx,%'
				ps.setString(paramIndex++, alarmItemKeyFormatted); // alarm_item_key LIKE '%,xxx'
				
				if (userKey != null) {
					ps.setString(paramIndex++, userKey);
				}
				
				// 设置时间参数（使用 java.sql.Timestamp + setTimestamp）
				ps.setTimestamp(paramIndex++, checkTime);
				ps.setTimestamp(paramIndex++, checkTime);
				
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						Map<String, Object> rule = new HashMap<>();
						// getInt returns 0 for a NULL column, so a rule with a null allow_flag or
						// weight reports 0.
						rule.put("allowFlag", rs.getInt("allow_flag"));
						rule.put("ruleWeight", rs.getInt("rule_weight"));
						rule.put("ruleId", rs.getString("rule_id"));
						return rule;
					}
				}
			}
		} catch (Exception e) {
			// A failure is logged and then falls through to return null, the same result as
			// finding no matching rule.
			logger.error("查询匹配的告警规则失败: printerId=" + printerId + ", alarmItemKey=" + alarmItemKey + 
					", userKey=" + userKey, e);
		}
		
		return null; // 没有匹配的规则
	}
	
	/**
	 * 获取数据库连接，返回 java.sql.Connection 类型
	 */
	private Connection _connection() throws SQLException {
		// Each call takes a new connection, and the caller's try-with-resources closes it.
		DataSource dataSource = dsService.getDataSource();
		Connection connection = dataSource.getConnection();
		// Auto-commit is forced on, so each statement commits by itself; no method in this class
		// calls commit.
		connection.setAutoCommit(true);
		return connection;
	}
}
