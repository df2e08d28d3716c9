/*
 * Two boolean queries that implementers answer to say whether a pull down or a pull up may begin.
 */
package com.elvarex.partner.pulltorefresh;

public interface Pullable {
	boolean canPullDown();
	boolean canPullUp();
}
