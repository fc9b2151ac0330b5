/*
 * Serves the admin operation-statistics page and a set of data endpoints under
 * /admin/opm/statistics. Each endpoint reads request parameters, asks OpmStatisticsService for one
 * statistic and hands the result to the inherited success or error helpers. Most endpoints take
 * timeRange, startTime and endTime and pass them through getTimeRange. That method turns a preset
 * name or custom strings into start and end strings before the service call. The alarm and supply
 * monitors take no time window, and every endpoint catches exceptions from its try block, logs
 * them and reports the message through error.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.mvc.annotation.v1_0_0.annotation.Controller;
import com.belnonex.mvc.annotation.v1_0_0.annotation.RequestMapping;
import com.belnonex.mvc.api.v1_0_0.model.ModelAndView;
import com.belnonex.mvc.menu.v1_0_0.annotation.MenuItem;
import com.belnonex.mvc.security.v1_0_0.annotation.SecurityConstraint;
import com.belnonex.webprinter.license.model.v1_0_0.FunctionRequired;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmStatisticsService;
import com.belnonex.webprinter.platform.api.v1_0_0.controller.BaseController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 运营管理统计控制器
 */
@Controller
@RequestMapping("/admin/opm/statistics")
public class OpmStatisticsController extends BaseController{

	/**
	 * Used to record failures in every catch block and the parameter trace in getRecentTasks.
	 */
	@OsgiWired
	private Log logger;
	
	/**
	 * Every data endpoint delegates its query to this service; the controller only shapes
	 * parameters and the response.
	 */
	@OsgiWired
	private OpmStatisticsService statisticsService;
	
	/**
	 * 运营统计主页
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@FunctionRequired({"opm.meter", "opm.meter", "uniman"})
	@RequestMapping("")
	@MenuItem(order = 9999, text = "运营管理", path = "admin/opm")
	public String statistics(HttpServletRequest request, HttpServletResponse response, ModelAndView mav) {
		// Returns only the view name and adds nothing to the model; access, required functions and
		// the menu entry come from the annotations above.
		return "statistics";
	}
	
	// SimpleDateFormat不是线程安全的，每次调用时新建实例
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 根据时间范围和自定义时间获取实际的开始和结束时间
	 * @param timeRange 时间范围：TODAY（今日）、3DAYS（近3天）、7DAYS（近7天）、30DAYS（近一个月）、CUSTOM（自定义）
	 * @param startTime 自定义开始时间，格式：yyyy-MM-dd HH:mm:ss
	 * @param endTime 自定义结束时间，格式：yyyy-MM-dd HH:mm:ss
	 * @return 长度为2的数组，[0]为开始时间，[1]为结束时间
	 */
	private String[] getTimeRange(String timeRange, String startTime, String endTime) {
		// Holds the current moment in the default time zone; both the end branch and the start
		// branch mutate this one instance, so the start branch works on a calendar that may
		// already carry the end-of-day fields.
		Calendar cal = Calendar.getInstance();
		// Formats with DATE_PATTERN, so computed bounds share the yyyy-MM-dd HH:mm:ss layout that
		// getHotPrintersByMeter later slices.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
		
		// 确定结束时间
		String actualEndTime;
		// A non-blank custom end is passed through as given, without parsing or format checks, so
		// its layout is whatever the caller sent.
		if(StringUtils.isNotBlank(endTime)) {
			actualEndTime = endTime;
		} else {
			// 默认为"今日"的23:59:59，以天为单位
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			// With milliseconds zeroed, the computed end is 23:59:59.000 of the current day,
			// whatever the time of the call.
			cal.set(Calendar.MILLISECOND, 0);
			actualEndTime = dateFormat.format(cal.getTime());
		}
		
		// 确定开始时间
		String actualStartTime;
		// A non-blank custom start takes precedence over timeRange, which is then ignored.
		if(StringUtils.isNotBlank(startTime)) {
			actualStartTime = startTime;
		} else {
			// 根据时间范围计算开始时间，全部采用按天算法，精确到天，即：00:00:00
			cal.set(Calendar.HOUR_OF_DAY, 0);
			// Together with the hour above, this resets cal to midnight of the current day.
			// Because a custom endTime never touches cal, presets always count back from today,
			// not from that end.
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// Preset names are compared case-sensitively. TODAY yields today 00:00:00 as the
			// start, and, with no endTime, today 23:59:59 as the end.
			if("TODAY".equals(timeRange)) {
				// 今日
				actualStartTime = dateFormat.format(cal.getTime());
			} else if("3DAYS".equals(timeRange)) {
				// 近3天
				cal.add(Calendar.DATE, -3);
				// Counting back from midnight, on day D the window runs from D-3 00:00:00 to D
				// 23:59:59, which is four calendar days.
				actualStartTime = dateFormat.format(cal.getTime());
			} else if("7DAYS".equals(timeRange)) {
				// 近7天
				cal.add(Calendar.DATE, -7);
				// Likewise this spans eight calendar days, D-7 through D.
				actualStartTime = dateFormat.format(cal.getTime());
			} else if("30DAYS".equals(timeRange)) {
				// 近一个月
				cal.add(Calendar.DATE, -30);
				// Counts back thirty days rather than one calendar month, so with the default end
				// it spans 31 calendar days.
				actualStartTime = dateFormat.format(cal.getTime());
			} else {
				// Any other value lands here, including CUSTOM with a blank startTime, a null or
				// blank timeRange, and lowercase or unknown names. Only the year changes, so the
				// current month, day and midnight are kept.
				cal.set(Calendar.YEAR, 2000);	// 以早期时间为开始时间
				actualStartTime = dateFormat.format(cal.getTime());
			}
		}
		
		// Index 0 is always the start and index 1 the end; neither is null, but custom values keep
		// the request's format.
		return new String[]{actualStartTime, actualEndTime};
	}
	
