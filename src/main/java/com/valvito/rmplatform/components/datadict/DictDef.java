/*
 * Contract for a dictionary category definition: an id paired with a display name.
 */
package com.valvito.rmplatform.components.datadict;

/**
 * 字典定义接口
 *
 */
public interface DictDef {
    public String getDictId();

    public void setDictId(String dictId);

    public String getDictName();

    public void setDictName(String dictName);
}
