/*
 * Holds a result flag and a list of recharge entries. The amounts, times, type, order number and
 * status are all text.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;
import java.util.List;

public class RechargeRecordBean implements Serializable{
		public int is_success;
		public List<Recharge> recharges;
		public class Recharge {
			public String recharge_money;
			public String id;
			public String recharge_time;
			public String type;
			public String order_num;
			public String recharge_status;
			
		}
}
