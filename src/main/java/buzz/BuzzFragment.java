package buzz;

import com.welvilia.base.BaseFragment;

import app.welvilia.R;

/**
 * The fifth tab's page; MainPagerAdapter's tab count keeps it hidden.
 */
public class BuzzFragment extends BaseFragment {

    public BuzzFragment() {
        layoutResId = R.layout.fragment_buzz;
    }
}
