/*
 * Caches entities by key in a ConcurrentHashMap and, unless built with false, mirrors them in a
 * synchronized list kept in insertion order. add, set and remove update both stores, and all
 * returns that live list or a fresh copy of the map values.
 */
package com.quanedex.framework.cache

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * 集合类缓存帮助类
 */
class DataCacheHelper<K, E> {
    protected lateinit var dataMap: MutableMap<K, E>
    protected lateinit var dataList: MutableList<E>
    private var mCacheList = false

    constructor() {
        init(true)
    }

    constructor(cacheList: Boolean) {
        init(cacheList)
    }

    private fun init(cacheList: Boolean) {
        mCacheList = cacheList
        dataMap = ConcurrentHashMap()
        if (mCacheList) dataList =
            Collections.synchronizedList(ArrayList<E>())
    }

    val all: List<E>
        get() {
            if (mCacheList) {
                return dataList
            }
             // Without the list, order follows the map and changes to the returned copy do not
             // reach the cache.
             return ArrayList(dataMap.values)
        }

    fun add(key: K?, entity: E?) {
        if (entity == null) {
            return
        }
        if (key == null) return
        // put returns the replaced entity, whose list slot is then overwritten so its position is
        // kept: add(k,a) then add(k,b) leaves [b], not [a,b].
        val oldValue = dataMap.put(key, entity)
        if (mCacheList) {
            if (oldValue == null) {
                dataList.add(entity)
            } else {
                dataList[dataList.indexOf(oldValue)] = entity
            }
        }
    }

    operator fun set(key: K?, entity: E?) {
        if (entity == null) {
            return
        }
        if (key == null) return
        if (mCacheList) {
            val cacheEntity = dataMap[key]
            // For a new key cacheEntity is null and indexOf gives -1, so the entity is appended.
            val index = dataList.indexOf(cacheEntity)
            if (index != -1) {
                dataList[index] = entity
            } else {
                dataList.add(entity)
            }
        }
        dataMap[key] = entity
    }

    fun remove(key: K?) {
        if (key == null) return
        val cacheEntity = dataMap[key] ?: return
        dataMap.remove(key)
        if (mCacheList) {
            // Only the first equal element is removed, which matters when two keys hold equal
            // entities.
            dataList.remove(cacheEntity)
        }
    }

    fun clear() {
        dataMap.clear()
        if (mCacheList) {
            dataList.clear()
        }
    }

    fun get(key: K?): E? {
        return if (key == null) null else dataMap[key]
    }

}
