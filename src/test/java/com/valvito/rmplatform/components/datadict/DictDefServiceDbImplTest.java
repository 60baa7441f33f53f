/*
 * Runs DictDefService and DictCache against the Spring context from dict-test-context.xml. One
 * test covers saving, filtered paging, update by id and deletion of dictionary definitions; the
 * other covers how the cache files items under a definition's id as that id changes.
 */
package com.valvito.rmplatform.components.datadict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.valvito.rmplatform.components.datadict.impl.DictDefDbImpl;
import com.valvito.rmplatform.components.datadict.impl.DictItemXmlImpl;
import com.valvito.rmplatform.components.datadict.service.DictDefService;
import com.valvito.rmplatform.dao.support.Page;

/** Dictionary definitions saved, paged with a filter, changed and deleted through HibernateGenericDao; their cache keys. */
public class DictDefServiceDbImplTest {

	/**
	 * Created once per class and closed after all tests, so both tests work on the same stored
	 * definitions.
	 */
	private static ClassPathXmlApplicationContext ctx;
	private static DictDefService service;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("dict-test-context.xml");
		service = (DictDefService) ctx.getBean("dictDefService");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static DictDefDbImpl def(String dictId, String name, String sysFlag) {
		DictDefDbImpl d = new DictDefDbImpl();
		d.setDictId(dictId);
		d.setDictName(name);
		d.setSysFlag(sysFlag);
		return d;
	}

	@Test
	public void saveFindPageChangeAndDelete() {
		DictDefDbImpl sex = service.saveOrUpdate(def("SEX", "Sex", "1"));
		assertNotNull("insertOrUpdate leaves the new id on the entity", sex.getUuid());
		service.saveOrUpdate(def("COLOR", "Colour", "0"));
		service.saveOrUpdate(def("SIZE", "Size", "0"));

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dictId", "s");
		Page page = service.findAllDictDefPaged(param, 1, 1);
		// SEX and SIZE contain s and COLOR does not, so two rows match, and page 1 of size 1 holds
		// one of them.
		assertEquals("ilike filter counted over all pages", 2, page.getTotalCount());
		assertEquals(1, page.getData().size());
		// SIZE has sysFlag 0 and SEX has 1, so SIZE comes first.
		assertEquals("ordered by sysFlag", "SIZE", ((DictDefDbImpl) page.getData().get(0)).getDictId());

		// a detached copy of a stored row is written in the same transaction that reads the stored one
		DictDefDbImpl changed = def("GENDER", "Gender", "1");
		changed.setUuid(sex.getUuid());
		service.saveOrUpdate(changed);
		assertEquals("Gender", service.findDictDefById(sex.getUuid()).getDictName());
		// Saving under the same uuid replaced the dictId, so a lookup by the old one finds
		// nothing.
		assertNull(service.findDictDefByDictId("SEX"));

		// An unknown id in the list does not stop the known one from being deleted.
		service.removeDictDefByIds(sex.getUuid(), "no-such-id");
		assertNull(service.findDictDefById(sex.getUuid()));
		// COLOR and SIZE remain.
		assertEquals(2, service.findAllDictDef().size());
	}

	@Test
	public void cacheReadsDottedIdsAsUnderscoresAndKeepsItemsWhenADefinitionChanges() {
		DictCache cache = (DictCache) ctx.getBean("dictCache");
		DictDefDbImpl def = service.saveOrUpdate(def("t.shape", "Shape", "0"));
		DictItemXmlImpl round = new DictItemXmlImpl();
		round.setDictKey("o");
		round.setDictValue("Round");
		cache.putDictItem(def.getDictId(), round);
		assertEquals("the key DictUtil reads", "Round", cache.getDictItem("t_shape", "o").getDictValue());

		DictDefDbImpl renamed = def("t.form", "Form", "0");
		renamed.setUuid(def.getUuid());
		service.saveOrUpdate(renamed);
		// The rename moves the definition to the new key and drops the old one.
		assertNull(cache.getDictDef("t_shape"));
		assertEquals("items follow the changed definition", "Round", cache.getDictItem("t_form", "o").getDictValue());
		service.removeDictDefByIds(def.getUuid());
		// After deletion, no items remain under the dotted id.
		assertNull(cache.getDictItems("t.form"));
	}
}
