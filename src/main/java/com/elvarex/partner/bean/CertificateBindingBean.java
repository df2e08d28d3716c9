package com.elvarex.partner.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bound qualifications; each entry carries only its number, as text.
 */
public class CertificateBindingBean implements Serializable{
		public int is_success;
		public List<Card> qualis;
		
		public class Card {
			public String quali_num;
		}
}
