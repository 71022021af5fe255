/*
 * Wraps one mutable string, set by a constructor whose argument may be omitted.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

class NeedRefresh {
    var function: String = ""
    constructor(function: String = "") {
        this.function = function
    }
}
