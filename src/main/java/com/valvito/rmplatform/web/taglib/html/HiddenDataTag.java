/*
 * Writes the item attribute to the page as hidden input elements, choosing the layout from the
 * item's runtime type: arrays, maps, lists, single values of a fixed set of boxed, String and Date
 * types, and any other object, which gets one input per declared field read by reflection. In the
 * map, list and plain-object branches, a comma-separated includeProp or excludeProp filters map
 * keys or field names, and setting both is rejected. Every input carries the tag's id; its name
 * comes from a field name, a map key or the tag's name. All markup goes into one buffer written
 * through ResponseUtil in doEndTag.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

public class HiddenDataTag extends BaseHtmlTag{
    	private static final long serialVersionUID = 1L;

		/**
		 * Only read by the check at the start of doEndTag; its text is never written to the page.
		 */
		private String value;
	
		//排除的属性
		private String excludeProp;
		
		//包含的属性
		private String includeProp;
		
		/**
		 * The data to render; its runtime type alone selects the branch in doEndTag, and a null
		 * item falls through to the plain-object branch.
		 */
		private Object item;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		

		public String getExcludeProp() {
			return excludeProp;
		}

		public void setExcludeProp(String excludeProp) {
			this.excludeProp = excludeProp;
		}

		public String getIncludeProp() {
			return includeProp;
		}

		public void setIncludeProp(String includeProp) {
			this.includeProp = includeProp;
		}

		public Object getItem() {
			return item;
		}

		public void setItem(Object item) {
			this.item = item;
		}

		public int doStartTag() throws JspException {

			// The body is written straight to the page, so it appears before the hidden inputs
			// that doEndTag writes.
			return EVAL_BODY_INCLUDE;
			
		}
		
		//对写入value属性的值做HTML转义
		private static String escapeValue(Object value) {
			// String.valueOf turns null into the text null. Characters are replaced one at a time,
			// so an inserted entity is never escaped again. Example: Tom & "Jerry" becomes Tom
			// &amp; &quot;Jerry&quot;.
			String text = String.valueOf(value);
			StringBuilder escaped = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
				}
			}
			return escaped.toString();
		}
		
		public int doEndTag() throws JspException {
			
			// Locals that shadow the fields and hold the split filter lists; index stores the
			// position of the latest key or field matched by an exclude token.
			String[] excludeProp = null;
			  String[] includeProp = null;
			  int index=-1;
			// Accumulates every input across all branches and is the only thing written at the
			// end.
			StringBuffer handlers = new StringBuffer();
			Object objValue=getItem();//要输出的数据
			
			// Thrown before anything is appended or written, so when both filters are set the tag
			// writes nothing.
			if(this.getIncludeProp()!=null&&this.getExcludeProp()!=null){
				throw new JspException("IncludeProp,ExcludeProp两个属性不能同时配置");
			}
			try {
				
				try {
					if (this.getValue() != "") {
						// Array elements are not filtered. An element that is not an array, list,
						// map or one of the simple types yields one input per declared field of
						// its class; any other element, including a nested array, list or map,
						// becomes one input named after the tag's name holding its escaped
						// String.valueOf text.
						if (objValue instanceof Object[]) {
							Object[] arr = ((Object[]) this.getItem());
							for (int i = 0; i < arr.length; i++) {
								// Calling getClass on each element means a null element throws,
								// and the catch below ends the loop with the inputs built so far.
								String pack = arr[i].getClass().getName();
								Object obj = arr[i];
								if (!(obj instanceof Object[]) && !(obj instanceof List) 
									&& !(obj instanceof Map) && !(obj instanceof Character) 
									&& !(obj instanceof Byte) && !(obj instanceof Short) 
									&& !(obj instanceof Boolean) && !(obj instanceof Long) 
									&& !(obj instanceof String) && !(obj instanceof Date) 
									&& !(obj instanceof Integer) && !(obj instanceof Double) 
									&& !(obj instanceof Float)) {
									// The class is loaded again by name through this tag's class
									// loader. getDeclaredFields lists only fields declared on that
									// class, static ones included, not inherited ones; a class
									// this loader cannot find throws, and the catch below ends the
									// rendering there.
									Class clas = HiddenDataTag.class.getClassLoader().loadClass(pack);
									Field[] fields = clas.getDeclaredFields();
									for (int k = 0; k < fields.length; k++) {
										// Lets private fields be read with get.
										fields[k].setAccessible(true);
										handlers.append("<input type=\"hidden\"");
										this.appendAttribute(handlers, "id",getId());
										this.appendAttribute(handlers, "name",fields[k].getName());
										if (fields[k].get(obj) != null) {
											handlers.append(" value=\""+ escapeValue(fields[k].get(obj)) + "\"></input>\n");
										} else {
											handlers.append(" value=\"\"></input>\n");
										}
									}

								}else{
									handlers.append("<input type=\"hidden\"");
									this.appendAttribute(handlers, "id",getId());
									this.appendAttribute(handlers, "name", getName());
	 								handlers.append(" value=\""+ escapeValue(arr[i]) +"\"></input>\n");
								}
							
							}
						} else if (objValue instanceof Map) {
							Map map = (Map) this.getItem();
							// Keys are copied into an array and visited by position up to
							// map.size(). A value of a non-simple type is written as its fields,
							// named by field name, so its key appears nowhere in the output.
							Object[] array = map.keySet().toArray();
							
						// Example: for a map {a=1, b=null} and excludeProp "a", key a sets index
						// to its own position and is skipped, while b yields one input named b
						// with an empty value.
						if(getExcludeProp()!=null){
							excludeProp = this.getExcludeProp().split(",");
							for (int i = 0; i < map.size(); i++) {
								String pack = map.get(array[i]) != null ? map.get(array[i]).getClass().getName() : null;
								Object obj = map.get(array[i]);
								
								// Tokens are compared exactly, with no trimming, so excludeProp
								// "a, b" skips keys a and " b" but not b.
								for(int j=0;j<excludeProp.length;j++){
									if(array[i].equals(excludeProp[j])){
										index=i;
									}
								}
								if(index!=i){
									if(map.get(array[i])!=null){
										if (!(obj instanceof Object[]) && !(obj instanceof List) && !(obj instanceof Map)
											&& !(obj instanceof Character) && !(obj instanceof Byte)
											&& !(obj instanceof Short) && !(obj instanceof Boolean)
											&& !(obj instanceof Long) && !(obj instanceof String)
											&& !(obj instanceof Date) && !(obj instanceof Integer)
											&& !(obj instanceof Double) && !(obj instanceof Float)) {
											// Same reflection as the array branch: the value's
											// class is reloaded by name and each declared field
											// becomes an input.
											Class clas = HiddenDataTag.class.getClassLoader().loadClass(pack);
											Field[] fields = clas.getDeclaredFields();
											for (int j = 0; j < fields.length; j++) {
												fields[j].setAccessible(true);
												handlers.append("<input type=\"hidden\"");
												this.appendAttribute(handlers, "id",getId());
												this.appendAttribute(handlers, "name",fields[j].getName());
												if (fields[j].get(obj) != null) {
													handlers.append(" value=\""+ escapeValue(fields[j].get(obj))+ "\"></input>\n");
												} else {
													handlers.append(" value=\"\"></input>\n");
												}
											}

										}else{
											handlers.append("<input type=\"hidden\"");
											this.appendAttribute(handlers, "id",getId());
											this.appendAttribute(handlers, "name", array[i]);
											handlers.append(" value=\""+ escapeValue(map.get(array[i])) +"\"></input>\n");
										}
									}else{
										// A null value still yields an input for its key, with an
										// empty value.
										handlers.append("<input type=\"hidden\"");
										this.appendAttribute(handlers, "id",getId());
										this.appendAttribute(handlers, "name", array[i]);
										handlers.append(" value=\"\"></input>\n");
									}
								}
							 }
							}else if(getIncludeProp()!=null){
								   // Split on commas with no trimming, the same way as
								   // excludeProp.
								   includeProp = this.getIncludeProp().split(",");
								   for (int i = 0; i < map.size(); i++) {
										String pack = map.get(array[i]) != null ? map.get(array[i]).getClass().getName() : null;
										Object obj = map.get(array[i]);
										
										// A key is written once for each token equal to it, so a
										// name listed twice gives duplicate inputs; keys not
										// listed produce nothing.
										for(int j=0;j<includeProp.length;j++){
											if(array[i].equals(includeProp[j])){
												if(map.get(array[i])!=null){
													if (!(obj instanceof Object[]) && !(obj instanceof List) && !(obj instanceof Map)
														&& !(obj instanceof Character) && !(obj instanceof Byte)
														&& !(obj instanceof Short) && !(obj instanceof Boolean)
														&& !(obj instanceof Long) && !(obj instanceof String)
														&& !(obj instanceof Date) && !(obj instanceof Integer)
														&& !(obj instanceof Double) && !(obj instanceof Float)) {
														Class clas = HiddenDataTag.class.getClassLoader().loadClass(pack);
														Field[] fields = clas.getDeclaredFields();
														for (int k = 0; k < fields.length; k++) {
															fields[k].setAccessible(true);
															handlers.append("<input type=\"hidden\"");
															this.appendAttribute(handlers, "id",getId());
															this.appendAttribute(handlers, "name",fields[k].getName());
															if (fields[k].get(obj) != null) {
																handlers.append(" value=\""+ escapeValue(fields[k].get(obj))+ "\"></input>\n");
															} else {
																handlers.append(" value=\"\"></input>\n");
															}
														}

													}else{
														
														handlers.append("<input type=\"hidden\"");
														this.appendAttribute(handlers, "id",getId());
														this.appendAttribute(handlers, "name", array[i]);
														handlers.append(" value=\""+ escapeValue(map.get(array[i])) +"\"></input>\n");
													}
												}else{
													handlers.append("<input type=\"hidden\"");
													this.appendAttribute(handlers, "id",getId());
													this.appendAttribute(handlers, "name", array[i]);
													handlers.append(" value=\"\"></input>\n");
												}
											}
										 }
								   }
						    }else{
								// With neither filter set, every key is written.
								for (int i = 0; i < map.size(); i++) {
									String pack = map.get(array[i]) != null ? map.get(array[i]).getClass().getName() : null;
									Object obj = map.get(array[i]);
									if(map.get(array[i])!=null){
										if (!(obj instanceof Object[]) && !(obj instanceof List) && !(obj instanceof Map)
											&& !(obj instanceof Character) && !(obj instanceof Byte)
											&& !(obj instanceof Short) && !(obj instanceof Boolean)
											&& !(obj instanceof Long) && !(obj instanceof String)
											&& !(obj instanceof Date) && !(obj instanceof Integer)
											&& !(obj instanceof Double) && !(obj instanceof Float)) {
											Class clas = HiddenDataTag.class.getClassLoader().loadClass(pack);
											Field[] fields = clas.getDeclaredFields();
											for (int j = 0; j < fields.length; j++) {
												fields[j].setAccessible(true);
												handlers.append("<input type=\"hidden\"");
												this.appendAttribute(handlers, "id",getId());
												this.appendAttribute(handlers, "name",fields[j].getName());
												if (fields[j].get(obj) != null) {
													handlers.append(" value=\""+ escapeValue(fields[j].get(obj))+ "\"></input>\n");
												} else {
													handlers.append(" value=\"\"></input>\n");
												}
											}
					
										} else{
											handlers.append("<input type=\"hidden\"");
											this.appendAttribute(handlers, "id",getId());
											this.appendAttribute(handlers, "name", array[i]);
											handlers.append(" value=\""+ escapeValue(map.get(array[i])) +"\"></input>\n");
										}
									}else{
										handlers.append("<input type=\"hidden\"");
										this.appendAttribute(handlers, "id",getId());
										this.appendAttribute(handlers, "name", array[i]);
										handlers.append(" value=\"\"></input>\n");
									}					
								}
							}
					
						} else if (objValue instanceof List) {
							List list = (List) this.getItem();
							// Simple elements become one input each, named after the tag's name,
							// exactly like a scalar item.
							for (int i = 0; i < list.size(); i++) {
								Object element = list.get(i);
								if (element instanceof Character || element instanceof Byte
									|| element instanceof Short || element instanceof Boolean
									|| element instanceof Long || element instanceof String
									|| element instanceof Date || element instanceof Integer
									|| element instanceof Double || element instanceof Float) {
									handlers.append("<input type=\"hidden\"");
									this.appendAttribute(handlers, "id",getId());
									this.appendAttribute(handlers, "name", getName());
									handlers.append(" value=\""+ escapeValue(element) +"\"></input>\n");
									// Skips the reflection below, which is only for elements
									// outside the simple types.
									continue;
								}
								// Any other list element is reflected on its own runtime class. A null
								// element throws, which is caught below, and the output already
								// built is still written.
								Field[] fields = list.get(i).getClass().getDeclaredFields();
								for (int k = 0; k < fields.length; k++) {
									fields[k].setAccessible(true);
									// The filter is split again for every field of every element.
									// Example: a list of two objects with fields x and y and
									// includeProp "y" gives two inputs, both named y.
									if(getExcludeProp()!=null){
										excludeProp = this.getExcludeProp().split(",");
										for(int j=0;j<excludeProp.length;j++){
											if(fields[k].getName().equals(excludeProp[j])){
												index=k;
											}
										}
										// Skips a field whose position was stored in index by the
										// token loop.
										if(index!=k){
											handlers.append("<input type=\"hidden\"");
											this.appendAttribute(handlers, "id",getId());
											this.appendAttribute(handlers, "name",fields[k].getName());
											if (fields[k].get(list.get(i)) != null) {
												handlers.append(" value=\""+ escapeValue(fields[k].get(list.get(i))) + "\"></input>\n");
											} else {
												handlers.append(" value=\"\"></input>\n");
											}
										}
									}else if(getIncludeProp()!=null){
										 includeProp = this.getIncludeProp().split(",");
										 for(int j=0;j<includeProp.length;j++){
												if(fields[k].getName().equals(includeProp[j])){
													handlers.append("<input type=\"hidden\"");
													this.appendAttribute(handlers, "id",getId());
													this.appendAttribute(handlers, "name",fields[k].getName());
													if (fields[k].get(list.get(i)) != null) {
														handlers.append(" value=\""+ escapeValue(fields[k].get(list.get(i))) + "\"></input>\n");
													} else {
														handlers.append(" value=\"\"></input>\n");
													}
												}
										 }
									}else{
										 	handlers.append("<input type=\"hidden\"");
											this.appendAttribute(handlers, "id",getId());
											this.appendAttribute(handlers, "name",fields[k].getName());
											if (fields[k].get(list.get(i)) != null) {
												handlers.append(" value=\""+ escapeValue(fields[k].get(list.get(i))) + "\"></input>\n");
											} else {
												handlers.append(" value=\"\"></input>\n");
											}
										}
									}
									 
								}
						   }else if (objValue instanceof Character ||objValue instanceof Byte ||objValue instanceof Short 
								   ||objValue instanceof Boolean ||objValue instanceof Long || objValue instanceof String
								   ||objValue instanceof Date || objValue instanceof Integer || objValue instanceof Double
								   ||objValue instanceof Float
								   ) {
							    //简单数据类型时直接赋值给表单
								Object obj = this.getItem();
								// A single scalar item becomes one input named after the tag's
								// name.
								handlers.append("<input type=\"hidden\"");
								this.appendAttribute(handlers, "id",getId());
								this.appendAttribute(handlers, "name",getName());
								if (obj != null) {
									handlers.append(" value=\""+ escapeValue(obj) + "\"></input>\n");
								} else {
									handlers.append(" value=\"\"></input>\n");
								}
								
						 }else{
							  
							//通过反射输出对象的各个字段
								String packages = objValue.getClass().getName();
								// For a null item, getClass() above throws before this point; the
								// catch prints it and an empty string is written. Otherwise the
								// item's class is reloaded by name and only its own declared
								// fields are listed.
								Class clas = HiddenDataTag.class.getClassLoader().loadClass(packages);
								Field[] fields = clas.getDeclaredFields();
								if(this.getExcludeProp()!=null){
									excludeProp = this.getExcludeProp().split(",");
										for (int i = 0; i < fields.length; i++) {
											fields[i].setAccessible(true);
											for(int j=0;j<excludeProp.length;j++){
												if(fields[i].getName().equals(excludeProp[j])){
													index=i;
												}
											}
											// A field whose position the token loop stored in
											// index is skipped.
											if(index!=i){
												handlers.append("<input type=\"hidden\"");
												this.appendAttribute(handlers, "id",getId());
												this.appendAttribute(handlers, "name",fields[i].getName());
												if (fields[i].get(objValue) != null) {
													handlers.append(" value=\""+ escapeValue(fields[i].get(objValue)) + "\"></input>\n");
												} else {
													handlers.append(" value=\"\"></input>\n");
												}
											}	
										}
									
								}else if(this.getIncludeProp()!=null){

									// Each field is written once per token equal to its name;
									// unlisted fields produce nothing.
									includeProp = this.getIncludeProp().split(",");
									for (int i = 0; i < fields.length; i++) {
										fields[i].setAccessible(true);
										for(int j=0;j<includeProp.length;j++){
											if(fields[i].getName().equals(includeProp[j])){
												
												handlers.append("<input type=\"hidden\"");
												this.appendAttribute(handlers, "id",getId());
												this.appendAttribute(handlers, "name",fields[i].getName());
												if (fields[i].get(objValue) != null) {
													handlers.append(" value=\""+ escapeValue(fields[i].get(objValue)) + "\"></input>\n");
												} else {
													handlers.append(" value=\"\"></input>\n");
												}
											}
										}
								 }
							}else{
							     //包含属性以及排除属性都没有配置，则输出全部字段。
									for (int i = 0; i < fields.length; i++) {
										fields[i].setAccessible(true);
										handlers.append("<input type=\"hidden\"");
										this.appendAttribute(handlers, "id",getId());
										this.appendAttribute(handlers, "name",fields[i].getName());
										if (fields[i].get(objValue) != null) {
											handlers.append(" value=\""+ escapeValue(fields[i].get(objValue)) + "\"></input>\n");
										} else {
											handlers.append(" value=\"\"></input>\n");
										}
									}
								}

						}
					}
				} catch (IllegalArgumentException e) {
					// Failures are only printed; control continues to the write below, so the
					// inputs appended before a failure are still sent to the page.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			  ResponseUtil.write(pageContext, handlers.toString());
			  return EVAL_PAGE;
				
		}
	
}
