/*
 * Finds and reaches other clients by serial number on top of IWdrPeer.send. lookup resolves a
 * route from the static cache, from the local serial number, from the directly connected client,
 * or by a LookupCommand round trip. The String form of sendToClient feeds lookup's result into the
 * route form, which wraps multi-hop sends in a TransitCommand. broadcast keeps its callback in the
 * broadcast registry for a fixed wait, and ping blocks while it polls lookup.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.cache.SimpleCache;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.BroadcastCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.LookupCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.TransitCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ex.NoAckException;
import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide utilities for wdr Protocol interaction.
 */
public class WdrProtocolUtils {
	private Log logger = LogFactory.getLog(WdrProtocolUtils.class);
	
	/**
	 * A shared singleton; its only state is the static lookup cache.
	 */
	private static final WdrProtocolUtils instance = new WdrProtocolUtils();



	public static final WdrProtocolUtils getInstance() {
		return instance;
	}
	
	/**
	 * Keyed by destination serial number and filled only from lookup answers marked found. It is
	 * static, so a route learned through one peer is also returned for lookups through any other
	 * peer.
	 */
	private static SimpleCache<String, WdrRoute> lookupCache = new SimpleCache<String, WdrRoute>()
			.setCacheTTL(10000);
	
	/**
	 * The lookup call may take a while for response to return,
	 * so the resolved route is delivered through the callback.
	 */
	public void lookup(final IWdrPeer peer , final String destSn , final WdrRouteCallback callback){
		final long startTime = System.currentTimeMillis();
		
		// A key whose value reads as null falls through to the other cases. The clone keeps the
		// caller's changes to the route out of the cache.
		if(lookupCache.hasKey(destSn)){
			WdrRoute route = lookupCache.get(destSn);
			if(route != null){
				WdrRoute tmpRoute = WdrRoute.clone(route);
				callback.onSuccess(tmpRoute);
				return ;
			}
		}
		
		// The destination is this node, so the route has no hops; ping counts a route with zero
		// hops as unreachable.
		final String mySn = WebprinterIdentity.get().getSn();
		if(mySn.equals(destSn)){
			WdrRoute route = WdrRoute.build();
			if(callback!=null){
				callback.onSuccess(route);
			}
			return ;
		}
		WdrRoute route = null ;
		if(peer == null){
			logger.warn("Not connected to endpoint,look up return error");
			callback.onError(new NoAckException());
			return ;
		}
		WdrEndpoint endpoint = peer.getEndpoint();
		// The destination is the client on this very peer, so the route has one hop, [destSn], and
		// sendToClient sends it directly.
		if(endpoint!=null && StringUtils.equals(destSn, endpoint.getClientSn())){
			route = WdrRoute.build();
			if(callback!=null){
				route.append(destSn);
				callback.onSuccess(route);
			}
			return ;
		}
		
		// Otherwise the peer is asked: the route starts with our own serial number, and the answer
		// carries a "found" flag and the path.
		WdrMessage<LookupCommand> request = WdrMessage.newRequest();
		final LookupCommand cmd = new LookupCommand();
		cmd.setLookupSn(destSn);
		request.setBody(cmd);
		
		route = WdrRoute.build();
		route.append(mySn);
		cmd.setRoute(route);
		
		send(peer, null, request , new WdrResponseCallback() {
			
			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				if(logger.isInfoEnabled()){
					logger.info(new StringBuilder("lookup response ==>")
							.append("elapse time: ").append(System.currentTimeMillis() - startTime)
							.append(" ms").toString());
				}
				try{
					// When found is false, returnRoute stays null; sendToClient turns a null route
					// into a NoAckException.
					Boolean found = (Boolean)response.getBody().getData().get("found");
					WdrRoute returnRoute = null;
					if(found){
						returnRoute = response.getBody().getPath();
						
						// The cache gets a clone and the caller gets the original, so the caller's
						// edits don't reach cached entries.
						WdrRoute tmpRoute = WdrRoute.clone(returnRoute);
						lookupCache.put(destSn, tmpRoute);
						
						if(logger.isInfoEnabled()){
							String routePath = tmpRoute.getHops().toString();
							logger.info(String.format("lookup response ==>dest [%s] , route path %s", destSn , routePath));
						}
						
					}
					callback.onSuccess(returnRoute);
				}catch(Exception ex){
					logger.error("Call onSuccess after lookup ", ex);
					callback.onError(ex);
				}
				
			}
			
			@Override
			public void onError(Throwable reason) {
				logger.error("Lookup Occured wrong" , reason);
				callback.onError(reason);
			}
		});
	}
	
	private void send(IWdrPeer peer ,WdrRoute routePath , WdrMessage<?> request ,  WdrResponseCallback callback){
		peer.send(routePath, request, callback);
	}
	
	/**
	 * patience is passed to Thread.sleep, so it is in milliseconds. The callback is kept for the
	 * whole wait, and every response carrying this broadcast id invokes it. After the wait it is
	 * removed and onLostPatience runs, on a new thread for each broadcast.
	 */
	public void broadcast(final IWdrPeer peer ,final String query , final Command requestCommand  , WdrResponseCallback callback, final int patience , final Runnable onLostPatience){
		WdrMessage<BroadcastCommand> bcastRequest = WdrMessage.newRequest();
		BroadcastCommand bcastCommand = new BroadcastCommand();
		
		final String bcastId = UUID.randomUUID().toString() ;
		bcastCommand.setBroadcastId(bcastId);
		
		bcastCommand.setQuery(query);
		bcastCommand.setNestedCommand(requestCommand);
		
		WdrRoute route = WdrRoute.build();
		route.append(WebprinterIdentity.get().getSn());
		bcastCommand.setRoute(route);

		bcastRequest.setBody(bcastCommand);
		
		// Registered before sending, so early responses find it.
		WdrBroadcastCallbackRegistry.getInstance().register(bcastId, callback);
		
		// There is no callback, but as a REQ it still makes the sending pool thread wait for an
		// ACK.
		send(peer, null, bcastRequest , null);
		
		new Thread(){

			@Override
			public void run() {
				try {
					Thread.sleep(patience);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				WdrBroadcastCallbackRegistry.getInstance().remove(bcastId);
				onLostPatience.run();
			}
			
		}.start();
		
	}
	
	/**
	 * Send request to client with route path information.
	 * <p/>
	 * If the route has at most one hop, the request is sent directly.
	 * <p/> Otherwise it is wrapped in a transit command carrying the route.
	 * 
	 * @param peer
	 * @param route
	 * @param request
	 * @param callback
	 */
	public void sendToClient(IWdrPeer peer , WdrRoute route , WdrMessage<? extends Command> request ,   final WdrResponseCallback callback){
		// For example, the one-hop route [B] from the neighbour case is sent as is, while [A, B,
		// C] is wrapped.
		List<WdrRoute.Hop> hops = route.getHops();
		if(hops.size() <= 1){
			peer.send(null , request, callback);
		} else {
			// The wrapper is a new request, so the callback is registered under the transit
			// message's id, not the original request's.
			WdrMessage<TransitCommand> newRequest = WdrMessage.newRequest();
			
			TransitCommand transit = new TransitCommand();
			
			Command nestedCommand = request.getBody();
			transit.setNestedCommand(nestedCommand);
			transit.setRoute(route);
			newRequest.setBody(transit);
			
			peer.send(null , newRequest, callback);
		}
	}
	
	/**
	 * send request to destSn.
	 * 
	 * @param destSn client's SN.
	 * @param request
	 */
	public void sendToClient(final IWdrPeer peer  ,final String destSn , final WdrMessage<? extends Command> request , final WdrResponseCallback callback ){
		// A null route, meaning not found, becomes a NoAckException with the original request's
		// id.
		lookup(peer, destSn , new WdrRouteCallback() {
			public void onSuccess(WdrRoute route){
				if(route != null){
					sendToClient(peer, route, request, callback);
				} else {
					callback.onError(new NoAckException(request.getId()));
					logger.warn(new StringBuilder("destSn no route ->").append(destSn).toString());
				}
			}
			public void onError(Throwable reason) {
				logger.warn(String.format("send to client[%s] error , message-id [%s]", destSn , request.getId()) , reason);
				callback.onError(reason);
			};
		});
	}
	
	/**
	 * Makes up to 3 lookups, each waited on for up to 900 ms, with 100 ms between failed tries.
	 * Pinging our own serial number gives false, because that route has no hops. result is shared
	 * across tries, so a late success from an earlier try still counts.
	 */
	public Boolean ping(IWdrPeer peer ,  String destSn){
		final AtomicBoolean result = new AtomicBoolean(Boolean.FALSE.booleanValue());
		for(int i=0,maxRetry = 3 ; i<maxRetry ; ){
			final CountDownLatch latch = new CountDownLatch(1);
			try {
				lookup(peer , destSn , new WdrRouteCallback() {
					
					@Override
					public void onSuccess(WdrRoute route) {
						if(route != null && route.getHops() != null && route.getHops().size() > 0){
							result.set(Boolean.TRUE);
						}
						latch.countDown();
					}
					
					@Override
					public void onError(Throwable reason) {
						latch.countDown();
					}
				});
				
				latch.await(900, TimeUnit.MILLISECONDS);
				
				if(result.get()) return Boolean.TRUE ;
				else{
					i ++;
					if(i < maxRetry){
						Thread.sleep(100);
					}
				}
			} catch (Exception e) {
				// An exception such as an interrupt also uses up a try.
				e.printStackTrace();
				i ++;
			}
		}
		return result.get();
	}
	
	
	
}
