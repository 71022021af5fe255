/* Stand-in for the BottomDialog library (me.shaohui.bottomdialog), which no registry serves:
 * only the members this app calls. Written for this project. */
package me.shaohui.bottomdialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A DialogFragment shown at the bottom of the screen, full width: it inflates the layout set with
 * setLayoutRes and hands the inflated view to its ViewListener to fill in.
 */
public class BottomDialog extends DialogFragment {
    public static final int STYLE_NORMAL = DialogFragment.STYLE_NORMAL;

    private static final String KEY_LAYOUT_RES = "bottom_dialog_layout_res";
    private static final String TAG = "bottom_dialog";
    private static final float DIM_AMOUNT = 0.2f;

    /** Fills in the inflated layout. */
    public interface ViewListener {
        void bindView(View v);
    }

    private FragmentManager fragmentManager;
    private ViewListener viewListener;
    @LayoutRes
    private int layoutRes;

    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.fragmentManager = manager;
        return dialog;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        viewListener = listener;
        return this;
    }

    public BottomDialog setLayoutRes(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /** Shows the dialog in the FragmentManager given to create(). */
    public BottomDialog show() {
        show(fragmentManager, TAG);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            layoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES, layoutRes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layoutRes == 0) return super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(layoutRes, container, false);
        if (viewListener != null) viewListener.bindView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the activity is recreated the listener is gone: an unfilled sheet is not shown.
        if (savedInstanceState != null && viewListener == null) dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = DIM_AMOUNT;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT_RES, layoutRes);
    }
}
