/*
 * Registers the application's service and listener beans in one shared bean context, then
 * initializes them. It also supplies ready-made Runnable callbacks that show, reset or hide the
 * sorting and renaming windows. A caller constructs the class and calls startup with one of these
 * callbacks, and startup hands that callback to Bootstrap before the beans are initialized. A
 * static silent-mode flag is read and written through static accessors.
 */
package cac;

import com.belnonex.webprinter.config.impl.ConfigServiceImpl;
import com.belnonex.webprinter.device.impl.v1_0_0.WdrDeviceSource;
import com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns.PrnMgrFactoryImpl;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.event.invm.InVMEventContainer;
import com.belnonex.webprinter.run.Bootstrap;
import com.belnonex.webprinter.run.ConnectionFinishEventListener;
import com.belnonex.webprinter.wdr.api.OverallWdrEventListener;
import com.belnonex.webprinter.wdr.impl.ClientSettingServiceImpl;
import com.belnonex.webprinter.wdr.impl.PlatformClientDataServiceImpl;
import com.belnonex.webprinter.wdr.impl.SnowFlakeIdService;
import com.belnonex.webprinter.wdr.impl.WdrClientServiceImpl;
import com.belnonex.webprinter.wdr.intranet.repository.v1_0_0.Client2EndpointRepositoryProvider;
import com.belnonex.webprinter.wdr.intranet.repository.v1_0_0.ClientRepositoryProviderFactory;
import com.belnonex.webprinter.wdr.intranet.repository.v1_0_0.InternetOSSRepositoryProvider;
import com.belnonex.webprinter.wdr.listeners.ClientLoginSuccessEventListener;
import com.belnonex.webprinter.wdr.listeners.PingEventListener;
import com.belnonex.webprinter.wdr.listeners.QueryClientInfoListener;
import com.belnonex.webprinter.wdr.listeners.RemoteBindClientWithUserListener;
import com.belnonex.webprinter.wdr.listeners.RemoteBindQrodeScannedListener;
import com.belnonex.webprinter.wdr.listeners.RemoteQueryManagableDevicesListener;
import com.belnonex.webprinter.wdr.listeners.RemoteUnbindClientWithUserListener;

public class CacBootstrap  {
	
	/**
	 * Process-wide flag that starts false and changes only through setSilentMode.
	 */
	private static boolean silentMode;
	
	public static boolean isSilentMode() {
		return silentMode;
	}

	public static void setSilentMode(boolean silentMode) {
		CacBootstrap.silentMode = silentMode;
	}
	
    public static Runnable callback;
	
    /**
     * Stores the given callback in Bootstrap's static field, not in this class's own callback
     * field, so it is in place before initBeans runs BeanContext.initAll.
     */
    public void startup (Runnable callback) throws InterruptedException {
		Bootstrap.callback = callback;
		initBeans();
    }

	/**
	 * Every bean is registered first and initAll runs once, after the last registration, so
	 * initialization sees the complete set. A new bean must be registered above the initAll call.
	 */
	private void initBeans() {
		BeanContext.register(new InVMEventContainer());
		BeanContext.register(new SnowFlakeIdService());
		BeanContext.register(new ConfigServiceImpl());
		BeanContext.register(new ClientSettingServiceImpl());
		BeanContext.register(new PlatformClientDataServiceImpl());
		BeanContext.register(new OverallWdrEventListener());
		BeanContext.register(new ClientLoginSuccessEventListener());
		BeanContext.register(new WdrClientServiceImpl());
		BeanContext.register(new RemoteQueryManagableDevicesListener());
		BeanContext.register(new RemoteBindClientWithUserListener());
		BeanContext.register(new RemoteBindQrodeScannedListener());
		BeanContext.register(new RemoteUnbindClientWithUserListener());
		BeanContext.register(new QueryClientInfoListener());
		BeanContext.register(new WdrDeviceSource());
		BeanContext.register(new ClientRepositoryProviderFactory());
		BeanContext.register(new InternetOSSRepositoryProvider());
		BeanContext.register(new Client2EndpointRepositoryProvider ());
		BeanContext.register(new PingEventListener());
		BeanContext.register(new PrnMgrFactoryImpl());
		BeanContext.register(new ConnectionFinishEventListener());
		BeanContext.initAll();
	}
	
	
	/**
	 * Passed by EclipseCacRun to startup; it shows the singleton sorting window without resetting
	 * it.
	 */
	public static final Runnable SORTING_UI_CALLBACK = new Runnable() {
    	@Override
    	public void run() {
    		SortingWindow mainWindow = SortingWindow.getInstance();
    		mainWindow.setVisible(true);
    	}
    	
    };
    
    /**
     * Calls reset on the singleton renaming window each time, before making it visible.
     */
    public static final Runnable RENAMING_UI_CALLBACK = new Runnable() {
    	@Override
    	public void run() {
    		RenamingWindow win = RenamingWindow.getInstance();
    		win.reset();
    		win.setVisible(true);
    	}
    };
    
    /**
     * Only hides the sorting window, so the same singleton instance can be shown again by a later
     * callback.
     */
    public static final Runnable SYNC_CALLBACK = new Runnable() {

		@Override
		public void run() {
			SortingWindow mainWindow = SortingWindow.getInstance();
    		mainWindow.setVisible(false);
		}
    	
    };
    
}
