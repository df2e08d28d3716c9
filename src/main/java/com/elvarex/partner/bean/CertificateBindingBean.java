package com.elvarex.partner.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bound qualifications; each entry carries its number and its type code ("1" futures, "2"
 * securities), as text.
 */
public class CertificateBindingBean implements Serializable{
		public int is_success;
		public List<Card> qualis;
		
		public class Card {
			public String quali_num;
			public String quali_type;
		}
}
