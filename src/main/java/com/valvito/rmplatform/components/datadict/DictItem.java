/*
 * Contract for one dictionary entry: a key paired with its display value.
 */
package com.valvito.rmplatform.components.datadict;

/**
 * 字典项接口
 *
 */
public interface DictItem {

    public String getDictKey();

    public void setDictKey(String dictKey);

    public String getDictValue();

    public void setDictValue(String dictValue);
}
