/*
 * Holds a result flag, a message, a user profile and a block of statistics. The statistics cover
 * income, partner counts, return coefficients and level, all kept as text.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

	public class User {
		public int id;
		public String account_name;
		public String user_avatar;
		public String nick_name;
		public String email;
		public String introduction;
		public String phone;
		public String user_name;
		public String is_check_card;
		public String card_number;
		public String invitation_code;
	}

	public class Stat {
		public String total_income;			//总收益
		public String monthly_income;		//月收益
		public String daily_income;      		//日收益
		public String firstly_partner_num;  		//一级 伙伴数
		public String secondary_partner_num;		//二级 伙伴数
		public String charges_return_coefficient;		//手续费返佣系数
		public String interest_return_coefficient;		//利息返佣系数
		public String hhr_level;
		public String extend_person_new;
	}

	/**
	 * Unlike the int flag in most sibling beans, is_success here is a String.
	 */
	public String is_success;

	public String message;

	/**
	 * Both nested objects start as empty instances rather than null, so their fields can be read
	 * even when never filled.
	 */
	public User user = new User();

	public Stat stat = new Stat();
	
}
