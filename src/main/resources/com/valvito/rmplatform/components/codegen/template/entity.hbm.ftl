<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE hibernate-mapping PUBLIC "-//Hibernate/Hibernate Mapping DTD 3.0//EN" "http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd">
<hibernate-mapping package="${entity.entityPkg}">
	<class name="${entity.classShortName}" table="${entity.model.tableName}">
<#list entity.model.fields as f><#if f.useFlag! == "1" && f.isPrimaryKey! == "1">
		<id name="${f.propertyName}" column="${f.dbcolumn}" type="${f.propertyType}">
			<generator class="<#if f.propertyType == "java.lang.String">uuid<#else>assigned</#if>"/>
		</id>
</#if></#list>
<#list entity.model.fields as f><#if f.useFlag! == "1" && f.isPrimaryKey! != "1">
		<property name="${f.propertyName}" column="${f.dbcolumn}" type="${f.propertyType}"/>
</#if></#list>
	</class>
</hibernate-mapping>
