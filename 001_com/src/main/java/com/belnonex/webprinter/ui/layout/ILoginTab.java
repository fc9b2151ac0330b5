package com.belnonex.webprinter.ui.layout;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * One way of logging in, shown as a tab of the login window: a form while no user of its platforms
 * is bound, the bound user's state otherwise.
 */
public interface ILoginTab {

	String getTitle();

	Icon getIcon();

	/**
	 * The platform codes whose users this tab logs in and shows.
	 */
	List<String> getSupportedPlatformCodes();

	JComponent getFormBody();

	JComponent getStateBody();

	/**
	 * Shows the form or the state of the first user whose platform this tab supports.
	 */
	void refreshState(List<PlatformUser> users);

	/**
	 * Adds this tab to the tab bar; called before refreshState.
	 */
	void attachTo(JTabbedPane tabbar);
}
