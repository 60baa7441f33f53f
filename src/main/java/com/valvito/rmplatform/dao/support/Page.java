package com.valvito.rmplatform.dao.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页对象: 当前页的数据, 起始位置, 每页条数和总记录数
 */
public class Page<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Used by the no-argument constructor.
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;

	/** 当前页第一条数据在结果集中的位置, 从0开始 */
	private long start;

	/** 总记录数 */
	private long totalCount;

	/** 每页条数 */
	private int pageSize = DEFAULT_PAGE_SIZE;

	/** 当前页中存放的记录 */
	private List<T> data;

	/**
	 * 空页
	 */
	public Page() {
		this(0, 0, DEFAULT_PAGE_SIZE, new ArrayList<T>());
	}

	/**
	 * @param start 当前页第一条数据在结果集中的位置
	 * @param totalSize 总记录数
	 * @param pageSize 每页条数
	 * @param data 当前页的数据
	 */
	public Page(long start, long totalSize, int pageSize, List<T> data) {
		this.start = start;
		this.totalCount = totalSize;
		this.pageSize = pageSize;
		this.data = data;
	}

	public long getTotalCount() {
		return totalCount;
	}

	/**
	 * 总页数
	 */
	public long getTotalPageCount() {
		// A zero or negative pageSize gives 0 pages instead of dividing by zero.
		if (pageSize <= 0) {
			return 0;
		}
		// Rounds up: 41 rows at 20 per page gives 3 pages.
		return (totalCount + pageSize - 1) / pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	/**
	 * 当前页的数据, 同 getData()
	 */
	public List<T> getResult() {
		return data;
	}

	/**
	 * 当前页号, 从1开始
	 */
	public long getCurrentPageNo() {
		if (pageSize <= 0) {
			return 1;
		}
		// For example, start 40 with pageSize 20 is page 3.
		return start / pageSize + 1;
	}

	/**
	 * 页号(从1开始)对应的第一条数据的位置
	 */
	public static int getStartOfPage(int pageNo, int pageSize) {
		// pageNo 1 gives 0, and pageNo 3 with pageSize 20 gives 40. The int product can overflow
		// for very large inputs.
		return (pageNo - 1) * pageSize;
	}
}
