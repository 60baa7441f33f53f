package com.valvito.rmplatform.it;

/**
 * A metadata model over the parameter table (ParamConfig, SYS_SEC_PARAM_CONFIG) made through the console URLs as a
 * user makes it: stored in the database and deployed to XML, paramId required and a business key (XML store), one
 * query transaction in each store. Removed again by {@link #remove()}.
 */
class ParamModel {

	final WebClient web;
	final String name;
	final String xmlTrans;
	final String hbnTrans;
	final String uuid;

	ParamModel(WebClient web, String suffix) throws Exception {
		this.web = web;
		name = "param" + suffix;
		xmlTrans = "TX" + suffix;
		hbnTrans = "TH" + suffix;
		String model = "modelName=" + name + "&tableName=SYS_SEC_PARAM_CONFIG&primaryKey=uuid&comment=" + name
				+ "&className=com.valvito.rmplatform.security.entity.ParamConfig";
		web.post("/metaModel_save.action?" + model);
		// the model's id, through the generic list feed over an XML model of the model table itself
		web.post("/consoleMetaModelXml_save.action?modelName=tables" + suffix + "&tableName=SYS_META_TABLES"
				+ "&className=com.valvito.rmplatform.components.metadata.MetaModel&deployFlag=1");
		web.post("/consoleMetaModelXml_loadField.action?modelName=tables" + suffix + "&tableName=SYS_META_TABLES"
				+ "&className=com.valvito.rmplatform.components.metadata.MetaModel&deployFlag=1");
		String json = web.get("/metadataJson_getMetadataJson.action?modelName=tables" + suffix
				+ "&textField=modelName&valueField=uuid&q=" + name);
		web.post("/consoleMetaModelXml_remove.action", "modelNames", "tables" + suffix);
		uuid = json.replaceAll(".*\"uuid\":\"([^\"]+)\".*", "$1");
		web.post("/metaModel_loadField.action?uuid=" + uuid + "&" + model);
		web.post("/metaModel_deployToXml.action?uuid=" + uuid + "&entityMapping=1&" + model);
		web.post("/metaModelFieldXml_save.action?modelName=" + name + "&propertyName=paramId&comment=code"
				+ "&propertyType=java.lang.String&dbcolumn=PARAM_ID&maxlength=100&isNotNull=1&isBizKey=1&useFlag=1"
				+ "&label=field.paramId&type=text&orderFlag=2&labelOld=field.paramId&labelName=code&labelNameOld=code");
		String list = "&listFields=uuid&listFields=paramId&listFields=paramValue&listFields=status"
				+ "&formviewTypeuuid=text&formviewTypeparamId=text&formviewTypeparamValue=text&formviewTypestatus=text"
				+ "&editFlagsuuid=1&editFlagsparamId=1&editFlagsparamValue=1&editFlagsstatus=1"
				+ "&viewLabeluuid=field.uuid&viewLabelparamValue=field.paramValue&viewLabelstatus=field.status";
		web.post("/queryTransFromXml_saveQueryTransWithFields.action?transId=" + xmlTrans + "&transName=" + name
				+ "&transType=QUERY&modelName=" + name + "&queryFields=paramId&viewLabelparamId=field.paramId"
				+ "&viewTypeparamId=text&queryModeparamId=ANYWHERE&viewSingleFlagparamId=0" + list);
		web.post("/queryTransHbn_saveQueryTransWithFields.action?transId=" + hbnTrans + "&transName=" + name
				+ "&transType=QUERY&modelName=" + name + "&transUuid=&checkboxName=1&propertyName1=paramId"
				+ "&viewType=text&queryMode=ANYWHERE&viewSingleFlag=0&viewLabel1=field.paramId&checkboxNames=1,2,3,4"
				+ "&listpropertyName1=uuid&listpropertyName2=paramId&listpropertyName3=paramValue"
				+ "&listpropertyName4=status&viewLabels1=field.uuid&viewLabels2=field.paramId&viewLabels3=field.paramValue"
				+ "&viewLabels4=field.status&formviewType=hidden&formviewType=text&formviewType=text"
				+ "&formviewType=text&editFlags=1&editFlags=1&editFlags=1&editFlags=1");
	}

	/** The ids of the rows a list page shows, in its order. */
	static java.util.List<String> ids(String page) {
		java.util.List<String> ids = new java.util.ArrayList<String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("type=\"checkbox\" name=\"uuid\" value=\"(\\w+)\"")
				.matcher(page);
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	/** Whether a list page shows a cell with that text. */
	static boolean cell(String page, String text) {
		return page.matches("(?s).*>\\s*" + text + "\\s*<.*");
	}

	void remove() throws Exception {
		web.post("/queryTransHbn_removeQueryTrans.action", "transId", hbnTrans);
		web.post("/metaModel_remove.action", "modelName2deploy", name);
	}
}
