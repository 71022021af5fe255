/*
 * Wraps a caller-supplied MutableList of SkuInfo and forwards every operation to it, without
 * copying it, so the caller's list sees every change. Only the single-element add keeps the cart
 * to one shopping_cart_type. Indexed add, both addAll methods and set insert without checking the
 * type. The cart type is judged only by the first element, so the rule holds only while all
 * insertions go through add(element).
 */
package com.quanedex.xiaozhuo.utils

import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo

/**
 * Cart list that drops its items when an item of another cart type is added.
 */
class CartListBy(private val cartList: MutableList<SkuInfo>) : MutableList<SkuInfo> {
    override val size: Int
        get() = cartList.size

    /**
     * For a list holding two items of type A, adding a type-B item clears the list and then
     * appends, leaving size 1. Adding another type-A item just appends, giving size 3.
     */
    override fun add(element: SkuInfo): Boolean {
        if (!cartList.isNullOrEmpty()) {
            if (cartList[0].shopping_cart_type != element.shopping_cart_type) {
                cartList.clear()
            }
        }
        return cartList.add(element)
    }

    override fun add(index: Int, element: SkuInfo) {
        cartList.add(index, element)
    }

    override fun addAll(index: Int, elements: Collection<SkuInfo>): Boolean {
        return cartList.addAll(index, elements)
    }

    override fun addAll(elements: Collection<SkuInfo>): Boolean {
        return cartList.addAll(elements)
    }

    override fun clear() {
        cartList.clear()
    }

    override fun contains(element: SkuInfo): Boolean {
        return cartList.contains(element)
    }

    override fun containsAll(elements: Collection<SkuInfo>): Boolean {
        return cartList.containsAll(elements)
    }

    override fun get(index: Int): SkuInfo {
        return cartList[index]
    }

    override fun indexOf(element: SkuInfo): Int {
        return cartList.indexOf(element)
    }

    override fun isEmpty(): Boolean {
        return cartList.isEmpty()
    }

    /**
     * Removing through the returned iterator changes the wrapped list directly.
     */
    override fun iterator(): MutableIterator<SkuInfo> {
        return cartList.iterator()
    }

    override fun lastIndexOf(element: SkuInfo): Int {
        return cartList.lastIndexOf(element)
    }

    override fun listIterator(): MutableListIterator<SkuInfo> {
        return cartList.listIterator()
    }

    override fun listIterator(index: Int): MutableListIterator<SkuInfo> {
        return cartList.listIterator(index)
    }

    override fun remove(element: SkuInfo): Boolean {
        return cartList.remove(element)
    }

    override fun removeAll(elements: Collection<SkuInfo>): Boolean {
        return cartList.removeAll(elements)
    }

    override fun removeAt(index: Int): SkuInfo {
        return cartList.removeAt(index)
    }

    override fun retainAll(elements: Collection<SkuInfo>): Boolean {
        return cartList.retainAll(elements)
    }

    override fun set(index: Int, element: SkuInfo): SkuInfo {
        return cartList.set(index, element)
    }

    /**
     * The sublist is a view over the wrapped list, so changes to it bypass the cart-type check.
     */
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<SkuInfo> {
        return cartList.subList(fromIndex, toIndex)
    }


}
