/*
 * Holds a name/value pair. Ordering, equality and hashing all use both fields, name first, so the
 * three stay consistent.
 */
package com.torvoza.update;

import java.io.Serializable;

/**
 * 
 * 功能说明: 查询参数
 */
public class HttpParameter implements Serializable, Comparable {

	/**
	 * key
	 */
	String name;
	/**
	 * value
	 */
	String value;

	/**
	 * 
	 * @param name
	 *            key
	 * @param value
	 *            value
	 */
	public HttpParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public final int compareTo(Object another) {
		// Throws ClassCastException for a non-HttpParameter argument. Throws NullPointerException
		// when a name or value is null.
		HttpParameter httpParameter = (HttpParameter) another;
		int result = this.name.compareTo(httpParameter.name);
		if (result == 0) {
			result = this.value.compareTo(httpParameter.value);
		}
		return result;
	}

	@Override
	public final boolean equals(Object another) {
		boolean result = false;
		if (another == null) {
			return result;
		}
		if (this == another) {
			result = true;
		} else if (another instanceof HttpParameter) {
			HttpParameter quryParam = (HttpParameter) another;
			if (this.name.equals(quryParam.name) && this.value.equals(quryParam.value)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 
	 * 获取key
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取value
	 * 
	 * @return key的对应的value
	 */
	public String getValue() {
		return value;
	}

	@Override
	public final int hashCode() {
		// Combines both fields, matching equals, so equal pairs hash alike in hash-based
		// collections.
		return this.name.hashCode() * 31 + this.value.hashCode();
	}

}
