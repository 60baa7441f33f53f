/*
 * Looks up a DBMetadataReader from the application context by a fixed bean id, with one getter
 * each for Oracle, DB2 and SQL Server. It can also choose a reader from the configured driver
 * class: it reads the system message jdbc.driverClassName and tests it for oracle, sqlserver and
 * db2 in that order, using the first getter that matches.
 */
package com.valvito.rmplatform.components.impl.codegen;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.util.MessageUtil;

/**
 * 数据库元数据工厂，负责根据数据库类型创建对应数据库类型的元数据
 */
public class DBMetadataReaderFactory {
    
    /**
     * Oracle数据库元数据生成器BeanId
     */
    final public static String DB_METADATA_READER_ORACLE   = "dbMetadataReadServiceOracle";
    
    /**
     * Db2数据库元数据生成器BeanId
     */
    final public static String DB_METADATA_READER_DB2      = "dbMetadataReadServiceDb2";
    
    /**
     * SqlServer数据库元数据生成器BeanId
     */
    final public static String DB_METADATA_READER_SQLSERVER = "dbMetadataReadServiceSqlServer";
    
    /**
     * 返回Oracle数据库元数据生成器
     * @return
     */
    public static DBMetadataReader getDBMetadataReaderOracle(){
    	// Each getter casts the bean it finds, so a bean under that id that is not a
    	// DBMetadataReader fails with a ClassCastException.
    	return (DBMetadataReader)ContextHolder.getBean(DB_METADATA_READER_ORACLE); 
    }
    
    /**
     * 返回Db2数据库元数据生成器
     * @return
     */
    public static DBMetadataReader getDBMetadataReaderDb2(){
    	return (DBMetadataReader)ContextHolder.getBean(DB_METADATA_READER_DB2); 
    }
    
    /**
     * 返回SqlServer数据库元数据生成器
     * @return
     */
    public static DBMetadataReader getDBMetadataReaderSqlServer(){
    	return (DBMetadataReader)ContextHolder.getBean(DB_METADATA_READER_SQLSERVER); 
    }
    
    /**
     * 返回通过DriverClassName自动获取数据库DB元数据生成器
     * @return
     */
    public static DBMetadataReader getDBMetadataReaderByDriverClassName(){
    		String driverClassName = MessageUtil.getSysMessage("jdbc.driverClassName");
    		// The test is a case-sensitive substring check, so oracle.jdbc.OracleDriver selects
    		// the Oracle reader; a missing name, or one that contains none of the three words,
    		// returns null.
    		if(driverClassName!=null && driverClassName.contains("oracle")){
    			 return getDBMetadataReaderOracle();
    		}else if(driverClassName!=null && driverClassName.contains("sqlserver")){
    			 return getDBMetadataReaderSqlServer();
    		}else if(driverClassName!=null && driverClassName.contains("db2")){
    			 return getDBMetadataReaderDb2();
    		}
    		return null;
    }
}
