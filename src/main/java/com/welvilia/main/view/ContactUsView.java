/*
 * Builds a scrollable contact form where five radio buttons pick a topic, and three of them
 * (subscription, issue, how-to) each reveal a panel of checkable rows generated from
 * string-resource arrays. init inflates the layout, binds views, then fills the three panels once;
 * onRadioButtonClicked keeps at most one panel visible. getSelectionCode reads the checked topic
 * and rows back into a short text code, relying on each panel's children being in the same order
 * as its title array.
 */
package com.welvilia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import app.welvilia.R;

import app.welvilia.util.AppNavigator;
import app.welvilia.util.ViewUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.main.settings.CheckedBoxTextRow;

public class ContactUsView extends ScrollView {
    @BindView(R.id.subscription) RadioButton _subscription;
    @BindView(R.id.issue) RadioButton _issue;
    @BindView(R.id.how_to) RadioButton _howTo;
    @BindView(R.id.suggestions) RadioButton _suggestions;
    @BindView(R.id.others) RadioButton _others;


    /**
     * Each topic with rows has two views: the outer panel whose visibility is toggled, and an
     * inner container that holds the generated rows.
     */
    @BindView(R.id.subscription_issues)
    LinearLayout _subscriptionDetails;
    @BindView(R.id.subscription_issues_container)
    LinearLayout _subscriptionDetailsContainer;

    @BindView(R.id.login_issues)
    LinearLayout _issueDetails;
    @BindView(R.id.login_issues_container)
    LinearLayout _issueDetailsContainer;

    @BindView(R.id.how_to_details)
    LinearLayout _howToDetails;
    @BindView(R.id.how_to_details_container)
    LinearLayout _howToDetailsContainer;

    /**
     * Position in a title array is meaningful: row i is added at child index i and reported as
     * number i + 1 by getSelectionCode, so reordering or inserting entries changes the codes
     * produced.
     */
    private int[] issueTitles = { R.string.issue_login, R.string.issue_connectivity, R.string
            .issue_recording, R.string.issue_detection, R.string.issue_other };
    private int[] subscriptionIssueTitles = { R.string.issue_payment,R.string
            .issue_change_subscriptions,R.string.issue_compare_plan,R.string.issue_refund };

    /**
     * Read by index alongside issueTitles; a 0 entry means that row gets no subtitle.
     */
    private int[] issueExamples = { R.string.issue_login_example, R.string.issue_connectivity_example,0,0,0,0 };

    private int[] howToTitles = { R.string.howto_general, R.string.howto_notif, R.string
            .howto_recording };
    /**
     * Paired with howToTitles by index in the same way; only the first how-to row has an example.
     */
    private int[] howToExamples = { R.string.howto_general_example, 0, 0, 0 };

    public ContactUsView(Context context) {
        this(context, null);
    }

    public ContactUsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactUsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Hides all three detail panels so a newly picked topic starts with only its own panel shown.
     */
    private void hideDetails() {
        ViewUtil.setVisible(_issueDetails, false);
        ViewUtil.setVisible(_howToDetails, false);
        ViewUtil.setVisible(_subscriptionDetails, false);
    }

    private void init() {
        // Order matters: binding looks views up in the inflated layout, and the row builders write
        // into containers that stay null until binding has run.
        inflate(getContext(), R.layout.dialog_contact, this);
        ButterKnife.bind(this);
        addSubscriptionRows();
        addIssueRows();
        addHowToRows();
    }

    /**
     * Appends one row per howToTitles entry; calling it again appends a second set, and
     * getSelectionCode reads only the first howToTitles.length children.
     */
    public void addHowToRows() {
        CheckedBoxTextRow boxRow;
        for (int i = 0; i < howToTitles.length; i++) {
            boxRow = new CheckedBoxTextRow(getContext());
            // 60 dp converted to pixels and truncated to int, so for example 157.5 px becomes 157.
            boxRow.setMinHeight((int) DeviceCapabilities.dpToPixels(60.0F));
            boxRow.setVerticalPadding(0);
            boxRow.setSmallTitle(true);
            boxRow.setTitle(howToTitles[i]);
            if (howToExamples[i] != 0) {
                boxRow.setSubtitle(howToExamples[i]);
            }
            // The links in the first how-to row's subtitle can be tapped.
            if (i == 0) {
                boxRow.enableSubtitleLinks();
            }
            boxRow.setDividerVis(false);
            _howToDetailsContainer.addView(boxRow);
        }
    }

