/*
 * Manages data-access rule records and builds field descriptions for an editor from a class named
 * at runtime. CRUD and paging calls go straight to DataAcessDao, which must be injected through
 * the setter first. getFields reflects over the class's declared fields, maps each field's Java
 * type to a simple type string through typeToJsp, and then appends three placeholder entries built
 * by getSysField.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.DataAcessDao;
import com.valvito.rmplatform.security.entity.DataAcess;
import com.valvito.rmplatform.security.service.DataAcessService;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DataAcessServiceImpl implements DataAcessService {
	private DataAcessDao dataAcessDao;
	
	public void setDataAcessDao(DataAcessDao dataAcessDao) {
		this.dataAcessDao = dataAcessDao;
	}

	@Override
	public Page findDataAcessByPage(Map<String, Object> params, int pageNo,
			int pageSize, String orderBy, Boolean isAsc) {
		
		
		return dataAcessDao.seleceDataAcessByPage(params, pageNo, pageSize, orderBy, isAsc);
	}
	
	
	@Override
	public DataAcess findDataAcessById(String id) {
		
		return dataAcessDao.selectDataAcessById(id);
	}

	@Override
	public DataAcess saveDataAcess(DataAcess dataAcess) {
		dataAcessDao.insertOrUpdateDataAcess(dataAcess);
		return dataAcess;
	}

	@Override
	public void deleteDataAcessByIds(String[] ids) {
		dataAcessDao.deleteDataAcessByIds(ids);
		
	}


	@Override
	public String getFields(String className) {
		JSONArray jsonArray = new JSONArray();
		// If the class cannot be loaded, the trace is printed and "[]" is returned, with no
		// placeholder entries either, because those are added inside the try.
		try {
			Class clazz = Class.forName(className);
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields){
				JSONObject fieldObj = new JSONObject();
				fieldObj.put("display", field.getName());
				fieldObj.put("name", field.getName());
				fieldObj.put("type", typeToJsp(field.getType()));
				JSONObject typeObj = new JSONObject();
				typeObj.put("type", typeToJsp(field.getType()));
				fieldObj.put("editor", typeObj);
				jsonArray.add(fieldObj);
			}
			jsonArray.add(getSysField("{currentUser}"));
			jsonArray.add(getSysField("{currentRole}"));
			jsonArray.add(getSysField("{currentOrg}"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	
	
	 public JSONObject getSysField(String field) {
			JSONObject fieldObj = new JSONObject();
			fieldObj.put("display", field);
			fieldObj.put("name", field);
			fieldObj.put("type", "string");
			JSONObject typeObj = new JSONObject();
			typeObj.put("type", "string");
			fieldObj.put("editor", typeObj);
		return fieldObj;
	}
	
	
	
	@Override
	public String typeToJsp(Object type) {
		String jspType = "";
		// The casts assume a Class is passed; any other object throws ClassCastException.
		// Primitives are not Number subclasses, so an int field maps to string while an Integer
		// field maps to number.
		if (String.class.isAssignableFrom((Class)type)) {
			jspType = "string";
		} else if (Date.class.isAssignableFrom((Class)type) || java.sql.Date.class.isAssignableFrom((Class)type)){
			jspType = "date"; 
		} else if (Number.class.isAssignableFrom((Class)type)) {
			jspType = "number";
		} else {
			jspType = "string";
		}
		return jspType;
	}

	/**
	 * Splits the sys.sec.dataAcessName message on commas into one entry per part, untrimmed. For
	 * example, "a,b" gives entries a and b. These entries carry only an editor type, with no
	 * top-level type, and a null or empty message gives an empty array.
	 */
	public JSONArray getCurrentUserMessage() {
		JSONArray jsonArray = new JSONArray();
		String strMessages = MessageUtil.getSysMessage("sys.sec.dataAcessName");
		if (StringUtil.isNotNullOrEmpty(strMessages)) {
			String [] messages = strMessages.split(",");
			for (int i = 0 ; i < messages.length;  i++){
				JSONObject fieldObj = new JSONObject();
				fieldObj.put("display", messages[i]);
				fieldObj.put("name", messages[i]);
				JSONObject typeObj = new JSONObject();
				typeObj.put("type", "string");
				fieldObj.put("editor", typeObj);
				jsonArray.add(fieldObj);
			}
		}
		return jsonArray;
	}

	@Override
	public DataAcess findDataAcessByClassName(String className) {
		return dataAcessDao.selectDataAcessByClassName(className);
	}




}
