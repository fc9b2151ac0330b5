package com.belnonex.webprinter.utils;

public class RequestParser {

	public static RequestMeta parse(String url,String context) {
		String protocol = "";
		String domainPort = null;
		String domain = null;
		String path = null;
		int port  = 80;
		String protocolSeparator = "://";
		int index = url.indexOf(protocolSeparator);
		if(index>-1){
			protocol = url.substring(0, index);
			url = url.substring(index + protocolSeparator.length());
		}
		String pathSeparator = "/";
		int index1 = url.indexOf(pathSeparator);
		if(index1==-1){
			domainPort = url;
			// If nothing follows the host, the context itself becomes the path, so the resulting
			// path is empty.
			url = context;
		}else{
			domainPort = url.substring(0, index1);
			url = url.substring(index1);
		}
		String portSeparator = ":";
		int index2 = domainPort.indexOf(":");
		// Without an explicit port, https gives 443; anything else, including a missing protocol,
		// keeps 80.
		if(index2==-1){
			if("https".equalsIgnoreCase(protocol)){
				port = 443;
			}else if("http".equalsIgnoreCase(protocol)){
				port = 80;
			}
			domain = domainPort;
		}else{
			port = Integer.valueOf(domainPort.substring(index2+portSeparator.length()));
			domain = domainPort.substring(0, index2);
		}
		// Removes as many leading characters as the context has, so the path is expected to begin
		// with the context.
		path = url.substring(context.length());
		if(path.startsWith("/")){
			path = path.substring(1);
		}
		RequestMeta meta = new RequestMeta();
		meta.setContext(context);
		meta.setDomain(domain.toLowerCase());
		meta.setPath(path);
		meta.setPort(port);
		meta.setProtocol(protocol);
		return meta;
	}

}
