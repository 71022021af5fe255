/*
 * Carries an optional type string; @JvmOverloads adds a no-argument constructor for Java callers,
 * which leaves type null.
 */
package com.quanedex.xiaozhuo.ui.order.pay

class HandlePayEvent @JvmOverloads constructor(
    val type:String? = null
)
