/*
 * Helpers that find views already cast to the expected type, and that set text or visibility by
 * id.
 */
package com.galtator.store.helper;

import android.view.View;
import android.widget.TextView;

public class ViewUtils {
    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    private static <T extends View> T requireView(View view) {
        if (view == null) throw new IllegalArgumentException("View doesn't exist");
        return (T) view;
    }

    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static <T extends View> T findView(View view, int id) {
        // The cast is unchecked, so a wrong expected type throws ClassCastException at the
        // caller's assignment; an id with no view throws IllegalArgumentException.
        return (T) requireView(view.findViewById(id));
    }

    public static void setVisibilityById(View parent, int viewId, int visibility) {
        // A missing view is ignored, because setVisibility skips null.
        setVisibility(parent.findViewById(viewId), visibility);
    }

    public static boolean setText(View view, int viewId, CharSequence text) {
        TextView textView = ViewUtils.findView(view, viewId);
        if (textView == null) return false;
        textView.setText(text);
        return true;
    }

    public static void setVisibility(View view, int visibility) {
        if(view != null)
        view.setVisibility(visibility);
    }
}
