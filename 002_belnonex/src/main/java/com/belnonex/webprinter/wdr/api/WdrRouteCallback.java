package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

/**
 * When a route path positive response accord , the onSuccess method of this client 
 * will be call back.
 * 
 */
public interface WdrRouteCallback extends WdrCallback<WdrRoute> {

}
