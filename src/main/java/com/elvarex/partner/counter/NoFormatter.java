/*
 * Inserts Float.toString of the value between prefix and suffix, so 1234.5 stays 1234.5 without
 * grouping.
 */
package com.elvarex.partner.counter;

/**
 * 使用原始数据,不添加逗号和保留两位小数
 */
public class NoFormatter implements Formatter {
	@Override
	public String format(String prefix, String suffix, float value) {
		return prefix + value + suffix;
	}
}
