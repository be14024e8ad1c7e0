/*
 * Holds the activity_spare_parts layout's root ConstraintLayout and returns it both from getRoot()
 * and through main. The short inflate forwards a null parent and false to the long one, which
 * inflates, attaches only when asked, and finishes in bind.
 */
package com.pelnedor.ohar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelnedor.ohar.R;

public final class ActivitySparePartsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  private ActivitySparePartsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.main = main;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySparePartsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySparePartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because false goes to the inflater, a non-null parent contributes layout parameters only;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_spare_parts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySparePartsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is main itself, and a root of any other type fails this cast with
    // ClassCastException.
    ConstraintLayout main = (ConstraintLayout) rootView;

    return new ActivitySparePartsBinding((ConstraintLayout) rootView, main);
  }
}
