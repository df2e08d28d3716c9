/*
 * Holds a result flag and message with a benefit amount kept as text.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class QueryDrawBenefitBean implements Serializable{

	public int is_success;
	public String benefit;
	public String message;
}
