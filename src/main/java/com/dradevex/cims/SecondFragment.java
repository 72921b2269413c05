/*
 * Builds the second screen. onCreateView inflates fragment_second, checks that its button and text
 * view exist, and keeps them in binding. onViewCreated then attaches a RowClickListener to the
 * bound view, and onDestroyView drops binding, so binding is usable only between those two calls.
 */
package com.dradevex.cims;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ui2.RowClickListener;

import app.ui2.ActionDispatcher;

import kotlin.jvm.internal.Intrinsics;

public final class SecondFragment extends Fragment {

    public ActionDispatcher binding;

	@Override
    public final View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        android.os.Bundle savedInstanceState
    ) {
    	Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_second, container, false);
        // i always holds the ID being checked, so the exception names the first missing view. With
        // no button it names button_second; with the button present but no text view it names
        // textview_second.
        int i = R.id.button_second;
        Button button = (Button) view.findViewById(R.id.button_second);
        if (button != null) {
            i = R.id.textview_second;
            if (view.findViewById(R.id.textview_second) != null) {
                binding = new ActionDispatcher((ConstraintLayout) view, button);
                return (ConstraintLayout) view;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

	@Override
    public final void onDestroyView(
    ) {
        super.onDestroyView();
        binding = null;
    }

	@Override
    public final void onViewCreated(
        View view,
        android.os.Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNull(binding);
        ((Button) binding.target).setOnClickListener(new RowClickListener(
            9,
            this
        ));
    }

}
