/*
 * Shared Hibernate data access for any mapped entity class, built on Spring's HibernateDaoSupport.
 * Simple lookups and saves go through the HibernateTemplate or through Criteria, and HQL goes
 * through createQuery, which binds positional ? parameters in order. The paging methods count the
 * rows first and then fetch a single page into a Page. The metadata helpers read the session
 * factory's ClassMetadata and throw IllegalArgumentException for a class that is not mapped.
 * Criteria and Query objects come from getSession(), so they belong to that session and must be
 * used while it is open.
 */
package com.valvito.rmplatform.dao.hibernate;

import com.valvito.rmplatform.dao.DaoSupport;
import com.valvito.rmplatform.dao.support.Page;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.type.Type;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Hibernate通用DAO: 不绑定实体类型, 各方法以实体类为参数.
 * 需注入sessionFactory; 子类可直接使用 getSession() / getHibernateTemplate().
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class HibernateGenericDao extends HibernateDaoSupport implements DaoSupport {

	// Finds the first standalone word "from" in any letter case; the word boundaries keep it from
	// matching inside names such as fromDate.
	private static final Pattern FROM_PATTERN = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);

	// Matches from the first "order by" to the end of the text, with DOTALL letting it span lines,
	// so everything after that point is removed.
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile("\\border\\s+by\\b.*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	// Returns null when no row has this id, which is how HibernateTemplate.get behaves.
	public <T> T get(Class<T> clazz, Serializable id) {
		return (T) getHibernateTemplate().get(clazz, id);
	}

	public <T> List<T> get(final Class<T> clazz, String propertyName, Object value) {
		return getCriteria(clazz, Restrictions.eq(propertyName, value)).list();
	}

	public <T> List<T> get(final Class<T> clazz, String propertyName, Object value, String orderBy,
			Boolean isAsc) {
		return getCriteria(clazz, orderBy, isAsc, Restrictions.eq(propertyName, value)).list();
	}

	public <T> List<T> getAll(Class<T> clazz) {
		// loadAll returns every row of the class, in no particular order.
		return getHibernateTemplate().loadAll(clazz);
	}

	public <T> List<T> getAll(Class<T> clazz, String orderBy, Boolean isAsc) {
		return getCriteria(clazz, orderBy, isAsc).list();
	}

	/**
	 * 按属性值取唯一对象, 没有时返回null
	 */
	public <T> T getUnique(Class<T> clazz, String propertyName, Object value) {
		return (T) getCriteria(clazz, Restrictions.eq(propertyName, value)).uniqueResult();
	}

	/**
	 * 判断entity的属性值(多个属性名以逗号分隔)在数据库中是否唯一, entity已有id时不与自身比较
	 */
	public <T> boolean isUnique(Class<T> clazz, Object entity, String uniquePropertyNames) {
		// Counts the rows that match every listed property; e.g. "code, orgId" adds code =
		// entity.code and orgId = entity.orgId, and then excludes the entity's own id when it has
		// one.
		Criteria criteria = getCriteria(clazz).setProjection(Projections.rowCount());
		BeanWrapperImpl wrapper = new BeanWrapperImpl(entity);
		for (String name : uniquePropertyNames.split(",")) {
			name = name.trim();
			criteria.add(Restrictions.eq(name, wrapper.getPropertyValue(name)));
		}
		ClassMetadata meta = getClassMetadata(clazz);
		// A null id means the entity has not been saved yet, so every matching row counts against
		// uniqueness.
		Serializable id = meta.getIdentifier(entity, EntityMode.POJO);
		if (id != null) {
			criteria.add(Restrictions.not(Restrictions.eq(meta.getIdentifierPropertyName(), id)));
		}
		return ((Number) criteria.uniqueResult()).intValue() == 0;
	}

	/**
	 * 保存或更新对象, 返回该对象; 新增时生成的id写回该对象.
	 * 会话中已有同一id的另一实例时(如先get再更新游离对象), 改为merge并把id写回该对象.
	 */
	public Object insertOrUpdate(final Object o) {
		return getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				try {
					// saveOrUpdate saves a transient object and writes its generated id into it,
					// or reattaches a detached one.
					session.saveOrUpdate(o);
				} catch (NonUniqueObjectException e) {
					// merge copies the state of o onto the instance already in the session; o
					// itself stays detached, which is why its id is copied back from the merged
					// instance.
					Object merged = session.merge(o);
					ClassMetadata meta = session.getSessionFactory().getClassMetadata(session.getEntityName(merged));
					meta.setIdentifier(o, session.getIdentifier(merged), EntityMode.POJO);
				}
				// Returns the caller's object, never the merged instance.
				return o;
			}
		});
	}

	public void delete(Object o) {
		getHibernateTemplate().delete(o);
	}

	public <T> void deleteById(Class<T> clazz, Serializable id) {
		// Goes through the per-id loop, so an id that does not exist is ignored instead of raising
		// an error.
		deleteByIds(clazz, new Serializable[] { id });
	}

	/**
	 * 按id逐个删除对象(级联设置生效), 返回删除的个数; 不存在的id被忽略
	 */
	public int deleteByIds(final Class clazz, final Serializable[] ids) {
		if (ids == null || ids.length == 0) {
			return 0;
		}
		Integer count = (Integer) getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				int n = 0;
				for (Serializable id : ids) {
					// Loading before deleting costs one select per id; e.g. for ids {a, b} where b
					// does not exist, the result is 1.
					Object o = session.get(clazz, id);
					if (o != null) {
						session.delete(o);
						n++;
					}
				}
				return Integer.valueOf(n);
			}
		});
		return count.intValue();
	}

	// With no criterions given, this is a plain query over every row of the class.
	public <T> Criteria getCriteria(Class<T> clazz, Criterion... criterions) {
		Criteria criteria = getSession().createCriteria(clazz);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		return criteria;
	}

	/**
	 * orderBy为空时不排序; isAsc为null时升序
	 */
	public <T> Criteria getCriteria(Class<T> clazz, String orderBy, Boolean isAsc, Criterion... criterions) {
		Criteria criteria = getCriteria(clazz, criterions);
		if (orderBy != null && orderBy.length() > 0) {
			// Only Boolean.FALSE gives descending order.
			criteria.addOrder(Boolean.FALSE.equals(isAsc) ? Order.desc(orderBy) : Order.asc(orderBy));
		}
		return criteria;
	}

	/**
	 * HQL查询, values按顺序绑定到 ? 参数
	 */
	public Query createQuery(final String hql, Object... values) {
		return setParameters(getSession().createQuery(hql), values, null);
	}

	public Query createQuery(String hql, Object[] values, Type[] types) {
		return setParameters(getSession().createQuery(hql), values, types);
	}

	public Query createQuery(StatelessSession hibernateSession, String hql, Object[] values) {
		return setParameters(hibernateSession.createQuery(hql), values, null);
	}

	public Query createQuery(StatelessSession hibernateSession, String hql, Object[] values, Type[] types) {
		return setParameters(hibernateSession.createQuery(hql), values, types);
	}

	// Indexes are the zero-based positions of ? in the query text; when types is given, it needs
	// an entry for every value.
	private static Query setParameters(Query query, Object[] values, Type[] types) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (types != null) {
					query.setParameter(i, values[i], types[i]);
				} else {
					query.setParameter(i, values[i]);
				}
			}
		}
		return query;
	}

	/**
	 * 执行HQL更新/删除, values绑定全部 ? 参数; values为null时不绑定参数
	 */
	public int bulkUpdate(String hql, Object... values) {
		return getHibernateTemplate().bulkUpdate(hql, values);
	}

	/**
	 * 执行只含一个 ? 参数的HQL删除, 每个值执行一次, 返回删除的总行数
	 */
	public int bulkDelete(String hql, Object... values) {
		int count = 0;
		if (values != null) {
			for (Object value : values) {
				// e.g. values {a, b} runs the statement twice, once with a and once with b, and
				// adds up both row counts.
				count += getHibernateTemplate().bulkUpdate(hql, value);
			}
		}
		return count;
	}

	public int executeUpdate(String hql, Object... values) {
		return createQuery(hql, values).executeUpdate();
	}

	public int executeUpdate(String hql, Object[] values, Type[] types) {
		return createQuery(hql, values, types).executeUpdate();
	}

	public int executeDelete(String hql, String... values) {
		// The cast hands over the strings as the parameter array itself, so each string is bound
		// to its own ? in order.
		return createQuery(hql, (Object[]) values).executeUpdate();
	}

	/**
	 * Criteria分页查询, pageNo从1开始. 计数时暂时去掉排序并用行数投影, 之后恢复原投影、结果转换和排序.
	 */
	public Page pagedQuery(Criteria criteria, int pageNo, int pageSize) {
		// Depends on Hibernate's CriteriaImpl; a Criteria of any other implementation fails here
		// with ClassCastException.
		CriteriaImpl impl = (CriteriaImpl) criteria;
		Projection projection = impl.getProjection();
		ResultTransformer transformer = impl.getResultTransformer();

		// The orderings are taken out and kept aside so the count query carries no order by; they
		// are put back after counting.
		List<CriteriaImpl.OrderEntry> orderEntries = new ArrayList<CriteriaImpl.OrderEntry>();
		for (Iterator it = impl.iterateOrderings(); it.hasNext();) {
			orderEntries.add((CriteriaImpl.OrderEntry) it.next());
			it.remove();
		}

		// In CriteriaImpl, setProjection also replaces the result transformer, which is why both
		// the projection and the transformer are restored below.
		long totalCount = ((Number) criteria.setProjection(Projections.rowCount()).uniqueResult()).longValue();

		criteria.setProjection(projection);
		criteria.setResultTransformer(transformer);
		for (CriteriaImpl.OrderEntry entry : orderEntries) {
			// Each order is added back to the criteria it came from, which may be a sub-criteria
			// rather than the root.
			entry.getCriteria().addOrder(entry.getOrder());
		}

		// When nothing matches, the page fetch is skipped and an empty page is returned.
		if (totalCount < 1) {
			return new Page(0, 0, pageSize, new ArrayList());
		}
		int startIndex = Page.getStartOfPage(pageNo, pageSize);
		// The start row computed by Page becomes the first result, and pageSize caps the number of
		// rows fetched.
		List list = criteria.setFirstResult(startIndex).setMaxResults(pageSize).list();
		return new Page(startIndex, totalCount, pageSize, list);
	}

	/**
	 * HQL分页查询, pageNo从1开始. 总数由去掉select和order by后的count查询得到.
	 */
	public Page pagedQuery(String hql, int pageNo, int pageSize, Object... values) {
		// Counting first means an empty result costs a single query.
		long totalCount = countTotal(hql, values);
		if (totalCount < 1) {
			return new Page(0, 0, pageSize, new ArrayList());
		}
		int startIndex = Page.getStartOfPage(pageNo, pageSize);
		List list = createQuery(hql, values).setFirstResult(startIndex).setMaxResults(pageSize).list();
		return new Page(startIndex, totalCount, pageSize, list);
	}

	public long countTotal(final String hql, final Object... values) {
		// e.g. "select u from User u where u.age > ? order by u.name" becomes "select count(*)
		// from User u where u.age > ?", using the same bound values.
		String countHql = "select count(*) " + removeSelect(removeOrders(hql));
		return ((Number) createQuery(countHql, values).uniqueResult()).longValue();
	}

	public long countPage(final String hql, final int pageSize, final Object... values) {
		long total = countTotal(hql, values);
		// Ceiling division: 25 rows at 10 per page gives (25 + 9) / 10 = 3 pages; a pageSize of 0
		// throws ArithmeticException.
		return (total + pageSize - 1) / pageSize;
	}

	public void evict(Object entity) {
		getHibernateTemplate().evict(entity);
	}

	public void flush() {
		getHibernateTemplate().flush();
	}

	public void clear() {
		getHibernateTemplate().clear();
	}

	/**
	 * 实体的主键属性名
	 */
	public String getIdName(Class clazz) {
		return getClassMetadata(clazz).getIdentifierPropertyName();
	}

	/**
	 * 实体的主键属性类型
	 */
	public Class getIdPropType(Class clazz) {
		return getClassMetadata(clazz).getIdentifierType().getReturnedClass();
	}

	/**
	 * 实体属性的类型
	 */
	public Class getPropertyType(Class clazz, String propertyName) {
		return getClassMetadata(clazz).getPropertyType(propertyName).getReturnedClass();
	}

	/**
	 * 新开一个无状态会话, 由调用者关闭
	 */
	public StatelessSession getStatelessSession() {
		return getSessionFactory().openStatelessSession();
	}

	private ClassMetadata getClassMetadata(Class clazz) {
		ClassMetadata meta = getSessionFactory().getClassMetadata(clazz);
		// The session factory returns null metadata for a class it does not map.
		if (meta == null) {
			throw new IllegalArgumentException("Class " + clazz.getName() + " is not mapped in the session factory");
		}
		return meta;
	}

	/**
	 * 去掉HQL/SQL中第一个from之前的部分(select子句)
	 */
	protected static String removeSelect(String hql) {
		Matcher m = FROM_PATTERN.matcher(hql);
		// When the text contains no "from", it is returned unchanged.
		return m.find() ? hql.substring(m.start()) : hql;
	}

	/**
	 * 去掉HQL中的order by子句
	 */
	private static String removeOrders(String hql) {
		return ORDER_BY_PATTERN.matcher(hql).replaceAll("");
	}
}
