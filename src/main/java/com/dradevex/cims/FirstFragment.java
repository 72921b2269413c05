/*
 * Fragment that inflates fragment_first, checks that its button and text view exist, and keeps the
 * root and button in a CallbackDispatcher until the view is destroyed. onViewCreated then attaches
 * a RowClickListener bound to this fragment to the button held by that binding.
 */
package com.dradevex.cims;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ui2.RowClickListener;

import app.ui2.CallbackDispatcher;

import kotlin.jvm.internal.Intrinsics;

public final class FirstFragment extends Fragment {
    public CallbackDispatcher binding;

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        // id tracks the lookup in progress, so the exception below names the first missing view.
        int id = R.id.button_first;
        Button button = (Button) view.findViewById(R.id.button_first);
        if (button != null) {
            id = R.id.textview_first;
            TextView tw = (TextView) view.findViewById(R.id.textview_first);
            if (tw != null) {
                // Assumes the layout root is a ConstraintLayout; any other root makes this cast
                // throw.
                ConstraintLayout layout = (ConstraintLayout) view;
                this.binding = new CallbackDispatcher(layout, button);
                return layout;
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // binding is non-null only between onCreateView and onDestroyView, so the fragment keeps
        // no reference to destroyed views.
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        CallbackDispatcher binding = this.binding;
        // Throws if this runs without a binding from onCreateView.
        Intrinsics.checkNotNull(binding);
        RowClickListener clickListener = new RowClickListener(8, this);
        ((Button) binding.target).setOnClickListener(clickListener);
    }
}
