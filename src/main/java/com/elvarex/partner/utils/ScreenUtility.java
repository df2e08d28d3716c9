/*
 * Converts dp to whole pixels using DeviceInfo.DENSITY, rounding to nearest: 10dp at 1.5 gives 15.
 */
package com.elvarex.partner.utils;

public class ScreenUtility {
	public static  int dip2px(float dpValue){
		float scale = DeviceInfo.DENSITY;
		return (int)(dpValue * scale + 0.5f);	
	}
}
