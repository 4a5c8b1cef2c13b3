package com.welvilia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segments (title over icon), each standing for one fragment. The first segment added is
 * the selected one; selecting a segment shows its fragment's view, hides the others' and tells the
 * listener.
 */
public class SegmentControlView extends LinearLayout {

    public interface SelectionChangeListener {
        void onSelectionChanged(int oldIndex, int newIndex);
    }

    private final List<TextView> segments = new ArrayList<>();
    private final List<int[]> icons = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private int current = -1;
    private SelectionChangeListener listener;

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addSegment(String title, int iconRes, int selectedIconRes, Fragment fragment) {
        final int index = segments.size();
        TextView segment = new TextView(getContext());
        segment.setText(title);
        segment.setGravity(Gravity.CENTER);
        segment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSegment(index);
            }
        });
        addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        segments.add(segment);
        icons.add(new int[]{iconRes, selectedIconRes});
        fragments.add(fragment);
        if (current < 0) {
            current = index;
        }
        updateSegments();
    }

    public void selectSegment(int index) {
        if (index < 0 || index >= segments.size()) {
            return;
        }
        int oldIndex = current;
        current = index;
        updateSegments();
        if (oldIndex != index && listener != null) {
            listener.onSelectionChanged(oldIndex, index);
        }
    }

    private void updateSegments() {
        for (int i = 0; i < segments.size(); i++) {
            boolean selected = i == current;
            segments.get(i).setSelected(selected);
            segments.get(i).setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i)[selected ? 1 : 0], 0, 0);
            View view = fragments.get(i).getView();
            if (view != null) {
                view.setVisibility(selected ? VISIBLE : GONE);
            }
        }
    }

    public Fragment getCurrentFragment() {
        return getFragmentAt(current);
    }

    public Fragment getFragmentAt(int index) {
        return index < 0 || index >= fragments.size() ? null : fragments.get(index);
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.listener = listener;
    }
}
