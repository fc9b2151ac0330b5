/*
 * Contract for supplying a Gson library builder that the implementer configures.
 */
package com.belnonex.webprinter.framework.json.core;

/**
 * GsonBuilder的工厂类，扩展这个接口去自定义Gson的序列化与反序列化行为。
 * 
 *
 */
public interface GsonBuilderFactory {

	public com.google.gson.GsonBuilder createGsonBuilder();
}
