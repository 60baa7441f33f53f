/*
 * Contract for data dictionary definitions: save or update, lookup by uuid or by dictId, listing
 * all of them, bulk removal by uuid, and filtered paging that returns a Page.
 */
package com.valvito.rmplatform.components.datadict.service;

import com.valvito.rmplatform.components.datadict.impl.DictDefDbImpl;
import com.valvito.rmplatform.dao.support.Page;

import java.util.List;
import java.util.Map;

public interface DictDefService {
	public DictDefDbImpl saveOrUpdate(DictDefDbImpl dictDef);
	
	public DictDefDbImpl findDictDefById(String id);
	
	public DictDefDbImpl findDictDefByDictId(String dictId);
	
	public List<DictDefDbImpl> findAllDictDef();
	
	public void removeDictDefByIds(String... uuids);
	
	public Page findAllDictDefPaged(Map param, int pageNo, int pageSize);
}
