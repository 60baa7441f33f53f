/*
 * Checks that MetadataService loads a stored query transaction and turns request parameters into
 * conditions over dictionary items. start saves a model for DictItemDbImpl, a QUERY transaction
 * with range, contains and exact fields on sortNo, dictKey and status, and six items, all in one
 * transaction. The test then pages and sorts the matches, and keys renders each result list as
 * comma-joined dictKeys for compact comparison.
 */
package com.valvito.rmplatform.components.impl.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import com.valvito.rmplatform.components.datadict.impl.DictItemDbImpl;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.dao.support.Page;

/** A stored query transaction (BETWEEN, ANYWHERE like, EXACT) loaded by the engines and run over SYS_DICT_ITEM rows. */
public class MetadataServiceQueryTransTest {

	private static ClassPathXmlApplicationContext ctx;
	private static MetadataService service;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("metadata-test-context.xml");
		service = (MetadataService) ctx.getBean("metadataHbnService");
		final HibernateTemplate ht = new HibernateTemplate((SessionFactory) ctx.getBean("sessionFactory"));
		// Setup runs in one transaction, so all rows are committed before any test queries them.
		new TransactionTemplate((HibernateTransactionManager) ctx.getBean("transactionManager"))
				.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				MetaModel model = new MetaModel();
				model.setModelName("DictItem");
				model.setClassName(DictItemDbImpl.class.getName());
				model.setPrimaryKey("uuid");
				ht.save(model);
				QueryTrans trans = new QueryTrans();
				trans.setTransId("Q_DICT_ITEM");
				trans.setTransType("QUERY");
				trans.setModel(model);
				ht.save(trans);
				// The order argument becomes viewOrderFlag, which makes sortNo the first query
				// field when the transaction is loaded.
				queryField(ht, trans, model, "sortNo", "java.lang.Integer", "BETWEEN", 1);
				queryField(ht, trans, model, "dictKey", "java.lang.String", "ANYWHERE", 2);
				queryField(ht, trans, model, "status", "java.lang.Integer", "EXACT", 3);
				// Parallel arrays: item i gets keys[i], statuses[i] and sortNos[i]. grape is the
				// only status-0 row, and cherry and grape share sortNo 3.
				String[] keys = { "apple", "banana", "cherry", "grape", "mango", "papaya" };
				int[] statuses = { 1, 1, 1, 0, 1, 1 };
				int[] sortNos = { 1, 2, 3, 3, 4, 5 };
				for (int i = 0; i < keys.length; i++) {
					DictItemDbImpl item = new DictItemDbImpl();
					item.setDictKey(keys[i]);
					item.setStatus(statuses[i]);
					item.setSortNo(sortNos[i]);
					ht.save(item);
				}
			}
		});
	}

	private static void queryField(HibernateTemplate ht, QueryTrans trans, MetaModel model, String prop, String type,
			String mode, int order) {
		// Saved in reference order: the view, then the field that points at it, then the query
		// field that points at the field and the transaction.
		MetaModelFieldView view = new MetaModelFieldView();
		view.setModel(model);
		view.setType("text");
		ht.save(view);
		MetaModelField field = new MetaModelField();
		field.setModel(model);
		field.setView(view);
		field.setPropertyName(prop);
		field.setPropertyType(type);
		field.setUseFlag("1");
		ht.save(field);
		QueryField qf = new QueryField();
		qf.setTrans(trans);
		qf.setField(field);
		qf.setQueryMode(mode);
		qf.setViewType("text");
		qf.setViewOrderFlag(order);
		ht.save(qf);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * For apple and banana this gives apple,banana; an empty list gives an empty string.
	 */
	private static String keys(List rows) {
		StringBuilder sb = new StringBuilder();
		for (Object row : rows) {
			sb.append(sb.length() == 0 ? "" : ",").append(((DictItemDbImpl) row).getDictKey());
		}
		return sb.toString();
	}

	@Test
	public void betweenLikeAndExactConditionsSelectTheRows() {
		QueryTrans trans = service.getQueryTrans("Q_DICT_ITEM");
		assertEquals("query fields loaded in view order", 3, trans.getQueryFields().size());
		assertEquals("sortNo", trans.getQueryFields().get(0).getField().getPropertyName());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sortNoBegin", "2"); // inclusive bounds
		params.put("sortNoEnd", "4");
		params.put("dictKey", "an"); // like %an%
		params.put("status", "1"); // cast to Integer by the field's type
		Page page = service.query(trans, params, 1, 10, "sortNo", Boolean.TRUE);
		assertNotNull(page);
		// sortNo 2 to 4 keeps banana, cherry, grape and mango; status 1 drops grape; containing an
		// drops cherry, which leaves banana and mango.
		assertEquals(2, page.getTotalCount());
		assertEquals("banana,mango", keys(page.getData()));

		// Descending order is mango, banana, so page 2 of size 1 holds banana while the total
		// stays 2.
		Page second = service.query(trans, params, 2, 1, "sortNo", Boolean.FALSE);
		assertEquals(2, second.getTotalCount());
		assertEquals("banana", keys(second.getData()));

		// an open lower bound and no like value: every status-1 row up to sortNo 3
		params.remove("sortNoBegin");
		params.remove("dictKey");
		params.put("sortNoEnd", "3");
		// Status 1 and sortNo up to 3 keep apple, banana and cherry, ordered by sortNo and then
		// dictKey.
		List rows = service.query(trans, params, new String[] { "sortNo", "dictKey" }, new Boolean[] { Boolean.TRUE,
				Boolean.TRUE });
		assertEquals("apple,banana,cherry", keys(rows));
	}
}
