/*
 * Holds a result flag and a list of draw entries. Each entry gives time, bank, card number, amount
 * and status, all as text.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;
import java.util.List;

public class DrawRecordBean implements Serializable {

	public int is_success;
	public List<Recharge> recharges;
	
	public class Recharge implements Serializable {
		public String draw_time;
		public String bank_name;
		public String card_number;
		public String draw_money;
		public String status;
	}
}