	/**
	 * 今日任务统计
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/today-task")
	public void getTodayTaskStatistics(HttpServletRequest request, HttpServletResponse response) {
		// The window is not fixed to one day: with no parameters at all, it runs from the current
		// month and day of year 2000 to the end of today.
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// An exception here or in getTimeRange skips success and falls through to the catch
			// below.
			List<Map<String, Object>> data = statisticsService.getTodayTaskStatistics(timeRangeArr[0], timeRangeArr[1]);
			// The handler returns void, so the result leaves only through the inherited success
			// helper.
			success(response, data);
		} catch (Exception e) {
			logger.error("获取今日任务统计失败", e);
			// The client gets the fixed prefix plus the exception message; a null message appears
			// as the text null through string concatenation.
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 新装客户端数
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/client-install-count")
	public void getClientInstallCount(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// Unlike the list endpoints, this yields a single Integer count for the window.
			Integer count = statisticsService.getClientInstallCount(timeRangeArr[0], timeRangeArr[1]);
			success(response, count);
		} catch (Exception e) {
			logger.error("获取客户端安装数失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 新装客户端数（按OS分布）
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/client-install-by-os")
	public void getTodayClientInstallByOs(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// Like the other window endpoints, this is not limited to today; the service gets
			// whatever range getTimeRange produced.
			List<Map<String, Object>> data = statisticsService.getTodayClientInstallByOs(timeRangeArr[0], timeRangeArr[1]);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取今日新装客户端按OS统计失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 热点打印机
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/hot-printers")
	public void getHotPrinters(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			// The keyword goes to the service unchanged and is null when the parameter is absent;
			// any filtering happens there.
			String printerKeyword = request.getParameter("printerKeyword");  // 打印机筛选关键字
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			List<Map<String, Object>> data = statisticsService.getHotPrinters(timeRangeArr[0], timeRangeArr[1], printerKeyword);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取热点打印机失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 热点用户
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/hot-users")
	public void getHotUsers(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// Same flow as the other window endpoints, with no extra filter parameter.
			List<Map<String, Object>> data = statisticsService.getHotUsers(timeRangeArr[0], timeRangeArr[1]);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取热点用户失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 热点部门
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/hot-departments")
	public void getHotDepartments(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			List<Map<String, Object>> data = statisticsService.getHotDepartments(timeRangeArr[0], timeRangeArr[1]);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取热点部门失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 最新任务列表
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/recent-tasks")
	public void getRecentTasks(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			String printerKeyword = request.getParameter("printerKeyword");  // 打印机关键字
			String limitStr = request.getParameter("limit");
			// A blank limit means 50. A non-numeric one makes parseInt throw
			// NumberFormatException, which the catch turns into an error response. Zero or
			// negative values are passed on as they are.
			int limit = StringUtils.isNotBlank(limitStr) ? Integer.parseInt(limitStr) : 50;
			
			// 如果时间范围为空，默认为TODAY
			if(StringUtils.isBlank(timeRange)) {
				// Without this default, a missing timeRange would reach the else branch of
				// getTimeRange and start in year 2000. With it, the list starts at today 00:00:00
				// unless startTime is given.
				timeRange = "TODAY";
			}
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// The message string is built on every call, whether or not debug output is enabled,
			// because the concatenation runs before the call.
			logger.debug("查询最新任务参数: timeRange=" + timeRange + ", startTime=" + timeRangeArr[0] 
					+ ", endTime=" + timeRangeArr[1] + ", printerKeyword=" + printerKeyword + ", limit=" + limit);
			
			List<Map<String, Object>> data = statisticsService.getRecentTasks(timeRangeArr[0], timeRangeArr[1], printerKeyword, limit);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取最新任务失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 失败用户统计
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/failed-users")
	public void getFailedUsers(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// Takes only the two bounds; no keyword or limit applies to failed users.
			List<Map<String, Object>> data = statisticsService.getFailedUsers(timeRangeArr[0], timeRangeArr[1]);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取失败用户统计失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 失败客户端统计
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/failed-clients")
	public void getFailedClients(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			List<Map<String, Object>> data = statisticsService.getFailedClients(timeRangeArr[0], timeRangeArr[1]);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取失败客户端统计失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 失败打印机统计
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/failed-printers")
	public void getFailedPrinters(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			String printerKeyword = request.getParameter("printerKeyword");  // 打印机筛选关键字
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// Failed printers take the same optional keyword as the hot-printer and total-meter
			// endpoints.
			List<Map<String, Object>> data = statisticsService.getFailedPrinters(timeRangeArr[0], timeRangeArr[1], printerKeyword);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取失败打印机统计失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 按天任务统计
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/daily-task")
	public void getDailyTaskStatistics(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// The controller passes only the two bounds; any grouping by day happens in the
			// service.
			List<Map<String, Object>> data = statisticsService.getDailyTaskStatistics(timeRangeArr[0], timeRangeArr[1]);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取按天任务统计失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 按天新装客户端统计
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/daily-client-install")
	public void getDailyClientInstallStatistics(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// Uses the same window rules as the daily task series, so both daily views cover
			// identical ranges for identical parameters.
			List<Map<String, Object>> data = statisticsService.getDailyClientInstallStatistics(timeRangeArr[0], timeRangeArr[1]);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取按天客户端安装统计失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	
	/**
	 * 告警监控数据
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/alarm-monitor")
	public void getAlarmMonitor(HttpServletRequest request, HttpServletResponse response) {
		try {
			String printerKeyword = request.getParameter("printerKeyword");  // 打印机筛选关键字
			
			// No time window here: the alarm monitor takes only the optional printer keyword, so
			// any timeRange, startTime or endTime in the request is ignored.
			List<Map<String, Object>> data = statisticsService.getAlarmMonitor(printerKeyword);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取告警监控失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 耗材监控数据
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/supply-monitor")
	public void getSupplyMonitor(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Reads no request parameters at all, so every request issues the same service call.
			List<Map<String, Object>> data = statisticsService.getSupplyMonitor();
			success(response, data);
		} catch (Exception e) {
			logger.error("获取耗材监控失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 总印量统计
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/total-meter")
	public void getTotalMeterStatistics(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			String printerKeyword = request.getParameter("printerKeyword");  // 打印机关键字
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// Returns a single map rather than a list, so the response carries one summary object.
			Map<String, Object> data = statisticsService.getTotalMeterStatistics(timeRangeArr[0], timeRangeArr[1], printerKeyword);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取总印量统计失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
	
	/**
	 * 热点打印机（按印量）
	 */
	@SecurityConstraint("admin.plugin.operation-manager.statistics.view")
	@RequestMapping("/hot-printers-by-meter")
	public void getHotPrintersByMeter(HttpServletRequest request, HttpServletResponse response) {
		try {
			String timeRange = request.getParameter("timeRange");  // 时间范围：TODAY、3DAYS、7DAYS、30DAYS、CUSTOM
			String startTimeStr = request.getParameter("startTime");  // 自定义开始时间
			String endTimeStr = request.getParameter("endTime");  // 自定义结束时间
			String limitStr = request.getParameter("limit");
			String printerKeyword = request.getParameter("printerKeyword");  // 打印机关键字
			
			// A blank limit defaults to 10 here, unlike 50 for recent tasks; a non-numeric value
			// ends in the catch block.
			int limit = StringUtils.isNotBlank(limitStr) ? Integer.parseInt(limitStr) : 10;
			
			// 计算实际的开始和结束时间
			String[] timeRangeArr = getTimeRange(timeRange, startTimeStr, endTimeStr);
			
			// 从完整datetime字符串中提取日期部分（yyyy-MM-dd）
			String startDate = timeRangeArr[0].substring(0, 10);
			// substring(0, 10) keeps the first ten characters, so a value laid out as yyyy-MM-dd
			// HH:mm:ss becomes yyyy-MM-dd. A custom start or end shorter than ten characters
			// throws StringIndexOutOfBoundsException, which the catch reports as an error.
			String endDate = timeRangeArr[1].substring(0, 10);
			
			// Unlike the other endpoints, the service receives dates without a time part, and
			// limit comes before the keyword in its argument order.
			List<Map<String, Object>> data = statisticsService.getHotPrintersByMeter(startDate, endDate, limit, printerKeyword);
			success(response, data);
		} catch (Exception e) {
			logger.error("获取热点打印机失败", e);
			error(response, "获取数据失败: " + e.getMessage());
		}
	}
}
