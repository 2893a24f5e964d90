package com.velmemex.revolution.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.velmemex.revolution.R;

/**
 * View helpers shared by the screens and the custom views.
 */
public class UIUtils {

  /**
   * Gives every MaterialEditText under the group a floating label with its hint, so the field
   * keeps its label once text is typed.
   */
  public static void fixInputFieldsLabel(ViewGroup parent) {
    if (parent == null) {
      return;
    }
    // Recurses into nested groups, so fields inside nested layouts get labels too.
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      if (child instanceof MaterialEditText) {
        MaterialEditText editText = (MaterialEditText) child;
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        // Fields added to the group after this call are not touched.
        editText.setFloatingLabelText(editText.getHint());
      } else if (child instanceof ViewGroup) {
        fixInputFieldsLabel((ViewGroup) child);
      }
    }
  }

  /**
   * The colour with its alpha replaced, alpha from 0 to 1.
   */
  public static int getColorWithAlpha(float alpha, int baseColor) {
    // Rounds and clamps: 0.5 gives 128, and values outside 0 to 1 give 0 or 255.
    int a = Math.min(255, Math.max(0, Math.round(alpha * 255)));
    // Keeps the RGB bits: alpha 0.5 on 0xFF336699 gives 0x80336699.
    return (a << 24) | (baseColor & 0x00FFFFFF);
  }

  /**
   * The direct child of the container tagged (under R.id.FORM_VIEW_TAG) with the given value, or
   * null.
   */
  public static View getViewByTag(Object tag, ViewGroup container) {
    if (container == null || tag == null) {
      return null;
    }
    // Only direct children are searched, and the first match wins.
    for (int i = 0; i < container.getChildCount(); i++) {
      View child = container.getChildAt(i);
      if (tag.equals(child.getTag(R.id.FORM_VIEW_TAG))) {
        return child;
      }
    }
    return null;
  }

  public static void hideKeyboard(Activity activity) {
    View view = activity.getCurrentFocus();
    if (view == null) {
      // With nothing focused, the decor view's window token still lets the keyboard be hidden.
      view = activity.getWindow().getDecorView();
    }
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void openKeyboard(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // view should hold focus, or the request may be ignored.
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * Scrolls the horizontal scroll view holding the item so that the item is shown; runs after the
   * next layout, since a just added item has no position yet.
   */
  public static void scrollToItem(final View itemView) {
    itemView.post(new Runnable() {
      @Override
      public void run() {
        // getLeft is relative to the parent, so each ancestor's offset is added up to the scroll
        // view.
        int left = itemView.getLeft();
        ViewParent parent = itemView.getParent();
        // Stops at the first HorizontalScrollView; if none is found, nothing scrolls.
        while (parent instanceof View) {
          if (parent instanceof HorizontalScrollView) {
            ((HorizontalScrollView) parent).smoothScrollTo(left, 0);
            return;
          }
          left += ((View) parent).getLeft();
          parent = parent.getParent();
        }
      }
    });
  }

}
