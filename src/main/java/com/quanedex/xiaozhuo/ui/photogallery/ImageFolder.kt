package com.quanedex.xiaozhuo.ui.photogallery

/**
 * One album in the gallery: its directory, its name, the path of the image shown as its cover and
 * how many files it holds. The "all" entry has no dir.
 */
class ImageFolder {
    var dir: String? = null
    var firstImagePath: String? = null
    var name: String? = null
    var count: Int = 0
}
