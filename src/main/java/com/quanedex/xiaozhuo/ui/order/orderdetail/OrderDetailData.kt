/*
 * Holds the order detail response; only address and express are nullable, while the lists and the
 * nested order, payment and invoice objects are declared non-null.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class OrderDetailData(
	val address: Address?,
	val express: Express?,
	val order_button_list: List<OrderButton>,
	val order_id: Long,
	val order_item: OrderItem,
	val order_status_text: String,
	val order_status_text_desc: String,
	val order_text_list: List<OrderText>,
	val pay_id: Long,
	val pay_info_list: List<PayInfo>,
	val payable_amount: String,
	val payable_amount_text: String,
	val wait_pay_info: WaitPayInfo,
	val kf_account_id: Long,//客服id
	val invoice_info: InvoiceInfo
)
