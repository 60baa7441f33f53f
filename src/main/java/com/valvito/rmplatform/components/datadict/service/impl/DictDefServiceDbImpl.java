/*
 * Persists data dictionary definitions through the inherited Hibernate BaseDao and keeps a
 * DictCache in step with the database. Saves and removals read the stored rows first, so the cache
 * can be evicted under the dictId that held before the change. Lookup by dictId checks the cache
 * before querying and fills it on a database hit. The cache must be injected through setDictCache
 * before any method that touches it runs, or those calls throw a NullPointerException.
 */
package com.valvito.rmplatform.components.datadict.service.impl;

import com.valvito.rmplatform.components.datadict.DictCache;
import com.valvito.rmplatform.components.datadict.DictDef;
import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.impl.DictDefDbImpl;
import com.valvito.rmplatform.components.datadict.impl.DictItemDbImpl;
import com.valvito.rmplatform.components.datadict.service.DictDefService;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class DictDefServiceDbImpl extends BaseDao<DictDefDbImpl> implements DictDefService{
	/**
	 * Holds definitions keyed by dictId and item lists per dictId; it is injected through the
	 * setter.
	 */
	private DictCache dictCache;

	@Override
	public DictDefDbImpl findDictDefById(String id) {
		return super.get(id);
	}
	
	@Override
	public List<DictDefDbImpl> findAllDictDef() {
		Criteria criteria = super.getCriteria(DictDefDbImpl.class);
		@SuppressWarnings("unchecked")
		List<DictDefDbImpl> list = criteria.list();
		
		return list;
	}
	
	@Override
	public DictDefDbImpl saveOrUpdate(DictDefDbImpl dictDef) {
		// A null argument is a no-op that returns null rather than an error.
		if(dictDef == null){
			return null;
		}
		String uuid = dictDef.getUuid();
		List<DictItem> items = null;
		// A null uuid marks a new definition, so nothing is evicted and items stays null.
		if(uuid != null){
			// The stored copy is read before the write so the cache entry under its old dictId is
			// evicted; if dictId changed, the old key would otherwise stay cached. Its items move
			// to the saved definition.
			DictDefDbImpl persDictDef = this.get(uuid);
			if(persDictDef != null){
				items = this.dictCache.getDictItems(persDictDef.getDictId());
				this.dictCache.removeDictDef(persDictDef.getDictId());
			}
		}
		// The cache is refreshed only after insertOrUpdate returns; if the write throws, the
		// evicted entry stays out of the cache and the next findDictDefByDictId reloads it.
		super.insertOrUpdate(dictDef);
		//更新缓存中的数据字典定义
		this.dictCache.putDictDef(dictDef);
		this.dictCache.putDictItems(dictDef.getDictId(), items);
		
		return dictDef;
	}
	
	@Override
	public void removeDictDefByIds(String... uuids) {
		if(StringUtil.isNullOrEmpty(uuids)){
			return;
		}
		
		// Each definition is loaded before the bulk deletes, because afterwards its dictId can no
		// longer be read for cache eviction; an id with no row adds null, which is skipped below.
		// Items reference their definition through dictDef, so they are deleted before the
		// definitions.
		List<DictDefDbImpl> dictItems = new ArrayList<DictDefDbImpl>();
		for(String id : uuids){
			DictDefDbImpl dictDef = this.get(id);
			dictItems.add(dictDef);
		}
		
		//删除关联的数据字典数据项
		super.bulkDelete("delete " + DictItemDbImpl.class.getName() + " as item " +
				"where item.dictDef.uuid = ?", uuids);
		//删除数据字典定义
		super.bulkDelete("delete " + DictDefDbImpl.class.getName() + " as def " +
				"where def.uuid = ?", uuids);
		
		//更新数据字典定义缓存
		for(DictDefDbImpl dictDef : dictItems){
			if(dictDef == null){
				continue;
			}
			this.dictCache.removeDictDef(dictDef.getDictId());
		}		
		
	}

	
	@Override
	public Page findAllDictDefPaged(Map param, int pageNo, int pageSize) {
		// param must be non-null; the caller's sort applies only when both sort and order are
		// present, and any order other than exactly "asc" (even "ASC") sorts descending.
		String sort = (String) param.get("sort");
		String order = (String) param.get("order");

		Criteria criteria = getCriteria(DictDefDbImpl.class);

		//根据条件过滤
		if(StringUtil.isNotNullOrEmpty(param.get("dictId"))){
			// dictId and dictName match case-insensitively anywhere in the value, so "abc" finds
			// "XABCY"; sysFlag must match exactly.
			criteria.add(Restrictions.ilike("dictId", (String)param.get("dictId"), MatchMode.ANYWHERE));
		}
		if(StringUtil.isNotNullOrEmpty(param.get("dictName"))){
			criteria.add(Restrictions.ilike("dictName", (String)param.get("dictName"), MatchMode.ANYWHERE));
		}
		if(StringUtil.isNotNullOrEmpty(param.get("sysFlag"))){
			criteria.add(Restrictions.eq("sysFlag", (String)param.get("sysFlag")));
		}
		//按照sysFlag升序排列
		criteria.addOrder(Order.asc("sysFlag"));
		//使用指定字段排序
		if(sort != null && order != null){
			// sysFlag ascending was added first, so the caller's sort only orders rows that share
			// a sysFlag value.
			if("asc".equals(order)){
				criteria.addOrder(Order.asc(sort));
			}else{
				criteria.addOrder(Order.desc(sort));
			}
		}
		
		return super.pagedQuery(criteria, pageNo, pageSize);
	}


	@Override
	public DictDefDbImpl findDictDefByDictId(String dictId) {
		//首先从缓存中获取
		DictDef dict = this.dictCache.getDictDef(dictId);
		// A cache entry of any other DictDef type is ignored and falls through to the database
		// query.
		if(dict != null && dict instanceof DictDefDbImpl){
			return (DictDefDbImpl) dict;
		}
		
		//若缓存中不存在，则从数据库中获取
		List<DictDefDbImpl> list = super.get("dictId", dictId);
		// When several rows share a dictId, the first one returned is cached and returned; a miss
		// caches nothing and yields null.
		if(list != null && list.size() > 0){
			DictDefDbImpl dictDef = list.get(0);
			
			//将从数据库获取到的数据字典定义放入到缓存中
			this.dictCache.putDictDef(dictDef);
			return dictDef;
		}
		return null;
	}
	
	
	public DictCache getDictCache() {
		return dictCache;
	}

	public void setDictCache(DictCache dictCache) {
		this.dictCache = dictCache;
	}
}
