/*
 * One row of the recording list, filled from the Recording that the shared LocalStorageManager
 * returns for a path. bindRecording sets the thumbnail, motion marker, duration, date and share
 * button. It then maps the path's transfer status to two indicator pairs: updateStateIcon picks
 * the state icon or the loading spinner, and updatePlayState picks a play or need-download icon or
 * the download spinner. The holder itself handles clicks on the preview and share views.
 */
package com.welvilia.storage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.model.Recording;

import media.MediaTypes;
import app.welvilia.util.DateFormats;
import app.welvilia.util.ViewUtil;

public class RecordingViewHolder extends RecordingAdapter.SelectableViewHolder {
	/**
	 * Fetched once when the class loads and shared by every row.
	 */
	private static LocalStorageManager repository = LocalStorageManager.getInstance();

	static {
		WelviLiaApp.getStringOrNull(R.string.duration_format);
	}

	@BindView(R.id.preview)
	ImageView preview;

	@BindView(R.id.motion)
	ImageView motion;

	@BindView(R.id.play)
	ImageView play;

	@BindView(R.id.state)
	ImageView state;

    @BindView(R.id.share)
    ImageView share;

	@BindView(R.id.loading_pb)
	ProgressBar loading;

	@BindView(R.id.downloading_pb)
	ProgressBar downloading;

	@BindView(R.id.text_r1)
	TextView textR1;

	@BindView(R.id.text_r2)
	TextView textR2;

	@BindView(R.id.layout_card)
	CardView card;

    @BindView(R.id.layout_main)
    LinearLayout layout;

	public RecordingViewHolder(View itemView, ItemClickListener listener) {
		super(itemView, listener);

		ButterKnife.bind(this, itemView);

		preview.setOnClickListener(this);
		preview.setOnLongClickListener(this);

        share.setOnClickListener(this);

        // With the override disabled, the card gives focus to its children first, and the whole
        // row layout also takes clicks and long clicks.
        if (DeviceCapabilities.isOverrideDisabled()) {
            card.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            layout.setOnClickListener(this);
            layout.setOnLongClickListener(this);
        }
	}
	
	public void bindRecording(Context context, String path) {
        Recording recording = repository.getRecording(path);
        // An unknown path leaves the row untouched, so a recycled row keeps what its previous
        // binding showed.
        if(recording == null) {
            return;
        }

		// Defaults to 0 when the path has no entry, which hides both state indicators and shows
		// the play icon.
		int transferStatus = TransferStatusMap.getStatus(path, 0);
		repository.loadThumbnail(path, preview);
		ViewUtil.setVisible(motion, path != null && path.contains("Detection-"));
		updateStateIcon(transferStatus);
		updatePlayState(transferStatus);

		long duration = recording.getDuration();
		textR1.setText(DateFormats.formatDuration(duration));
		textR2.setText(DateFormats.formatLogDate(recording.getDate()));

		boolean isShareable = MediaTypes.isShareable(path);
		ViewUtil.setVisible(share, isShareable && !AppPreferences.shouldSaveInternal());
	}

	protected void updatePlayState(int transferState) {
		// Status 1 shows the need-download icon, and status 4 replaces play with the download
		// spinner. Any other value shows the play icon.
		switch (transferState) {
			case 1:
				play.setImageResource(R.drawable.ic_need_download);
				ViewUtil.setVisible(play, true);
				ViewUtil.setVisible(downloading, false);
				break;
			case 4:
				ViewUtil.setVisible(play, false);
				ViewUtil.setVisible(downloading, true);
				break;
			default:
				play.setImageResource(R.drawable.ic_play);
				ViewUtil.setVisible(play, true);
				ViewUtil.setVisible(downloading, false);
		}
	}

    protected void updateStateIcon(int transferState) {
        // Status 2 shows only the loading spinner, 0 shows neither, and any other value shows only
        // the state icon. For example, status 4 shows the state icon here and the download spinner
        // in updatePlayState.
        switch(transferState) {
            case 2:
                ViewUtil.setVisible(state, false);
                ViewUtil.setVisible(loading, true);
                break;
            case 0:
                ViewUtil.setVisible(state, false);
                ViewUtil.setVisible(loading, false);
                break;
            default:
                ViewUtil.setVisible(state, true);
                ViewUtil.setVisible(loading, false);
        }
    }
}
