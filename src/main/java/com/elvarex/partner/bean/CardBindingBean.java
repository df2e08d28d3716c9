/*
 * Holds a result flag, a list of bound cards with number and bank name, and a text flag.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;
import java.util.List;

public class CardBindingBean implements Serializable{
		public int is_success;
		public List<Card> bankCards;
		public String has_drawpwd;
		
		public class Card {
			public String card_number;
			public String bank_name;
		}
}
