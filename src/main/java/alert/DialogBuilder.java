/*
 * Dialog that wraps caller content in a fixed frame with a title header, a content area and up to
 * two buttons. The frame is inflated once when the dialog is built, and every setContentView
 * override puts the caller's view inside that frame's content container rather than replacing the
 * frame. The divider shows only while both buttons are visible, and a button with no listener just
 * dismisses. Phones get a minimum width of 80% of the screen, and on tablets onCreate caps the
 * window at 500dp.
 */
package alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.welvilia.R;

import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.UiDefaults;
import com.welvilia.ui.notify.DialogTitleView;

import org.apache.commons.lang3.StringUtils;

import app.welvilia.util.AppNavigator;
import app.welvilia.util.ViewUtil;

public class DialogBuilder extends Dialog {
	private final int padding;
	private View contentView;
	private FrameLayout contentContainer;
	private TextView negativeButton;
	private TextView positiveButton;
	private View divider;
	private DialogTitleView titleView;
	private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	public DialogBuilder(Context context, int themeResId) {
		super(context, themeResId);
		// getDimension returns pixels for this screen density, and the fraction is dropped.
		padding = (int) getContext().getResources().getDimension(R.dimen.global_dialog_padding);
		init(context);
	}
	
	private void init(Context context)
	{
		// Back press and outside taps do not close the dialog, so it closes only through a button
		// or dismiss().
		setCancelable(false);
		// Must run before any content is set, which is why it comes before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_vbrook, null);
		titleView = contentView.findViewById(R.id.dialog_header);
		contentContainer = contentView.findViewById(R.id.content_container);
		CheckBox notShowAgain = contentView.findViewById(R.id.notshow_cb);//no use
		LinearLayout buttonBar = contentView.findViewById(R.id.button_bar);
		divider = contentView.findViewById(R.id.button_divder);
		TextView onlyOne = contentView.findViewById(R.id.fullline_bt);
		positiveButton = contentView.findViewById(R.id.positive_bt);
		negativeButton = contentView.findViewById(R.id.negative_bt);

		if (!DeviceCapabilities.isTablet()) {
			// For example, a 1080 px wide screen gives a minimum width of 864 px.
			contentView.setMinimumWidth((int) (DeviceCapabilities.getScreenWidth() * 0.8f));
		}
		// Calls the superclass directly because this class's own setContentView overrides would
		// try to put the frame inside its own container.
		super.setContentView(contentView);
	}

	public void disablePositive() {
		positiveButton.setEnabled(false);
		// The colour is changed as well as the enabled state, so a disabled button also looks
		// disabled.
		positiveButton.setTextColor(getContext().getResources().getColor(R.color.dialog_positive_invalid_color));
	}
	public void enablePositive() {
		positiveButton.setEnabled(true);
		positiveButton.setTextColor(getContext().getResources().getColor(R.color.dialog_positive_color));
	}

	public void setContent(View v) {
		setContentWithPadding(v, padding);
	}

	public void setContentWithPadding(View v, int paddingAll) {
		// Clearing first means each call replaces the previous content instead of stacking it.
		contentContainer.removeAllViews();
		contentContainer.setPadding(paddingAll, paddingAll, paddingAll, paddingAll);
		contentContainer.addView(v);
	}

	public void setContentWithParams(View view, ViewGroup.LayoutParams param, int paddingAll) {
		contentContainer.removeAllViews();
		ViewUtil.setPaddingAll(contentContainer, paddingAll);
		contentContainer.addView(view, param);
	}

	/**
	 * The resource string is read as HTML, so markup in it is rendered.
	 */
	public void setMessageRes(int messageRes) {
		setHtmlMessage(getContext().getResources().getString(messageRes));
	}
	public void setMessage(Spanned message) {
		setScrollableMessage(message, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setScrollableMessage(Spanned message, int maxHeight) {
		ScrollView messageScrollView = new ScrollView(getContext());
		// maxHeight becomes the scroll view's height, so WRAP_CONTENT lets it fit the text and a
		// pixel value caps it and scrolls.
		messageScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, maxHeight));
		TextView label = new TextView(getContext(), null);
		ViewUtil.enableLinks(label);
		label.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		label.setPadding(padding, padding, padding, padding);
		label.setLineSpacing(0, 1.3f);
		// An empty message leaves an empty, blank label inside the scroll view.
		if (!TextUtils.isEmpty(message)) {
			label.setTextColor(Color.BLACK);
			label.setText(message);
		}
		messageScrollView.addView(label);
		messageScrollView.setPadding(0, 0, 0, UiDefaults.globalPadding);
		setContentWithPadding(messageScrollView, 0);
	}

