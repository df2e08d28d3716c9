package com.elvarex.partner.bean;

import java.io.Serializable;

/**
 * Program save result: a numeric success flag and a message.
 */
public class SaveProgramBean implements Serializable{
	
	public int is_success;
	public String message;
}
