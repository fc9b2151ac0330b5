/*
 * Describes what one printer driver can do (colors, sides, orientations, collation, qualities,
 * resolutions, copy limits, papers and trays) and builds that description from the Java Print
 * Service. getLocal serves results from a cache keyed by printer name and, on a miss, calls
 * getLocalNoCache, which maps each javax.print attribute the service reports onto this package's
 * own enums and keeps the field initializers wherever the service reports nothing. Printer names
 * that match no service get the shared, lazily built defaultCapability, which lists the ISO media
 * sizes plus papers parsed from the bundled extra.txt resource. summary reduces a capability to
 * color, duplex and common paper-size flags. Paper widths and heights are in millimetres.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import com.belnonex.webprinter.cache.SimpleCache;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterConfig.Collate;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterConfig.Color;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterConfig.Orientation;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterConfig.Quality;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterConfig.Side;
import com.belnonex.webprinter.framework.beans.BeanUtil;
import com.belnonex.webprinter.utils.OSUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

//回传驱动支持的能力信息
public class PrinterCapability implements Serializable {

	private static final long serialVersionUID = -9162121895112546797L;

	//驱动支持的颜色
	private List<Color> supportedColors;

	//缺省的颜色
	private Color defaultColor = null;

	//是否支持多份
	private boolean supportsCopies;

	//最大支持的份数
	private int upperCopies = 1;

	//最小支持的份数
	private int lowerCopies = 1;

	//支持的分辨率, 第一个值为X方向的, 第二个值为Y方向的
	private List<Integer[]> supportedDpis;

	//支持的方向
	private List<Orientation> supportedOrientations;

	//缺省的方向
	private Orientation defaultOrientation = Orientation.PORTRAIT;

	//支持的是否逐份打印(即收集)
	private List<Collate> supportedCollates;

	//缺省是否逐份打印
	private Collate defaultCollate = Collate.COLLATE;

	//支持的质量
	private List<Quality> supportedQualities;

	//缺省的质量
	private Quality defaultQuality = Quality.NORMAL;

	//支持的单面双面打印
	private List<Side> supportedSides;

	//缺省的单面双面打印
	private Side defaultSide = Side.ONESIDE;

	//缺省的分辨率
	private int dpi = 300;

	/**
	 * Vertical (feed-direction) resolution, nullable unlike dpi; getLocalNoCache treats null as
	 * "same as dpi" when it has to build a single supported resolution.
	 */
	private Integer ydpi;

	//缺省的每张打印几页
	private int defaultPagesPerSheet = 1;

	//驱动支持的每张打印多少页
	private List<Integer> supportedPagesPerSheet;

	//驱动支持的纸张
	private List<PrintPaperConfig> supportedPapers;

	//默认的逻辑纸张
	private PrintPaperConfig defaultPaper;
	
	// 支持的纸槽信息
	private List<PrinterMediaTray> supportedTrays;
	
	
	public List<Integer[]> getSupportedDpis() {
		return supportedDpis;
	}

	public void setSupportedDpis(List<Integer[]> supportedDpis) {
		this.supportedDpis = supportedDpis;
	}
	
	public Integer getYdpi() {
		return ydpi;
	}

	public void setYdpi(Integer ydpi) {
		this.ydpi = ydpi;
	}
	
	public List<PrinterMediaTray> getSupportedTrays() {
		return supportedTrays;
	}

	public void setSupportedTrays(List<PrinterMediaTray> supportedTrays) {
		this.supportedTrays = supportedTrays;
	}

	public List<PrintPaperConfig> getSupportedPapers() {
		return supportedPapers;
	}

	public void setSupportedPapers(List<PrintPaperConfig> supportedPapers) {
		this.supportedPapers = supportedPapers;
	}

	public PrintPaperConfig getDefaultPaper() {
		return defaultPaper;
	}

	public void setDefaultPaper(PrintPaperConfig defaultPaper) {
		this.defaultPaper = defaultPaper;
	}

	public List<Color> getSupportedColors() {
		return supportedColors;
	}

	public void setSupportedColors(List<Color> supportedColors) {
		this.supportedColors = supportedColors;
	}

	public Color getDefaultColor() {
		return defaultColor;
	}

	public void setDefaultColor(Color defaultColor) {
		this.defaultColor = defaultColor;
	}

	public boolean isSupportsCopies() {
		return supportsCopies;
	}

	public void setSupportsCopies(boolean supportsCopies) {
		this.supportsCopies = supportsCopies;
	}

	public int getUpperCopies() {
		return upperCopies;
	}

	public void setUpperCopies(int upperCopies) {
		this.upperCopies = upperCopies;
	}

	public int getLowerCopies() {
		return lowerCopies;
	}

	public void setLowerCopies(int lowerCopies) {
		this.lowerCopies = lowerCopies;
	}

	public List<Orientation> getSupportedOrientations() {
		return supportedOrientations;
	}

	public void setSupportedOrientations(List<Orientation> supportedOrientations) {
		this.supportedOrientations = supportedOrientations;
	}

	public Orientation getDefaultOrientation() {
		return defaultOrientation;
	}

	public void setDefaultOrientation(Orientation defaultOrientation) {
		this.defaultOrientation = defaultOrientation;
	}

	public List<Collate> getSupportedCollates() {
		return supportedCollates;
	}

	public void setSupportedCollates(List<Collate> supportedCollates) {
		this.supportedCollates = supportedCollates;
	}

	public Collate getDefaultCollate() {
		return defaultCollate;
	}

	public void setDefaultCollate(Collate defaultCollate) {
		this.defaultCollate = defaultCollate;
	}

	public List<Quality> getSupportedQualities() {
		return supportedQualities;
	}

	public void setSupportedQualities(List<Quality> supportedQualities) {
		this.supportedQualities = supportedQualities;
	}

	public Quality getDefaultQuality() {
		return defaultQuality;
	}

	public void setDefaultQuality(Quality defaultQuality) {
		this.defaultQuality = defaultQuality;
	}

	public List<Side> getSupportedSides() {
		return supportedSides;
	}

	public void setSupportedSides(List<Side> supportedSides) {
		this.supportedSides = supportedSides;
	}

	public Side getDefaultSide() {
		return defaultSide;
	}

	public void setDefaultSide(Side defaultSide) {
		this.defaultSide = defaultSide;
	}

	public int getDpi() {
		return dpi;
	}

	/**
	 * dpi holds the horizontal (cross-feed) resolution; the parameter name reflects that, and the
	 * vertical value lives separately in ydpi.
	 */
	public void setDpi(int xdpi) {
		this.dpi = xdpi;
	}

	public int getDefaultPagesPerSheet() {
		return defaultPagesPerSheet;
	}

	public void setDefaultPagesPerSheet(int defaultPagesPerSheet) {
		this.defaultPagesPerSheet = defaultPagesPerSheet;
	}

	public List<Integer> getSupportedPagesPerSheet() {
		return supportedPagesPerSheet;
	}

	public void setSupportedPagesPerSheet(List<Integer> supportedPagesPerSheet) {
		this.supportedPagesPerSheet = supportedPagesPerSheet;
	}

	/**
	 * Shared by all callers and keyed by the exact printerName string passed to getLocal, so names
	 * differing only in case get separate entries even though the service match itself ignores
	 * case.
	 */
	private static SimpleCache<String, PrinterCapability> cache = new SimpleCache<>();

	static {
		//Windows 下缓存时间设短
		if (OSUtil.isWindows()) {
			// The Windows TTL is thirty times shorter than elsewhere (10000 vs 300000), so driver
			// changes are picked up sooner there.
			cache.setCacheTTL(10000);
		} else {
			cache.setCacheTTL(300000);
		}
	}

	/**
	 * Never stores null: getLocalNoCache falls back to the default capability, so for an unknown
	 * name the cache holds that same shared default instance and mutating the result changes it
	 * for every caller.
	 */
	public static PrinterCapability getLocal(String printerName) {
		PrinterCapability cap = cache.get(printerName);
		if (cap == null) {
			cap = getLocalNoCache(printerName);
			cache.put(printerName, cap);
		}
		return cap;
	}

	/**
	 * Re-reads and re-parses the resource on every call; nothing here is memoized, so getPaper and
	 * findPaper(double,double) pay the parse cost each time.
	 */
	private static List<PrintPaperConfig> getExtraPapers() {
		final List<PrintPaperConfig> list = new ArrayList<PrintPaperConfig>();
		final String prefix = "*ImageableArea ";

		// The resource is resolved relative to this class's package; on an IOException the stack
		// trace is printed and the papers parsed so far are still returned.
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(PrinterCapability.class.getResourceAsStream("extra.txt")))) {

			String line = null;
			while((line = reader.readLine()) != null) {
				// Only lines beginning exactly with the prefix are used, so an indented line or
				// one with other keywords is ignored.
				if ("".equals(line.trim()) || !line.startsWith(prefix)) {
					continue;
				}

				// After the prefix a line has the form description/name: "left top width height";
				// the header is cut at the first colon and split on slashes.
				line = line.substring(prefix.length());
				int index = line.indexOf(":");
				String header = line.substring(0, index);
				String[] parts = header.split("/");
				line = line.substring(index + 1);

				String desc = parts[0];
				String name = parts[1];

				// Quotes are removed and the numbers split on single spaces, so the four values
				// must be separated by exactly one space each.
				String numArea = line.replaceAll("\"", "").trim();
				String[] nums = numArea.split(" ");
				PrintPaperConfig paper = new PrintPaperConfig();
				Double left = Double.valueOf(nums[0].trim());
				Double top = Double.valueOf(nums[1].trim());
				Double width = Double.valueOf(nums[2].trim());
				Double height = Double.valueOf(nums[3].trim());

				// Width and height are converted from 1/72-inch points to millimetres; e.g. a
				// width of 72 becomes 72 × 25.4 / 72 = 25.4 mm, while left and top are stored as
				// read.
				width = width * 25.4 / 72;
				height = height * 25.4 / 72;

				paper.setDescription(desc);
				paper.setName(name);
				paper.setHeight(height);
				paper.setWidth(width);
				paper.setTop(top);
				paper.setLeft(left);

				list.add(paper);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * name must be non-null. The search first matches paper names case-insensitively in the
	 * default capability's list, which already includes the extra papers, then matches extra-paper
	 * descriptions case-sensitively; null means neither matched.
	 */
	public static PrintPaperConfig getPaper(String name) {
		PrinterCapability cap = defaultCapability();
		List<PrintPaperConfig> papers = cap.getSupportedPapers();

		for (PrintPaperConfig p : papers) {
			if (name.equalsIgnoreCase(p.getName())) {
				return p;
			}
		}

		List<PrintPaperConfig> extraPapers = getExtraPapers();
		for (PrintPaperConfig paper : extraPapers) {
			if (name.equals(paper.getDescription())) {
				return paper;
			}
		}

		return null;
	}

	/**
	 * Always builds a fresh object for a matching service (the first whose name equals printerName
	 * ignoring case), bypassing the cache; callers wanting reuse go through getLocal.
	 */
	public static PrinterCapability getLocalNoCache(String printerName) {
		PrintService service = null;
		PrintService[] pss = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService ps : pss) {
			if (ps.getName().equalsIgnoreCase(printerName)) {
				service = ps;
				break;
			}
		}

		// The shared default instance is returned as is, not a copy.
		if (service == null) {
			//返回一个缺省的能力
			return defaultCapability();
		}

		PrinterCapability pcap = new PrinterCapability();
		PrintServiceAttributeSet attrs = service.getAttributes();
		
		//是否逐份打印
		List<Collate> collates = new ArrayList<Collate>();
		// Each list is attached to pcap before it is filled, so adding to the local list fills the
		// capability directly; an attribute the service does not report leaves an empty list, not
		// null.
		pcap.setSupportedCollates(collates);
		SheetCollate[] scs = (SheetCollate[]) service.getSupportedAttributeValues(SheetCollate.class, null, attrs);
		// The driver default is read only when supported values were reported; otherwise the field
		// initializer (COLLATE here) stays in effect.
		if(scs != null) {
			// Values that have no matching enum constant are silently dropped, so the list can be
			// shorter than the array the service returned.
			for(SheetCollate sc : scs) {
				if(SheetCollate.COLLATED.equals(sc)) {
					collates.add(Collate.COLLATE);
				} else if(SheetCollate.UNCOLLATED.equals(sc)) {
					collates.add(Collate.UNCOLLATE);
				}
			}
			
			SheetCollate defaultValue = (SheetCollate) service.getDefaultAttributeValue(SheetCollate.class);
			if(defaultValue != null) {
				if(SheetCollate.COLLATED.equals(defaultValue)) {
					pcap.setDefaultCollate(Collate.COLLATE);
				} else if(SheetCollate.UNCOLLATED.equals(defaultValue)) {
					pcap.setDefaultCollate(Collate.UNCOLLATE);
				}
			}
		}

		//单页还是双面打印
		List<Side> sides = new ArrayList<Side>();
		pcap.setSupportedSides(sides);
		Sides[] sss = (Sides[]) service.getSupportedAttributeValues(Sides.class, null, attrs);
		if(sss != null) {
			for(Sides ss : sss) {
				if(Sides.DUPLEX.equals(ss)) {
					sides.add(Side.DUPLEX);
				} else if(Sides.ONE_SIDED.equals(ss)) {
					sides.add(Side.ONESIDE);
				} else if(Sides.TUMBLE.equals(ss)) {
					sides.add(Side.TUMBLE);
				}
			}
			
			// With no reported default, or one not mapped below, defaultSide stays ONESIDE.
			Sides defaultValue = (Sides) service.getDefaultAttributeValue(Sides.class);
			if(defaultValue != null) {
				if(Sides.DUPLEX.equals(defaultValue)) {
					pcap.setDefaultSide(Side.DUPLEX);
				} else if(Sides.ONE_SIDED.equals(defaultValue)) {
					pcap.setDefaultSide(Side.ONESIDE);
				} else if(Sides.TUMBLE.equals(defaultValue)) {
					pcap.setDefaultSide(Side.TUMBLE);
				}
			}
		}

		//横向还是纵向
		List<Orientation> supports = new ArrayList<Orientation>();
		pcap.setSupportedOrientations(supports);
		OrientationRequested[] ors = (OrientationRequested[]) service.getSupportedAttributeValues(OrientationRequested.class, null, attrs);
		if (ors != null) {
			for (OrientationRequested o : ors) {
				if(OrientationRequested.LANDSCAPE.equals(o)) {
					supports.add(Orientation.LANDSCAPE);
				} else if(OrientationRequested.PORTRAIT.equals(o)) {
					supports.add(Orientation.PORTRAIT);
				} else if(OrientationRequested.REVERSE_LANDSCAPE.equals(o)) {
					supports.add(Orientation.REVERSE_LANDSCAPE);
				} else if(OrientationRequested.REVERSE_PORTRAIT.equals(o)) {
					supports.add(Orientation.REVERSE_PORTRAIT);
				}
			}

			// Without a usable driver default, defaultOrientation stays PORTRAIT.
			OrientationRequested defaultValue = (OrientationRequested) service.getDefaultAttributeValue(OrientationRequested.class);
			if(defaultValue != null) {
				if(OrientationRequested.LANDSCAPE.equals(defaultValue)) {
					pcap.setDefaultOrientation(Orientation.LANDSCAPE);
				} else if(OrientationRequested.PORTRAIT.equals(defaultValue)) {
					pcap.setDefaultOrientation(Orientation.PORTRAIT);
				} else if(OrientationRequested.REVERSE_LANDSCAPE.equals(defaultValue)) {
					pcap.setDefaultOrientation(Orientation.REVERSE_LANDSCAPE);
				} else if(OrientationRequested.REVERSE_PORTRAIT.equals(defaultValue)) {
					pcap.setDefaultOrientation(Orientation.REVERSE_PORTRAIT);
				}
			}
		}

		//颜色
		List<Color> colors = new ArrayList<Color>();
		pcap.setSupportedColors(colors);
		Chromaticity[] cos = (Chromaticity[]) service.getSupportedAttributeValues(Chromaticity.class, null, attrs);
		if (cos != null) {
			for (Chromaticity co : cos) {
				if(Chromaticity.COLOR.equals(co)) {
					colors.add(Color.COLOR);
				} else if(Chromaticity.MONOCHROME.equals(co)) {
					colors.add(Color.MONOCHROME);
				}
			}

			// defaultColor has no initializer, so it remains null when the service reports no
			// default color.
			Chromaticity defaultValue = (Chromaticity) service.getDefaultAttributeValue(Chromaticity.class);
			if(defaultValue != null) {
				if(Chromaticity.COLOR.equals(defaultValue)) {
					pcap.setDefaultColor(Color.COLOR);
				} else if(Chromaticity.MONOCHROME.equals(defaultValue)) {
					pcap.setDefaultColor(Color.MONOCHROME);
				}
			}
		}

		//质量
		List<Quality> qualities = new ArrayList<Quality>();
		pcap.setSupportedQualities(qualities);
		PrintQuality[] pqs = (PrintQuality[]) service.getSupportedAttributeValues(PrintQuality.class, null, attrs);
		if (pqs != null) {
			for (PrintQuality pq : pqs) {
				if(PrintQuality.NORMAL.equals(pq)) {
					qualities.add(Quality.NORMAL);
				} else if(PrintQuality.DRAFT.equals(pq)) {
					qualities.add(Quality.DRAFT);
				} else if(PrintQuality.HIGH.equals(pq)) {
					qualities.add(Quality.HIGH);
				}
			}

			// Without a usable driver default, defaultQuality stays NORMAL.
			PrintQuality defaultValue = (PrintQuality) service.getDefaultAttributeValue(PrintQuality.class);
			if(defaultValue != null) {
				if(PrintQuality.NORMAL.equals(defaultValue)) {
					pcap.setDefaultQuality(Quality.NORMAL);
				} else if(PrintQuality.DRAFT.equals(defaultValue)) {
					pcap.setDefaultQuality(Quality.DRAFT);
				} else if(PrintQuality.HIGH.equals(defaultValue)) {
					pcap.setDefaultQuality(Quality.HIGH);
				}
			}
		}

		//每张打印
		List<Integer> pagesPerSheet = new ArrayList<Integer>();
		// Fixed choices, not queried from the driver; they differ from the default capability,
		// which also offers 6.
		pagesPerSheet.add(1);
		pagesPerSheet.add(2);
		pagesPerSheet.add(4);
		pagesPerSheet.add(9);
		pcap.setSupportedPagesPerSheet(pagesPerSheet);

		//是否支持多份及最大和最小份数
		CopiesSupported copSupp = (CopiesSupported) service.getSupportedAttributeValues(Copies.class, null, null);
		pcap.setSupportsCopies(copSupp != null);
		if (copSupp != null) {
			// Each member is a range {lower, upper}; the largest upper bound wins, e.g. members
			// {{1, 999}} give upperCopies 999. lowerCopies is never changed from 1.
			int[][] members = copSupp.getMembers();
			int upper = 1;
			for (int[] arr : members) {
				int max = arr[arr.length - 1];
				if (max > upper) {
					upper = max;
				}
			}
			pcap.setUpperCopies(upper);
		}
		
		//获取默认的分辨率
		PrinterResolution defaultValue = (PrinterResolution) service.getDefaultAttributeValue(PrinterResolution.class);
		if (defaultValue != null) {
			// The array is {cross-feed, feed}, so dpi gets the horizontal and ydpi the vertical
			// resolution.
			int[] dpis = defaultValue.getResolution(PrinterResolution.DPI);
			if (dpis != null) {
				pcap.setDpi(dpis[0]);
				pcap.setYdpi(dpis[1]);
			} else {
				// Without a DPI array, dpi takes the cross-feed value and ydpi the feed value.
				int dpi = defaultValue.getCrossFeedResolution(PrinterResolution.DPI);
				pcap.setDpi(dpi);
				
				int ydpi = defaultValue.getFeedResolution(PrinterResolution.DPI);
				pcap.setYdpi(ydpi);
			}
		}

		//分辨率
		List<Integer[]> dpis = new ArrayList<Integer[]>();
		PrinterResolution[] resolutions = (PrinterResolution[]) service.getSupportedAttributeValues(PrinterResolution.class, null, null);
		if (resolutions != null) {
			for (PrinterResolution res : resolutions) {
				// Each entry is stored as {cross-feed, feed}.
				int xdpi = res.getCrossFeedResolution(PrinterResolution.DPI);
				int ydpi = res.getFeedResolution(PrinterResolution.DPI);
				dpis.add(new Integer[] { xdpi, ydpi} );
			}
		} else {
			// Without a supported-resolution list, the one entry is derived from the default: with
			// no default resolution either, dpi is 300 and ydpi is null, giving {300, 300}.
			int xdpi = pcap.getDpi();
			Integer ydpi = pcap.getYdpi();
			if (ydpi == null) {
				ydpi = xdpi;
			}
			dpis.add(new Integer[] { xdpi, ydpi} );
		}
		pcap.supportedDpis = dpis;

		//纸张
		int mm = 1000;
		List<PrintPaperConfig> papers = new ArrayList<PrintPaperConfig>();
		pcap.setSupportedPapers(papers);
		Media[] medias = (Media[]) service.getSupportedAttributeValues(Media.class, null, null);
		Set<String> paperNames = new HashSet<>();
		if (medias != null) {
			for (Media media : medias) {
				// Only named media sizes become papers; trays and other media kinds are handled in
				// the tray pass or ignored, and names with no known MediaSize are skipped.
				if (MediaSizeName.class.isInstance(media)) {
					MediaSizeName name = (MediaSizeName) media;
					PrintPaperConfig paper = new PrintPaperConfig();
	                MediaSize size = MediaSize.getMediaSizeForName(name);
	                if (size != null) {
	                	String sName = name.toString().toUpperCase();
	                	sName = standardName(sName);
	                	// Duplicates are judged on the normalized name, so "iso-a4" and an "A4"
	                	// variant collapse to the first one seen in the service's order, before
	                	// sorting.
	                	if (paperNames.contains(sName)) {
	                		continue;
	                	}
	                	paperNames.add(sName);
	                	
	                    float[] wh = size.getSize(1000);
	                    float width = wh[0];
	                    float height = wh[1];

	                    paper.setName(sName);
	                    paper.setWidth((double) width);
	                    paper.setHeight((double) height);
	                    paper.setLeft(0D);
	                    paper.setTop(0D);
	                    paper.setSystem(true);
	                    papers.add(paper);
	                }
				}
			}
			
			// Sorting happens only when the service reported media; an empty list stays empty and
			// unsorted.
			Collections.sort(papers, new PrintPaperConfigComparator());
		}

		//默认纸张
		Media defaultMedia = (Media) service.getDefaultAttributeValue(Media.class);
		if (defaultMedia != null) {
			if (MediaSizeName.class.isInstance(defaultMedia)) {
				MediaSizeName name = (MediaSizeName) defaultMedia;
				PrintPaperConfig paper = new PrintPaperConfig();
				MediaSize size = MediaSize.getMediaSizeForName(name);
				if (size != null) {
					float[] wh = size.getSize(mm);
					float width = wh[0];
					float height = wh[1];

					String sname = name.toString().toUpperCase();
					sname = standardName(sname);
					paper.setName(sname);
					paper.setWidth((double) width);
	                paper.setHeight((double) height);
	                paper.setLeft(0D);
	                paper.setTop(0D);
	                paper.setSystem(true);

					pcap.setDefaultPaper(paper);
				}
			}
		}
		
		//纸槽信息
		List<PrinterMediaTray> trays = new ArrayList<PrinterMediaTray>();
		// The media list is queried a second time; only MediaTray values are kept, each indexed by
		// its enumeration value and named by its string form.
		Media[] supportedMedias = (Media[])service.getSupportedAttributeValues(Media.class, null, null);
		if(supportedMedias != null) {
			for(Media media:supportedMedias) {
				if (MediaTray.class.isInstance(media)) {
					MediaTray tray = (MediaTray)media;
					PrinterMediaTray pmtray= new PrinterMediaTray();

					int index = tray.getValue();
					pmtray.setIndex(index);
					pmtray.setName(media.toString());
					trays.add(pmtray);
				}
			}
			
		}
		// Set even when empty, so getSupportedTrays is non-null for any service-backed capability.
		pcap.setSupportedTrays(trays);

		return pcap;
	}
	
	/**
	 * Input is already uppercased by callers, so only the uppercase prefix is checked; e.g.
	 * "iso-a4" becomes "ISO-A4" and then "A4".
	 */
	private static String standardName(String sname) {
		if (sname.startsWith("ISO-")) {
			sname = sname.substring(4);
		}
		return sname;
	}

	/**
	 * Requires the color, side and paper lists to be non-null, which both builders here guarantee.
	 * Each size flag is set when a paper matches the given millimetre width and height in that
	 * orientation, within 0.001.
	 */
	public PrinterSummary summary() {
		PrinterSummary summary = new PrinterSummary();
		
		PrinterCapability capability = this;
		
		List<Color> colors = capability.getSupportedColors();
		boolean color = colors.contains(Color.COLOR);
		summary.setColor(color);
		
		List<Side> sides = capability.getSupportedSides();
		boolean duplex = sides.contains(Side.DUPLEX);
		summary.setDuplex(duplex);
		
		List<PrintPaperConfig> papers = capability.getSupportedPapers();
		PrintPaperConfig a3 = findPaper(papers, 297, 420);
		summary.setA3(a3 != null);
		
		PrintPaperConfig a4 = findPaper(papers, 210, 297);
		summary.setA4(a4 != null);
		
		PrintPaperConfig a5 = findPaper(papers, 148, 210);
		summary.setA5(a5 != null);
		
		PrintPaperConfig inch6 = findPaper(papers, 102, 152);
		summary.setInch6(inch6 != null);
		
		PrintPaperConfig inch7 = findPaper(papers, 127, 178);
		summary.setInch7(inch7 != null);

		return summary;
	}
	
	/**
	 * Searches only the extra papers freshly parsed from the resource, not the ISO sizes or any
	 * printer's list.
	 */
	public static PrintPaperConfig findPaper(double width, double height) {
		List<PrintPaperConfig> papers = getExtraPapers();
		return findPaper(papers, width, height);
	}
	
	/**
	 * Returns the first paper whose width and height each lie within 0.001 of the requested
	 * values; width is compared only with width, so a rotated size does not match.
	 */
	public static PrintPaperConfig findPaper(List<PrintPaperConfig> papers, double width, double height) {
		for (PrintPaperConfig paper : papers) {
			if (Math.abs(paper.getWidth() - width) < 0.001 && Math.abs(paper.getHeight() - height) < 0.001) {
				return paper;
			}
		}
		
		return null;
	}

	/**
	 * Built once by defaultCapability and then shared by every caller, including cache entries for
	 * unknown printers; guarded by that method's synchronization.
	 */
	private static PrinterCapability _default = null;

	//全局的一个缺省能力
	public static synchronized PrinterCapability defaultCapability() {
		if (_default != null) {
			return _default;
		}

		// Defaults here differ from the field initializers: orientation is LANDSCAPE and color is
		// COLOR.
		PrinterCapability capability = new PrinterCapability();
		capability.setDefaultCollate(Collate.COLLATE);
		capability.setDefaultColor(Color.COLOR);
		capability.setDefaultOrientation(Orientation.LANDSCAPE);
		capability.setDefaultPagesPerSheet(1);

		PrintPaperConfig paper = new PrintPaperConfig();
		paper.setName("A4");
		paper.setSystem(true);
		paper.setTop(0D);
		paper.setLeft(0D);
		paper.setWidth(210D);
		paper.setHeight(297D);
		// Only this default paper is marked as a system paper; the ISO entries built below are
		// not.
		capability.setDefaultPaper(paper);

		capability.setDefaultQuality(Quality.NORMAL);
		capability.setDefaultSide(Side.ONESIDE);
		capability.setDpi(300);
		capability.setYdpi(300);
		capability.setLowerCopies(1);
		capability.setUpperCopies(1);

		List<Collate> collates = new ArrayList<Collate>();
		collates.add(Collate.COLLATE);
		collates.add(Collate.UNCOLLATE);
		capability.setSupportedCollates(collates);

		List<Color> colors = new ArrayList<Color>();
		colors.add(Color.COLOR);
		colors.add(Color.MONOCHROME);
		capability.setSupportedColors(colors);

		List<Orientation> orientations = new ArrayList<Orientation>();
		orientations.add(Orientation.PORTRAIT);
		orientations.add(Orientation.LANDSCAPE);
		capability.setSupportedOrientations(orientations);

		List<Integer> spps = new ArrayList<Integer>();
		spps.add(1);
		spps.add(2);
		spps.add(4);
        spps.add(6);
		spps.add(9);
		capability.setSupportedPagesPerSheet(spps);

		List<PrintPaperConfig> papers = new ArrayList<>();
		Class<MediaSize.ISO> isoClass = MediaSize.ISO.class;
		List<Field> fields = BeanUtil.getFields(isoClass);
		// Uses reflection to collect every static MediaSize constant declared on MediaSize.ISO or
		// a subclass, skipping instance fields and fields declared elsewhere.
		for(Field field:fields) {
			if (!Modifier.isStatic(field.getModifiers())) {
				continue;
			}

			Class<?> fieldClass = field.getDeclaringClass();
			if (!MediaSize.ISO.class.isAssignableFrom(fieldClass)) {
				continue;
			}

			try {
				// The field is static, so the object argument is ignored and the value is read
				// from the class itself.
				MediaSize size = (MediaSize) field.get(MediaSize.ISO.class);
				float x = size.getX(1000);
				float y = size.getY(1000);
				// A fallback name from the size, e.g. "210.0x297.0", replaced by the media size
				// name when one exists.
				String sName = x + "x" + y;
				MediaSizeName name = size.getMediaSizeName();
				if(name != null) {
					sName = name.toString();
				}

				PrintPaperConfig p = new PrintPaperConfig();
				p.setLeft(0D);
				p.setTop(0D);
				p.setWidth((double)x);
				p.setHeight((double) y);

				sName = sName.toUpperCase();
				sName = standardName(sName);
				p.setName(sName);
				papers.add(p);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// Extra papers are appended without deduplication, so a name may occur both as an ISO
		// entry and as an extra entry before the sort.
		List<PrintPaperConfig> extraPapers = getExtraPapers();
		papers.addAll(extraPapers);
		
		Collections.sort(papers, new PrintPaperConfigComparator());
		capability.setSupportedPapers(papers);

		List<Quality> qualities = new ArrayList<Quality>();
		qualities.add(Quality.LOW);
		qualities.add(Quality.NORMAL);
		qualities.add(Quality.HIGH);
		capability.setSupportedQualities(qualities);

		List<Side> sides = new ArrayList<Side>();
		sides.add(Side.ONESIDE);
		sides.add(Side.DUPLEX);
		sides.add(Side.TUMBLE);
		capability.setSupportedSides(sides);

		// The default never advertises copies support, and upperCopies stays 1.
		capability.setSupportsCopies(false);

		// Published only after it is fully built; the synchronized method keeps concurrent first
		// callers from seeing a partial object or building two.
		_default = capability;
		return capability;
	}
}
