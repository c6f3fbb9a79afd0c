/*
 * Generic Hibernate DAO. The constructor resolves the entity class from the subclass's type
 * argument, and the injected SessionFactory supplies the transaction-bound session. Save, load,
 * delete and Criteria queries all run on that session, so every call needs an active Spring
 * transaction.
 */
package com.raldefen.synframe.common.orm;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.proxy.HibernateProxy;

/**
 * 实体DAO基类，实体类型取自子类声明的泛型参数，如DeptDao extends TreeDataDao&lt;Dept&gt;。
 * 使用Spring上下文中的SessionFactory，在其事务中工作
 *
 * @param <T> 实体类型
 */
public class HibernateEntityDao<T> {

    /** DAO所管理的实体类型 */
    protected Class<T> entityClass;

    private SessionFactory sessionFactory;

    @SuppressWarnings("unchecked")
    public HibernateEntityDao() {
        // getClass() is the concrete subclass, so new DeptDao() gives Dept; a direct new
        // HibernateEntityDao() throws because there is no type argument above it.
        entityClass = GenericsUtils.getSuperClassGenericType(getClass());
    }

    @Resource
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * 当前Spring事务所绑定的Session
     */
    protected Session getSession() {
        // getCurrentSession relies on the running Spring transaction, which is why the example
        // uses TransactionTemplate and the tests run transactionally.
        return sessionFactory.getCurrentSession();
    }

    public void save(T entity) {
        getSession().saveOrUpdate(entity);
    }

    /**
     * 按id取得已加载的实体（不是未初始化的代理），不存在时为null
     */
    @SuppressWarnings("unchecked")
    public T getById(Serializable id) {
        Object entity = getSession().get(entityClass, id);
        // get can return a proxy already held in the session, and unwrapping gives the real
        // entity; a missing id gives null and skips this step.
        if (entity instanceof HibernateProxy) {
            entity = ((HibernateProxy) entity).getHibernateLazyInitializer().getImplementation();
        }
        return (T) entity;
    }

    /**
     * 按id删除，删除语句立即执行，随后的SQL可见
     */
    public void removeByIds(Serializable[] ids) {
        for (Serializable id : ids) {
            getSession().delete(getById(id));
        }
        // Flushed once after the loop so all deletes reach the database before any later SQL in
        // the same transaction.
        getSession().flush();
    }

    @SuppressWarnings("unchecked")
    public List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc) {
        return createCriteria(orderBy, isAsc, Restrictions.eq(propertyName, value)).list();
    }

    public Criteria createCriteria(Criterion... criterions) {
        Criteria criteria = getSession().createCriteria(entityClass);
        for (Criterion c : criterions) {
            criteria.add(c);
        }
        return criteria;
    }

    public Criteria createCriteria(String orderBy, boolean isAsc, Criterion... criterions) {
        return createCriteria(criterions).addOrder(isAsc ? Order.asc(orderBy) : Order.desc(orderBy));
    }
}
