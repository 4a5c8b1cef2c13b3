/*
 * Row view for one device in a list. It shows the name and nickname, a lock or expand indicator,
 * and battery, network and motion icons, and it embeds a DeviceSlider of action buttons. setDevice
 * hands the device to the cell and its slider and fills in the texts. updateState then sets
 * colours, slider position, the lock icon and the status icons, and it reads the device, so
 * setDevice must come first. While attached to a window, the cell listens on the event bus and
 * refreshes its texts when a name for its jid changes.
 */
package com.welvilia.main.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.devices.DeviceSettings;
import app.devices.FeatureConfig;

import com.google.firebase.firestore.DocumentSnapshot;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceNameDialog;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.remote.RemoteSettings;

import app.model.EventBus;

import org.apache.commons.lang3.StringUtils;

import app.welvilia.util.ValueUtils;
import app.welvilia.util.ViewUtil;

public class DeviceCell extends FrameLayout {
    /**
     * Indexed by battery level 0 to 5; the last entry is the charging icon.
     */
    private static final int[] BATTERY_ICONS = new int[]{R.drawable.ic_battery_one, R.drawable.ic_battery_two, R.drawable.ic_battery_three, R.drawable.ic_battery_four, R.drawable.ic_battery_five, R.drawable.ic_battery_charge};
    /**
     * Indexed by network value; updateStatusIcons shows only indices 1 and 2.
     */
    private static final int[] NETWORK_ICONS = new int[]{R.drawable.ic_network_no, R.drawable.ic_network_wifi, R.drawable.ic_network_data};
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.subtitle_tv)
    TextView subtitleTv;
    @BindView(R.id.slider)
    DeviceSlider slider;
    @BindView(R.id.lock)
    ImageView lock;
    @BindView(R.id.offlineTv)
    TextView offlineTv;
    @BindView(R.id.img_network)
    ImageView imgNetwork;
    @BindView(R.id.img_battery)
    ImageView imgBattery;
    @BindView(R.id.img_detection)
    ImageView imgDetection;
    private Device device;
    /**
     * Field initializers run before the constructor body, so the inflation in the constructor sees
     * this layout.
     */
    private int layoutRes = R.layout.list_cell_device;
    private boolean sliderEnabled = true;
    private boolean locked = false;
    private boolean expandable = false;
    /**
     * Captured once per cell and used for the stored-status lookups in updateStatusIcons.
     */
    FeatureConfig statusCache = FeatureConfig.getInstance();
    /**
     * Both handlers ignore events for other jids or when no device is set; the first replaces only
     * the subtitle, and the second redoes title and subtitle.
     */
    EventBus.EventListener eventListener = new EventBus.EventListener() {
        public void onEventMainThread(DeviceRoster.NicknameChanged event) {
            if (DeviceCell.this.device != null && event.jid.equals(DeviceCell.this.device.jid)) {
                DeviceCell.this.setSubtitle(DeviceRoster.getInstance().getNameForJid(DeviceCell.this.device.jid));
            }

        }

        public void onEventMainThread(DeviceNameDialog.DeviceNameChangedEvent event) {
            if (DeviceCell.this.device != null && event.jid.equals(DeviceCell.this.device.jid)) {
                DeviceCell.this.updateTexts();
            }

        }
    };

    public DeviceCell(Context context) {
        this(context, null);
    }

    public DeviceCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true places the layout's views under this cell before
        // binding looks them up.
        LayoutInflater.from(context).inflate(this.layoutRes, this, true);
        ButterKnife.bind(this);
    }

    private void setSubtitle(String text) {
        this.subtitleTv.setText(text);
        // An empty or null name hides the subtitle instead of leaving a blank line.
        ViewUtil.setVisible(this.subtitleTv, StringUtils.isNotEmpty(text));
    }

    private void refreshDevice() {
        if (this.device == null) {
            return;
        }

        this.updateTexts();
    }

    public boolean isSliderEnabled() {
        return this.sliderEnabled;
    }

    public boolean matchesDevice(String jid) {
        // False when no device is set or jid is null.
        return this.device != null && jid != null? jid.equals(this.device.jid) : false;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setSliderOpen(boolean isOpen) {
        if (isOpen) {
            this.slider.open();
        } else {
            this.slider.close();
        }

        this.updateLock(isOpen);
    }

    /**
     * The icon is ic_lock when locked; otherwise it is the expand icon, greyed when the cell is
     * not expandable. It is hidden only when the cell is unlocked, expandable and open; for
     * example, unlocked, expandable and closed shows ic_expand.
     */
    void updateLock(boolean isSliderOpen) {
        if (this.locked) {
            this.lock.setImageResource(R.drawable.ic_lock);
        } else {
            this.lock.setImageResource(this.expandable? R.drawable.ic_expand : R.drawable.ic_expand_gray);
        }

        ViewUtil.setVisible(this.lock, this.locked || !isSliderOpen || !this.expandable);
    }

    public void updateState(boolean showExpandable, boolean showLocked, boolean online, boolean selected, boolean showRemote) {
        // Example: an expandable but locked cell gets a disabled, hidden slider and a visible
        // lock; an expandable, unlocked cell gets an enabled slider.
        this.sliderEnabled = showExpandable && !showLocked;
        this.expandable = showExpandable;
        this.locked = showLocked;
        this.slider.setState(this.sliderEnabled, showLocked, online, showRemote);
        // Non-expandable rows get a white background and the invalid colour on both texts.
        if (!showExpandable) {
            this.container.setBackgroundResource(R.color.text_white);
            this.titleTv.setTextColor(WelviLiaApp.getColorValue(R.color.invalid_color));
            this.subtitleTv.setTextColor(WelviLiaApp.getColorValue(R.color.invalid_color));
        } else {
            this.container.setBackgroundResource(0);
            this.titleTv.setTextColor(WelviLiaApp.getColorValue(R.color.text_dark));
            this.subtitleTv.setTextColor(WelviLiaApp.getColorValue(R.color.text_light));
        }

        if (selected) {
            // Snaps the slider without animation: open when selected, closed otherwise.
            this.slider.showImmediately();
        } else {
            this.slider.closeImmediately();
        }

        ViewUtil.setVisible(this.slider, !this.locked);
        // A selected cell has its slider open, as chosen above.
        this.updateLock(selected);
        this.updateStatusIcons();
    }

    void updateStatusIcons() {
        // Values come from the stored device status when stats are enabled, else from the remote state.
        boolean statsEnabled = DeviceCapabilities.isNeverEnabled() && DeviceSettings.getInstance().hasFeature(this.device.ownerId, "stats");
        DocumentSnapshot status = statsEnabled? this.statusCache.getDeviceByName(this.device.ownerId) : null;
        RemoteSettings rc = DeviceRoster.getInstance().getRemote(this.device.jid);
        // A pending count of exactly 1 shows the offline label and hides all three status icons.
        if (rc.getPendingCount() == 1) {
            ViewUtil.setVisible(this.offlineTv, true);
            ViewUtil.setVisible(this.imgBattery, false);
            ViewUtil.setVisible(this.imgNetwork, false);
            ViewUtil.setVisible(this.imgDetection, false);
        } else {
            ViewUtil.setVisible(this.offlineTv, false);
            // Levels outside 0 to 5, such as -1, hide the icon; level 5 shows the charging icon.
            int batteryIconIndex = statsEnabled? this.statusCache.getDeviceLong(status, "battery").intValue() : rc.getBattery();
            if (batteryIconIndex > -1 && batteryIconIndex <= 5) {
                ViewUtil.setVisible(this.imgBattery, true);
                this.imgBattery.setImageResource(BATTERY_ICONS[batteryIconIndex]);
            } else {
                ViewUtil.setVisible(this.imgBattery, false);
            }

            // Only values 1 and 2 show an icon; 0 or anything else hides it.
            int signal = statsEnabled? this.statusCache.getDeviceLong(status, "network").intValue() : rc.getNetwork();
            if (signal > 0 && signal <= 2) {
                ViewUtil.setVisible(this.imgNetwork, true);
                this.imgNetwork.setImageResource(NETWORK_ICONS[signal]);
            } else {
                ViewUtil.setVisible(this.imgNetwork, false);
            }

            // Motion shows when either stored flag is set or, without stats, when the remote
            // motion state is a non-zero string.
            boolean motion = statsEnabled? this.statusCache.getBooleanField(status, "c_lmm") || this.statusCache.getBooleanField(status, "c_lms") : ValueUtils.isNotZeroString(rc.getMotionState());
            ViewUtil.setVisible(this.imgDetection, motion);
        }

    }

    void updateTexts() {
        String nickname = DeviceRoster.getInstance().getNameForJid(this.device.jid);
        String defaultName = DeviceNameDialog.getDisplayName(this.device.jid);
        this.titleTv.setText(defaultName);
        // Falls back to the configured "device" value for ownerId only when the roster has no
        // nickname and Google services are usable; the result may still be empty, which hides the
        // subtitle.
        if (StringUtils.isEmpty(nickname) && DeviceCapabilities.canUseGoogleServices()) {
            nickname = FeatureConfig.getInstance().getDeviceValue(this.device.ownerId, "device");
        }

        this.setSubtitle(nickname);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so detached cells stop receiving name events.
        EventBus.register(this.eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this.eventListener);
        super.onDetachedFromWindow();
    }

    public void setDevice(Device device) {
        this.device = device;
        this.slider.setDevice(device);
        // Refreshes only the texts; the status icons change when updateState runs.
        this.refreshDevice();
    }
}
