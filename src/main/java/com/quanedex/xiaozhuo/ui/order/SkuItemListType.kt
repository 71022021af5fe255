/*
 * Gson type token that keeps the List of SkuItem element type for parsing.
 */
package com.quanedex.xiaozhuo.ui.order

import com.google.gson.reflect.TypeToken

class SkuItemListType : TypeToken<List<OrderConfirmDrinkActivity.SkuItem>>()
