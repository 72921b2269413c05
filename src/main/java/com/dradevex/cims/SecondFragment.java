package com.dradevex.cims;

import android.support.v4.media.session.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.n_2;

import app.ui2.ActionDispatcher;

import kotlin.jvm.internal.Intrinsics;

public final class SecondFragment extends Fragment {

    public ActionDispatcher binding;

	@Override
    public final View p(
        LayoutInflater inflater,
        ViewGroup container
    ) {
    	Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_second, container, false);
        int i = R.id.button_second;
        Button button = (Button) a_2.p(view, R.id.button_second);
        // Both views must exist in the inflated layout. i holds the id checked last, so the
        // exception names the first view that is missing.
        if (button != null) {
            i = R.id.textview_second;
            if (a_2.p(view, R.id.textview_second) != null) {
                binding = new ActionDispatcher((ConstraintLayout) view, button);
                return (ConstraintLayout) view;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

	@Override
    public final void r(
    ) {
        E = true;
        // binding is assigned only in p and cleared here, so it is null outside that span.
        binding = null;
    }

	@Override
    public final void y(
        View view
    ) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Depends on p having stored binding before this runs.
        Intrinsics.checkNotNull(binding);
        ((Button) binding.target).setOnClickListener(new n_2(
            9,
            this
        ));
    }

}
