package com.valvito.rmplatform.components.metadata.engine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.ParamConfig;

/**
 * The grid rows of query2: text and hidden values (numbers unquoted; the hidden key is what the grid's buttons send),
 * and "--" for the other view types (flag).
 */
public class MetadataJsonUtilTest {

	private static ListField column(String prop, String type) {
		MetaModelFieldView view = new MetaModelFieldView();
		view.setType(type);
		MetaModelField field = new MetaModelField();
		field.setPropertyName(prop);
		field.setView(view);
		ListField lf = new ListField();
		lf.setField(field);
		return lf;
	}

	@Test
	public void rowsAreValidJsonForEveryViewType() {
		ParamConfig p = new ParamConfig();
		p.setUuid("u1");
		p.setParamId("maxTabs");
		p.setParamValue("10");
		QueryTrans trans = new QueryTrans();
		// The JSON keys follow this column order.
		trans.setListFields(new ArrayList<ListField>(Arrays.asList(column("uuid", "hidden"), column("paramId", "text"),
				column("paramValue", "text"), column("status", "flag"))));
		List<ParamConfig> rows = Arrays.asList(p);
		// "10" parses as an int and goes out unquoted. The flag column is rendered as "--"
		// whatever the row holds.
		assertEquals("{\"total\":1,\"rows\":[{\"uuid\":\"u1\",\"paramId\":\"maxTabs\",\"paramValue\":10,\"status\":\"--\"}]}",
				MetadataJsonUtil.getListFieldDataJson(new Page<ParamConfig>(0, 1, 10, rows), trans));
		// text that is not plain int text, such as a code with leading zeros, stays quoted
		p.setParamValue("007");
		assertEquals("{\"total\":1,\"rows\":[{\"uuid\":\"u1\",\"paramId\":\"maxTabs\",\"paramValue\":\"007\",\"status\":\"--\"}]}",
				MetadataJsonUtil.getListFieldDataJson(new Page<ParamConfig>(0, 1, 10, rows), trans));
	}
}
