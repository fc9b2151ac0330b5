package com.belnonex.webprinter.wdr.model.v1_0_0.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 *
 *
 * Route for a wdr chain link.
 *
 * Not thread safe.
 *
 *
 */
public class WdrRoute implements Serializable {


	private static final long serialVersionUID = -8127477715250505363L;

	private List<Hop> hops = new ArrayList<Hop>();

	public void setHops(List<Hop> hops) {
		// Stores the given list itself, not a copy, so later appends, prepends and reverses also
		// change the caller's list.
		this.hops = hops;
	}

	/**
	 * 
	 * Appends an item to the route
	 */
	public void append(String sn) {
		Hop hop = new Hop();
		hop.setSn(sn);
		hops.add(hop);
	}

	/**
	 * 
	 * Appends an item to the route.
	 * 
	 * @param markAsProcessed
	 *            mark it as processed
	 */
	public void append(String sn, boolean markAsProcessed) {
		Hop hop = new Hop();
		hop.setSn(sn);
		hop.setProcessed(markAsProcessed ? 1 : 0);
		hops.add(hop);
	}

	public void prepend(String sn) {
		Hop hop = new Hop();
		hop.setSn(sn);
		hops.add(0, hop);
	}

	/**
	 * 
	 * Prepends an item to the route.
	 * 
	 * @param markAsProcessed
	 *            mark it as processed
	 */
	public void prepend(String sn, boolean markAsProcessed) {
		Hop hop = new Hop();
		hop.setSn(sn);
		hop.setProcessed(markAsProcessed ? 1 : 0);
		hops.add(0,hop);
	}

	/**
	 * 
	 * Returns the last hop in the route.
	 * 
	 * @return null for no last hop.
	 */
	public Hop lastHop() {

		if (hops.isEmpty()) {
			return null;
		}
		return hops.get(hops.size() - 1);
	}

	/**
	 * 
	 * Creates an empty route.
	 * 
	 * @return An empty route
	 */
	public static WdrRoute create() {

		return new WdrRoute();
	}

	/**
	 * 
	 * Returns a new WdrRoute that's a reversed clone of the source route.
	 * 
	 */
	public static WdrRoute reverseClone(WdrRoute routePath) {

		WdrRoute clone = WdrRoute.clone(routePath);
		// Reverses only the clone's new list; the source route keeps its order.
		Collections.reverse(clone.hops);
		return clone;

	}

	/**
	 * 
	 * Returns a new WdrRoute that's a clone of the source route.
	 * Only the sn of each hop is copied.
	 * 
	 */
	public static WdrRoute clone(WdrRoute routePath) {

		WdrRoute clone = new WdrRoute();
		List<Hop> newHops = new ArrayList<Hop>();

		// Only sn is copied, so every cloned hop starts with processed 0, whatever the source hop
		// had.
		for (Hop hop : routePath.hops) {
			Hop newHop = new Hop();
			newHop.setSn(hop.getSn());
			newHops.add(newHop);
		}
		clone.setHops(newHops);
		return clone;

	}

	public List<Hop> getHops() {
		return hops;
	}

	public boolean containsSn(String sn) {
		if (hops == null || hops.size() == 0) {
			return false;
		}

		for (int i = hops.size() - 1; i >= 0; i--) {
			// StringUtils.equals treats two null sn values as equal, so a null sn matches a hop
			// with no sn.
			if (StringUtils.equals(hops.get(i).getSn(), sn)) {
				return true;
			}
		}

		return false;
	}

	public static class Hop implements Serializable {

		private static final long serialVersionUID = -3893285666420207122L;

		private String sn;

		// 1 if the hop is processed, 0 otherwise.
		private int processed = 0;

		public int getProcessed() {
			return processed;
		}
		public void setProcessed(int processed) {
			this.processed = processed;
		}
		public String getSn() {
			return sn;
		}
		public void setSn(String sn) {
			this.sn = sn;
		}

		@Override
		public String toString() {
			return "Hop [sn=" + sn + ", processed=" + processed + "]";
		}
	}


	public void append(WdrRoute subPath) {
		// Adds the same Hop objects, not copies, so processAll or setProcessed on one route also
		// changes those hops in subPath.
		this.hops.addAll(subPath.getHops());
	}


	public static WdrRoute build(){
		WdrRoute route = new WdrRoute();
		return route;
	}


	public void processAll(boolean processed) {
		// Processed is kept as an int: true becomes 1, false becomes 0.
		int p =processed?1:0;

		for (Hop hop : hops) {
			hop.setProcessed(p);
		}

	}
}
