/*
 * Reads the device's own line-1 phone number through the telephony system service.
 */
package com.elvarex.partner.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo{
    private TelephonyManager telephonyManager;
    public SIMCardInfo(Context context) {
        // Looked up once here and reused by every later call.
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    public String getNativePhoneNumber(){
        return telephonyManager.getLine1Number();
    }

}
