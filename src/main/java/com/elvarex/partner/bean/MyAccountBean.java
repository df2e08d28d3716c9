/*
 * Holds a result flag and message with balance and points, both as text.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class MyAccountBean implements Serializable{

	public String account_balance;
	public String integral;
	public int is_success;
	public String message;
}
