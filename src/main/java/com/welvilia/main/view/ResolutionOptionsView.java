/*
 * Overrides setSelected to find the checked radio button's position among the group's children and
 * pass that index, with the selected flag, to ResolutionOptions.
 */
package com.welvilia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import app.welvilia.R;

import butterknife.BindView;

import com.welvilia.base.ResolutionOptions;

public class ResolutionOptionsView extends ScrollView {
    @BindView(R.id.res_group)
    RadioGroup _group;

    @Override
    public void setSelected(boolean selected) {
        int checkedRadioButtonId = _group.getCheckedRadioButtonId();
        int i;
        for (i = 0; i < _group.getChildCount(); i++) {
            View view = _group.getChildAt(i);
            if (view.getId() == checkedRadioButtonId) {
                break;
            }
        }
        // If no button is checked or its id is not among the children, i ends at the child count
        // and index 0 is used; with three buttons and the second checked, i is 1.
        if (i >= _group.getChildCount()) {
            i = 0;
        }
        ResolutionOptions.setResolutionOption(i,selected);
    }

    public ResolutionOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
