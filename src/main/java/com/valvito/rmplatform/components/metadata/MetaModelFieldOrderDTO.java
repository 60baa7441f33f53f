package com.valvito.rmplatform.components.metadata;

/**
 * 字段排序设置: 排序方式和排序顺序. Ordered by orderSort, then propertyName, so fields sharing an
 * orderSort are all kept in a sorted set.
 */
public class MetaModelFieldOrderDTO implements Comparable<MetaModelFieldOrderDTO> {

	/** 排序方式 asc/desc */
	private String orderMode;

	/** 排序顺序 */
	private Integer orderSort;

	private String propertyName;

	/**
	 * Both orderSort and propertyName must be non-null on both objects. orderMode takes no part,
	 * so two entries differing only in it compare equal.
	 */
	public int compareTo(MetaModelFieldOrderDTO o) {
		int c = orderSort.compareTo(o.orderSort);
		if (c != 0) {
			return c;
		}
		return propertyName.compareTo(o.propertyName);
	}

	public String getOrderMode() {
		return orderMode;
	}

	public void setOrderMode(String orderMode) {
		this.orderMode = orderMode;
	}

	public Integer getOrderSort() {
		return orderSort;
	}

	public void setOrderSort(Integer orderSort) {
		this.orderSort = orderSort;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

}
