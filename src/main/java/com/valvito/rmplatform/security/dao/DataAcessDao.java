/*
 * Declares persistence operations for DataAcess records: lookup by id or by row handler class
 * name, paged search, insert-or-update that returns the entity, and deletion by an id array.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.DataAcess;

import java.util.Map;

public interface DataAcessDao{
	public DataAcess selectDataAcessById(String id);

	public Page seleceDataAcessByPage(Map<String, Object> params, int pageNo,
			int pageSize, String sortField, Boolean isAsc);

	public DataAcess insertOrUpdateDataAcess(DataAcess dataAcess);

	public void deleteDataAcessByIds(String[] ids);
    
	public DataAcess selectDataAcessByClassName(String rowHandlerClass); 
}
