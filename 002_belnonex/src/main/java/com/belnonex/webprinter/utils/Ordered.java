/*
 * Lets components expose an integer order; ASCEND sorts smaller values first and DECEND sorts
 * larger values first, both using Integer.compare, so extreme values cannot overflow.
 */
package com.belnonex.webprinter.utils;

import java.util.Comparator;

public interface Ordered {

	public static Comparator<Ordered> ASCEND = new Comparator<Ordered>(){

		@Override
		public int compare(Ordered o1, Ordered o2) {
			return Integer.compare(o1.getOrder(), o2.getOrder());
		}
		
	};
	
	public static Comparator<Ordered> DECEND=new Comparator<Ordered>(){

		@Override
		public int compare(Ordered o1, Ordered o2) {
			return Integer.compare(o2.getOrder(), o1.getOrder());
		}
		
	};
	
	int getOrder();
}
