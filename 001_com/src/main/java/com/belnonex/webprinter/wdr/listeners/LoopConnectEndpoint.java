/*
 * Tries a list of server IPs one by one, building for each an endpoint with an empty password,
 * this client's SN and the local URI for that IP. The first IP whose test connect succeeds is
 * passed to reconnect with the name and SN the test reported, and the loop stops; each failed try
 * is followed by a 500 ms pause. For [a, b, c] where only b answers: test a, pause, test b,
 * reconnect to b, return true. An empty list returns false.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.utils.UrlUtil;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoopConnectEndpoint{

	private static Log logger = LogFactory.getLog(LoopConnectEndpoint.class);
	public static Boolean connect(WdrClientService wdrClientService,List<String> ips){
		logger.warn(String.format("Jump server list %s", ips.toString()));
		Boolean connectResult = false;
		WdrEndpoint ep = null;
		try {
			for (String ip : ips) {
			    ep = new WdrEndpoint();
			    ep.setPassword("");
			    ep.setClientSn(WebprinterIdentity.get().getSn());
			    ep.setUri(UrlUtil.getLocalUri(ip));
			    
			    // A fresh map per try, so keys filled by a failed test cannot leak into the next
			    // one.
			    Map<String, Object> result = new HashMap<String, Object>();
			    logger.warn(String.format("Try to connected %s ", ip));
			    boolean success = wdrClientService.testConnectEndpoint(ep, result);
			    if (success) {
					String endpointName = (String) result.get("endpointName");
					String endpointSn = (String) result.get("endpointSn");
					wdrClientService.reconnect(ip, endpointSn, endpointName, "");
					connectResult = true;
					break;
				}
			    
			    try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return connectResult;
		
	}
}
