/*
 * Contract for data dictionary items: lookup by uuid, by definition uuids, or by dictId and
 * dictKey, filtered listing and paging, save or update, and bulk removal by uuid.
 */
package com.valvito.rmplatform.components.datadict.service;

import com.valvito.rmplatform.components.datadict.impl.DictItemDbImpl;
import com.valvito.rmplatform.dao.support.Page;

import java.util.List;
import java.util.Map;

public interface DictItemService {
	public DictItemDbImpl findDictItemById(String id);
	
	public List<DictItemDbImpl> findDictItemByDefUuids(String[] dictUuids);
	
	public DictItemDbImpl findDictItemByDictIdAndDictKey(String dictId,String dictKey);
	
	public Page findAllDictItemPaged(Map param, int pageNo, int pageSize);

	public List<DictItemDbImpl> findDictItemsByParams(Map params);
	
	public DictItemDbImpl saveOrUpdate(DictItemDbImpl dictItem);
	
	public void removeDictItemByIds(String... uuids);
}
