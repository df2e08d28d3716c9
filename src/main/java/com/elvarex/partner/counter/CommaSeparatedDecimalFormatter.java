/*
 * Formats a float with comma groups of three and exactly two decimals between prefix and suffix,
 * so 1234.5 gives 1,234.50.
 */
package com.elvarex.partner.counter;

import java.text.DecimalFormat;

/**
 * 使用逗号分隔位数，保留两位小数
 */
public class CommaSeparatedDecimalFormatter implements Formatter {

	private final DecimalFormat format = new DecimalFormat("##,###,##0.00");

	@Override
	public String format(String prefix, String suffix, float value) {
		return prefix + format.format(value) + suffix;
	}
}
