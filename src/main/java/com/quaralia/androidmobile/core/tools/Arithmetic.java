/*
 * Sorts Long arrays in place; null elements throw NullPointerException.
 */
package com.quaralia.androidmobile.core.tools;

import java.util.Arrays;

/**
 * 算法
 */
public class Arithmetic {
	/**
	 * 升序排序，返回原数组（元素为原来的对象）
	 */
	public static Long[] sort(Long[] a) {
		Arrays.sort(a);
		return a;
	}
}
