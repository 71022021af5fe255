/*
 * Opens the invoice screen for the invoice_id in the scheme parameters. Nothing opens when the
 * parameters are null or invoice_id is absent or JSON null. getString also accepts a numeric id
 * and passes it on as text.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.invoice.InvoiceActivity

import org.json.JSONObject

class OpenInvoiceDetailFilter:ISchemeFilter {

    companion object {
        private const val INVOICE_ID = "invoice_id"

    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.apply {
            if(!isNull(INVOICE_ID)) {
                 val invoiceId = getString(INVOICE_ID)
                InvoiceActivity.open(context, invoiceId)
            }
        }
    }

}
