/*
 * Defines the contract for a desktop system-tray component. String constants name menu items,
 * callback actions and platform codes. Methods relabel, enable or remove menu items, show tray
 * notifications, toggle screen-lock prevention, open the console, add or remove the tray icon,
 * register action callbacks and record event timelines.
 */
package com.belnonex.webprinter.desktop.api.v1_0_0;

import com.belnonex.webprinter.auth.api.v1_0_0.EventTimeline;

public interface DesktopTray {

    /**
     * Identifiers for tray menu items, of the kind the menuId parameters take.
     */
    String MENU_CONSOLE = "CONSOLE";
    String MENU_UPGRADE = "UPGRADE";
    String MENU_REFRESH = "REFRESH";
    String MENU_EXIT = "EXIT";
    String MENU_THIRDFEISHU_ACCOUNT = "FEISHU3RD_ACCOUNT";
    String MENU_FEISHU_ACCOUNT = "FEISHU_ACCOUNT";
    String MENU_THIRDWEIXINWORK_ACCOUNT = "WXWORK3RD_ACCOUNT";
    String MENU_DINGDING_ACCOUNT = "DINGDING_ACCOUNT";
    String MENU_ZIM_ACCOUNT_STATUS = "ZIM_ACCOUNT_STATUS";
    String MENU_ZIM_ACCOUNT_LOGIN = "ZIM_ACCOUNT_LOGIN";

    String ACTION_REFRESH = "refresh";

    String PLATFORM_CODE_ZIM = "ZIM";
    String PLATFORM_CODE_DINGIDING = "DINGDING";
    String PLATFORM_CODE_THIRD_WEIXIN_WORK = "THIRDWEIXINWORK";
    String PLATFORM_CODE_THIRD_FEISHU = "THIRDFEISHU";
    String PLATFORM_CODE_FEISHU = "FEISHU";

    /**
     * Most of these action keys are "click_" plus a platform code, e.g. "click_" + "FEISHU".
     * ACTION_CLICK_ZIM instead appends the menu id "ZIM_ACCOUNT_LOGIN".
     */
    public final static String ACTION_CLICK_UPGRADE = "click_UPGRADE";
    public final static String ACTION_CLICK_THIRD_FEISHU = "click_THIRDFEISHU";
    public final static String ACTION_CLICK_FEISHU = "click_FEISHU";
    public final static String ACTION_CLICK_THIRD_WXWORK = "click_THIRDWEIXINWORK";
    public final static String ACTION_CLICK_DINGDING = "click_DINGDING";
    public final static String ACTION_CLICK_ZIM = "click_ZIM_ACCOUNT_LOGIN";

    void toggleMenuItemLabel(String menuId, String label);

    void setMenuItemEnabled(String menuId, boolean enabled);

    void trayInfo(String message);

    void trayError(String message);

    void trayWarn(String message);

    void setPreventScreenLock(boolean lock);

    boolean isPreventScreenLock();

    void openConsole();

    /**
     * Binds a Runnable to an action key. Unregistering takes the same key and Runnable pair.
     */
    void registerCallback(String action, Runnable runnable);

    void unregisterCallback(String action, Runnable runnable);

    void removeFromSystemTray();

    void addToSystemTray();

    void removeItem(String menuId);

    void trayInfo(String title, String msg);

    /**
     * isException marks whether the recorded timeline reports a failure.
     */
    void addTimeline(EventTimeline eventTimeline, boolean isException);

    <T extends EventTimeline> T getTimeline(Class<T> eventTimelineClass);

}
