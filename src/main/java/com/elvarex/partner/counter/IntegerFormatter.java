/*
 * Formats with US comma grouping and up to three fraction digits, so 1234.5 gives 1,234.5.
 */
package com.elvarex.partner.counter;

import java.text.NumberFormat;
import java.util.Locale;

public class IntegerFormatter implements Formatter {
	@Override
	public String format(String prefix, String suffix, float value) {
		return prefix + NumberFormat.getNumberInstance(Locale.US).format(value) + suffix;
	}
}
