/*
 * Holds the empty_info text and image URL carried inside VisitorData.
 */
package com.quanedex.xiaozhuo.ui.visitor

class EmptyInfo(val empty_text: String, val image_url: String) {
}
