/*
 * Keeps one BaseModel per class name in a concurrent map. getModel creates a missing model
 * reflectively, and the BaseModel constructor registers itself, so getModel then only reads the
 * map.
 */
package com.quanedex.framework.data.model

import java.util.concurrent.ConcurrentHashMap

object ModelManager {
    private val mModelMap = ConcurrentHashMap<String, BaseModel<*>>()


    /**
     * 获取某个Model类的实例对象
     * 直接调用本方法创建BaseModel类子类的实例，不需要调用child.newInstance创建实例。
     *
     * @param clazz Model类
     * @param <T>   Model子类的泛型
     * @return      创建出来的Model子类实例
     */
    fun <T:BaseModel<*>> getModel(clazz: Class<T>): T {
        val name = clazz.name

        if (!contains(name)) {
            synchronized(ModelManager::class.java) {
                // The second check inside the lock stops a racing thread from constructing a class
                // that has just been registered, which would throw.
                if (!contains(name)) try {
                    // The result is discarded because the constructor has already put the instance
                    // into the map.
                    clazz.newInstance()
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        }
        return mModelMap[name] as T
    }

    internal fun contains(modelName: String) : Boolean{
        return mModelMap.containsKey(modelName)
    }

    internal fun register(modelName: String, model:BaseModel<*>) {
        mModelMap[modelName] = model
    }


}
