package com.quanedex.xiaozhuo.ui.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * One page of the first-run guide: its guide picture across the whole page.
 */
class SplashFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ImageView(requireContext()).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(requireArguments().getInt(ARG_RES_ID))
        }
    }

    companion object {
        private const val ARG_IS_LAST = "is_last"
        private const val ARG_RES_ID = "res_id"

        fun newInstance(isLastFragment: Boolean, resId: Int): SplashFragment {
            return SplashFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_LAST, isLastFragment)
                    putInt(ARG_RES_ID, resId)
                }
            }
        }
    }
}