    /**
     * Same row layout as the how-to rows, driven by issueTitles and issueExamples; none of these
     * rows enables subtitle links.
     */
    public void addIssueRows() {
        CheckedBoxTextRow boxRow;
        for (int i = 0; i < issueTitles.length; i++) {
            boxRow = new CheckedBoxTextRow(getContext());
            boxRow.setMinHeight((int) DeviceCapabilities.dpToPixels(60.0F));
            boxRow.setVerticalPadding(0);
            boxRow.setSmallTitle(true);
            boxRow.setTitle(issueTitles[i]);
            if (issueExamples[i] != 0) {
                boxRow.setSubtitle(issueExamples[i]);
            }
            boxRow.setDividerVis(false);
            _issueDetailsContainer.addView(boxRow);
        }
    }

    public void addSubscriptionRows() {
        CheckedBoxTextRow boxRow;
        for (int i = 0; i < subscriptionIssueTitles.length; i++) {
            boxRow = new CheckedBoxTextRow(getContext());
            boxRow.setMinHeight((int) DeviceCapabilities.dpToPixels(60.0F));
            boxRow.setVerticalPadding(0);
            boxRow.setSmallTitle(true);
            boxRow.setTitle(subscriptionIssueTitles[i]);
            boxRow.setDividerVis(false);
            _subscriptionDetailsContainer.addView(boxRow);
        }
    }

    /**
     * Encodes the form as space-terminated tokens: A for issue, B for how-to, C for suggestions, E
     * for subscription, and D for others or when no topic is checked. Each checked row adds its
     * 1-based number, so issue rows 1 and 3 checked give "lA1l lA3l "; with no row checked the
     * bare token such as "lAl " is used. Topics are tested in this order, so only the first
     * checked one counts.
     */
    public String getSelectionCode() {
        final StringBuilder builder = new StringBuilder();
        if (_issue.isChecked()) {
            CheckedBoxTextRow boxRow;
            boolean anySelected = false;
            for (int i = 0; i < issueTitles.length; i++) {
                // The cast assumes the container holds only the generated rows, in title order.
                boxRow = (CheckedBoxTextRow) _issueDetailsContainer.getChildAt(i);
                if (boxRow.isChecked()) {
                    builder.append("lA" + (i + 1) + "l ");
                    anySelected = true;
                }
            }
            if (!anySelected) {
                builder.append("lAl ");
            }
        } else if (_howTo.isChecked()) {
            CheckedBoxTextRow boxRow;
            boolean anySelected = false;
            for (int i = 0; i < howToTitles.length; i++) {
                boxRow = (CheckedBoxTextRow) _howToDetailsContainer.getChildAt(i);
                if (boxRow.isChecked()) {
                    builder.append("lB" + (i + 1) + "l ");
                    anySelected = true;
                }
            }
            if (!anySelected) {
                builder.append("lBl ");
            }
        } else if (_suggestions.isChecked()) {
            builder.append("lCl ");
        } else if (_subscription.isChecked()) {
            CheckedBoxTextRow boxRow;
            boolean anySelected = false;
            for (int i = 0; i < subscriptionIssueTitles.length; i++) {
                boxRow = (CheckedBoxTextRow) _subscriptionDetailsContainer.getChildAt(i);
                if (boxRow.isChecked()) {
                    builder.append("lE" + (i + 1) + "l ");
                    anySelected = true;
                }
            }
            if (!anySelected) {
                builder.append("lEl ");
            }

        } else {
            builder.append("lDl ");
        }
        return builder.toString();
    }

    public boolean hasIssueOrSubscriptionSelected() {
        return _issue.isChecked() || _subscription.isChecked();

    }
    /**
     * All five topic buttons share this handler; suggestions and others match no case, so every
     * panel stays hidden after hideDetails.
     */
    @OnClick({ R.id.subscription, R.id.issue, R.id.how_to, R.id.suggestions, R.id.others })
    void onRadioButtonClicked(View view) {
        int id = view.getId();
        hideDetails();
        switch (id) {
            case R.id.how_to:
                ViewUtil.setVisible(_howToDetails, true);
                break;
            case R.id.issue:
                ViewUtil.setVisible(_issueDetails, true);
                break;
            case R.id.subscription:
                ViewUtil.setVisible(_subscriptionDetails, true);
                break;
        }
    }

    @OnClick(R.id.online_faq)
    void onFaqClicked(View view) {
        // The page path is a string resource appended to a fixed base address.
        AppNavigator.openUrl(getContext(), "https://homewatch.example/" + WelviLiaApp.getStringOrNull
                (R.string.faq_url));
    }

    @OnClick(R.id.online_manual)
    void onManualClicked(View view) {
        AppNavigator.openUrl(getContext(), "https://homewatch.example/" + WelviLiaApp
                .getStringOrNull(R.string.manual_url));
    }
}
