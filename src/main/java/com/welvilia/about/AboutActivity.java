/*
 * Hosts AboutFragment in the shared fragment container layout and lets the fragment set the
 * toolbar title and a back action.
 */
package com.welvilia.about;

import android.os.Bundle;
import android.view.View;

import app.welvilia.R;

import app.welvilia.util.FragmentNavigator;

import com.welvilia.base.VFragmentActivity;

public class AboutActivity extends VFragmentActivity {
  @Override protected int getLayoutResId() {
    return R.layout.activity_fragment_container;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onViewsBound();
  }

  @Override protected void onViewsBound() {
    FragmentNavigator.replaceFragment(this, new AboutFragment());
  }

  /**
   * Does nothing when there is no toolbar or it has no navigation icon; otherwise it sets the
   * title and makes the navigation icon act like the back button.
   */
  public void setToolbarTitle(int titleResId) {
    if (_toolbar == null || _toolbar.getNavigationIcon() == null) {
      return;
    }

    getSupportActionBar().setTitle(titleResId);
    _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
  }
}
