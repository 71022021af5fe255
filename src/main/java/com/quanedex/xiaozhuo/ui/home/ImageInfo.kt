/*
 * Mutable holder for an image's width, height, image address and link, each nullable.
 */
package com.quanedex.xiaozhuo.ui.home

class ImageInfo {
    var width: Int? = null
    var height: Int? = null
    var image_url: String? = null
    var link: String? = null

    constructor(width: Int? = null, height: Int? = null, image_url: String? = null, link: String? = null) {
        this.width = width
        this.height = height
        this.image_url = image_url
        this.link = link
    }

    /**
     * Leaves all four fields null.
     */
    constructor()
}
