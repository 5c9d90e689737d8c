package com.prinerel.volans.common.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * @return true when the string is null, empty or only white space
	 */
	public static boolean isNullOrBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
