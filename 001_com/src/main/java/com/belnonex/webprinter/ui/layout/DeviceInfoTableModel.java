/*
 * Table model for a device list with a checkbox column, a display name and an install status, plus
 * a job that matches local print queues to the checked rows. Checkbox state lives in a map passed
 * in by the caller and keyed by row index; status text lives in statusValues and is written
 * through setValueAt. The job reads the selected rows from MainWindow and skips devices whose
 * control serial equals this machine's serial, or that have no lite token. For each remaining
 * device it updates an existing queue or installs a new one, then uninstalls every listed printer
 * left unmatched. The callback runs in a finally block, so it runs even when the job throws.
 */
package com.belnonex.webprinter.ui.layout;

import com.belnonex.webprinter.device.api.v1_0_0.EndpointDeviceSource;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceDetail;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceInfo;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgr;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgrFactory;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.utils.EnvUtils;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceInfoTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -5188402591206174265L;

	/**
	 * The print queue's name that the install gives the device of this alias.
	 */
	static String queueName(String alias) {
		// Dashes and spaces become underscores and ASCII parentheses become full-width ones, e.g.
		// "HP-1 (A)" becomes "HP_1_（A）".
		return alias.replaceAll("-", "_").replaceAll(" ", "_").replaceAll("\\(", "（").replaceAll("\\)", "）");
	}

	private List<DeviceInfo> devices;
	private String columnNames[] = { "选择", "设备名称", "安装状态" };
	/**
	 * Keyed by row index and shared with whoever passed it in, so toggles made here are visible to
	 * that caller; a missing entry means unchecked.
	 */
	private Map<Integer, Boolean> selections;

	private Log logger = LogFactory.getLog(getClass());

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0)
			return Boolean.class;
		return String.class;
	}

	public DeviceInfoTableModel(List<DeviceInfo> deviceInfos, Map<Integer, Boolean> selections) {
		this.devices = deviceInfos;
		this.selections = selections;
	}

	@Override
	public int getRowCount() {
		// The device list must be non-null; its size fixes the row count.
		return devices.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final DeviceInfo di = devices.get(rowIndex);
		if (columnIndex == 0) {
			Boolean selected = selections.get(rowIndex);
			if (selected == null)
				selected = false;
			return selected;
		} else if (columnIndex == 1) {
			String alias = di.getAlias();
			// An empty alias falls back to one generated from the control serial and the device
			// name, so every row has a display name.
			if (StringUtils.isEmpty(alias))
				alias = DeviceInfo.getUniquePrinterAlias(di.getControlSn(), di.getName());
			return alias;
		} else if (columnIndex == 2) {
			// Null for a row whose status has never been set.
			return statusValues.get(rowIndex);
		} else
			return "";
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Status per row index, filled only by setValueAt on column 2.
	 */
	private Map<Integer, Object> statusValues = new HashMap<Integer, Object>();

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Toggles the stored value and ignores aValue: a missing entry becomes true, true becomes
		// false; the install button is then refreshed.
		if (columnIndex == 0) {
			Boolean selection = selections.get(rowIndex);
			if (selection == null)
				selection = false;
			selection = !selection;

			selections.put(rowIndex, selection);
			MainWindow.getInstance().refreshInstallButton();
			fireTableCellUpdated(rowIndex, columnIndex);
		} else if (columnIndex == 2) {
			statusValues.put(rowIndex, aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	public Runnable getInstallCallback(final boolean enablePhantom, final Runnable callback) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					PrnMgrFactory prnmgrFactory = BeanContext.newInstance(PrnMgrFactory.class);
					PrnMgr prnMgr = prnmgrFactory.getPrnMgr();

					List<String> installedPrinters = prnMgr.listZimPrinters();
					// Copied so that matched names can be removed without touching the list
					// returned by prnMgr; whatever remains is uninstalled at the end.
					final List<String> zimPrinters = new ArrayList<>(installedPrinters);

					List<Integer> rows = MainWindow.getInstance().getSelectedRows();

					String mySn = WebprinterIdentity.get().getSn();

					for (int i = 0; i < devices.size(); i++) {
						if (rows.contains(i)) {
							try {
								String alias = (String) getValueAt(i, 1);
								final DeviceInfo di = devices.get(i);
								// Devices whose control serial equals this machine's serial are
								// skipped with no status change.
								if (!mySn.equals(di.getControlSn())) {
									String queueName = di.getLiteToken();
									if (StringUtils.isEmpty(queueName)) {
										System.out.println("Ignore null queueName device " + alias);
									}

									else {
										String printerName = queueName(alias);

										PrinterCapability cap = PrinterCapability.defaultCapability();
										EndpointDeviceSource eds = BeanContext
												.newInstance(EndpointDeviceSource.class);
										// A failed or empty detail lookup leaves the default
										// capability in place.
										DeviceDetail<PrinterCapability> detail = null;
										try {
											detail = eds.getDetail(di.getName(), "printer", di.getControlSn());
										} catch (Exception e) {
											e.printStackTrace();
										}

										if (detail != null && detail.getCapability() != null) {
											cap = detail.getCapability();
										}

										WdrClientService wdrClientService = BeanContext
												.newInstance(WdrClientService.class);
										WdrEndpoint ep = wdrClientService.getWdrClient().getEndpoint();
										// The queue target is the endpoint's host, except in
										// production when that host equals the configured domain
										// (case-insensitive), where a fixed host name is used.
										String ip = ep.getUri().getHost();
										{
											String host = ep.getUri().getHost();
											String domain = EnvUtils.getDomain();
											if (EnvUtils.isProduction()) {
												if (StringUtils.equalsIgnoreCase(host, domain)) {
													ip = "spooler.example";
												}
											}
										}

										// Removing the name marks this queue as kept, so the
										// cleanup loop below leaves it alone.
										if (zimPrinters.contains(printerName)) {
											// 更新打印机
											zimPrinters.remove(printerName);
											final int pos = i;
											// Status changes are queued onto the event dispatch
											// thread because setValueAt fires table events.
											SwingUtilities.invokeLater(() -> setValueAt("…", pos, 2));
											logger.info("更新打印机:" + printerName);

											prnMgr.updateLitePrinter(printerName, queueName, ip, cap, enablePhantom);
										} else {
											// 安装打印机
											final int pos = i;
											SwingUtilities.invokeLater(() -> setValueAt("…", pos, 2));
											logger.info("安装打印机:" + printerName);
											prnMgr.installLitePrinter(printerName, queueName, ip, cap, enablePhantom);

										}

										final int row = i;
										SwingUtilities.invokeLater(() -> setValueAt("成功", row, 2));
									}
								}
							} catch (Exception e) {
								// A failure marks only this row as failed; the loop goes on with
								// the next row.
								final int row = i;
								SwingUtilities.invokeLater(() -> setValueAt("失败", row, 2));
								e.printStackTrace();
							}
						}
					}

					// 卸载多余的打印机
					for (String zp : zimPrinters) {
						logger.info("卸载打印机:" + zp);
						prnMgr.uninstallPrinter(zp);
					}

				} finally {
					// Runs after success or an exception.
					if (callback != null)
						callback.run();
				}
			}
		};
	}
}
