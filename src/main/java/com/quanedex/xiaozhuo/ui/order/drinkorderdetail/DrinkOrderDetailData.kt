/*
 * Carries one drink order's full detail as wrapped in getOrderDetail's ResponseBean: item, status
 * texts, buttons, contact, delivery, payment, invoice, pickup code and icon.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

/**
 * Only order_status_text_desc and energy_info are nullable. order_id, pay_id and kf_account_id are
 * Long.
 */
data class DrinkOrderDetailData(
        val order_button_list: List<DrinkOrderButton>,
        val order_id: Long,
        val order_item: DrinkOrderItem,
        val order_status_text: String,
        val order_status_text_desc: String?,
        val order_text_list: List<DrinkOrderText>,
        val contact: Contact,
        val delivery_info: List<DrinkDeliveryText>,  //配送信息
        val pay_id: Long,
        val pay_info_list: List<DrinkPayInfo>,
        val payable_amount: String,
        val payable_amount_text: String,
        val wait_pay_info: DrinkWaitPayInfo,
        val kf_account_id: Long,
        val invoice_info: DrinkInvoiceInfo,
        val take_word: TakeWord, // 取货口令
        val order_icon: DrinkOrderImageInfo,
        val energy_info: EnergyInfo?
)
