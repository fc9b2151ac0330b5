/*
 * Holds a printer's capability entries and renders them as an ordered string map whose keys and
 * value formats are fixed here. Most fields start with defaults. fromPrinterCapability builds an
 * instance from a PrinterCapability, setting collate, color, copies, duplex, transparent and a
 * composed URF string, and leaves every other field at its default. toMap then writes each field
 * under its key, turning booleans into "T" or "F" through boolText and numbers into decimal text,
 * so the map reflects whatever setters ran before it.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AirprintCapability implements Serializable {
	private static final long serialVersionUID = 5025497696555637620L;
	private String txtver = "1";

	private Integer qtotal = 1;

	private String rp;

	private String ty;

	private String adminurl = "https://www.console.example/";

	private String note;

	private Integer priority = 10;

	private String product;

	private String printerState = "3";

	private String printerType = "0x0080F04F";
	
	private Boolean transparent = false;
	
	private Boolean binary = true;
	
	private Boolean fax = false;

	private Boolean color = false;
	
	private Boolean duplex = false;

	private Boolean staple = true;

	private Boolean copies = false;
	
	private Boolean collate = false;
	
	/**
	 * Left null by default, so toMap stores a null Punch value.
	 */
	private Integer punch;
	
	private Boolean bind = false;
	
	private Boolean sort = true;
	
	private Boolean scan = true;

	private Boolean paperCustom = true;

	/**
	 * Stays null unless set; fromPrinterCapability fills it, and toMap still adds the URF key when
	 * it is null.
	 */
	private String urf = null;

	private String paperMax = "legal-A4";

	private String kind = "document,envelope,photo";

	private String pdl = "application/pdf,application/postscript,application/octet-stream,image/jpeg,image/png,image/urf";

	public AirprintCapability() {
	}

	public Integer getPunch() {
		return punch;
	}

	public Boolean getPaperCustom() {
		return paperCustom;
	}

	public void setPaperCustom(Boolean paperCustom) {
		this.paperCustom = paperCustom;
	}

	public String getPaperMax() {
		return paperMax;
	}

	public void setPaperMax(String paperMax) {
		this.paperMax = paperMax;
	}

	public void setPunch(Integer punch) {
		this.punch = punch;
	}

	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}

	public String getTxtver() {
		return txtver;
	}

	public void setTxtver(String txtver) {
		this.txtver = txtver;
	}

	public Integer getQtotal() {
		return qtotal;
	}

	public void setQtotal(Integer qtotal) {
		this.qtotal = qtotal;
	}

	public String getRp() {
		return rp;
	}

	public void setRp(String rp) {
		this.rp = rp;
	}

	public String getTy() {
		return ty;
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	public String getAdminurl() {
		return adminurl;
	}

	public void setAdminurl(String adminurl) {
		this.adminurl = adminurl;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPrinterState() {
		return printerState;
	}

	public void setPrinterState(String printerState) {
		this.printerState = printerState;
	}

	public Boolean getTransparent() {
		return transparent;
	}

	public void setTransparent(Boolean transparent) {
		this.transparent = transparent;
	}

	public Boolean getBinary() {
		return binary;
	}

	public void setBinary(Boolean binary) {
		this.binary = binary;
	}

	public Boolean getFax() {
		return fax;
	}

	public void setFax(Boolean fax) {
		this.fax = fax;
	}

	public Boolean getColor() {
		return color;
	}

	public void setColor(Boolean color) {
		this.color = color;
	}

	public Boolean getDuplex() {
		return duplex;
	}

	public void setDuplex(Boolean duplex) {
		this.duplex = duplex;
	}

	public Boolean getStaple() {
		return staple;
	}

	public void setStaple(Boolean staple) {
		this.staple = staple;
	}

	public Boolean getCopies() {
		return copies;
	}

	public void setCopies(Boolean copies) {
		this.copies = copies;
	}

	public Boolean getCollate() {
		return collate;
	}

	public void setCollate(Boolean collate) {
		this.collate = collate;
	}

	public Boolean getBind() {
		return bind;
	}

	public void setBind(Boolean bind) {
		this.bind = bind;
	}

	public Boolean getSort() {
		return sort;
	}

	public void setSort(Boolean sort) {
		this.sort = sort;
	}

	public Boolean getScan() {
		return scan;
	}

	public void setScan(Boolean scan) {
		this.scan = scan;
	}

	public String getUrf() {
		return urf;
	}

	public void setUrf(String urf) {
		this.urf = urf;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getPdl() {
		return pdl;
	}

	public void setPdl(String pdl) {
		this.pdl = pdl;
	}

	public Map<String, String> toMap() {
		// LinkedHashMap keeps entries in the order they are put below, so the output order is the
		// order of these lines.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("txtver", this.txtver);
		// Concatenating with an empty string turns a null qtotal into the text "null" rather than
		// a null value; the same holds for priority.
		map.put("qtotal", "" + this.qtotal);
		map.put("rp", this.rp);
		map.put("ty", this.ty);
		map.put("adminurl", this.adminurl);
		map.put("note", this.note);
		map.put("priority", "" + this.priority);
		map.put("product", this.product);
		map.put("printer-state", printerState);
		map.put("printer-type", printerType);
		map.put("Transparent", boolText(transparent));
		map.put("Binary", boolText(binary));
		map.put("Fax", boolText(fax));
		map.put("Color", boolText(color));
		map.put("Duplex", boolText(duplex));
		map.put("Staple", boolText(staple));
		map.put("Copies", boolText(copies));
		// Written as a fixed value that no field controls.
		map.put("mopria-certified", "1.3");
		map.put("Collate", boolText(collate));
		map.put("Punch", intText(punch));
		map.put("Bind", boolText(bind));
		map.put("Sort", boolText(sort));
		map.put("Scan", boolText(scan));
		map.put("PaperCustom", boolText(paperCustom));
		// PaperMax is the only key left out entirely when its field is null; other null fields are
		// stored as null values.
		if (paperMax != null) {
			map.put("PaperMax", paperMax);
		}
		map.put("URF", urf);
		map.put("kind", kind);
		map.put("pdl", pdl);

		return map;
	}

	/**
	 * Maps null to false, so an unset flag renders as "F" instead of failing on unboxing.
	 */
	private String boolText(Boolean b) {
		if (b == null) {
			b = false;
		}
		return b ? "T" : "F";
	}

	/**
	 * Unlike boolText, keeps null as null, so the Punch entry carries no number when unset.
	 */
	private String intText(Integer b) {
		if (b == null) {
			return null;
		}
		return "" + b;
	}

	/**
	 * pc must be non-null; its upper copies value is read three times and feeds both the Copies
	 * flag and the CP and MT parts of the URF string.
	 */
	public static AirprintCapability fromPrinterCapability(PrinterCapability pc) {
		AirprintCapability ac = new AirprintCapability();
		Boolean collate = contains(pc.getSupportedCollates(), PrinterConfig.Collate.COLLATE);
		ac.setCollate(collate);
		Boolean color = contains(pc.getSupportedColors(), PrinterConfig.Color.COLOR);
		ac.setColor(color);
		// Copies is true only when the upper copies limit is greater than 1.
		Boolean copies = pc.getUpperCopies() > 1;
		ac.setCopies(copies);
		ac.setDuplex(contains(pc.getSupportedSides(), PrinterConfig.Side.DUPLEX));

		// Transparent is always set true here, overriding the field default of false.
		ac.setTransparent(true);
		// Example: upper copies 99, two trays and dpi 600 give "CP99,MT99,OB2,PQ3-4-5,RS600,DM3".
		StringBuffer urf = new StringBuffer();
		urf.append("CP").append(pc.getUpperCopies()).append(",");
		urf.append("MT").append(pc.getUpperCopies()).append(",");
		List<PrinterMediaTray> trays = pc.getSupportedTrays();
		// A null or empty tray list still yields 1, so the OB part is never below 1.
		int traySize = 1;
		if (trays != null && !trays.isEmpty()) {
			traySize = trays.size();
		}
		urf.append("OB").append(traySize).append(",");
		urf.append("PQ").append("3-4-5").append(",");
		urf.append("RS").append(pc.getDpi()).append(",");
		urf.append("DM3");
		ac.setUrf(urf.toString());
		return ac;
	}

	/**
	 * Matches by equals and returns false for a null list or a null item.
	 */
	private static <T> boolean contains(List<T> list, T item) {
		if (list == null || item == null) {
			return false;
		}
		for (T i : list) {
			if (i.equals(item)) {
				return true;
			}
		}
		return false;
	}
}
