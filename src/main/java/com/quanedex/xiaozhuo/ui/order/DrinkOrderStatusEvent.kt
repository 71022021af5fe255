/*
 * Event object holding one status flag, which starts as true.
 */
package com.quanedex.xiaozhuo.ui.order

class DrinkOrderStatusEvent() {
    var status: Boolean = true
}
