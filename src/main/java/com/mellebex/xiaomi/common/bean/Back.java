/*
 * Serializable holder of a single template name, with two string constants that callers can
 * compare against or assign to it.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;

public class Back implements Serializable {
	public static final String BLANK="T_BLANK";
	public static final String POSTCODE="T_POSTCODE";
	String template_name;

	public String getTemplate_name() {
		return template_name;
	}

	public void setTemplate_name(String template_name) {
		this.template_name = template_name;
	}
}
