/*
 * Starts the client in one of two modes. startup registers a fixed set of services and event
 * listeners in BeanContext, initialises them, and stores the caller's completion Runnable in the
 * static callback field. UI_CALLBACK is the interactive completion: it shows either the login
 * window or the main window, depending on whether any platform users are stored. SYNC_CALLBACK is
 * the unattended one: it refreshes the main window's table, runs its install callback and ends the
 * JVM. The static silentMode flag suppresses the loading window in both startup and UI_CALLBACK.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.config.impl.ConfigServiceImpl;
import com.belnonex.webprinter.device.impl.v1_0_0.WdrDeviceSource;
import com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns.PrnMgrFactoryImpl;
import com.belnonex.webprinter.framework.beans.BeanContext;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Bootstrap {
    /**
     * Shared by every Bootstrap instance and both callbacks; set it before startup, because
     * startup and UI_CALLBACK each read it when they run.
     */
    private static boolean silentMode = false;

	public Bootstrap() {
	}

	public static boolean isSilentMode() {
        return silentMode;
    }

    public static void setSilentMode(boolean silentMode) {
        Bootstrap.silentMode = silentMode;
    }

    /**
     * startup never runs the callback itself; it only stores it in the static field, and does so
     * before beans are initialised, so any reader of Bootstrap.callback during initAll already
     * finds it.
     */
    public void startup(Runnable callback) throws InterruptedException {
		Bootstrap.callback = callback;
		
		if(!silentMode){
            LoadingWindow.getInstance();
        }
		initBeans();
	}
	
	/**
	 * Public and static, so a later startup call replaces the callback stored by an earlier one.
	 */
	public static Runnable callback;
	
	private void initBeans(){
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
		
		BeanContext.register(new PingEventListener());
		
		BeanContext.register(new PrnMgrFactoryImpl());
		
		BeanContext.register(new ConnectionFinishEventListener());
		
		// initAll is called only after every register call above has run.
		BeanContext.initAll();
	}
	
	public static final Runnable UI_CALLBACK = new Runnable() {
		@Override
		public void run() {
		    if(!silentMode){
                LoadingWindow.getInstance().close();
            }
			
			// The stored user list decides which window appears, and a null list is treated the
			// same as an empty one.
			PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);
			List<PlatformUser> users = platformClientDataService.list();
			
			LoginWindow loginWindow = LoginWindow.getInstance();
			loginWindow.setExitOnClose(true);
			
			// without a known user the login window is shown instead of the main window
			MainWindow mainWindow = MainWindow.getInstance();
			if(users == null || users.isEmpty()){
				loginWindow.setVisible(true);
			}else{
				mainWindow.setVisible(true);
			}
		}
	};
	
	public static final Runnable SYNC_CALLBACK = new Runnable() {
	    // The logger is named after the anonymous Runnable subclass returned by getClass().
	    Log logger = LogFactory.getLog(getClass());
		@Override
		public void run() {
		    // reload the table, wait, run the install callback and exit
		    new Thread(){
                @Override
                public void run() {
                    // The enclosing run returns at once, and this thread does the work. It waits 5
                    // seconds before reloading the table and 10 more before installing, so the
                    // process ends no sooner than about 15 seconds after the callback fires. An
                    // interrupted sleep is only printed, and the sequence moves on early.
                    try {
                        Thread.sleep(5000l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainWindow mainWindow = MainWindow.getInstance();
                    mainWindow.reloadTable(true);
                    
                    try {
                        Thread.sleep(10000l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    try{
                        
                        // The install callback may be null; in that case the process still exits
                        // with status 0.
                        Runnable cb = mainWindow.getInstallCallback();
                        if(cb != null){
                            cb.run();
                        }
                        System.exit(0);
                        
                    }catch(Exception e){
                        // Any exception from the install callback is logged and turns into exit
                        // status 1.
                        logger.error("install error", e);
                        System.exit(1);
                    }
                    
                }
		    }.start();
		    
		}
	};
}
