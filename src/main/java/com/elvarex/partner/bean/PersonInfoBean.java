/*
 * Holds a result flag, a message and profile fields: nickname, introduction, email and a URL.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class PersonInfoBean implements Serializable{

	public int is_success;
	public String message;
	public String nick_name;
	public String introduction;
	public String email;
	public String saveUrl;
}
