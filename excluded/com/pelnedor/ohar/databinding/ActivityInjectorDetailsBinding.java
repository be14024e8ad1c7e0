/*
 * Inflates or wraps the activity_injector_details layout and keeps its ConstraintLayout root,
 * reachable both as getRoot() and as main. The one-argument inflate delegates with a null parent
 * and no attach, and the three-argument inflate then calls bind.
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

public final class ActivityInjectorDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  private ActivityInjectorDetailsBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivityInjectorDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInjectorDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches on its own, because false is always passed; attaching happens
    // only through the explicit addView, which throws if attachToParent is true and parent is
    // null.
    View root = inflater.inflate(R.layout.activity_injector_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInjectorDetailsBinding bind(@NonNull View rootView) {
    // Null is rejected with an exception naming rootView before the cast, so bind never returns a
    // handle around a missing view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout main = (ConstraintLayout) rootView;

    return new ActivityInjectorDetailsBinding((ConstraintLayout) rootView, main);
  }
}
