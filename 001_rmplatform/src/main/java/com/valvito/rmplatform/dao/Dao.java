package com.valvito.rmplatform.dao;

import java.io.Serializable;
import java.util.List;

/**
 *
 * @param <T>
 */
public interface Dao<T> {

    /**
     * 获取对象
     *
     * @param id
     * @return
     */
    T get(Serializable id);

    /**
     * 获取所有数据
     *
     * @return
     */
    List<T> getAll();

    /**
     * 保存实体对象
     *
     * @param fundAccount
     */
    void save(T fundAccount);

    /**
     * 删除实体对象
     *
     * @param entity
     */
    void remove(T entity);

    /**
     * 通过id删除实体对象
     *
     * @param id
     */
    void removeById(Serializable id);

}
