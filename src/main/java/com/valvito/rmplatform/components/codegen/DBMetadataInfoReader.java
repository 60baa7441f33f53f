package com.valvito.rmplatform.components.codegen;

/**
 * 元数据库取值接口(基于数据库信息表)
 */
public interface DBMetadataInfoReader extends DBMetadataReader {

}
