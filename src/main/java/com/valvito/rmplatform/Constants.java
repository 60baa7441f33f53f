package com.valvito.rmplatform;

/**
 * 平台变量常量
 *
 */
public final class Constants {

    /**基础平台根包路径*/
    public static final String PLATFORM_ROOT_PKG = "com.valvito.rmplatform";

    /**业务模块根包路径*/
    public static final String CONTEXT_ROOT_PKG = "com.valvito.rpm";

    /**业务有效标志常量值对象*/
    public static final class ValidFlag {

        /**业务有效*/
        public static final String VALID = "1";

        /**业务进入修改备份*/
        public static final String MODIFY_BACKUP = "-1";

        /**业务数据失效*/
        public static final String DELETE = "0";

        /**审核*/
        public static final String AUDITING = "2" ;
    }
}
