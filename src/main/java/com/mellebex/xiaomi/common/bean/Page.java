/*
 * Pairs a page's front and back faces with a copy count; a face missing from the JSON stays null
 * and count defaults to zero.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;

/**
 * Pages.page_list 的元素：份数及正面、背面。
 */
public class Page implements Serializable {
	int count;
	Front front;
	Back back;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Front getFront() {
		return front;
	}

	public void setFront(Front front) {
		this.front = front;
	}

	public Back getBack() {
		return back;
	}

	public void setBack(Back back) {
		this.back = back;
	}
}
