/*
 * Supports activities whose layout holds an RtlViewPager: subclasses set pagerAdapter, which
 * onViewsBound attaches to the pager. Fragments are fetched through the adapter's instantiateItem
 * and cast to BaseFragment, so every page must be one. Exceptions thrown while saving instance
 * state are caught and ignored.
 */
package com.welvilia.base;

import android.os.Bundle;

import app.welvilia.R;

import butterknife.BindView;

import com.duolingo.open.rtlviewpager.RtlViewPager;

public abstract class VPagerActivity extends VFragmentActivity {
    @BindView(R.id.pager) protected RtlViewPager _pager;
    protected androidx.fragment.app.FragmentPagerAdapter pagerAdapter;

    @Override
    protected void onViewsBound() {
        super.onViewsBound();
        _pager.setAdapter(pagerAdapter);
    }

    public BaseFragment getCurrentFragment() {
        if (pagerAdapter != null && _pager != null)
            return getFragment(_pager.getCurrentItem());
        return null;
    }

    public BaseFragment getFragment(int pos) {
        if (pagerAdapter != null && _pager != null)
            return (BaseFragment) pagerAdapter.instantiateItem(_pager, pos);
        return null;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (final Exception ignored) {
        }
    }
}
