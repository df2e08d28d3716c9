/*
 * Holds a result flag and message; the flag here is a String, not int.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class FastRegisterBean implements Serializable{

	public String is_success;
	public String message;
}
