/*
 * Holds only an integer result flag, with no message field.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class DrawSmsBean implements Serializable{

	public int is_success;
}
