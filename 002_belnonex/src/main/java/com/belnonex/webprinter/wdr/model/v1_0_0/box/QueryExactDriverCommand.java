/*
 * Command body named QRY_EXACT_DRIVER. It carries USB device details plus three flags that choose
 * which matching ways are allowed. needQueryCloud combines the flags with the USB data to tell
 * whether any enabled way has enough data to use.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.box.model.BoxUsbInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import org.apache.commons.lang.StringUtils;

public class QueryExactDriverCommand extends AbstractCommand {

	private static final long serialVersionUID = 4707525638839643429L;

	public static final String COMMAND = "QRY_EXACT_DRIVER";

	private boolean useVendorAndProdIDWay;
	private boolean useSerialNumberWay;
	private boolean useProductMatchWay;

	private BoxUsbInfo usb;

	public boolean isUseVendorAndProdIDWay() {
		return useVendorAndProdIDWay;
	}

	public void setUseVendorAndProdIDWay(boolean useVendorAndProdIDWay) {
		this.useVendorAndProdIDWay = useVendorAndProdIDWay;
	}

	public boolean isUseSerialNumberWay() {
		return useSerialNumberWay;
	}

	public void setUseSerialNumberWay(boolean useSerialNumberWay) {
		this.useSerialNumberWay = useSerialNumberWay;
	}

	public boolean isUseProductMatchWay() {
		return useProductMatchWay;
	}

	public void setUseProductMatchWay(boolean useProductMatchWay) {
		this.useProductMatchWay = useProductMatchWay;
	}

	public BoxUsbInfo getUsb() {
		return usb;
	}

	public void setUsb(BoxUsbInfo usb) {
		this.usb = usb;
	}

	public QueryExactDriverCommand() {
		super(COMMAND);
	}

	/**
	 * Returns true if at least one enabled way has its data, checked in this order. Product match
	 * needs a product string longer than 4 characters. Vendor/product-ID needs both values
	 * non-empty. Serial number needs a non-empty serial. For example, product "ABCDE" (5
	 * characters) with the product flag on returns true at once, while "ABCD" falls through to the
	 * other two checks. A null usb always gives false.
	 */
	public boolean needQueryCloud() {
		if (usb != null) {
			if (useProductMatchWay && !StringUtils.isEmpty(usb.getProduct()) && usb.getProduct().length() > 4)
				return true;
			else if (useVendorAndProdIDWay && !StringUtils.isEmpty(usb.getVendor())
					&& !StringUtils.isEmpty(usb.getProdID()))
				return true;
			else if (useSerialNumberWay && !StringUtils.isEmpty(usb.getSerialNumber()))
				return true;
		}
		return false;
	}

}
