package com.welvilia.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private final int verticalSpacing;


    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    private int getSpanCount(RecyclerView parent) {
        // Get span count of RecyclerView layout manager
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Returns -1 for any other layout manager; the modulo checks below then never match, so
        // every item gets both right and bottom spacing.
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        // Check if the current item inside the list is in the most far right position of a row,
        // and thus shouldn't have any spacing on the right

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Positions are 0-based, so with 3 spans positions 2, 5, 8 end a row.
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // Rounds down to a whole number of full spans: 10 items in 3 spans gives 9, so
                // positions 9 and up form the trailing partial group.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        // Check if the current item inside the list is in the most far bottom position
        // of a column, and thus shouldn't have any spacing at the bottom
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With 10 items in 3 columns, childCount becomes 9 and only position 9 counts as last
            // row; with 9 items, positions 6 to 8 do.
            childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
            if (pos >= childCount) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            } else {
                // In a horizontal staggered grid the rows and columns swap, so the end of each
                // span group is the bottom edge.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        // Adapter position of this child within the adapter's item count.
        int pos = parent.getChildAdapterPosition(view);

        // Last row is tested before last column, so a bottom-right item keeps its right spacing
        // and drops only the bottom one.
        if (isLastRow(parent, pos, spanCount, childCount))
        // If the current position is the last row, only set the right margin to the horizontal spacing
        {
            outRect.set(0, 0, horizontalSpacing, 0);
        }
        else if (isLastColumn(parent, pos, spanCount, childCount))
        // If the current position is the last column, only set the bottom margin to the set space
        {
            outRect.set(0, 0, 0, verticalSpacing);
        }
        else
        // Else set the right and bottom space to the item
        {
            outRect.set(0, 0, horizontalSpacing, verticalSpacing);
        }
    }
}
