/*
 * Shows one invoice as a downloaded PDF and lets the user email it or save its pages as images.
 * initPage passes the invoice id from the launching intent to the view model, observes its invoice
 * and toast data, then asks for the invoice detail. Each invoice emission runs showPdf, which
 * fills the texts, wires the email dialog and starts a RemotePDFViewPager download. Only after
 * that download succeeds are the pager attached and the save button wired to pdfToBitmap.
 * onDestroy closes the pager adapter if a download ever completed.
 */
package com.quanedex.xiaozhuo.ui.invoice

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.StringUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile

import java.io.File

import kotlinx.android.synthetic.main.invoice_detail_activity.*

class InvoiceActivity : BaseActivity() {
    // Created on first access and scoped to this activity, so the observers in initPage and the
    // calls from the dialog all use one instance.
    private val mViewModel by lazy {
        ViewModelProvider(this,ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(InvoiceViewModel::class.java)
    }

    var commonDialog:CommonDialog?=null

    override fun getLifecycleObserver(): LifecycleObserver = mViewModel
    override fun getViewPage() = R.layout.invoice_detail_activity

    override fun initPage() {
        common_toolbar.setNavigationIcon(BitmapUtil.getNavigationIcon(this))
        common_toolbar.setNavigationOnClickListener{
            finish()
        }

        // The id is copied only when the extra is present; otherwise the view model's own value is
        // left as it is.
        if (intent.getStringExtra(EXTRA_INVOICE_ID) != null) {
            mViewModel.invoiceId = intent.getStringExtra(EXTRA_INVOICE_ID)!!
        }
        // Every emission runs showPdf again, which rebuilds the dialog handler and constructs a
        // new pager.
        mViewModel.invoice.observe(this, Observer {
            showPdf(it)
        })

        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })

        mViewModel.getInvoiceDetail()
    }

    @SuppressLint("SetTextI18n")
    private fun showPdf(invoiceData: InvoiceData) {
        tv_common_toolbar_title.text = invoiceData.top_title_text
        tv_invoice_save_to_gallery.text = invoiceData.save_button_text
        tv_invoice_send_to_email.text = invoiceData.send_button_text
        tv_invoice_send_to_email.clickDelay {

            // Inflated against the container with attachToRoot false, so it gets layout params but
            // is handed to the dialog rather than added to the container.
            val view = (LayoutInflater.from(this@InvoiceActivity).inflate(R.layout.invoice_edittext,pdf_pager_invoice_container,false) as EditText)
            view.setText(invoiceData.buyer_email)
            // The dialog starts with the buyer email already filled in.
            commonDialog = CommonDialog.Builder(this@InvoiceActivity).title(invoiceData.pop_title_text, resources.getColor(R.color.common_333333), true)
                    .contentView(view)
                    .showOutClose()
                    .funcBtn(invoiceData.pop_button_text, View.OnClickListener {
                        // Rejects empty and whitespace-only input before the format check runs.
                        if (view.text.isNullOrEmpty() || view.text.isBlank()){
                            showToast("邮箱不能为空")
                            return@OnClickListener
                        }
                        if (!StringUtil.checkEmail(view.text.toString())){
                            showToast("邮箱格式不正确")
                            return@OnClickListener
                        }
                        // The address is validated untrimmed but sent trimmed.
                        mViewModel.sendEmail(view.text.trim().toString())
                        // Reached only after both checks pass, so invalid input keeps the dialog
                        // open with a toast.
                        commonDialog!!.dismiss()
                    }).build()
            // Back press and outside taps cannot dismiss it, so it closes only through the
            // dialog's own controls or a valid send.
            commonDialog!!.setCancelable(false)
            commonDialog!!.show()
        }

        // Only ever made visible here, never hidden, so any other value keeps the visibility from
        // the layout.
        if (invoiceData.tips_type == "1"){
            cl_invoice_tips.visibility = View.VISIBLE
        }

        tv_invoice_tips_title.text = invoiceData.invoice_tips.tips_title
        ImageUtil.showImageView(this,iv_invoice_tips_icon,invoiceData.invoice_tips.tips_title_image)
        tv_invoice_tips_content.text = invoiceData.invoice_tips.tips_desc


        // The listener gets the local destination path of the downloaded file; failure and
        // progress are ignored.
        remotePDFViewPager = RemotePDFViewPager(this,invoiceData.file_path,object :DownloadFile.Listener{
                    override fun onSuccess(url: String, destinationPath: String) {
                        // The adapter reads the local copy, not the remote URL.
                        val pdfPagerAdapter = PDFPagerAdapter(this@InvoiceActivity, destinationPath)
                        remotePDFViewPager!!.adapter = pdfPagerAdapter
                        pdf_pager_invoice_container.addView(remotePDFViewPager)

                        // Wired only here, so saving needs a finished download and always renders
                        // the local file.
                        tv_invoice_save_to_gallery.clickDelay {
                            pdfToBitmap(File(destinationPath))
                        }
                    }

                    override fun onFailure(e: Exception) {
                    }

                    override fun onProgressUpdate(progress: Int, total: Int) {
                    }
                })
    }

    /**
     * PDF转换Bitmap
     */
    internal fun pdfToBitmap(pdfFile: File): ArrayList<Bitmap> {
        val bitmaps = ArrayList<Bitmap>()
        var renderer: PdfRenderer? = null
        var page: PdfRenderer.Page? = null
        try {
            // PdfRenderer needs API 21; older systems only get a toast.
            if (Build.VERSION.SDK_INT >= 21) {
                renderer = PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY))
                val pageCount = renderer.pageCount
                Log.e("test_sign","图片de 张数： "+pageCount)
                for (i in 0 until pageCount) {
                    page = renderer.openPage(i)
                    // Integer division happens first: 440 dpi gives 440/72 = 6, so a
                    // 595-point-wide page becomes 3570 px.
                    val width = resources.displayMetrics.densityDpi / 72 * page.width
                    val height = resources.displayMetrics.densityDpi / 72 * page.height
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)

                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                    // The null matrix fits the page into the full destination rect, here the whole
                    // bitmap.
                    page.render(bitmap, Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                    BitmapUtil.saveBitmap(this,bitmap)
                    // the page's pixels go at once, so no more than one page is held
                    bitmap.recycle()
                    // Shown once, after the last page is saved.
                    if(i == pageCount - 1) showToast("已保存到相册")
                    page.close()
                    // Cleared so the finally block does not close an already closed page.
                    page = null
                }
                renderer.close()
                // Likewise cleared to avoid a second close in finally.
                renderer = null
            }else{showToast("手机系统版本过低，暂不支持") }
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("保存失败")
        } catch (e: OutOfMemoryError) {
            // a page too large for the memory left fails the same way
            showToast("保存失败")
        } finally {
            // Releases whatever is still open when an exception or an out-of-memory error stopped
            // the loop partway.
            page?.close()
            renderer?.close()
        }
        return bitmaps
    }

    //加载远程pdf
    var remotePDFViewPager:RemotePDFViewPager?=null

    // open is the entry point; the id travels only through the intent extra read in initPage.
    companion object {
        private const val EXTRA_INVOICE_ID = "extra_invoice_id"
        fun open(context: Context, invoiceId: String) {
            val intent = Intent(context, InvoiceActivity::class.java)
            intent.putExtra(EXTRA_INVOICE_ID, invoiceId)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter exists only if a download succeeded, so the check skips screens that never
        // showed a PDF.
        if (remotePDFViewPager?.adapter != null) {
            (remotePDFViewPager!!.adapter as PDFPagerAdapter).close()
        }
    }
}
