/*
 * Declares three constants, NUMBER, DECIMAL and BOTH, with ordinals 0 to 2.
 */
package com.elvarex.partner.counter;

public enum CounterType {
    NUMBER, DECIMAL, BOTH
}
