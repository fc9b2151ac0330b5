/*
 * Describes the MySQL tables that store printers, their interfaces, client-side printers, print
 * jobs, monitoring snapshots, alarms, meter readings, notifications and consumables. The static
 * constants hold table names. getSqlStatmentAtStartup builds one list of DDL strings in a fixed
 * order: CREATE TABLE statements first, then ALTER TABLE statements that add columns, indexes and
 * keys to tables created earlier in the same list. Many later statements name columns that an
 * earlier statement created or placed, so new statements belong at the end of the list.
 * getSqlStatmentByTime contributes no statements and returns null.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.webprinter.uniman.api.v1_0_0.IDatabaseSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: every call to getSqlStatmentAtStartup builds new StringBuffers and a
 * new list, so repeated calls return equal but separate lists.
 */
@OsgiService
public class OpmDatabaseScheme implements IDatabaseSchema {
	

	
	/**
	 * 打印任务
	 */
	public final static String TABLE_OPM_CLIENT_JOB = "t_opm_client_job";
	
	/**
	 * Appears as a constant only in the index and column ALTERs further down. The CREATE TABLE in
	 * sql1 and the ALTERs in sql14 to sql16 spell t_opm_printer literally, so changing this value
	 * alone would make the later statements target a different table from the one created.
	 */
	public final static String TABLE_OPM_PRINTER="t_opm_printer";
	/**
	 * Like the printer constant, this is used only by the index ALTERs. sql2, sql6 and sql11 write
	 * t_opm_intf as a literal, so every one of them must change together with this value.
	 */
	public final static String TABLE_OPM_INTF="t_opm_intf";
	
	/**
	 * The DDL in sql3, sql10 and sql13 spells t_opm_printer_monitor out literally instead of using
	 * this constant.
	 */
	public final static String TABLE_OPM_MONITOR="t_opm_printer_monitor";
	/**
	 * 告警详情
	 */
	public final static String TABLE_OPM_PRINTER_ALARM_ITEM="t_opm_printer_alarm_item";
	
	/**
	 * The table itself, its unique index uq_client_printer and none of the later column ALTERs use
	 * this constant except the index and is_ignored statements. The literal t_opm_client_intf in
	 * sql4 and in the unique index must match it.
	 */
	public final static String TABLE_OPM_CLIENT_INF="t_opm_client_intf";
	/**
	 * 终端打印机监控数据
	 */
	public final static String TABLE_OPM_CLIENT_INF_MONITOR="t_opm_client_intf_monitor";

	/**
	 * The value matches the literal name in sql8. The parallel history table built in sql9 has no
	 * constant of its own.
	 */
	public final static String TABLE_OPM_PRINTER_METER = "t_webprinter_opm_meter";

	/**
	 * Matches the literal table name inside sql12, which creates the table only if it is absent.
	 */
	public final static String TABLE_OPM_CLIENT_METER = "t_opm_client_meter";

	/**
	 * 打印机状态历史记录
	 */
	public final static String TABLE_OPM_PRINTER_STATUS_HISTORY = "t_opm_printer_status_history";

	/**
	 * OPM 印量统计表
	 */
	public final static String TABLE_OPM_METER_STATISTICS = "t_opm_meter_statistics";
	/**
	 * 抄表模板表
	 */
	public final static String TABLE_OPM_METER_TEMPLATE = "t_opm_meter_template";

	/**
	 * 打印机通知组关系表
	 */
	public final static String TABLE_OPM_PRINTER_NOTIFY_GROUP_RELATION = "t_opm_printer_notify_group_relation";

	/**
	 * Both the CREATE in sql23 and its two index ALTERs concatenate this constant, so this is the
	 * only place the name has to change.
	 */
	public final static String TABLE_OPM_PRINTER_ALARM_NOTIFICATION = "t_opm_printer_alarm_notification";


	/**
	 * 告警字典表
	 */
	public final static String TABLE_OPM_ALARM_DICT = "t_opm_alarm_dict";

	/**
	 * 全局告警过滤规则表
	 */
	public final static String TABLE_OPM_ALARM_RULE = "t_opm_alarm_rule";

	/**
	 * 打印机耗材更换时间表
	 */
	public final static String TABLE_OPM_PRINTER_MAINTAIN = "t_opm_printer_maintain";

	/**
	 * 打印机耗材型号表
	 */
	public final static String TABLE_OPM_PRINTER_ACCESSORY_TYPE = "t_opm_printer_accessory_type";

