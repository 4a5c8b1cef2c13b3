package com.welvilia.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.welvilia.R;

import app.welvilia.util.ViewUtil;

import java.util.List;

/**
 * Folder list built on RecordingAdapter. Items are folder names, and view type 1 binds folder
 * rows.
 */
public class FolderListAdapter extends RecordingAdapter {

    public FolderListAdapter(Context context, RecyclerView recyclerView, CloudFileListBaseFragment fragment) {
        super(context, recyclerView, fragment, null);
    }

    public String getItem(int position) {
        // Unlike the parent, every index below items.size() is accepted. The last item is returned
        // even though the base view type marks that position as the footer.
        if(position < 0 || position >= items.size())
            return null;

        return items.get(position);
    }

    ///////////////////////////////////////////////////////////////////////////
    // implement RecyclerView.Adapter
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            bindFolder((FolderViewHolder)holder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.list_device_folder, parent, false);
                return new FolderViewHolder(view, itemListener);
            }
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner class: FolderViewHolder
    ///////////////////////////////////////////////////////////////////////////

    public static class FolderViewHolder extends SelectableViewHolder {
        public final TextView nameView;
        public final TextView countView;
        public final TextView unreadView;
        public final ImageView previewView;

        public FolderViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            nameView = view.findViewById(R.id.name);
            countView = view.findViewById(R.id.count);
            previewView = view.findViewById(R.id.preview);
            unreadView  = view.findViewById(R.id.unread);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  bind item view
    ///////////////////////////////////////////////////////////////////////////

    protected void bindFolder(FolderViewHolder holder, int position) {
        bindSelection(holder, position);

        String title = getItem(position);
        int count = getFileCount(title);

        holder.nameView.setText(title);
        // Counts of 100 or more are shown as "99+".
        if (count < 100) {
            holder.countView.setText(Integer.toString(count));
        } else {
            holder.countView.setText("99+");
        }

        int unread = getUnreadCount(title);
        if(unread > 0){
            // Unread counts of 10 or more show the badge with no number.
            holder.unreadView.setText(unread < 10 ? Integer.toString(unread) : "");
            ViewUtil.setVisible(holder.unreadView, true);
        }else{
            ViewUtil.setVisible(holder.unreadView, false);
        }

        // A thumbnail is only loaded for folders that have recordings.
        if (count > 0) {
            loadPreview(title, holder.previewView);
        }
    }

    protected int getFileCount(String folder){
        return storage.getRecordingCount(folder);
    }

    protected int getUnreadCount(String folder){
        return PersistentUnreadCounter.getInstance().getUnreadCount(folder);
    }

    protected void loadPreview(String folder, ImageView imageView) {
        List<String> files = storage.getSortedRecordings(folder);
        if (files == null || files.size() == 0) {
            return;
        }

        // Uses the first entry of the sorted list as the folder preview.
        String filename = files.get(0);

        storage.loadThumbnail(filename, imageView);
    }

}
