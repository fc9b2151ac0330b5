/*
 * Starts the application in three steps: it stores a completion callback, opens the loading window
 * unless silent mode is on, then registers every service and listener bean and initialises them
 * all. The callback is kept in a static field that ConnectionFinishEventListener reads and runs
 * when the first connection-finish event arrives. Two ready-made callbacks are provided. The UI
 * one chooses between the login and main windows, and the sync one hides the main window. Silent
 * mode is a static flag that suppresses the loading window both in startup and in the UI callback.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.config.impl.ConfigServiceImpl;
import com.belnonex.webprinter.device.impl.v1_0_0.WdrDeviceSource;
import com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns.PrnMgrFactoryImpl;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.framework.event.invm.InVMEventContainer;
import com.belnonex.webprinter.ui.layout.LoadingWindow;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.ui.layout.MainWindow;
import com.belnonex.webprinter.wdr.api.OverallWdrEventListener;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.impl.ClientSettingServiceImpl;
import com.belnonex.webprinter.wdr.impl.PlatformClientDataServiceImpl;
import com.belnonex.webprinter.wdr.impl.SnowFlakeIdService;
import com.belnonex.webprinter.wdr.impl.WdrClientServiceImpl;
import com.belnonex.webprinter.wdr.intranet.repository.v1_0_0.ClientRepositoryProviderFactory;
import com.belnonex.webprinter.wdr.intranet.repository.v1_0_0.InternetOSSRepositoryProvider;
import com.belnonex.webprinter.wdr.listeners.ClientLoginSuccessEventListener;
import com.belnonex.webprinter.wdr.listeners.PingEventListener;
import com.belnonex.webprinter.wdr.listeners.QueryClientInfoListener;
import com.belnonex.webprinter.wdr.listeners.RemoteBindClientWithUserListener;
import com.belnonex.webprinter.wdr.listeners.RemoteBindQrodeScannedListener;
import com.belnonex.webprinter.wdr.listeners.RemoteQueryManagableDevicesListener;
import com.belnonex.webprinter.wdr.listeners.RemoteUnbindClientWithUserListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 此类的作用是启动应用程序. 
 * 
 *
 */
public class Bootstrap {
	/**
	 * Sync sets this to true before calling startup; startup and UI_CALLBACK both read it.
	 */
	private static boolean silentMode;
	
	public static boolean isSilentMode() {
		return silentMode;
	}

	public static void setSilentMode(boolean silentMode) {
		Bootstrap.silentMode = silentMode;
	}


	/**
	 * Assigned at the start of startup, before initBeans, so it is already set if a
	 * connection-finish event is delivered while the beans are being initialised.
	 */
	public static Runnable callback;
	
	/**
	 * @param callback2 连接完成后执行的回调函数.
	 * @throws InterruptedException 
	 */
	public void startup(Runnable callback2) throws InterruptedException{
		//先设置回调函数.
		callback = callback2;
		
		if(!silentMode) {
			LoadingWindow loader = LoadingWindow.getInstance();
		}
		
		initBeans();
		
		
	}
	
	/**
	 * 初始化所有的Beans.  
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
		/**
		 * 远程查询可管理设备的监听器
		 */
		BeanContext.register(new RemoteQueryManagableDevicesListener());	
		/***
		 * 远程绑定客户端用户的监听器
		 */
		BeanContext.register(new RemoteBindClientWithUserListener());
		/***
		 * 远程绑定二维码被扫描的监听器
		 */
		BeanContext.register(new RemoteBindQrodeScannedListener());
		
		/***
		 * 解除远程绑定PlatformUser与当前客户端绑定的监听器
		 */
		BeanContext.register(new RemoteUnbindClientWithUserListener());

		BeanContext.register(new QueryClientInfoListener());
		
		BeanContext.register(new WdrDeviceSource());
		
		BeanContext.register(new ClientRepositoryProviderFactory());
		
		BeanContext.register(new InternetOSSRepositoryProvider());
		
		BeanContext.register(new PingEventListener());
		
		
		/**
		 *****************************************************************************
		 *******************************自动启动插件服务区域***************************
		 *****************************************************************************
		 */
		BeanContext.register(new PrnMgrFactoryImpl());
		
		// This listener later runs the callback that startup stored.
		BeanContext.register(new ConnectionFinishEventListener());

		// Called once, after every register call above.
		BeanContext.initAll();
	}
	
	
	public static final Runnable UI_CALLBACK = new Runnable() {
		@Override
		public void run() {
			// Skipped in silent mode, matching startup, which opens the loading window only when
			// silent mode is off.
			if(!silentMode) {
				LoadingWindow loader = LoadingWindow.getInstance();
				loader.close();
			}
			
			PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);
			List<PlatformUser> users = platformClientDataService.list();

			LoginWindow loginWindow = LoginWindow.getInstance();
			loginWindow.setExitOnClose(true);
			MainWindow mainWindow = MainWindow.getInstance();
			
	        GlobalEnvironment env = GlobalEnvironment.getInstance();
	        String dedicatedPlatform = env.get("webprinter.dedicated.platform");
	        
	        // The login window is shown only when a dedicated platform is configured and no
	        // platform users are stored. For example, a set property with a null or empty list
	        // shows login, while an unset property shows the main window whatever the list holds.
	        if(!StringUtils.isEmpty(dedicatedPlatform) && (users == null || users.isEmpty())){
	        	loginWindow.setVisible(true);
	        }else{
	        	mainWindow.setVisible(true);
	        }
		}
	};
	
	public static final Runnable SYNC_CALLBACK = new Runnable() {
		@Override
		public void run() {
			MainWindow mainWindow = MainWindow.getInstance();
			// The sync run keeps the main window hidden instead of choosing a window to show.
			mainWindow.setVisible(false);
		}
	};
}
