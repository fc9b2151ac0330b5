/*
 * Reflection helpers that walk a class and each superclass up to the root, collecting or searching
 * declared members, so both private and inherited members are found.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeanUtil {
	
	/**
	 * Subclass fields come first; a superclass field hidden by one of the same name still appears.
	 */
	public static List<Field> getFields(Class<?> clazz){
		
		List<Field> list = new ArrayList<Field>();
		
		while (clazz != null){
			
			list.addAll(Arrays.asList(clazz.getDeclaredFields()));
			
			clazz = clazz.getSuperclass();
		}
		
		return list;
	}
	
	/**
	 * Returns the first match going upward, so a subclass field hides a superclass field of the
	 * same name; returns null if no class declares it.
	 */
	public static Field getField(Class<?> clazz, String fieldName){
		
		for (; clazz != null; clazz = clazz.getSuperclass()){
			try {
				Field field = clazz.getDeclaredField(fieldName);
				if (field == null) continue;
				return field;
			} catch (NoSuchFieldException | SecurityException e) {
			}
		}
		
		return null;
	}
	
	public static List<Method> getMethods(Class<?> clazz){
		
		List<Method> list = new ArrayList<Method>();
		
		while (clazz != null){
			
			list.addAll(Arrays.asList(clazz.getDeclaredMethods()));
			
			clazz = clazz.getSuperclass();
		}
		
		return list;
	}

	/**
	 * The parameter types must match exactly; returns null when no class in the chain declares the
	 * method.
	 */
	public static Method getMethod (Class<?> clazz, String methodName, Class<?>[] parameterTypes){
				
		for (; clazz != null; clazz = clazz.getSuperclass()){
			try {
				Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
				if (method == null) continue;
				return method;
			} catch (NoSuchMethodException | SecurityException e) {
			}
		}
		
		return null;
	}
	
	/**
	 * Only directly declared interfaces are collected. An interface named on two classes in the
	 * chain appears twice.
	 */
	public static List<Class<?>> getInterfaces(Class<?> clazz){
		
		List<Class<?>> list = new ArrayList<Class<?>>();
		
		while (clazz != null){
			
			list.addAll(Arrays.asList(clazz.getInterfaces()));
			
			clazz = clazz.getSuperclass();
		}

		return list;
	}
}
