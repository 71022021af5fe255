/*
 * Writes the province and city chosen in the address picker into the given text field; the
 * district argument is never used.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.widget.EditText

import com.quanedex.xiaozhuo.utils.wheel.AddressPicker

class AddressConfirmListener(val editText: EditText) : AddressPicker.HCAddressPickerListener {
    override fun onConfirmClicked(province: String, city: String, district: String) {
        // Plain concatenation with no separator, with the province name first.
        var data = province + city

        // municipalities show only the province name
        if (province == "北京市" || province == "天津市" || province == "上海市" || province == "重庆市") {
            editText.setText(province)
        } else {
            editText.setText(data)
        }
    }

}
