package com.belnonex.repository.watcher.event.v1_0_0;

import com.belnonex.webprinter.framework.event.Event;

/**
 * Dispatched once by the kernel when every service of the platform is up.
 */
public class SystemReadyEvent implements Event {
}
