/*
 * Binds the activity_producer layout by treating its root view as a ConstraintLayout and exposing
 * it as both getRoot() and main. Callers either inflate, where the short overload passes a null
 * parent and false, or pass an existing view straight to bind.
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

public final class ActivityProducerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  private ActivityProducerBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivityProducerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProducerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView separately keeps attaching under
    // attachToParent alone; a true value with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_producer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProducerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is unchecked, so any other root type throws ClassCastException; main and getRoot()
    // return the same instance.
    ConstraintLayout main = (ConstraintLayout) rootView;

    return new ActivityProducerBinding((ConstraintLayout) rootView, main);
  }
}
