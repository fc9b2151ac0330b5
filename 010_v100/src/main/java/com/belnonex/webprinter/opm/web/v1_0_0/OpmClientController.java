/*
 * Exposes terminal management: a paged client list, the printers linked to one client, and client
 * deletion. Each is a thin pass-through to OpmClientService. Results go to the inherited success
 * helper, and any exception is logged and returned through error with its message.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.mvc.annotation.v1_0_0.annotation.Controller;
import com.belnonex.mvc.annotation.v1_0_0.annotation.RequestMapping;
import com.belnonex.mvc.security.v1_0_0.annotation.SecurityConstraint;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmClientService;
import com.belnonex.webprinter.platform.api.v1_0_0.controller.BaseController;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.ep.ClientInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller
@RequestMapping("/admin/opm/client-manage")
public class OpmClientController extends BaseController {

	@OsgiWired
	private Log logger;

	@OsgiWired
	private OpmClientService opmClientService;

	/** 分页查询终端列表 */
	@SecurityConstraint("admin.plugin.operation-manager.client-manage.view")
	@RequestMapping("/page")
	public void pageClients(HttpServletRequest request, HttpServletResponse response) {
		try {
			// A missing page or size falls back to 1 or 10. A non-numeric value throws and is
			// reported as a query failure.
			int page = Integer.parseInt(request.getParameter("page") != null ? request.getParameter("page") : "1");
			int size = Integer.parseInt(request.getParameter("size") != null ? request.getParameter("size") : "10");

			PageRespVo<ClientInfo> result = opmClientService.pageClients(page, size);
			success(response, result);
		} catch (Exception e) {
			logger.error("查询终端列表失败", e);
			error(response, "查询失败: " + e.getMessage());
		}
	}

	/** 查询客户端关联的打印机列表 */
	@SecurityConstraint("admin.plugin.operation-manager.client-manage.view")
	@RequestMapping("/printers")
	public void getClientPrinters(HttpServletRequest request, HttpServletResponse response) {
		try {
			String clientSn = request.getParameter("clientSn");
			// Only null and the empty string are rejected here, so a serial number made only of
			// spaces passes through to the service.
			if (clientSn == null || clientSn.isEmpty()) {
				error(response, "客户端SN不能为空");
				return;
			}

			List<OpmClientIntf> printers = opmClientService.getClientPrinters(clientSn);
			success(response, printers);
		} catch (Exception e) {
			logger.error("查询客户端打印机列表失败", e);
			error(response, "查询失败: " + e.getMessage());
		}
	}

	/** 删除客户端 */
	@SecurityConstraint("admin.plugin.operation-manager.client-manage.delete")
	@RequestMapping("/delete")
	public void deleteClient(HttpServletRequest request, HttpServletResponse response) {
		try {
			String clientSn = request.getParameter("clientSn");
			// Same check as the printer lookup, but deleting needs the client-manage.delete
			// permission rather than view.
			if (clientSn == null || clientSn.isEmpty()) {
				error(response, "客户端SN不能为空");
				return;
			}

			opmClientService.deleteClient(clientSn);
			success(response, "删除成功");
		} catch (Exception e) {
			logger.error("删除客户端失败", e);
			error(response, "删除失败: " + e.getMessage());
		}
	}
}
