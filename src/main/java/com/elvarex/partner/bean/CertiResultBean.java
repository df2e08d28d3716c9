/*
 * Holds a result flag plus a name, card number and check flag, as text.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class CertiResultBean implements Serializable {
		public int is_success;
		public String is_check_card;
		public String user_name;
		public String card_number;
}