	/**
	 * Returns the statements in append order. Each entry is a complete statement, built either
	 * from a StringBuffer or as a plain string. ALTERs refer to columns by name and by AFTER
	 * position, so each ALTER assumes the CREATE or ALTER that produced those columns appears
	 * earlier in the list.
	 */
	@Override
	public List<String> getSqlStatmentAtStartup() {
		// This list is the method's only output. Its order is the order of the appends below, and
		// nothing sorts or removes entries afterwards.
		List<String> sqls = new ArrayList<>();
		StringBuffer sql = new StringBuffer();
		// IF NOT EXISTS makes MySQL leave an existing table untouched. It does not compare
		// columns, so columns added later (paper_size and others) reach older tables only through
		// the ALTER at sql32.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_OPM_CLIENT_JOB).append(" (\n");
		sql.append("  client_job_id varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '唯一ID',").append("\n");
		sql.append("  client_sn varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '终端SN',").append("\n");
		sql.append("  printer_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机名称',").append("\n");
		// This column is nullable and has no foreign key, so a job can be stored before it is
		// matched to a physical printer. The indexes idx_client_job_printer_id and
		// idx_client_job_printer_time built later start with this column.
		sql.append("  printer_id varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '物理打印机ID（可空）',").append("\n");
		sql.append("  job_id varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '任务ID',").append("\n");
		sql.append("  job_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '任务名称',").append("\n");
		sql.append("  printed_pages int DEFAULT NULL COMMENT '已打印数',").append("\n");
		sql.append("  total_pages int DEFAULT NULL COMMENT '总页数',").append("\n");
		// duplex, color and job_status are free varchar columns with no check constraint. The
		// values listed in their column comments are a convention kept by the writers, not
		// something the database rejects.
		sql.append("  duplex varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '是否双面(one-side , duplex)',").append("\n");
		sql.append("  color varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '色彩(Monochrame 黑白，Color彩色',").append("\n");
		sql.append("  copies int DEFAULT NULL COMMENT '份数',").append("\n");
		sql.append("  job_status varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印状态(Finished  , Error )',").append("\n");
		// The composite index idx_client_job_printer_time names this column with the same
		// spelling, so renaming it here requires changing that ALTER too.
		sql.append("  submited_time datetime DEFAULT NULL COMMENT '任务提交时间',").append("\n");
		sql.append("  elapsed_time int DEFAULT NULL COMMENT '打印用时(秒)',").append("\n");
		sql.append("  created_time datetime DEFAULT NULL COMMENT '创建时间',").append("\n");
		sql.append("  updated_time datetime DEFAULT NULL COMMENT '修改时间',").append("\n");
		// client_job_id is the only key at creation. Lookups by printer or client_sn rely on the
		// secondary indexes added near the end of the method.
		sql.append("  PRIMARY KEY (client_job_id) ").append("\n");
		sql.append(") ").append("\n");
		sqls.add(sql.toString());
		
		
		
		StringBuffer sql1=new StringBuffer();
		   // printer_id uses utf8mb4_bin, so IDs compare byte for byte: "ABC" and "abc" are two
		   // different printers. printer_json uses the case-insensitive 0900_ai_ci collation
		   // instead. The columns online_status, online_time, offline_time and enabled_time are
		   // appended later by sql14 to sql16 and sql33.
		   sql1.append("CREATE TABLE t_opm_printer (\r\n"
				    + "  `printer_id` varchar(64) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin NOT NULL COMMENT '物理打印机ID',\r\n"
				    + "  `printer_description` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机名称(标签)',\r\n"
				    + "  `printer_type` varchar(64) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机类型(USB/网络)',\r\n"
				    + "  `printer_name` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机自定义名称',\r\n"
				    + "  `place_location` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL COMMENT '放置位置',\r\n"
				    + "  `ip_address` varchar(64) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL COMMENT 'IP地址(有线)',\r\n"
				    + "  `intf_serial` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL,\r\n"
				    + "  `model_name` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL,\r\n"
				    + "  `make_name` varchar(255) DEFAULT NULL,\r\n"
				    + "  `printer_json` text CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci,\r\n"
				    + "  `created_time` datetime DEFAULT NULL COMMENT '创建时间',\r\n"
				    + "  `updated_time` datetime DEFAULT NULL COMMENT '更新时间',\r\n"
				    + "  `created_by` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL COMMENT '创建人',\r\n"
				    + "  `updated_by` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin DEFAULT NULL COMMENT '修改人',\r\n"
				    + "  PRIMARY KEY (`printer_id`)\r\n"
				    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci;");
		   
		   sqls.add(sql1.toString());
		   
		   
		   StringBuffer sql2=new StringBuffer();
		   // Each interface row carries the printer_id it is matched to, or NULL. No foreign key
		   // is declared, so the database does not check that the ID exists in t_opm_printer.
		   // port_type, port_name and client_sn are added afterwards by sql6 and sql11.
		   sql2.append("CREATE TABLE t_opm_intf (").append("\n");
			sql2.append("  intf_id varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '接口ID',").append("\n");
			sql2.append("  printer_id varchar(64) COLLATE utf8mb4_bin DEFAULT NULL,").append("\n");
			sql2.append("  intf_serial varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '序列号',").append("\n");
			sql2.append("  intf_type varchar(32) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '接口类型(usb , net )',").append("\n");
			sql2.append("  model_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '型号名称',").append("\n");
			sql2.append("  make_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '厂商名称',").append("\n");
			sql2.append("  client_intf_id varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '来源客户端接口ID',").append("\n");
			sql2.append("  ip_address varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT 'IP地址',").append("\n");
			sql2.append("  created_time datetime DEFAULT NULL COMMENT '创建时间',").append("\n");
			sql2.append("  created_by varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '创建人',").append("\n");
			sql2.append("  updated_time datetime DEFAULT NULL COMMENT '修改时间',").append("\n");
			sql2.append("  updated_by varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '修改人',").append("\n");
			sql2.append("  PRIMARY KEY (intf_id) ").append("\n");
			sql2.append("  ) ").append("\n");
			sqls.add(sql2.toString());
		   
			StringBuffer sql3 = new StringBuffer();
            // printer_id is the whole primary key, so this table holds at most one current
            // snapshot per printer. Writers overwrite that row rather than adding another.
            // detect_type and lowest_value are inserted later by sql10 and sql13.
            sql3.append("CREATE TABLE t_opm_printer_monitor (\r\n"
                    + "  `printer_id` varchar(64) NOT NULL,\r\n"
                    + "  `monitor_json` text CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci COMMENT '监控json',\r\n"
                    + "  `alarm_json` text CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci COMMENT '告警json',\r\n"
                    + "  `warning_cnt` int DEFAULT NULL COMMENT '警告级别的数量',\r\n"
                    + "  `critical_cnt` int DEFAULT NULL COMMENT '严重级别的数量',\r\n"
                    + "  `collect_time` datetime DEFAULT NULL COMMENT '上次采集的时间',\r\n"
                    + "  `create_time` datetime DEFAULT NULL COMMENT '创建的时间',\r\n"
                    + "  PRIMARY KEY (`printer_id`)\r\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci COMMENT='打印机实时监控状态';");
            sqls.add(sql3.toString());
           

		
			StringBuffer sql4 = new StringBuffer();
			// One row per printer seen on a client, keyed by client_intf_id. A second identity is
			// enforced by uq_client_printer, created right after this table. is_ignored is
			// appended later after updated_time.
			sql4.append("CREATE TABLE t_opm_client_intf (").append("\n");
			sql4.append("  client_intf_id varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '终端打印机ID',").append("\n");
			sql4.append("  client_sn varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '终端SN',").append("\n");
			sql4.append("  printer_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机名称',").append("\n");
			sql4.append("  driver_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '驱动名称',").append("\n");
			sql4.append("  port_type varchar(32) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机端口类型(local / LPR / RAW / WSD)',").append("\n");
			sql4.append("  port_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '端口名称',").append("\n");
			sql4.append("  ip_address varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT 'IP地址',").append("\n");
			sql4.append("  intf_serial varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '序列号',").append("\n");
			sql4.append("  model_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '型号名称',").append("\n");
			sql4.append("  make_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '厂商名称',").append("\n");	
		    sql4.append("  client_ip varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '客户端IP',").append("\n");	
		    sql4.append("  client_sys_os varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '终端系统',").append("\n");	
		    sql4.append("  client_sys_name varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '终端名称',").append("\n");	
		    sql4.append("  client_os_user varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '终端用户',").append("\n");
		    sql4.append("  intf_type varchar(32) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '接口类型(usb , deviceId )',").append("\n");
		    sql4.append("  created_time datetime DEFAULT NULL COMMENT '创建时间',").append("\n");
		    sql4.append("  updated_time datetime DEFAULT NULL COMMENT '更新时间',").append("\n");
			sql4.append("  PRIMARY KEY (client_intf_id)").append("\n");
			sql4.append(")").append("\n");
			
			sqls.add(sql4.toString());
			
			// Rejects a second row with the same client_sn and printer_name. For example, ("SN1",
			// "Office") twice fails, while ("SN1", "Office") and ("SN2", "Office") both succeed.
			// Rows with a NULL client_sn or printer_name never collide, because InnoDB unique
			// indexes allow repeated NULLs.
			String sqlunique="CREATE UNIQUE INDEX uq_client_printer ON t_opm_client_intf(client_sn, printer_name) ";
			
			sqls.add(sqlunique);
			
			StringBuffer sql5=new StringBuffer();
			// Unlike t_opm_printer_monitor, this table is keyed by its own monitor_id. Each check
			// can therefore add a new row for the same client_intf_id, which is why the later
			// idx_client_monitor_intf_time index pairs client_intf_id with created_time.
			sql5.append("CREATE TABLE t_opm_client_intf_monitor (").append("\n");
			sql5.append("  monitor_id varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '监控ID',").append("\n");
			sql5.append("  client_intf_id varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '终端打印机ID',").append("\n");
			// printer_id copies the physical printer link so queries can filter by printer without
			// joining through t_opm_client_intf and t_opm_intf. Writers must keep it in step with
			// those tables.
			sql5.append("  printer_id varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '物理打印机ID(冗余)',").append("\n");
			sql5.append("  alarm_level varchar(32) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '驱动状态',").append("\n");
			// monitor_json is capped at 1000 characters here, whereas the printer-level monitor
			// table uses text. Longer payloads do not fit this column.
			sql5.append("  monitor_json varchar(1000) COLLATE utf8mb4_bin DEFAULT NULL,").append("\n");
			sql5.append("  checked_time datetime DEFAULT NULL COMMENT '记录时间',").append("\n");
			sql5.append("  created_time datetime DEFAULT NULL COMMENT '创建时间',").append("\n");
			sql5.append("  PRIMARY KEY (monitor_id) ").append("\n");
			sql5.append(") ").append("\n");
			sqls.add(sql5.toString());
			
		
		
	               //为接口表添加端口字段
            StringBuffer sql6=new StringBuffer();
			   // Both new columns are positioned relative to ip_address, which sql2 created, and
			   // port_name is placed after the port_type added in the same statement. The clauses
			   // are applied left to right, so swapping them would reference a column that does
			   // not exist yet.
			   sql6.append("ALTER TABLE `t_opm_intf` \r\n"
			    		+ "ADD COLUMN `port_type` varchar(255) NULL AFTER `ip_address`,\r\n"
			    		+ "ADD COLUMN `port_name` varchar(255) NULL AFTER `port_type`;");
			   sqls.add(sql6.toString());
		   
		   

			//打印机异常详情
            StringBuffer sql7=new StringBuffer();
		               // Starts with the primary key (printer_id, alarm_item_key), which allows
		               // one row per alarm type per printer. sql27 later widens this key with
		               // create_time so repeats of the same alarm can coexist. solve_status uses 0
		               // for unresolved and 1 for resolved.
		               sql7.append("CREATE TABLE `t_opm_printer_alarm_item` (\r\n"
                    + "  `printer_id` varchar(64) NOT NULL,\r\n"
                    + "  `alarm_item_key` varchar(64) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci NOT NULL COMMENT '告警类型标识',\r\n"
                    + "  `level_code` varchar(16) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT '严重级别',\r\n"
                    + "  `alarm_json` varchar(4000) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT '原始信息json',\r\n"
                    + "  `alarm_desc` varchar(1000) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT '告警描述',\r\n"
                    + "  `train_level` varchar(64) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT '训练级别',\r\n"
                    + "  `create_time` datetime DEFAULT NULL COMMENT '产生时间',\r\n"
                    + "  `solve_status` tinyint DEFAULT NULL COMMENT '0未解决1已解决',\r\n"
                    + "  `solve_time` datetime DEFAULT NULL COMMENT '解决时间',\r\n"
                    + "  PRIMARY KEY (`printer_id`,`alarm_item_key`) USING BTREE\r\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci COMMENT='告警详情';");
		               
		               sqls.add(sql7.toString());

		/*
		采集的印量记录历史
		 */
		StringBuffer sql8 = new StringBuffer();
		// Every reading keeps both the collected counts (origin_*) and the corrected counts
		// (adjust_*). adjust_color, adjust_mono, meter_source, created_time and updated_time are
		// NOT NULL with no default, so every insert must supply them. UK_OPM_METER_1 is declared
		// with KEY, a plain non-unique index, so two readings for one printer at the same
		// meter_time are both accepted.
		sql8.append("CREATE TABLE t_webprinter_opm_meter (\r\n"
				+ "  `meter_id` varchar(64) NOT NULL,\r\n"
				+ "  `printer_id` varchar(64) DEFAULT NULL,\r\n"
				+ "  `meter_time` datetime DEFAULT NULL COMMENT '采集时间',\r\n"
				+ "  `origin_color` int DEFAULT NULL COMMENT '采集的彩色印量',\r\n"
				+ "  `origin_mono` int DEFAULT NULL COMMENT '采集的黑白印量',\r\n"
				+ "  `origin_json` varchar(4000) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT '采集的原始报文',\r\n"
				+ "  `adjust_color` int NOT NULL COMMENT '调整后彩色印量',\r\n"
				+ "  `adjust_mono` int NOT NULL COMMENT '调整后黑白印量',\r\n"
				+ "  `adjust_time` datetime DEFAULT NULL COMMENT '手工调整时间',\r\n"
				+ "  `adjust_remark` varchar(2000) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT '调整备注',\r\n"
				+ "  `meter_source` varchar(16) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci NOT NULL COMMENT 'SNMP,CRAWL爬虫,MANUAL手录,COUNTER驱动计数,CLIENTSDK客户端SDK',\r\n"
				+ "  `created_time` datetime NOT NULL,\r\n"
				+ "  `updated_time` datetime NOT NULL,\r\n"
				+ "  PRIMARY KEY (`meter_id`),\r\n"
				+ "  KEY `UK_OPM_METER_1` (`printer_id`,`meter_time`)\r\n"
				+ ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci;");
		sqls.add(sql8.toString());

		StringBuffer sql9 = new StringBuffer();
		// Has exactly the same columns and index as t_webprinter_opm_meter, so rows can be copied
		// between the two tables column for column. The index name UK_OPM_METER_1 can repeat
		// because MySQL index names are scoped to their table.
		sql9.append("CREATE TABLE `t_webprinter_opm_meter_history` (\r\n"
				+ "  `meter_id` varchar(64) NOT NULL,\r\n"
				+ "  `printer_id` varchar(64) DEFAULT NULL,\r\n"
				+ "  `meter_time` datetime DEFAULT NULL COMMENT '采集时间',\r\n"
				+ "  `origin_color` int DEFAULT NULL COMMENT '采集的彩色印量',\r\n"
				+ "  `origin_mono` int DEFAULT NULL COMMENT '采集的黑白印量',\r\n"
				+ "  `origin_json` varchar(4000) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT '采集的原始报文',\r\n"
				+ "  `adjust_color` int NOT NULL COMMENT '调整后彩色印量',\r\n"
				+ "  `adjust_mono` int NOT NULL COMMENT '调整后黑白印量',\r\n"
				+ "  `adjust_time` datetime DEFAULT NULL COMMENT '手工调整时间',\r\n"
				+ "  `adjust_remark` varchar(2000) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT '调整备注',\r\n"
				+ "  `meter_source` varchar(16) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci NOT NULL COMMENT 'SNMP,MANUAL手录,COUNTER驱动计数,CLIENTSDK客户端SDK',\r\n"
				+ "  `created_time` datetime NOT NULL,\r\n"
				+ "  `updated_time` datetime NOT NULL,\r\n"
				+ "  PRIMARY KEY (`meter_id`),\r\n"
				+ "  KEY `UK_OPM_METER_1` (`printer_id`,`meter_time`)\r\n"
				+ ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci;");
		sqls.add(sql9.toString());

		StringBuffer sql10 = new StringBuffer();
		// Placed after alarm_json, which sql3 created. The column comment names SNMP, CLIENTSDK
		// and DRIVER as the sources of a snapshot, but the varchar does not restrict values.
		sql10.append("ALTER TABLE `t_opm_printer_monitor` \r\n"
				+ "ADD COLUMN `detect_type` varchar(255) NULL COMMENT 'SNMP，CLIENTSDK，DRIVER' AFTER `alarm_json`;");
		sqls.add(sql10.toString());

		StringBuffer sql11 = new StringBuffer();
		// Positioned after client_intf_id from sql2, so each interface row can carry the client
		// serial directly alongside its client interface ID.
		sql11.append("ALTER TABLE `t_opm_intf` \r\n" +
				"ADD COLUMN `client_sn` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '终端SN' AFTER `client_intf_id`;");
		sqls.add(sql11.toString());

		StringBuffer sql12 = new StringBuffer();
		// Stores per-client counter readings keyed by client_meter_id. The table default collation
		// is utf8mb4_bin, so every text column here compares case-sensitively.
		sql12.append("CREATE TABLE IF NOT EXISTS t_opm_client_meter (\r\n" +
				"  `client_meter_id` varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '客户端抄表ID',\r\n" +
				"  `client_sn` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '终端SN',\r\n" +
				"  `device_name` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '设备名称',\r\n" +
				"  `printer_serial` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机序列号',\r\n" +
				"  `mono_cnt` int DEFAULT NULL COMMENT '黑白计数',\r\n" +
				"  `color_cnt` int DEFAULT NULL COMMENT '彩色计数',\r\n" +
				"  `created_time` datetime DEFAULT NULL COMMENT '创建时间',\r\n" +
				"  `updated_time` datetime DEFAULT NULL COMMENT '更新时间',\r\n" +
				"  PRIMARY KEY (`client_meter_id`)\r\n" +
				") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin COMMENT='客户端抄表记录';");
		sqls.add(sql12.toString());

		StringBuffer sql13 = new StringBuffer();
		// lowest_value is placed after monitor_json. It holds the smallest consumable level as a
		// redundant copy, so writers must update it whenever monitor_json changes.
		sql13.append("ALTER TABLE `t_opm_printer_monitor` \r\n" +
				"ADD COLUMN `lowest_value` int DEFAULT NULL COMMENT '耗材最小值（冗余字段）' AFTER `monitor_json`;");
		sqls.add(sql13.toString());

	// 添加打印机上下线状态字段
	StringBuffer sql14 = new StringBuffer();
	// When this column is added, MySQL fills existing printers with the DEFAULT 0, which means
	// offline. A printer therefore reads as offline until something sets it to 1.
	sql14.append("ALTER TABLE `t_opm_printer` \r\n" +
			"ADD COLUMN `online_status` tinyint DEFAULT 0 COMMENT '上线状态：0=下线，1=上线' AFTER `updated_by`;");
	sqls.add(sql14.toString());

	// 添加上线时间字段
	StringBuffer sql15 = new StringBuffer();
	// AFTER online_status only works because sql14 precedes this statement in the list.
	sql15.append("ALTER TABLE `t_opm_printer` \r\n" +
			"ADD COLUMN `online_time` datetime DEFAULT NULL COMMENT '上线时间' AFTER `online_status`;");
	sqls.add(sql15.toString());

	// 添加下线时间字段
	StringBuffer sql16 = new StringBuffer();
	// Chains after online_time from sql15. The resulting order is updated_by, online_status,
	// online_time, offline_time.
	sql16.append("ALTER TABLE `t_opm_printer` \r\n" +
			"ADD COLUMN `offline_time` datetime DEFAULT NULL COMMENT '下线时间' AFTER `online_time`;");
	sqls.add(sql16.toString());

	// 创建打印机状态历史记录表
	StringBuffer sql17 = new StringBuffer();
	// Each row records one online or offline transition, together with a copy of the printer's
	// name, location, IP and JSON at that moment. The copy keeps history readable after the
	// printer row changes. idx_history_printer_id and idx_history_status_time serve per-printer
	// and time-range queries.
	sql17.append("CREATE TABLE IF NOT EXISTS t_opm_printer_status_history (\r\n" +
			"  `history_id` varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '记录ID',\r\n" +
			"  `printer_id` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机ID',\r\n" +
			"  `printer_name` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机名称',\r\n" +
			"  `place_location` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '位置',\r\n" +
			"  `ip_address` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机IP',\r\n" +
			"  `printer_json` text CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci COMMENT '打印机扩展JSON',\r\n" +
			"  `online_status` tinyint DEFAULT NULL COMMENT '上线/下线标志：0=下线，1=上线',\r\n" +
			"  `status_time` datetime DEFAULT NULL COMMENT '时间',\r\n" +
			"  `meter_id` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '抄表记录ID',\r\n" +
			"  `remark` varchar(2000) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '原因/备注',\r\n" +
			"  `created_time` datetime DEFAULT NULL COMMENT '创建时间',\r\n" +
			"  `created_by` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '操作人',\r\n" +
			"  PRIMARY KEY (`history_id`),\r\n" +
			"  KEY `idx_history_printer_id` (`printer_id`),\r\n" +
			"  KEY `idx_history_status_time` (`status_time`)\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin COMMENT='打印机状态历史记录';");
	sqls.add(sql17.toString());

	// 创建OPM印量统计表（按天）
	StringBuffer sql18 = new StringBuffer();
	// uk_stat_printer_date allows one row per printer per stat_date, so re-running a day's
	// statistics has to update that row rather than insert another. total_pages is stored, not
	// computed; for mono 120 and color 30 the writer must store 150. Rows with a NULL printer_id
	// are not deduplicated by the unique key.
	sql18.append("CREATE TABLE IF NOT EXISTS t_opm_meter_statistics (\r\n" +
			"  `statistics_id` varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '统计ID',\r\n" +
			"  `printer_id` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机ID',\r\n" +
			"  `printer_name` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '打印机名称',\r\n" +
			"  `stat_date` date NOT NULL COMMENT '统计日期（T-1的日期）',\r\n" +
			"  `total_mono` int NOT NULL DEFAULT 0 COMMENT '黑白印量',\r\n" +
			"  `total_color` int NOT NULL DEFAULT 0 COMMENT '彩色印量',\r\n" +
			"  `total_pages` int NOT NULL DEFAULT 0 COMMENT '总印量（黑白+彩色）',\r\n" +
			"  `created_time` datetime DEFAULT NULL COMMENT '创建时间',\r\n" +
			"  `updated_time` datetime DEFAULT NULL COMMENT '更新时间',\r\n" +
			"  PRIMARY KEY (`statistics_id`),\r\n" +
			"  UNIQUE KEY `uk_stat_printer_date` (`printer_id`, `stat_date`),\r\n" +
			"  KEY `idx_stat_date` (`stat_date`),\r\n" +
			"  KEY `idx_stat_total_pages` (`total_pages`)\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin COMMENT='打印机印量统计表（按天）';");
	sqls.add(sql18.toString());

	// 创建抄表设置模板表
	StringBuffer sql19 = new StringBuffer();
	// uk_template_brand_model_type allows one template per brand, model and type. For example, the
	// same brand and model may have one SNMP and one HTTP template. template_type defaults to SNMP
	// when an insert omits it.
	sql19.append("CREATE TABLE IF NOT EXISTS t_opm_meter_template (\r\n" +
			"  `template_id` varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '模板ID',\r\n" +
			"  `brand` varchar(255) COLLATE utf8mb4_bin NOT NULL COMMENT '品牌（制造商）',\r\n" +
			"  `model` varchar(255) COLLATE utf8mb4_bin NOT NULL COMMENT '型号',\r\n" +
			"  `template_type` varchar(32) COLLATE utf8mb4_bin DEFAULT 'SNMP' COMMENT '模板类型：SNMP、HTTP',\r\n" +
			"  `meter_config_json` text CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci COMMENT '抄表设置JSON',\r\n" +
			"  `created_time` datetime DEFAULT NULL COMMENT '创建时间',\r\n" +
			"  `updated_time` datetime DEFAULT NULL COMMENT '更新时间',\r\n" +
			"  PRIMARY KEY (`template_id`),\r\n" +
			"  UNIQUE KEY `uk_template_brand_model_type` (`brand`, `model`, `template_type`)\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin COMMENT='抄表设置模板表';");
	sqls.add(sql19.toString());

	// 为模板表添加模板类型字段（如果表已存在但没有该字段）
	StringBuffer sql21 = new StringBuffer();
	// The column definition matches the one in sql19 exactly, so a table created either way ends
	// up with the same template_type type, collation and default.
	sql21.append("ALTER TABLE t_opm_meter_template ADD COLUMN `template_type` varchar(32) COLLATE utf8mb4_bin DEFAULT 'SNMP' COMMENT '模板类型：SNMP、HTTP' AFTER `model`");
	sqls.add(sql21.toString());

	// ========== 添加索引 ==========

	// 打印任务表索引
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_JOB + " ADD INDEX idx_client_job_printer_id (printer_id)");
	// MySQL can use this composite index for filters on printer_id alone or on printer_id with a
	// submited_time range. A filter on submited_time alone cannot use it.
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_JOB + " ADD INDEX idx_client_job_printer_time (printer_id, submited_time)");
	// Supports listing jobs by client serial, a column that has no index from the CREATE
	// statement.
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_JOB + " ADD INDEX idx_client_job_client_sn (client_sn)");
	
	// 打印机接口表索引
	sqls.add("ALTER TABLE " + TABLE_OPM_INTF + " ADD INDEX idx_intf_printer_id (printer_id)");
	// Column order matters: the index serves lookups by intf_serial, or by intf_serial plus
	// intf_type, but not by intf_type alone.
	sqls.add("ALTER TABLE " + TABLE_OPM_INTF + " ADD INDEX idx_intf_serial_type (intf_serial, intf_type)");
	
	// 打印机表索引
	sqls.add("ALTER TABLE " + TABLE_OPM_PRINTER + " ADD INDEX idx_printer_name (printer_name)");
	// Matches printers by the intf_serial column stored in t_opm_printer, which also exists on the
	// interface tables.
	sqls.add("ALTER TABLE " + TABLE_OPM_PRINTER + " ADD INDEX idx_printer_intf_serial (intf_serial)");
	
	// 告警详情表索引
	sqls.add("ALTER TABLE " + TABLE_OPM_PRINTER_ALARM_ITEM + " ADD INDEX idx_alarm_printer_solve (printer_id, solve_status)");
	// Indexes the alarm time that sql27 later makes NOT NULL and part of the primary key.
	sqls.add("ALTER TABLE " + TABLE_OPM_PRINTER_ALARM_ITEM + " ADD INDEX idx_alarm_create_time (create_time)");
	// level_code and solve_status get their own single-column indexes in addition to
	// idx_alarm_printer_solve, which only helps when printer_id is filtered.
	sqls.add("ALTER TABLE " + TABLE_OPM_PRINTER_ALARM_ITEM + " ADD INDEX idx_alarm_level_code (level_code)");
	sqls.add("ALTER TABLE " + TABLE_OPM_PRINTER_ALARM_ITEM + " ADD INDEX idx_alarm_solve_status (solve_status)");

	// 终端接口表索引
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_INF + " ADD INDEX idx_client_intf_client_sn (client_sn)");
	// Mirrors idx_intf_serial_type on t_opm_intf, so serial-plus-type lookups are indexed on both
	// the client and the physical interface tables.
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_INF + " ADD INDEX idx_client_intf_serial_type (intf_serial, intf_type)");
	// Used for time-ordered scans of client printers, in addition to the client_sn index above.
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_INF + " ADD INDEX idx_client_intf_created_time (created_time)");

		// 终端接口表添加is_ignored字段
		sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_INF + " ADD COLUMN `is_ignored` tinyint DEFAULT 0 COMMENT '是否忽略：0=否，1=是' AFTER `updated_time`");

	// 终端监控表索引
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_INF_MONITOR + " ADD INDEX idx_client_monitor_intf_id (client_intf_id)");
	// Lets printer-level queries read client monitoring rows through the redundant printer_id
	// without joining other tables.
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_INF_MONITOR + " ADD INDEX idx_client_monitor_printer_id (printer_id)");
	// created_time alone serves time-range scans across all client printers.
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_INF_MONITOR + " ADD INDEX idx_client_monitor_created_time (created_time)");
	// With client_intf_id first and created_time second, the newest records for one client printer
	// can be found by index order.
	sqls.add("ALTER TABLE " + TABLE_OPM_CLIENT_INF_MONITOR + " ADD INDEX idx_client_monitor_intf_time (client_intf_id, created_time)");

	StringBuffer sql22 = new StringBuffer();
	// The composite primary key (printer_id, group_id) stores each printer and notification group
	// pair once. is_valid marks the link as active or inactive instead of deleting the row.
	sql22.append("CREATE TABLE IF NOT EXISTS " + TABLE_OPM_PRINTER_NOTIFY_GROUP_RELATION + " (\r\n" +
			"  `printer_id` varchar(64) NOT NULL,\r\n" +
			"  `group_id` varchar(64) NOT NULL,\r\n" +
			"  `is_valid` tinyint DEFAULT NULL COMMENT '0,1',\r\n" +
			"  `created_time` datetime DEFAULT NULL,\r\n" +
			"  `updated_time` datetime DEFAULT NULL,\r\n" +
			"  PRIMARY KEY (`printer_id`,`group_id`)\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci;");


	sqls.add(sql22.toString());

	StringBuffer sql23 = new StringBuffer();
	// Each row is one notification for one printer alarm and one user. send_time, send_status,
	// created_time and updated_time are NOT NULL, so writers must set them on every insert.
	// match_rule_id records which t_opm_alarm_rule row allowed the send.
	sql23.append("CREATE TABLE IF NOT EXISTS "+TABLE_OPM_PRINTER_ALARM_NOTIFICATION+" (\r\n" +
			"  `notification_id` varchar(64) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci NOT NULL,\r\n" +
			"  `printer_id` varchar(64) NOT NULL,\r\n" +
			"  `alarm_item_key` varchar(255) NOT NULL,\r\n" +
			"  `user_id` varchar(64) NOT NULL,\r\n" +
			"  `tenant_id` varchar(64) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci NOT NULL DEFAULT '',\r\n" +
			"  `platform_code` varchar(64) NOT NULL,\r\n" +
			"  `send_time` datetime NOT NULL,\r\n" +
			"  `send_channels` varchar(1000) DEFAULT NULL COMMENT '用JSON格式描述发送的通道和地址',\r\n" +
			"  `send_status` tinyint NOT NULL,\r\n" +
			"  `send_error_reason` varchar(255) DEFAULT NULL,\r\n" +
			"  `receive_status` tinyint DEFAULT NULL,\r\n" +
			"  `created_time` datetime NOT NULL,\r\n" +
			"  `updated_time` datetime NOT NULL,\r\n" +
			"  `match_rule_id` varchar(64) DEFAULT NULL COMMENT '匹配的规则ID',\r\n" +
			"  PRIMARY KEY (`notification_id`) USING BTREE\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci;");

	sqls.add(sql23.toString());
	// idx_printer_id is reused on several tables, which MySQL permits because index names only
	// need to be unique within one table.
	sqls.add("ALTER TABLE "+TABLE_OPM_PRINTER_NOTIFY_GROUP_RELATION+" ADD INDEX idx_printer_id (printer_id)");
	sqls.add("ALTER TABLE "+TABLE_OPM_PRINTER_ALARM_NOTIFICATION+" ADD INDEX idx_printer_id (printer_id)");
	// Supports time-window queries over sent notifications, for example counting sends within the
	// last hour.
	sqls.add("ALTER TABLE "+TABLE_OPM_PRINTER_ALARM_NOTIFICATION+" ADD INDEX idx_send_time (send_time)");

	StringBuffer sql24 = new StringBuffer();
	// The dictionary is keyed by alert_code, with a name and English and Chinese descriptions.
	// Codes are compared with the table's case-insensitive 0900_ai_ci collation, so "Paper" and
	// "paper" are the same key.
	sql24.append("CREATE TABLE IF NOT EXISTS " + TABLE_OPM_ALARM_DICT + " (\r\n" +
			"  `alert_code` varchar(128) NOT NULL,\r\n" +
			"  `alert_name` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL,\r\n" +
			"  `alert_en_desc` varchar(512) DEFAULT NULL,\r\n" +
			"  `alert_cn_desc` varchar(512) DEFAULT NULL,\r\n" +
			"  `created_time` datetime DEFAULT NULL,\r\n" +
			"  `updated_time` datetime DEFAULT NULL,\r\n" +
			"  PRIMARY KEY (`alert_code`)\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci;");
	sqls.add(sql24.toString());

	// 创建全局告警过滤规则表
	StringBuffer sql25 = new StringBuffer();
	// A rule can be narrowed by printer_id, by user_key (formatted as
	// userId@tenantId:platformCode) and by alarm_item_key, and it applies between effect_time and
	// invalid_time. allow_flag is 0 for do not notify and 1 for notify. The rule_weight column
	// added after the indexes defaults to 100.
	sql25.append("CREATE TABLE IF NOT EXISTS " + TABLE_OPM_ALARM_RULE + " (\r\n" +
			"  `rule_id` varchar(64) NOT NULL,\r\n" +
			"  `printer_id` varchar(64) DEFAULT NULL,\r\n" +
			"  `user_key` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_0900_ai_ci DEFAULT NULL COMMENT 'userId@tenantId:platformCode格式',\r\n" +
			"  `alarm_item_key` varchar(255) DEFAULT NULL,\r\n" +
			"  `effect_time` datetime DEFAULT NULL,\r\n" +
			"  `invalid_time` datetime DEFAULT NULL,\r\n" +
			"  `allow_flag` tinyint DEFAULT NULL COMMENT '0-不提醒,1-提醒',\r\n" +
			"  `is_valid` tinyint DEFAULT NULL COMMENT '0,1',\r\n" +
			"  `created_time` datetime DEFAULT NULL,\r\n" +
			"  `created_by` varchar(255) DEFAULT NULL,\r\n" +
			"  `updated_time` datetime DEFAULT NULL,\r\n" +
			"  `updated_by` varchar(255) DEFAULT NULL,\r\n" +
			"  `remark` varchar(255) DEFAULT NULL,\r\n" +
			"  PRIMARY KEY (`rule_id`)\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_0900_ai_ci COMMENT='告警规则表(全局)';");
	sqls.add(sql25.toString());

	// 为t_opm_alarm_rule表添加索引
	sqls.add("ALTER TABLE " + TABLE_OPM_ALARM_RULE + " ADD INDEX idx_printer_id (printer_id)");
	sqls.add("ALTER TABLE " + TABLE_OPM_ALARM_RULE + " ADD INDEX idx_alarm_item_key (alarm_item_key)");
	// user_key is matched as a whole string, so this index serves equality on the full
	// userId@tenantId:platformCode value.
	sqls.add("ALTER TABLE " + TABLE_OPM_ALARM_RULE + " ADD INDEX idx_user_key (user_key)");
	// 添加规则权重字段
	sqls.add("ALTER TABLE " + TABLE_OPM_ALARM_RULE + " ADD COLUMN `rule_weight` int DEFAULT 100 COMMENT '规则权重'");

	// 修改t_opm_printer_alarm_item表，create_time加入主键
	StringBuffer sql27 = new StringBuffer();
	// All three clauses run as one statement. create_time is made NOT NULL before it joins the
	// key, because primary-key columns cannot hold NULL. Afterwards the same printer and alarm key
	// may appear once per create_time, for example one row at 09:00 and another at 10:00.
	sql27.append("ALTER TABLE `" + TABLE_OPM_PRINTER_ALARM_ITEM + "` \r\n" +
			"MODIFY COLUMN `create_time` datetime NOT NULL COMMENT '产生时间' AFTER `train_level`,\r\n" +
			"DROP PRIMARY KEY,\r\n" +
			"ADD PRIMARY KEY (`printer_id`, `alarm_item_key`, `create_time`) USING BTREE;");
	sqls.add(sql27.toString());

	// 创建打印机耗材更换时间表
	StringBuffer sql28 = new StringBuffer();
	// Each row records one repair or replacement of a monitored consumable, identified by
	// printer_id and monitor_item_key. maintain_type defaults to REPLACE. idx_printer_item finds a
	// printer's history for one item, and idx_maintain_time serves time ranges.
	sql28.append("CREATE TABLE IF NOT EXISTS " + TABLE_OPM_PRINTER_MAINTAIN + " (\r\n" +
			"  `maintain_id` varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '维护记录ID',\r\n" +
			"  `printer_id` varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '打印机ID',\r\n" +
			"  `monitor_item_key` varchar(255) COLLATE utf8mb4_bin NOT NULL COMMENT '监控code',\r\n" +
			"  `maintain_type` varchar(32) COLLATE utf8mb4_bin DEFAULT 'REPLACE' COMMENT '维护类型：REPAIR-维修，REPLACE-更换',\r\n" +
			"  `maintain_time` datetime DEFAULT NULL COMMENT '更换时间',\r\n" +
			"  `maintain_memo` varchar(2000) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '更换备注',\r\n" +
			"  `platform_code` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '平台代码',\r\n" +
			"  `tenant_id` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '租户ID',\r\n" +
			"  `user_id` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '用户ID',\r\n" +
			"  `created_time` datetime DEFAULT NULL COMMENT '创建时间',\r\n" +
			"  `updated_time` datetime DEFAULT NULL COMMENT '更新时间',\r\n" +
			"  PRIMARY KEY (`maintain_id`),\r\n" +
			"  KEY `idx_printer_item` (`printer_id`, `monitor_item_key`),\r\n" +
			"  KEY `idx_maintain_time` (`maintain_time`)\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin COMMENT='打印机耗材更换时间表';");
	sqls.add(sql28.toString());

	// 创建打印机耗材型号表
	StringBuffer sql29 = new StringBuffer();
	// Defines the final layout: a model-wide row leaves printer_id NULL, and a printer-specific
	// row sets it. printer_id_norm turns NULL into the empty string so the shared unique key also
	// catches duplicate model-wide rows.
	sql29.append("CREATE TABLE IF NOT EXISTS " + TABLE_OPM_PRINTER_ACCESSORY_TYPE + " (\r\n" +
			"  `accessory_item_id` varchar(64) COLLATE utf8mb4_bin NOT NULL COMMENT '主键ID',\r\n" +
			"  `printer_model` varchar(255) COLLATE utf8mb4_bin NOT NULL COMMENT '打印机型号',\r\n" +
			"  `printer_id` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '按打印机绑定时的打印机ID',\r\n" +
			"  `monitor_item_key` varchar(255) COLLATE utf8mb4_bin NOT NULL COMMENT '监控code',\r\n" +
			"  `accessory_type_code` varchar(255) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '耗材代码',\r\n" +
			"  `accessory_type_name` varchar(500) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '备注',\r\n" +
			"  `created_time` datetime DEFAULT NULL COMMENT '创建时间',\r\n" +
			"  `updated_time` datetime DEFAULT NULL COMMENT '更新时间',\r\n" +
			"  `printer_id_norm` varchar(64) GENERATED ALWAYS AS (IFNULL(`printer_id`, '')) STORED,\r\n" +
			"  PRIMARY KEY (`accessory_item_id`),\r\n" +
			"  UNIQUE KEY `uk_printer_monitor_shared` (`printer_model`, `monitor_item_key`, `printer_id_norm`),\r\n" +
			"  UNIQUE KEY `uk_printer_monitor_printer` (`printer_id`, `monitor_item_key`)\r\n" +
			") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin COMMENT='打印机耗材型号表';");
	sqls.add(sql29.toString());

	StringBuffer sql30 = new StringBuffer();
	// Renames printer_id to printer_model. This must come before sql31, which adds a new
	// printer_id; in the reverse order the add would meet an existing column of that name.
	sql30.append("ALTER TABLE `t_opm_printer_accessory_type` \r\n" +
			"CHANGE COLUMN `printer_id` `printer_model` varchar(255) COLLATE utf8mb4_bin NOT NULL COMMENT '打印机型号';");

	sqls.add(sql30.toString());

	StringBuffer sql31 = new StringBuffer();

	// Re-creates printer_id as a nullable column placed after printer_model, matching the position
	// it has in sql29.
	sql31.append("ALTER TABLE `t_opm_printer_accessory_type` \r\n" +
			"ADD COLUMN `printer_id` varchar(64) COLLATE utf8mb4_bin DEFAULT NULL COMMENT '按打印机绑定时的打印机ID' AFTER `printer_model`;");

	sqls.add(sql31.toString());

	// Drops the old uk_printer_monitor key before the two replacement unique keys are added below.
	sqls.add("ALTER TABLE `t_opm_printer_accessory_type` DROP INDEX `uk_printer_monitor`");
	// A STORED generated column is computed by MySQL on every insert and update and cannot be
	// written directly. A NULL printer_id is stored as the empty string, while "P1" stays "P1".
	sqls.add("ALTER TABLE `t_opm_printer_accessory_type` ADD COLUMN `printer_id_norm` varchar(64) GENERATED ALWAYS AS (IFNULL(`printer_id`, '')) STORED");
	// Because printer_id_norm is never NULL, two model-wide rows for ("M1", "toner") both
	// normalise to an empty printer ID and the second is rejected. A row for printer "P1" with the
	// same model and key is still allowed.
	sqls.add("ALTER TABLE `t_opm_printer_accessory_type` ADD UNIQUE KEY `uk_printer_monitor_shared` (`printer_model`, `monitor_item_key`, `printer_id_norm`)");
	// Limits each printer to one row per monitor_item_key. Model-wide rows have a NULL printer_id
	// and never collide here, which is why the shared key above is needed.
	sqls.add("ALTER TABLE `t_opm_printer_accessory_type` ADD UNIQUE KEY `uk_printer_monitor_printer` (`printer_id`, `monitor_item_key`)");

	// 为打印任务表添加纸张尺寸字段
	StringBuffer sql32 = new StringBuffer();
	// Adds three columns after updated_time, each placed after the column added just before it in
	// the same statement. paper_width and paper_height are plain ints with no unit enforced.
	sql32.append("ALTER TABLE `" + TABLE_OPM_CLIENT_JOB + "` \r\n" +
			"ADD COLUMN `paper_size` varchar(64) NULL COMMENT '纸张大小' AFTER `updated_time`,\r\n" +
			"ADD COLUMN `paper_width` int NULL COMMENT '纸张宽度' AFTER `paper_size`,\r\n" +
			"ADD COLUMN `paper_height` int NULL COMMENT '纸张高度' AFTER `paper_width`;");
	sqls.add(sql32.toString());

	// 为打印机表添加启用时间字段
	StringBuffer sql33 = new StringBuffer();
	// sql14 to sql16 inserted online_status, online_time and offline_time after updated_by
	// earlier. This column is also placed AFTER updated_by, so it ends up between updated_by and
	// online_status.
	sql33.append("ALTER TABLE `" + TABLE_OPM_PRINTER + "` \r\n" +
			"ADD COLUMN `enabled_time` datetime NULL COMMENT '启用时间' AFTER `updated_by`;");
	sqls.add(sql33.toString());

		// The caller receives the list exactly as built above. It is never null, even though the
		// other method of this interface returns null.
		return sqls;
	}

	/**
	 * Supplies no time-triggered statements for this schema.
	 */
	@Override
	public List<String> getSqlStatmentByTime() {
		// Returns null rather than an empty list, so any caller that iterates the result has to
		// check for null first.
		return null;
	}


}
