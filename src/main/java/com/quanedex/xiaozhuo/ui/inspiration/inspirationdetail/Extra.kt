/*
 * Wraps one nullable to_reply_id; as a plain class, equality compares references.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

class Extra(
    val to_reply_id: String?
) {
}
