package com.welvilia.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvilia.base.ResolutionOptions;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class OptionsViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private RadioGroup group(int options) {
        RadioGroup group = new RadioGroup(context);
        group.setId(R.id.res_group);
        for (int i = 0; i < options; i++) {
            RadioButton option = new RadioButton(context);
            option.setId(100 + i);
            group.addView(option);
        }
        return group;
    }

    @Test
    public void bandwidthOptionsBindTheirGroup() {
        MinBandwidthOptionsView view = new MinBandwidthOptionsView(context, null);
        RadioGroup group = group(0);
        view.addView(group);
        Unbinder binding = ButterKnife.bind(view);
        assertSame(group, view._group);
        binding.unbind();
        assertNull(view._group);
    }

    @Test
    public void resolutionOptionsInflateBindAndStoreTheCheckedOption() throws Exception {
        // LayoutInflater makes a view through its (Context, AttributeSet) constructor.
        ResolutionOptionsView view = ResolutionOptionsView.class
                .getConstructor(Context.class, AttributeSet.class).newInstance(context, null);
        RadioGroup group = group(3);
        view.addView(group);
        ButterKnife.bind(view);
        group.check(102);
        view.setSelected(true);
        assertEquals(2, ResolutionOptions.getResolutionOption(true));
    }
}
