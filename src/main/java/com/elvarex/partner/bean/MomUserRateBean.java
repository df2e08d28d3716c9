/*
 * Holds a result flag and fee, warning-line and flat-line percentages, each as text.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class MomUserRateBean implements Serializable{
	public int is_success;
	public String fee_percent;
	public String warnline_percent;
	public String flatline_percent;
}
