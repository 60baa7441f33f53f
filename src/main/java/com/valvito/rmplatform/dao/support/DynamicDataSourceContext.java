/*
 * Keeps one per-thread string of the form main or main,custom. The first putSp sets the main name,
 * and later calls replace only the part after the first comma. getSp returns the custom part when
 * one exists, otherwise the whole value. remove strips the custom part, and clear drops the value
 * entirely.
 */
package com.valvito.rmplatform.dao.support;

/**
 * 在对单数据源，增加主数据源之外的第二个数据源，操作时，对数据源名称进行操作控制
 *
 */
public class DynamicDataSourceContext {

	private static ThreadLocal<String> local = new ThreadLocal<String>();

	/**
	 *
	 * @Title:  putSp   
	 * @Description:    添加数据源   
	 * @param sp void  　　
	 */
	public static void putSp(String sp){
		//主数据源可以取，保存
		String value = local.get();
		if (value != null && !"".equals(value)) {
			boolean hasComma = value.contains(",");
			if (hasComma) {
				int commaIndex = value.indexOf(",");
				String oldValue = value.substring(0, commaIndex);
				// Example: "a,b" with sp "c" becomes "a,c", so only one custom name is ever held.
				String newValue = oldValue + "," + sp;
				local.set(newValue);

			} else {
				String newValue = value + "," + sp;
				local.set(newValue);
			}
		} else {
			local.set(sp);
		}
	}

	/**
	 *
	 * @Title:  getSp   
	 * @Description:   
	 * @return String 返回自定义数据源（不包含主数据源）  　　
	 */
	public static String getSp(){
		String value = local.get();
		if(value != null && !"".equals(value) ){
			boolean hasComma = value.contains(",");
			if(hasComma){
				int commaIndex = value.indexOf(",");
				return value.substring(commaIndex+1);
			}else{
				// Without a comma the single stored name is returned as it is.
				return local.get();
			}
		}else{
			return local.get();

		}
	}

	/**
	 * @Title: remove
	 * @Description: 弹出自定义数据源，
	 * @return void
	 */
	public static void remove(){
		String value = local.get();
		if(value != null && !"".equals(value) ){
			boolean hasComma = value.contains(",");
			if(hasComma){
				int commaIndex = value.indexOf(",");
				String oldValue = value.substring(0, commaIndex);
				// Example: "a,c" becomes "a"; a value without a comma is left unchanged.
				local.set(oldValue);
			}
		}
	}

	/**
	 * 把当前存在的自定义的都remove掉
	 */
	public static void clear(){
		local.remove();
	}

}
