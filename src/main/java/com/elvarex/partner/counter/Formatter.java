/*
 * Contract for turning a float into text wrapped by a prefix and suffix.
 */
package com.elvarex.partner.counter;

public interface Formatter {
	String format(String prefix, String suffix, float value);
}
