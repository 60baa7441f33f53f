package com.valvito.rmplatform.components.metadata.util;

import com.valvito.rmplatform.components.metadata.ListField;

import java.util.Comparator;

/**
 * 元数据中的列表字段排序comparator
 *
 */
public class ListFieldOrderSortComparator implements Comparator<ListField> {

	/**
	 * positive if o1 > o2, negative if o1 < o2, 0 if o1 = o2
	 */
	@Override
	public int compare(ListField o1, ListField o2) {
		int orderSort1 = o1.getOrderSort();
		int orderSort2 = o2.getOrderSort();
		// Sorts ascending by orderSort. Explicit comparisons instead of subtracting the two
		// values, so extreme values cannot overflow and flip the sign.
		if(orderSort1 > orderSort2) {
			return 1;
		}
		if(orderSort1 < orderSort2) {
			return -1;
		}
		return 0;
	}

}
