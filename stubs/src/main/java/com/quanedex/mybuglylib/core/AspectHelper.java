/* Stand-in for the maker's own mybuglylib (com.quanedex.mybuglylib.core), which is not published:
 * only the members this app calls. Written for this project. */
package com.quanedex.mybuglylib.core;

import android.util.Log;
import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * The click-tracking aspect. The app's woven click handlers call aspectOf().onClick(joinPoint)
 * first and then run their own body, so this is "before" advice: it only logs which handler got a
 * click on which view and never runs (or blocks) the handler itself.
 */
public class AspectHelper {
    private static final String TAG = "AspectHelper";
    private static final AspectHelper INSTANCE = new AspectHelper();

    public static AspectHelper aspectOf() {
        return INSTANCE;
    }

    public void onClick(JoinPoint joinPoint) {
        if (joinPoint == null) return;
        try {
            Signature signature = joinPoint.getSignature();
            String handler = signature == null ? String.valueOf(joinPoint.getTarget())
                    : signature.getDeclaringTypeName() + "." + signature.getName();
            String view = "";
            Object[] args = joinPoint.getArgs();
            if (args != null && args.length > 0 && args[0] instanceof View) {
                View v = (View) args[0];
                view = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : idName(v);
            }
            Log.d(TAG, "click " + handler + " " + view);
        } catch (RuntimeException e) {
            // tracking must never break a click
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }
}
