/*
 * Persists data dictionary items through the inherited Hibernate BaseDao and keeps the per-dictId
 * item lists in DictCache current. A save evicts the stored item's cache entry and writes the row.
 * For an item with status 1, it then appends the item to its dictionary's cached list, re-sorts
 * the list and replaces it. Removal reads each item first so its cache entry can be evicted by
 * dictId and dictKey after the delete. Queries build Hibernate Criteria and join the item's
 * dictDef association where definition fields are needed; lookup by dictId and dictKey tries the
 * cache before the database.
 */
package com.valvito.rmplatform.components.datadict.service.impl;

import com.valvito.rmplatform.components.datadict.DictCache;
import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.impl.DictDefDbImpl;
import com.valvito.rmplatform.components.datadict.impl.DictItemDbImpl;
import com.valvito.rmplatform.components.datadict.service.DictItemService;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class DictItemServiceDbImpl extends BaseDao<DictItemDbImpl> implements DictItemService{
	private DictCache dictCache;

	@Override
	public Page findAllDictItemPaged(Map param, int pageNo, int pageSize) {
		// param must be non-null; the sort applies only when sort and order are both given, and
		// any order other than exactly "asc" sorts descending. No default order is added, so
		// without them the row order is left to the database.
		String sort = (String) param.get("sort");
		String order = (String) param.get("order");

		
		Criteria criteria = getCriteria(DictItemDbImpl.class);
		// The left join keeps items that have no definition and exposes the alias dictDef, so
		// filters and sort can name fields such as dictDef.uuid.
		criteria.createAlias("this.dictDef", "dictDef", Criteria.LEFT_JOIN).setFetchMode("dictDef", FetchMode.JOIN);
		
		// The dictDef parameter is a definition uuid, compared for equality.
		if(StringUtil.isNotNullOrEmpty(param.get("dictDef"))){
			criteria.add(Restrictions.eq("dictDef.uuid", param.get("dictDef")));
		}
		if(StringUtil.isNotNullOrEmpty(param.get("dictKey"))){
			criteria.add(Restrictions.ilike("dictKey", (String) param.get("dictKey"),
					MatchMode.ANYWHERE));
		}
		if(StringUtil.isNotNullOrEmpty(param.get("dictValue"))){
			criteria.add(Restrictions.ilike("dictValue", (String) param.get("dictValue"),
					MatchMode.ANYWHERE));
		}
		if(StringUtil.isNotNullOrEmpty(param.get("status"))){
			String status = (String)param.get("status");
			// status arrives as a string and is parsed, so "1" filters on 1 and a non-numeric
			// value throws NumberFormatException.
			criteria.add(Restrictions.eq("status", Integer.parseInt(status)));
		}
		if(StringUtil.isNotNullOrEmpty(param.get("sysFlag"))){
			criteria.add(Restrictions.eq("sysFlag", (String)param.get("sysFlag")));
		}
		//使用指定字段排序
		if(sort != null && order != null){
			if("asc".equals(order)){
				criteria.addOrder(Order.asc(sort));
			}else{
				criteria.addOrder(Order.desc(sort));
			}
		}
		
		return super.pagedQuery(criteria, pageNo, pageSize);
	}
	

	/**
	 * 根据参数查询数据词典项,返回list结果集
	 * @param Map params
	 *        key			value			comment
	 *        dictId		String			词典定义的字典ID
	 *        sortName		String			排序字段
	 *        isAsc			Boolean			是否升序排列
	 *        status		Integer			状态
	 *        sysFlag		String			系统标志
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DictItemDbImpl> findDictItemsByParams(Map params) {
		// Values are cast directly, so status must be an Integer and isAsc a Boolean, or the cast
		// throws ClassCastException.
		String dictId = (String) params.get("dictId");
		String sortName = (String) params.get("sortName");
		
		Boolean isAsc = (Boolean) params.get("isAsc");
		Integer status = (Integer) params.get("status");
		String sysFlag = (String) params.get("sysFlag");
		
		//获取Criteria对象
		Criteria c = this.getCriteria(DictItemDbImpl.class);
		//连接查询
		if (StringUtil.isNotNullOrEmpty(dictId)) {
			// The join with alias def is created only when dictId is given, so a sortName on def
			// fields also needs dictId to be set.
			c.createAlias("this.dictDef", "def",Criteria.LEFT_JOIN).setFetchMode("dictDef", FetchMode.JOIN);
			c.add(Restrictions.eq("def.dictId", dictId));
		}

		if (status != null) {
			c.add(Restrictions.eq("status",status));
		}
		
		if (StringUtil.isNotNullOrEmpty(sysFlag)) {
			c.add(Restrictions.eq("sysFlag", sysFlag));
		}

		//按指定字段排序
		if(sortName != null && isAsc != null){
			if(isAsc){
				c.addOrder(Order.asc(sortName));
			}else{
				c.addOrder(Order.desc(sortName));
			}
		}
		
		return c.list();
		
	}

	
	@Override
	public DictItemDbImpl findDictItemById(String id) {
		return super.get(id);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public DictItemDbImpl saveOrUpdate(DictItemDbImpl dictItem) {
		if(dictItem == null){
			return null;
		}
		//持久化到数据库
		String uuid = dictItem.getUuid();
		DictDefDbImpl dictDef = dictItem.getDictDef();
		// For an existing item, the cache entry is evicted under the stored dictKey before the
		// write, so a changed key does not leave the old key cached; the dictId comes from the
		// incoming item's definition.
		if(uuid != null){
			DictItemDbImpl persDictItem = this.get(uuid);
			if(persDictItem != null && dictDef != null){
				this.dictCache.removeDictItem(dictDef.getDictId(), persDictItem.getDictKey());
			}
		}
		super.insertOrUpdate(dictItem);
		
		// Items without a definition are saved but never cached. Only status equal to 1 is cached:
		// status 0 or null returns right after the save, with the old entry already evicted.
		if(dictDef != null){
			//更新缓存中数据字典项
			if(dictItem.getStatus() == null || !dictItem.getStatus().equals(1)){
				//该数据项为不可用状态，则不放入缓存中
				return dictItem;
			}
			
			String dictId = dictDef.getDictId();
			
			//从缓存中获取该数据字典所有条目
			List items = this.dictCache.getDictItems(dictId);
			// A dictionary with no cached list starts a fresh list that holds just this item.
			if(items == null){
				items = new ArrayList<DictItemDbImpl>();
			}
			
			items.add(dictItem);
			//对数据项重新排序，并放入到缓存中
			Collections.sort(items, new Comparator<DictItemDbImpl>() {
	
				// The items go to comparator in reverse order, so Comparable items sort in
				// descending natural order; when they are not Comparable, sortNo decides in
				// ascending order, with a null sortNo first.
				@Override
				public int compare(DictItemDbImpl o1, DictItemDbImpl o2) {
					//数据项本身可比较时按其compareTo比较，否则按排序号比较
					int result = DictItemServiceDbImpl.comparator(o2, o1);
					if(result != DictItemServiceDbImpl.COMPARATOR_INCOMPARABLE){
						return result;
					}
					return DictItemServiceDbImpl.comparator(o1.getSortNo(), o2.getSortNo());
				}
			});
	
			//将数据字典项放入到缓存中
			this.dictCache.removeDictItems(dictId);
			this.dictCache.putDictItems(dictId, items);
		}
		return dictItem;
	}
	

	/**
	 * Sentinel returned by comparator when neither the null checks nor compareTo apply; it is
	 * distinct from the -1, 0 and 1 those null checks return.
	 */
	private static final int COMPARATOR_INCOMPARABLE = 2;
	/**
	 * 根据大小比较方法给出比较结果
	 * @param o1
	 * @param o2
	 * @return
	 * 返回值  描述
	 * -1		o1 < o2 
	 * 0		o1 == o2
	 * 1		o1 > o2
	 * 2		无法比较
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int comparator(Object o1,Object o2){
		// Identity is checked first, so two nulls compare as equal; otherwise null sorts before
		// any non-null value.
		if(o1 == o2){
			return 0;
		}
		if(o1 == null){
			return -1;
		}
		if(o2 == null){
			return 1;
		}
		// Both must be Comparable, but compareTo can still throw ClassCastException for unrelated
		// types, for example an Integer and a String.
		if(Comparable.class.isInstance(o1) && Comparable.class.isInstance(o2)){
			return ((Comparable) o1).compareTo(o2);
		}
		return COMPARATOR_INCOMPARABLE;
	}
	

	@Override
	public void removeDictItemByIds(String... uuids) {
		if(StringUtil.isNullOrEmpty(uuids)){
			return;
		}
		
		// Items are loaded before deleteByIds so their dictId and dictKey can still be read for
		// cache eviction; an unknown id adds null, which is skipped below.
		List<DictItemDbImpl> dictItems = new ArrayList<DictItemDbImpl>();
		for(String id : uuids){
			DictItemDbImpl dictItem = this.get(id);
			dictItems.add(dictItem);
		}
		
		super.deleteByIds(DictItemDbImpl.class, uuids);
		
		//更新数据字典项缓存
		for(DictItemDbImpl dictItem : dictItems){
			if(dictItem != null){
				DictDefDbImpl dictDef = dictItem.getDictDef();
				if(dictDef != null){
					this.dictCache.removeDictItem(dictDef.getDictId(), dictItem.getDictKey());
				}
			}
		}
	}

	@Override
	public DictItemDbImpl findDictItemByDictIdAndDictKey(String dictId,String dictKey) {
		//检测缓存中是否存在该条目
		DictItem item = this.dictCache.getDictItem(dictId, dictKey);
		// Only a DictItemDbImpl cache hit is returned; a database hit is returned without being
		// put into the cache.
		if(item != null && item instanceof DictItemDbImpl){
			return (DictItemDbImpl)item;
		}
		Criteria c = this.getCriteria(DictItemDbImpl.class);
		// Each null argument drops its filter, so with both null the first item of the unfiltered
		// query is returned. This alias is an inner join, so a dictId filter excludes items that
		// have no definition.
		if(dictId != null){
			c.createAlias("this.dictDef", "def").add(Restrictions.eq("def.uuid", dictId));
		}
		if(dictKey != null){
			c.add(Restrictions.eq("dictKey", dictKey));
		}
		@SuppressWarnings("unchecked")
		List<DictItemDbImpl> list =  c.list();
		if(list != null && list.size() > 0){
			return list.get(0);
		}
		
		return null;
	}

	@Override
	public List<DictItemDbImpl> findDictItemByDefUuids(String[] dictUuids) {
		Criteria c = this.getCriteria(DictItemDbImpl.class);
			
		// A null array returns null rather than an empty list; otherwise an inner join returns the
		// items whose definition uuid is among those given.
		if(dictUuids != null){
			c.createAlias("this.dictDef", "def").add(Restrictions.in("def.uuid", dictUuids));
			@SuppressWarnings("unchecked")
			List<DictItemDbImpl> list =  c.list();
			return list;
		}
		
		return null;
	}
	
	
	public DictCache getDictCache(){
		return this.dictCache;
	}

	public void setDictCache(DictCache dictCache){
		this.dictCache = dictCache;
	}
	
}
