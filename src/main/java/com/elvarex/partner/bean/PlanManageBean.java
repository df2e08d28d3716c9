/*
 * Holds a result flag, a message and a list of programs describing amounts, lines, status, trading
 * details and times.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;
import java.util.List;

public class PlanManageBean implements Serializable{
		public int is_success;
		public String message;
		/**
		 * Every Program value, amounts and times included, is a String, so any arithmetic on them
		 * needs parsing first.
		 */
		public List<Program> programs;
		
		public class Program {
			public String id;
			public String safe_money;
			public String manage_money;
			public String money_percent;
			public String add_safe_money;
			public String cycle_num;
			public String warn_line;
			public String close_line;
			public String status;
			public String trade_ip;
			public String trade_account;
			public String trade_service_name;
			public String trade_time;
			public String close_time;
			public String match_money;
			public String next_manage_money_time;
			
		}

}
