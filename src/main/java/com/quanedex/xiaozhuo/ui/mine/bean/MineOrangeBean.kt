package com.quanedex.xiaozhuo.ui.mine.bean

//我的—财富中心
data class MineOrangeBean(

    /**
     * button_link_url : 1
     * button_text : 这里是按钮文字这里是按钮文字
     * normal_list : [{"coin_image":{"width":0,"height":0,"url":""},"coin_title":"品享橙","num":0},{"coin_image":{"width":0,"height":0,"url":""},"coin_title":"冻结品享橙","num":0}]
     * page_title : 财富中心
     * is_show_special_num : 0
     * is_show_normal_num : 1
     * special_list : [{"coin_image":{"width":0,"height":0,"url":""},"coin_title":"待拆分橙子","num":0,"is_cliclk":1},{"coin_image":{"width":0,"height":0,"url":""},"coin_title":"获得的橙子","num":0,"is_cliclk":2},{"coin_image":{"width":0,"height":0,"url":""},"coin_title":"撤回融橙币","num":0,"is_cliclk":3}]
     */
    var button_link_url: String? = null,
    var button_text: String? = null,
    var normal_list: List<Normal>? = null,
    var page_title: String? = null,
    var is_show_special_num: Int? = null,
    var is_show_normal_num: Int? = null,
    var special_list: List<Special>? = null



)
