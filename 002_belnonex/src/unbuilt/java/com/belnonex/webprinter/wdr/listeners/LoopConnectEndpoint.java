/*
 * Retries connections to a list of IP addresses on a background thread until one succeeds or a
 * newer call cancels it. Each connect call raises the previous loop's flag, installs a fresh one
 * and starts a thread that takes a shared lock before looping, so a new loop waits until the old
 * one releases it. The thread tries the addresses in order, pausing two seconds after each
 * failure, and starts over from the first after the last. On success it passes the endpoint's name
 * and serial to the service's reconnect and stops.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.utils.UrlUtil;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoopConnectEndpoint {

    /**
     * Always refers to the flag of the most recently started loop, so the next connect call can
     * raise it.
     */
    private static AtomicBoolean cancel = new AtomicBoolean(false);
    /**
     * Shared by all loop threads, so at most one of them is making connection attempts at a time.
     */
    private static ReentrantLock lock = new ReentrantLock();

    private static Log logger = LogFactory.getLog(LoopConnectEndpoint.class);

    /**
     * Synchronized so concurrent callers cannot interleave the raise-and-replace of the cancel
     * flag.
     */
    public static synchronized void connect(WdrClientService wdrClientService,List<String> ips){

        // The running loop's cancel flag is raised, and the new thread gets a fresh flag of its
        // own. Each loop reads its flag before each attempt and after each failed one.
        cancel.set(true);
        final AtomicBoolean runCancel = new AtomicBoolean(false);
        cancel = runCancel;

        logger.warn(String.format("Jump server list %s", ips.toString()));

        Thread thread = new Thread("LoopConnectEndpoint") {
            @Override
            public void run() {
                // Taken on the new thread rather than the caller's: the fresh loop blocks here
                // until the cancelled loop reaches a flag check and unlocks.
                lock.lock();
                try{
                    // With an empty ips list this outer loop repeats without pausing until its
                    // flag is raised.
                    for(;;){
                        if(runCancel.get()){
                            lock.unlock();
                            return;
                        }
                        for(String ip:ips) {
                            if (runCancel.get()) {
                                lock.unlock();
                                return;
                            }
                            WdrEndpoint ep = new WdrEndpoint();
                            ep.setPassword("");
                            ep.setClientSn(WebprinterIdentity.get().getSn());
                            // A fresh endpoint is built for each attempt with an empty password,
                            // this machine's serial and a URI derived from the address.
                            ep.setUri(UrlUtil.getLocalUri(ip));
                            Map<String,Object> result = new HashMap<>();
                            logger.warn(String.format("Try to connected %s ", ip));
                            // testConnectEndpoint fills result. The endpointName and endpointSn
                            // entries are read from it only when it reports success.
                            boolean success = wdrClientService.testConnectEndpoint(ep, result);
                            if(success){
                                String endpointName = (String) result.get("endpointName");
                                String endpointSn = (String) result.get("endpointSn");
                                wdrClientService.reconnect(ip,endpointSn,endpointName,"");
                                lock.unlock();
                                return;
                            }
                            // The flag is checked again before sleeping so a cancelled loop stops
                            // without waiting two seconds.
                            if (runCancel.get()) {
                                lock.unlock();
                                return;
                            }
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }finally {
                    // Every early return has already unlocked, and this check keeps finally from
                    // unlocking a second time, which would throw IllegalMonitorStateException. It
                    // still releases the lock when an exception ended the loop while held.
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
            }
        };
        thread.start();
    }
}
