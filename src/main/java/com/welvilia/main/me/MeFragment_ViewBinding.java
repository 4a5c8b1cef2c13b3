/*
 * Connects MeFragment's annotated fields and handlers to views under the given source view, and
 * undoes that in unbind. Fields are looked up with ButterKnife's Utils, which throw when a
 * required id is missing or has the wrong type. Five views get debouncing click listeners calling
 * subscriptionClick, detectionClick, advancedClick, qrcodeClick and editDeviceName, and the avatar
 * image gets a plain long-click listener calling avatarLongClick. Each view given a listener is
 * kept in a field so unbind can detach it; the two avatar views are looked up only for their
 * listeners and are never stored on the fragment. unbind may run once; afterwards the fragment's
 * bound view fields are null.
 */
package com.welvilia.main.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvilia.view.MeListItem;

public class MeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, after which a second unbind throws.
     */
    private MeFragment target;

    /**
     * Views carrying click listeners, kept only so unbind can remove them.
     */
    private View viewSubscription;
    private View viewDetection;
    private View viewAdvanced;
    private View viewQrcode;
    private View viewAvatarEdit;

    /**
     * Carries a long-click listener rather than a click listener, so unbind clears it with
     * setOnLongClickListener.
     */
    private View viewAvatarIv;

    /**
     * target is final so the anonymous listeners can call it; they keep that reference until
     * unbind removes them from their views.
     */
    public MeFragment_ViewBinding(final MeFragment target, View source) {
        this.target = target;

        target._scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field '_scroll'", ScrollView.class);
        target._tryArea = Utils.findRequiredView(source, R.id.try_area, "field '_tryArea'");
        target._adsArea = Utils.findRequiredView(source, R.id.ads_area, "field '_adsArea'");
        target._adsIcon = Utils.findRequiredViewAsType(source, R.id.ads_icon, "field '_adsIcon'", ImageView.class);
        target._adsTitle = Utils.findRequiredViewAsType(source, R.id.ads_title, "field '_adsTitle'", TextView.class);
        target._adsDetail = Utils.findRequiredViewAsType(source, R.id.ads_detail, "field '_adsDetail'", TextView.class);
        target._tryTitleTv = Utils.findRequiredViewAsType(source, R.id.free_try_title, "field '_tryTitleTv'", TextView.class);
        target._tryDetailTv = Utils.findRequiredViewAsType(source, R.id.free_try_detail, "field '_tryDetailTv'", TextView.class);
        target._deviceNameTv = Utils.findRequiredViewAsType(source, R.id.device_name_tv, "field '_deviceNameTv'", TextView.class);
        target._deviceTypeTv = Utils.findRequiredViewAsType(source, R.id.device_type_tv, "field '_deviceTypeTv'", TextView.class);
        target._usernameTv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field '_usernameTv'", TextView.class);
        target._upgradeTv = Utils.findRequiredViewAsType(source, R.id.upgrade_tv, "field '_upgradeTv'", TextView.class);


        View view;
        // The description names both the field and the handler, so a failed lookup reports both.
        view = Utils.findRequiredView(source, R.id.subscription, "field '_subscriptionView' and method 'subscriptionClick'");
        target._subscriptionView = Utils.castView(view, R.id.subscription, "field '_subscriptionView'", MeListItem.class);
        viewSubscription = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.subscriptionClick();
            }
        });

        // A plain lookup with no listener, so it is not kept for unbind.
        target._controlGroup = Utils.findRequiredViewAsType(source, R.id.control_group, "field '_controlGroup'", ViewGroup.class);

        view = Utils.findRequiredView(source, R.id.detection, "field '_detectionView' and method 'detectionClick'");
        target._detectionView = Utils.castView(view, R.id.detection, "field '_detectionView'", MeListItem.class);
        viewDetection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.detectionClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.advanced, "field '_advancedView' and method 'advancedClick'");
        target._advancedView = Utils.castView(view, R.id.advanced, "field '_advancedView'", MeListItem.class);
        viewAdvanced = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.advancedClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.qrcode, "field '_qrcode' and method 'qrcodeClick'");
        target._qrcode = Utils.castView(view, R.id.qrcode, "field '_qrcode'", MeListItem.class);
        viewQrcode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.qrcodeClick();
            }
        });

        // No fragment field is set for avatar_edit; the view is looked up only to carry the click
        // handler.
        view = Utils.findRequiredView(source, R.id.avatar_edit, "method 'editDeviceName'");
        viewAvatarEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editDeviceName();
            }
        });

        view = Utils.findRequiredView(source, R.id.avatar_iv, "method 'avatarLongClick'");
        viewAvatarIv = view;
        // A plain long-click listener, not a debouncing one; it passes avatarLongClick's boolean
        // through to decide whether the long press is consumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.avatarLongClick();
            }
        });
    }

    @Override
    public void unbind() {
        MeFragment target = this.target;
        // A null target means unbind already ran, and calling it again is treated as an error.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Every bound field is nulled so the fragment holds no references to the old views.
        target._scroll = null;
        target._tryArea = null;
        target._adsArea = null;
        target._adsIcon = null;
        target._adsTitle = null;
        target._adsDetail = null;
        target._tryTitleTv = null;
        target._tryDetailTv = null;
        target._deviceNameTv = null;
        target._deviceTypeTv = null;
        target._usernameTv = null;
        target._upgradeTv = null;
        target._subscriptionView = null;
        target._controlGroup = null;
        target._detectionView = null;
        target._advancedView = null;
        target._qrcode = null;

        // Removing each listener also releases that listener's reference to the fragment; the kept
        // view fields are then dropped.
        viewSubscription.setOnClickListener(null);
        viewSubscription = null;
        viewDetection.setOnClickListener(null);
        viewDetection = null;
        viewAdvanced.setOnClickListener(null);
        viewAdvanced = null;
        viewQrcode.setOnClickListener(null);
        viewQrcode = null;
        viewAvatarEdit.setOnClickListener(null);
        viewAvatarEdit = null;
        viewAvatarIv.setOnLongClickListener(null);
        viewAvatarIv = null;
    }
}
