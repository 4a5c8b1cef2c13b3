package com.welvilia.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.welvilia.R;

import com.welvilia.base.LocalStorageManager;
import com.welvilia.main.view.FooterView;

import app.welvilia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for recording paths with a footer always added as the last row, so getItemCount is
 * items.size() + 1.
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.BaseViewHolder> {
    protected final Context context;
    protected List<String> items = new ArrayList<>();
    protected LocalStorageManager storage = LocalStorageManager.getInstance();
    protected ItemClickListener itemListener;
    protected final CloudFileListBaseFragment fragment;

    /**
     * The recyclerView and folder arguments are accepted but not stored.
     */
    public RecordingAdapter(Context context, RecyclerView recyclerView, CloudFileListBaseFragment fragment, String folder) {
        this.context = context;
        this.fragment = fragment;
    }

    public String getItem(int position) {
        // The footer position and anything out of range return null. For example, with 3 items,
        // positions 3 and above give null.
        return (position < 0 || position >= (getItemCount() - 1)) ? null : items.get(position);
    }

    private void bindRecording(RecordingViewHolder holder, int position){
        bindSelection(holder, position);

        String path = getItem(position);
        holder.bindRecording(context, path);
    }

    protected RecordingViewHolder createRecordingHolder(View view) {
        return new RecordingViewHolder(view, itemListener);
    }

    protected void bindSelection(SelectableViewHolder holder, int position) {
        boolean inMultiMode = fragment.isInSelectionMode();
        ViewUtil.setVisible(holder.maskView, inMultiMode);

        if (inMultiMode) {
            if (fragment.isItemSelected(position)) {
                holder.checkedView.setImageResource(R.drawable.ic_check_green);
                holder.maskView.setBackgroundResource(R.color.window_overlay_light);
            } else {
                holder.checkedView.setImageResource(R.drawable.ic_check_white);
                holder.maskView.setBackgroundResource(0);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // implement RecyclerView.Adapter
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if(holder instanceof RecordingViewHolder) {
            RecordingViewHolder rvh = (RecordingViewHolder) holder;
            bindRecording(rvh, position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is a recording card and 2 is the footer. Any other type returns null.
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.list_card_recording, parent, false);
                return createRecordingHolder(view);
            }
            case 2: {
                FooterView footer = new FooterView(context);
                // The footer gets no click listener, so tapping it does nothing.
                return new FooterViewHolder(footer, null);
            }
        }
        return null;
    }

    public void removeByPath(String path) {
        int position = items.indexOf(path);
        // A path not in the list gives index -1, which removeAt ignores.
        removeAt(position);
    }

    public void setItems(List<String> items){
        this.items.clear();
        if(items != null) {
            // Keeps a copy of the list, so later changes to the caller's list do not affect the
            // adapter.
            this.items = new ArrayList<>(items);
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    // one extra row for the footer
    @Override
    public int getItemCount() {
        // Never below 1, because of the footer row.
        return items.size() + 1;
    }

    // 2: footer (last row), 1: item
    @Override
    public int getItemViewType(int position){
        return  position == getItemCount() - 1 ? 2 : 1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // handle file add/remove changes
    ///////////////////////////////////////////////////////////////////////////

    public void addItem(String item) {
        // Inserts at the top and reports a single insert at position 0 instead of a full refresh.
        items.add(0, item);
        notifyItemInserted(0);
    }


    public void removeAt(int position) {
        // Out-of-range positions are ignored, and the footer position is never removed.
        if (position < 0 || position >= items.size())
            return;

        items.remove(position);
        notifyItemRemoved(position);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner classes: view holders
    ///////////////////////////////////////////////////////////////////////////


    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public ItemClickListener itemListener;

        public BaseViewHolder(View view, ItemClickListener listener) {
            super(view);
            this.itemListener = listener;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(itemListener != null)
                itemListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemListener != null){
                return itemListener.onItemLongClick(getAdapterPosition(), view);
            }
            return false;
        }
    }

     public static class SelectableViewHolder extends BaseViewHolder {
        public final FrameLayout maskView;
        public final ImageView checkedView;

        public SelectableViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            maskView = view.findViewById(R.id.mask);
            checkedView = view.findViewById(R.id.checked);
        }
     }

     public static class FooterViewHolder extends BaseViewHolder {
        public FooterViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
        }
     }
}
