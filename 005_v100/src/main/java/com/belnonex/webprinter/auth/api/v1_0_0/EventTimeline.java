/*
 * Declares a contract exposing an integer priority, a Swing icon and a validity flag.
 */
package com.belnonex.webprinter.auth.api.v1_0_0;

import javax.swing.ImageIcon;

public interface EventTimeline {

	int getPriority();

	ImageIcon getCurrentIcon();

	boolean isValid();

}
