/*
 * Turns CScript output lines into a list of ordered key/value maps, one map per record. Banner
 * lines are skipped. A line that starts with the syntax's start tag opens a new record, each later
 * line is split at its first space into a key and a trimmed value, and a blank line closes the
 * current record.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VBSResultInterpreter {

	/**
	 * 执行结果解释
	 * @param lines vbs执行返回的结果
	 * @param syntax 解释vbs结果的依据
	 * @return vbs执行结果集
	 */
	public List<Map<String, String>> interprete(String[] lines,Syntax syntax){

		List<Map<String, String>> list = new ArrayList<>();

		Map<String,String> map = null;

		for(String line : lines){
			if(line.startsWith("Microsoft (R) Windows Script Host Version") || line.startsWith("版权所有(C) Microsoft Corporation")){ //中文windows的提示信息
				continue;
			}else  if("".equals(line)){

				if(map!=null) {
					map = null;
				}

			}else{

				// The start-tag line is stored as a pair too; lines with no open record, or with
				// no space, are dropped. "Port name LPT1" gives key "Port" and value "name LPT1".
				if(line.startsWith(syntax.startTag)){
					map = new LinkedHashMap<String, String>();
					list.add(map);
				}

				int index = line.indexOf(" ");
				if(index!=-1 && map != null) {
					String key = line.substring(0, index) ;
					String value = line.substring(index+1) ;
					if(value!=null) { value = value.trim(); }
					map.put(key, value);
				}
			}
		}
		return list;
	}

	public static class Syntax {
	    private String startTag;

		public String getStartTag() {
			return startTag;
		}

		public void setStartTag(String startTag) {
			this.startTag = startTag;
		}
	}
}
