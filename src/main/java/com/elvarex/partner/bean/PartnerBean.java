/*
 * Holds a partner list whose entries carry two partner counts, an avatar and a nickname, all as
 * text. The user and statinfo fields have no fields of their own and start as non-null empty
 * objects.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;
import java.util.List;

public class PartnerBean implements Serializable{

	public class User implements Serializable {
		
	}
	
	public class Statinfo implements Serializable{
		
	}
	
	public class Partener implements Serializable{
		public String firstly_partner_num;
		public String secondary_partner_num;
		public String user_avatar;
		public String nick_name;
	}
	
	public User user = new User();
	
	public Statinfo statinfo = new Statinfo();
	
	public List<Partener> partners;
}
