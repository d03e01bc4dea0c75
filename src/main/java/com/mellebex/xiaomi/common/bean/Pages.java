/*
 * Serializable bean pairing a boxed page number with a list of Page objects, both read and set
 * through plain accessors without checks.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Pages implements Serializable{
	Integer page;
	ArrayList<Page> page_list;
	 
	public Integer getPage() {
		return page;
	}
	public void setPage(Integer page) {
		this.page = page;
	}
	public ArrayList<Page> getPage_list() {
		return page_list;
	}
	public void setPage_list(ArrayList<Page> page_list) {
		this.page_list = page_list;
	}
	
}
