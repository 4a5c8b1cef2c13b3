/*
 * Base fragment that inflates the layout named by layoutResId, binds ButterKnife fields to it, and
 * then calls the onContentReady hook once the view exists.
 */
package com.welvilia.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public class BaseFragment extends Fragment {
    /**
     * Subclasses must set this before onCreateView runs, because inflate needs a valid layout id.
     */
    protected int layoutResId;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so bound views are available to subclasses here.
        onContentReady();
    }

    protected void onContentReady() {
    }

    /**
     * Forwards to the base fragment setup; the fragment adds no options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        ButterKnife.bind(this, view);
        return view;
    }
}
