/*
 * Holds an integer result flag and a message, with no logic.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class DrawBean implements Serializable{

	public int is_success;
	public String message;
}
