/*
 * Groups a series list's title and description with its ClassSeriesItem entries.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class ClassSeries(
    val list: List<ClassSeriesItem>,
    val series_list_desc: String,
    val series_list_title: String
)
