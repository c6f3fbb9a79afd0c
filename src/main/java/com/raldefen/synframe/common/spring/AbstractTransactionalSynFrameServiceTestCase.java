/*
 * Base class for Spring JUnit 4 tests that load applicationContext.xml from the classpath and run
 * each test inside a transaction. flush writes pending Hibernate changes within that transaction.
 */
package com.raldefen.synframe.common.spring;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests;

@ContextConfiguration(locations = {"classpath:/applicationContext.xml"})
public abstract class AbstractTransactionalSynFrameServiceTestCase extends
		AbstractTransactionalJUnit4SpringContextTests {

	protected final long id = -99999999L;
	@Resource
	private SessionFactory sessionFactory;
	
	/**
	 * 刷新数据库操作
	 */
	protected void flush() {
		HibernateTemplate ht = new HibernateTemplate();
		ht.setSessionFactory(sessionFactory);
		ht.flush();
	}

	/**
	 * 根据map对象中的字段来拼接insert语句
	 * 	insert into 表名 ( key,key ) values ( val,val )
	 * @param map
	 * @param tableName
	 * @return
	 */
	public static String getInsertSql(Map<String, Object> map, String tableName) {
		StringBuilder sql = new StringBuilder();
		sql.append(" insert into ").append(tableName).append(" ( ");
		// Keys and values are joined in the map's own iteration order, so each column matches its
		// value. Values go in as plain text without quoting. For example, {a=1, b='x'} with table
		// t gives " insert into t ( a,b ) values ( 1,'x' ) ".
		sql.append(StringUtils.join(map.keySet(), ",")).append(" ) values ( ");
		sql.append(StringUtils.join(map.values(), ",")).append(" ) ");
		return sql.toString();
	}
}
