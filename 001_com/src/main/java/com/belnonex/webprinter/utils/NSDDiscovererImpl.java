/*
 * Discovers network services over multicast DNS through one static JmmDNS instance shared by every
 * object of this class, and keeps what it finds in two concurrent maps keyed by service name. init
 * starts a worker thread that registers this object as a type listener and then keeps removing and
 * re-adding it as a service listener for "_anyprinter._tcp.local.", so serviceAdded is called
 * again for services still present. serviceAdded drops services at this machine's own addresses,
 * stores the rest with a timestamp, notifies the NSDListener for that one type, and prunes entries
 * older than ten minutes. The discovery methods read the maps, deleteIpp drops an entry, and
 * destroy stops the worker and closes the shared instance.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.run.service.NSDListener;
import com.belnonex.webprinter.wdr.model.v1_0_0.nsd.EndpointServiceInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.nsd.NsdServiceEntity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NSDDiscovererImpl implements ServiceListener, ServiceTypeListener {
	private static JmmDNS mdns = JmmDNS.Factory.getInstance();
	
	private NSDListener listener;
	private volatile Thread worker;
	private Log logger = LogFactory.getLog(getClass());
	/**
	 * Each value holds "timestamp" (epoch millis, as a Long) and "serviceInfo" (an
	 * NsdServiceEntity); the concurrent map lets mDNS callbacks write while the discovery methods
	 * iterate.
	 */
	Map<String, Map<String, Object>> nsdServiceMap = new ConcurrentHashMap<>();

	Map<String, Map<String, Object>> ippServiceMap = new ConcurrentHashMap<>();
	

	public NSDDiscovererImpl(NSDListener listener) {
		super();
		this.listener = listener;
	}

	


	@Override
	public void serviceAdded(ServiceEvent event) {
		if (logger.isInfoEnabled()) {
            logger.info(String.format("serviceAdded event -> name [%s] , info[%s] , source[%s]",
                            event.getName(), event.getInfo(), ""));
        }
        // Asks the shared instance for every resolved instance of the event's type and name; with
        // none there is nothing to record or prune.
        ServiceInfo[] serviceInfos=mdns.getServiceInfos(event.getType(), event.getName());
        if(serviceInfos==null||serviceInfos.length==0){
        	return;
        }

        List<String> machineIPList = new ArrayList<>();
		// If the local addresses cannot be read, the list stays empty, so no discovered address is
		// treated as this machine's.
		try {
			machineIPList = NetworkUtil.getLocalIpAddress();
		} catch (SocketException e) {
			logger.error("获取IP错误", e);
		}
		
		List<NsdServiceEntity> list = new ArrayList<>();
		
		
		Date now = new Date();
		for(ServiceInfo service:serviceInfos ){
			for(InetAddress address: service.getInetAddresses()){
				if(Inet4Address.class.isInstance(address)){
					String ip=address.getHostAddress();
					//将注册service的ip与本机去重
					if(machineIPList.contains(ip)){
						// Returns from the whole method, so later addresses and services in this
						// event are not recorded and the expiry pass below is skipped.
						return;
					}
					
					NsdServiceEntity entity = new NsdServiceEntity();
					list.add(entity);
					entity.setPort(service.getPort());
					entity.setServiceName(service.getName());
					Map<String,String> props = new HashMap<>();
					
					Enumeration<String> propertyNames = service.getPropertyNames();
					if(propertyNames!=null){
						while(propertyNames.hasMoreElements()){
							String name = propertyNames.nextElement();
							String value = service.getPropertyString(name);
							props.put(name, value);
						}
						entity.setProps(props);
					}
					entity.setType(service.getType());
					entity.setIp(ip);
					
					Map<String,Object> data = new HashMap<>();
					data.put("timestamp", now.getTime());
					data.put("serviceInfo", entity);
					
					// Entries are keyed by service name, so with two IPv4 addresses for one
					// service only the entity for the later address stays in the map.
					if(StringUtils.equalsIgnoreCase(event.getType(), "_anyprinter._tcp.local.")){
						nsdServiceMap.put(service.getName(), data);
						NsdServiceEntity nsdService = (NsdServiceEntity) data.get("serviceInfo");
				        String nsdip = nsdService.getIp();
				        // Runs for every matching IPv4 address, including repeats of a server
				        // already reported, always with true.
				        listener.addServer(nsdip,true);
					}else{
						ippServiceMap.put(service.getName(), data);
					}
					if(logger.isInfoEnabled()){
					}
					
				}
			}
		}
 
		
		
		if(StringUtils.equalsIgnoreCase(event.getType(),"_anyprinter._tcp.local.")){
			//滤掉过期的服务
			Iterator<String> iterator = nsdServiceMap.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				Map<String, Object> data = nsdServiceMap.get(key);
				long timestamp = (Long)data.get("timestamp");
				
				// 600000 ms is ten minutes: an entry stamped at 0 is removed once an event of the
				// same kind arrives with now above 600000. Pruning runs only from events of that
				// kind, so entries are never pruned while no such events arrive.
				if(now.getTime()- 600000> timestamp){
					nsdServiceMap.remove(key)	;
				}
				
			}
			if(logger.isInfoEnabled()){
				
			}
		}else{
			//滤掉过期的服务
			Iterator<String> iterator = ippServiceMap.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				Map<String, Object> data = ippServiceMap.get(key);
				long timestamp = (Long)data.get("timestamp");
				
				if(now.getTime()- 600000> timestamp){
					ippServiceMap.remove(key)	;
				}
				
			}
			
			if(logger.isInfoEnabled()){
				logger.info(String.format("NSD ipp discoveryed [%s]", ippServiceMap));
			}
		}
        
	}

	@Override
	public void serviceRemoved(ServiceEvent event) {
	}

	@Override
	public void serviceResolved(ServiceEvent event) {
	}

	@Override
	public void serviceTypeAdded(ServiceEvent event) {
		// Only the "_anyprinter._tcp.local." type gets a service listener here; other new types
		// are ignored.
		if(StringUtils.equalsIgnoreCase(event.getType(),"_anyprinter._tcp.local.")){
			mdns.addServiceListener("_anyprinter._tcp.local.", this);
		}
	}

	@Override
	public void subTypeForServiceTypeAdded(ServiceEvent event) {
		
	}
	
	public void destroy(){
		Thread t = worker;
		if (t != null) {
			// Interrupting the worker makes its sleep throw, which ends its loop through the catch
			// block.
			t.interrupt();
		}
		try{
			// mdns is static, so this closes the instance used by every NSDDiscovererImpl, not
			// just this one.
			mdns.close();	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	
	public void init(){
		final ServiceTypeListener _selfType = this;
		final ServiceListener _selfService = this;
		
		logger.info("开始启动NSD搜索服务....");
		// Each cycle removes the listener, waits one second, re-adds it and waits five seconds, so
		// the same services are reported to serviceAdded about every six seconds and their
		// timestamps are refreshed. Any exception, including the interrupt from destroy, logs an
		// error and ends the thread.
		worker = new Thread(){
			public void  run() {
			try{
				mdns.addServiceTypeListener(_selfType);
				int intervalMillis = 5000;
				while (true) {
					mdns.removeServiceListener("_anyprinter._tcp.local.",
							_selfService);
					Thread.sleep(1000);
					mdns.addServiceListener("_anyprinter._tcp.local.",
							_selfService);
					Thread.sleep(intervalMillis);
				}
			}catch(Exception ex){
				logger.error("NSD服务启动失败",ex);
				return;
			}

			}
		};
		worker.start();
}


	/**
	 * Picks entries whose service name contains "endpoint" or whose "proto" property equals
	 * "endpoint" ignoring case. The "nn" and "ns" properties pass through SelfCipher.decIfNonEmpty
	 * before becoming the name and serial number. Only an "np" value of "true" in any case sets
	 * noPassword.
	 */
	public List<EndpointServiceInfo> discoveryEndopint() {
		List<EndpointServiceInfo> list = new ArrayList<>();

		for(Map.Entry<String, Map<String, Object>> e: nsdServiceMap.entrySet()){
			Map<String, Object> value = e.getValue();
			NsdServiceEntity entity = (NsdServiceEntity) value.get("serviceInfo");
			Map<String, String> props = entity.getProps();
			String serviceName = entity.getServiceName();
			String proto = props.get("proto");
	          
			if(serviceName.contains("endpoint") || StringUtils.equalsIgnoreCase(proto,"endpoint") ){
				EndpointServiceInfo ep = new EndpointServiceInfo();

				String tmp =  props.get("nn");
				tmp =SelfCipher.decIfNonEmpty(tmp);
		          ep.setEndpointName(tmp);
		          String tmpNp = props.get("np");
		          Boolean noPassword = false;
		          if(tmpNp!=null && StringUtils.equalsIgnoreCase(tmpNp, "true")){
		        	  noPassword = true;
		          }
		          tmp = props.get("ns");
		          tmp =SelfCipher.decIfNonEmpty(tmp);
		          ep.setSn(tmp);
		          ep.setNoPassword(noPassword);
		          ep.setIp(entity.getIp());

				list.add(ep);
			}

		}
		return list;
	}

	/**
	 * Returns the stored entity objects themselves, in the map's iteration order.
	 */
	public List<NsdServiceEntity> discoveryIpp() {
		List<NsdServiceEntity> list = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> e : ippServiceMap.entrySet()) {
			Map<String, Object> value = e.getValue();
			NsdServiceEntity entity = (NsdServiceEntity) value.get("serviceInfo");
			list.add(entity);

		}
		return list;

	}
	
	/**
	 * A missing name is a no-op, and the next serviceAdded event for that service stores it again.
	 */
	public void deleteIpp(String serviceName){
		ippServiceMap.remove(serviceName);

	}

}
