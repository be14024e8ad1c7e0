/*
 * Gives typed access to the activity_injectors_numbers layout, whose root ConstraintLayout is
 * stored twice, as the private root and the public field main. Inflation goes inflate, then
 * optionally addView, then bind, and bind alone builds the instance.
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

public final class ActivityInjectorsNumbersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  private ActivityInjectorsNumbersBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivityInjectorsNumbersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInjectorsNumbersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters here; the view joins it only when attachToParent is
    // true, which therefore requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_injectors_numbers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInjectorsNumbersBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root is itself main, so no child lookup is done, and a non-ConstraintLayout
    // root throws ClassCastException.
    ConstraintLayout main = (ConstraintLayout) rootView;

    return new ActivityInjectorsNumbersBinding((ConstraintLayout) rootView, main);
  }
}
