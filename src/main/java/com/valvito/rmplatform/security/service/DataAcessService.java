/*
 * Declares operations on DataAcess records: lookup by id or by class name, paged search, save, and
 * bulk delete from an id array. It also has two helpers that return a String, one from a class
 * name and one from a type object.
 */
package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.DataAcess;

import java.util.Map;

public interface DataAcessService {
	
	public DataAcess findDataAcessById(String dataAcessId);
	
	/**
	 * Returns a raw Page. The Boolean isAsc sets sort direction together with orderBy.
	 */
	public Page findDataAcessByPage(Map<String, Object> params, int PageNo,int PageSize, String orderBy, Boolean isAsc);
	
	public DataAcess saveDataAcess(DataAcess dataAcess);
	
	public void deleteDataAcessByIds(String[] ids);
	
	public String getFields(String className);
	
	public String typeToJsp(Object type);
	
	public DataAcess findDataAcessByClassName(String className);
}
