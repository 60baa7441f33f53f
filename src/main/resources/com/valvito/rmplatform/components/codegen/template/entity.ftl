package ${entity.entityPkg};

<#list entity.allImportTypes as t>
import ${t};
</#list>

/**
 * ${entity.model.comment!} (${entity.model.tableName!})
 */
public class ${entity.classShortName} implements java.io.Serializable {
<#list entity.model.fields as f><#if f.useFlag! == "1">

	private ${f.propertyTypeShortName} ${f.propertyName};
</#if></#list>
<#list entity.model.fields as f><#if f.useFlag! == "1">

	public ${f.propertyTypeShortName} get${f.propertyNameUpper}() {
		return ${f.propertyName};
	}

	public void set${f.propertyNameUpper}(${f.propertyTypeShortName} ${f.propertyName}) {
		this.${f.propertyName} = ${f.propertyName};
	}
</#if></#list>
}
