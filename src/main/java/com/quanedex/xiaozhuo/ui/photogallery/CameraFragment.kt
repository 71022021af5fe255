/*
 * Hosts a square camera preview that takes a photo, crops it to the centered square, saves it and
 * opens a preview screen. When that screen returns OK, the saved path is handed back to the
 * hosting activity, which then finishes. The captured path is kept in a field that is shared by
 * the capture callback and onActivityResult. The camera opens and closes with resume and pause and
 * with show and hide, and it is destroyed along with the view.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

class CameraFragment : BaseFragment() {
    var path: String? = null

    override fun initPage() {

        requireView().findViewById<TextView>(R.id.tv_photo_camera_cancel).clickDelay {
            activity!!.finish()
        }

        val layoutParams = requireView().findViewById<CameraView>(R.id.camera_view_photo).layoutParams
        // Sets the preview height to the screen width, so a full-width preview becomes square and
        // matches the square crop.
        layoutParams.height = (activity!! as BaseActivity).getScreenWidth()
        requireView().findViewById<CameraView>(R.id.camera_view_photo).requestLayout()
        requireView().findViewById<CameraView>(R.id.camera_view_photo).setLifecycleOwner(viewLifecycleOwner)
        requireView().findViewById<CameraView>(R.id.camera_view_photo).addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                result.toBitmap (object: BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        // A null bitmap is ignored, so nothing is saved or opened.
                        bitmap?.also { bm ->
                            val w = bm.width
                            val h = bm.height
                            // Example: a 3000x4000 frame has h > w, so the crop starts at y =
                            // (4000 - 3000) / 2 = 500 and keeps a 3000x3000 square. A 4000x3000
                            // frame starts at x = 500 instead.
                            val nbm = if (requireView().findViewById<CameraView>(R.id.camera_view_photo).facing == Facing.FRONT) {
                                val matrix = Matrix()
                                // Flips the image horizontally for the front camera; createBitmap
                                // applies this matrix to the cropped region with filtering.
                                matrix.setScale(-1f,1f)
                                if (h > w) {
                                    //高大于宽时以宽为正方形的边长 从中间截取正方形
                                    Bitmap.createBitmap(bm, 0, (h - w) / 2, w, w, matrix, true)
                                } else {
                                    //宽大于高时以高为正方形的边长 从中间截取正方形
                                    Bitmap.createBitmap(bm, (w - h) / 2, 0, h, h, matrix, true)
                                }
                            } else {
                                if (h > w) {
                                    //高大于宽时以宽为正方形的边长 从中间截取正方形
                                    Bitmap.createBitmap(bm, 0, (h - w) / 2, w, w)
                                } else {
                                    //宽大于高时以高为正方形的边长 从中间截取正方形
                                    Bitmap.createBitmap(bm, (w - h) / 2, 0, h, h)
                                }
                            }
                            // Stored in the field so onActivityResult can return it after the
                            // preview screen finishes.
                            path = BitmapUtil.saveBitmap(
                                activity!!,
                                nbm
                            )
                            PhotoPreviewActivity.open(this@CameraFragment, path!!)
                        }
                    }
                })
            }
        })
       // The photo taken here arrives in onPictureTaken above.
       requireView().findViewById<ImageView>(R.id.iv_photo_camera_shoot).clickDelay{ requireView().findViewById<CameraView>(R.id.camera_view_photo).takePicture()}
        requireView().findViewById<ImageView>(R.id.iv_photo_camera_turn).clickDelay{
            // Toggles between back and front, and the current facing also decides whether the next
            // photo is mirrored.
            if (requireView().findViewById<CameraView>(R.id.camera_view_photo).facing == Facing.BACK) {
                requireView().findViewById<CameraView>(R.id.camera_view_photo).facing = Facing.FRONT
            } else {
                requireView().findViewById<CameraView>(R.id.camera_view_photo).facing = Facing.BACK
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK is handled, and any other result leaves this screen
        // open. The path goes back under the extra key "paths".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val intent = Intent()
            intent.putExtra("paths", path)
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hidden fragment releases the camera, and the camera reopens when the fragment is shown
        // again.
        if (hidden) {
            requireView().findViewById<CameraView>(R.id.camera_view_photo).close()
        } else {
            requireView().findViewById<CameraView>(R.id.camera_view_photo).open()
        }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<CameraView>(R.id.camera_view_photo).close()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<CameraView>(R.id.camera_view_photo).open()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<CameraView>(R.id.camera_view_photo).destroy()
    }


    override fun getLifecycleObserver(): LifecycleObserver? = null

    override fun getViewPage(): Int {
        return R.layout.fragment_photo_camera
    }
}
