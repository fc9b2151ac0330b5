package com.belnonex.webprinter.framework.event;

/**
 * 事件接口。
 * 
 *
 */
public interface Event {

}