	public void setHtmlMessage(String message) {
		setMessage(Html.fromHtml(message));
	}

	public void setNegativeButtonRes(int id, DialogInterface.OnClickListener listener) {
		this.setNegativeButton(getContext().getString(id), listener);
	}
	public void setNegativeButton(String string, final DialogInterface.OnClickListener clickListener) {
		// A null or empty label hides the button and the divider, whatever state the other button
		// is in.
		if (!TextUtils.isEmpty(string)) {
			negativeButton.setText(string);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// Both buttons pass 0 as which, so a listener shared between them cannot
						// tell which button was pressed.
						clickListener.onClick(DialogBuilder.this, 0);
					} else {
						dismissListener.onClick(DialogBuilder.this, 0);
					}
				}
			});
			negativeButton.setVisibility(View.VISIBLE);
			// if both buttons, show divider, otherwise hide
			if (positiveButton.getVisibility() == View.VISIBLE) {
				divider.setVisibility(View.VISIBLE);
			}
		} else {
			negativeButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}
	public void adjustTopMargin() {
		// The cast needs the container's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
		lp.topMargin = (int) WelviLiaApp.getAppResources().getDimension(R.dimen.dialog_margin);
		contentContainer.setLayoutParams(lp);
	}
	public void setPositiveButtonRes(int id, DialogInterface.OnClickListener listener) {
		this.setPositiveButton(getContext().getString(id), listener);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DeviceCapabilities.isTablet()) {
			// Set a maximum width on tablets
			int maxWidth = (int) DeviceCapabilities.dpToPixels(500);
			// For example, at density 2, 500dp is 1000 px, and the cap applies only when the
			// screen is wider than that.
			if (maxWidth < DeviceCapabilities.getScreenWidth()) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.width = maxWidth;
				getWindow().setAttributes(params);
			}
		}
	}
	public void setPositiveButton(String string, final DialogInterface.OnClickListener clickListener) {
		if (!TextUtils.isEmpty(string)) {
			positiveButton.setText(string);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(DialogBuilder.this, 0);
					} else {
						dismissListener.onClick(DialogBuilder.this, 0);
					}
				}
			});
			positiveButton.setVisibility(View.VISIBLE);
			// if both buttons, show divider, otherwise hide
			if (negativeButton.getVisibility() == View.VISIBLE) {
				divider.setVisibility(View.VISIBLE);
			}
		} else {
			positiveButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}
	@Override
	public void setContentView(int layoutResID) {
		// Inflating against the container with attachToRoot false gives the root view FrameLayout
		// parameters without adding it yet; setContent then adds it with the default padding.
		setContent(getLayoutInflater().inflate(layoutResID, contentContainer, false));
	}
	public void setPlainMessage(int resId) {
		TextView text = new TextView(getContext());
		text.setText(resId);
		text.setTextColor(Color.BLACK);
		setContentWithPadding(text, UiDefaults.globalPadding);
	}

	public void showIfAlive(Activity hostActivity)
	{
		// When the activity is judged invalid the dialog is not shown, and no error is raised.
		if (!AppNavigator.isActivityInvalid(hostActivity))
		{
			super.show();
		}
	}
	@Override
	public void setContentView(View view) {
		setContent(view);
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		setContentWithParams(view, params, padding);
	}
	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getResources().getString(titleId));
	}
	@Override
	public void setTitle(CharSequence title) {
		// A null or empty title hides the whole header instead of showing an empty bar.
		if (StringUtils.isNotEmpty(title)) {
			titleView.titleTv.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
}
