/*
 * Splits a list into pages; a null list counts as empty, and pageSize must be above zero since the
 * page count divides by it.
 */
package com.rentelix.garvatia.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表分页：页码从1开始
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PageModel {

	private List data;
	private int pageSize;
	public int totalPages;

	public PageModel(List data, int pageSize) {
		this.data = data == null ? new ArrayList() : data;
		this.pageSize = pageSize;
		// Rounds up: 23 items at size 10 give 3 pages.
		this.totalPages = (this.data.size() + pageSize - 1) / pageSize;
	}

	/**
	 * 第 page 页的数据，超出范围时为空列表
	 */
	public List getCurrentList(int page) {
		int from = (page - 1) * pageSize;
		if (page < 1 || from >= data.size()) {
			return new ArrayList();
		}
		// Page 3 then covers items 20 to 22, copied out of data.
		return new ArrayList(data.subList(from, Math.min(from + pageSize, data.size())));
	}
}
