/*
 * Holds a result flag, an integer version code, a download URL and an update log.
 */
package com.elvarex.partner.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {

	public int is_success;
	public int version_code;
	public String download_url;
	public String update_log;
}
