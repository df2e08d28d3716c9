/*
 * A static holder read across the app; DENSITY stays 0 until it is set.
 */
package com.elvarex.partner.utils;

/**
 * Screen facts read once at start: PartnerApplication sets DENSITY from the display metrics,
 * ScreenUtility uses it to turn dp into px.
 */
public class DeviceInfo {

	public static float DENSITY;
}
