package com.valvito.rmplatform.components.datadict;

/**
 * 字典类型
 *
 */
public class DictType {
    
    /** 系统级字典 */
    public static final int SYSTEM = 1;
    
    /** 业务级字典 */
    public static final int BIZ = 2;
    
}
