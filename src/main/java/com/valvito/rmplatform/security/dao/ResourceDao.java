/*
 * Declares Resource persistence: lookups by id, by pageEle with a parent, by menu with a parent,
 * by parent and by menu, insert-or-update, deletion by id, full reads, and a boolean rights check.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.Resource;

import java.util.List;

public interface ResourceDao{
	public Resource selectResourceById(String id);
	
	public Resource selectResourceByPageEleTypeAndPId(String pageEle,String parentId);

	public Resource insertOrUpdateResource(Resource resource);

	public void deleteResourceById(String id);

   public Resource selectResourceAllByMenuIdAndParent(String menuId,String parentId);
   
   public List<Resource> selectResourceByParentId(String parentId);
   
   //根据菜单Id查询页面元素集合
   public List<Resource> selectResourceByMenuId(String menuId);
   
   /**
    * Answers with a boolean for a funcPoint, pageEleCode and type combination instead of returning
    * any Resource.
    */
   public boolean getTransPageElementRight(String funcPoint, String pageEleCode, String type);
   
   /**
    * Two full reads are declared; selectResourceWithcode below is a separate query from this one.
    */
   public List<Resource> selectResource();

public List<Resource> selectResourceWithcode();
   
}
