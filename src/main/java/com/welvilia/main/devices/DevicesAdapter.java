/*
 * Supplies the device list shown by DevicesFragment. reload builds the list from DeviceRoster,
 * adds a device for each Firestore device document the roster lacks, sorts the result by ownerId
 * and hands it to the ListView. getView then binds a DeviceCell for each device, plus a tip view
 * when the tip row flag is set. A single selection is tracked by both position and jid:
 * selectItemWithFlag closes the slider on the previously selected visible cell and opens it on the
 * new one, and createDeviceView re-selects row 0 when nothing valid is selected. The click
 * listeners are public fields that the fragment attaches to the list.
 */
package com.welvilia.main.devices;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.welvilia.R;

import com.google.firebase.firestore.DocumentSnapshot;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.LoginCodeUtils;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.SupportEmailSender;
import com.welvilia.main.overlay.CrossPlatformTipView;

import alert.DialogBuilder;
import analytics.Analytics;
import app.devices.FeatureConfig;
import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.DialogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class DevicesAdapter extends BaseAdapter {
	private final ListView listView;
	private final Context context;

	private ArrayList<Device> devices = new ArrayList<Device>();

	/**
	 * -1 means nothing is selected yet, which makes createDeviceView auto-select row 0.
	 */
	private int selectedPosition = -1;
    /**
     * Holds the jid of the selected device, copied from Device.jid in selectItemWithFlag.
     */
    private String selectedDeviceId;
	/**
	 * When true, one tip row follows the devices, and getCount, getItem, getView and
	 * getDeviceItemCount all allow for it.
	 */
	private boolean hasTipRow = false;
	/**
	 * Set by user clicks. Once it is true, row 0 is auto-selected again only if nothing is
	 * selected or the selected jid is no longer in the roster.
	 */
	boolean itemClicked;
	FeatureConfig deviceRepo = FeatureConfig.getInstance();

	public DevicesAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	/**
	 * Starts from the roster's devices. When Google services are usable, it clears FeatureConfig's
	 * local devices and rebuilds them from the Firestore collection, adding a device for each
	 * document whose dname is not one of the roster's jids and which isn't marked logged out. Each
	 * such device starts Offline and is registered with the roster's nick table and with
	 * FeatureConfig.
	 */
	private ArrayList<Device> loadDevices() {
		DeviceRoster roster = DeviceRoster.getInstance();
		Map<String, Device> deviceMap = roster.getDevices();
		ArrayList<Device> list = new ArrayList<Device>();

		if (deviceMap.size() != 0) {
			list.addAll(deviceMap.values());
		}

		Collection<String> jidList = DeviceRoster.getInstance().getJids();
		if (DeviceCapabilities.canUseGoogleServices()) {
			deviceRepo.clearLocalDevices();
		    for (DocumentSnapshot doc : deviceRepo.getDeviceCollection()) {
		        String ownerId = doc.getString("dname");
		        if (!jidList.contains(ownerId) && !FeatureConfig.getInstance().isLoggedOut(doc)) {
		        	Device device = new Device();
		        	device.ownerId = ownerId;
		            // Every Firestore-only device gets the same name, the last stored username,
		            // while ownerId keeps the document's dname.
		            device.name = AppPreferences.getLastUsername();
	        		device.jid = DeviceRoster.buildDeviceUrl(ownerId);
                    device.deviceId = doc.getId();
		        	device.type = LoginCodeUtils.toModeFlag(doc.getString("os"));
		        	DeviceRoster.getInstance().putJidNick(device.jid, device.ownerId);
		        	device.updateStatus("Offline");
		        	list.add(device);
                    deviceRepo.putDevice(device);
		        }
		    }
		}
        // Sorting happens after both sources are merged, so roster devices and Firestore devices
        // interleave by ownerId.
        Collections.sort(list, new DeviceNameComparator());

		return list;
	}

	private void setData(ArrayList<Device> list) {
		devices = list;
		AppLog.info("DevicesAdapter.setData: " + list.size());
		notifyDataSetChanged();
	}

	private void showDeviceLimitDialog() {
		DialogBuilder dialog = DialogFactory.createCancelableDialog(context);
		dialog.setTitle(R.string.reach_device_limit);

		dialog.setMessageRes(R.string.contact_us_for_more_device);

		dialog.setPositiveButtonRes(R.string.contact_us, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Analytics.reportEvent("BT_MORE_DEVICES");
				SupportEmailSender.sendSupportEmail(context, "", false);
				dialog.dismiss();
			}

		});

		dialog.setNegativeButtonRes(R.string.cancel, null);
		dialog.showIfAlive((Activity) context);
	}

	/**
	 * Excludes the tip row: with 3 devices and the tip row set, getCount is 4 and this returns 3.
	 */
	public int getDeviceItemCount() {
	    if (hasTipRow) {
	        return getCount() - 1;
	    } else
	        return getCount();
	}

	@Override
	public int getCount() {
		if (hasTipRow)
			return devices.size() + 1;
		else
			return devices.size();
	}

	@Override
	public Device getItem(int position) {
		// Returns null outside the range and for the tip row: with 2 devices plus the tip row,
		// positions 0 and 1 give devices and position 2 gives null.
		if (position < 0 || position >= getCount())
			return null;
		else if (hasTipRow && position >= getCount() - 1)
			return null;
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list is re-sorted or a device is removed.
		return position;
	}

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tip row is not a DeviceCell, so clicks on it are ignored here.
			if (!(view instanceof DeviceCell)) {
				return;
			}
			itemClicked = true;
			DeviceCell cell = (DeviceCell) view;
			// An enabled slider selects the row. A locked cell only shows the private-mode toast,
			// and any other disabled cell shows the device-limit dialog.
			if (cell.isSliderEnabled()) {
				selectItem(position, cell);
			} else {
				if (cell.isLocked()) {
					WelviLiaApp.showLongToastResId(R.string.device_private_mode);
				} else
					onItemRestricted(position);
			}
		}

	};

	public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (!(view instanceof DeviceCell)) {
				return false;
			}

			DeviceCell cell = (DeviceCell) view;
			// Returning true consumes the long press even when a locked cell does nothing. False
			// is returned only for non-cells and for rows without a device.
			if (cell.isSliderEnabled()) {
				Device device = getItem(position);
				if (device == null) {
					return false;
				}
				AppNavigator.startConfigActivity((Activity) context, device);
			} else if (!cell.isLocked()) {
				onItemRestricted(position);
			}
			return true;
		}
	};

	void onItemRestricted(int position) {
		showDeviceLimitDialog();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (hasTipRow && position == getCount() - 1) {
			return createTipView(convertView);
		} else {
			return createDeviceView(position, convertView);
		}
	}

	View createTipView(View convertView) {
		final CrossPlatformTipView view;
		// Reuses the recycled view only if it has the right type, since the adapter reports no
		// separate view types and tip and device rows share one recycle pool.
		if (convertView != null && convertView instanceof CrossPlatformTipView) {
			view = (CrossPlatformTipView) convertView;
		} else {
			view = new CrossPlatformTipView(context);
			view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		return view;
	}

	View createDeviceView(int position, View convertView) {
		final DeviceCell cell;
		if (convertView != null && convertView instanceof DeviceCell) {
			cell = (DeviceCell) convertView;
		} else {
			cell = new DeviceCell(context);
		}
		final Device device = getItem(position);
		cell.setDevice(device);

        final boolean isLocked = DeviceRoster.getInstance().isPrivate(device.jid);
        final boolean isOnline = DeviceRoster.getInstance().isOnline(device.jid);
		boolean isSelected = false;
		// Matching by jid moves selectedPosition to wherever the selected device now sits after a
		// reload re-sorts the list.
		if (cell.matchesDevice(selectedDeviceId)) {
            isSelected = true;
			selectedPosition = position;
		}
		cell.updateState(true, isLocked, isOnline, isSelected, device.hasValidType());

		// Applies only while binding row 0. It auto-selects that row when nothing is selected,
		// when the user has not clicked yet, or when the clicked device is no longer in the
		// roster.
		if ((selectedPosition == -1 || !this.itemClicked || (this.itemClicked && DeviceRoster.getInstance().getDevice(selectedDeviceId) == null))
				&& position == 0) {
			selectItem(0, cell);
		}
		cell.setDescendantFocusability(DeviceCapabilities.isLargeScreenCamera() ? ViewGroup
        .FOCUS_BEFORE_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// On large screens the fragment lets list items take focus, so the cell handles its own
		// clicks. Unlike the list listener, this handler shows no toast for a locked cell.
		if (DeviceCapabilities.isLargeScreenCamera()) {
			cell.setClickable(true);
			cell.setBackgroundResource(R.drawable.ab_selectable_background_device_ott);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    itemClicked = true;
					DeviceCell cell = (DeviceCell) view;
					if (cell.isSliderEnabled()) {
						selectItem(position, cell);
					} else {
						if (!cell.isLocked()) {
                            onItemRestricted(position);
						}
					}
				}
			});
		}
		return cell;
	}

	public void reload() {
		setData(loadDevices());
	}

	public void hideTipRow() {
		hasTipRow = false;
		notifyDataSetChanged();
	}

	/**
	 * Drops only the first device with this jid from the current list and refreshes, and an
	 * unknown jid leaves the list untouched. The next reload rebuilds the list from the roster.
	 */
	public void removeDevice(String jid) {
		Device toRemove = null;
		for (Device d : devices) {
			if (d.jid.equals(jid)) {
				toRemove = d;
				break;
			}
		}
		if (toRemove != null) {
			devices.remove(toRemove);
			notifyDataSetChanged();
		}
	}

	void applyStatusFlags(boolean isYourSettingsChanged, boolean isAValueChanged,
	        boolean isCameraSettingsChanged) {
	}

	public void selectItem(int position, DeviceCell cell) {
	    selectItemWithFlag(position, cell, false);
	}
    // attempts to select the passed in device cell
	public void selectItemWithFlag(int position, DeviceCell cell, boolean clearCurr) {
		// Returns early when this row already holds the selected device. Otherwise the old slider
		// is closed before the new position and jid are stored.
		if ((this.selectedPosition == position) && cell.matchesDevice(selectedDeviceId)) {
			return;
		}
	    clearSelection(selectedDeviceId);

		selectedPosition = position;
		// The jid is updated only when the row holds a device, so selecting the tip row keeps the
		// previous jid.
		if (getItem(selectedPosition) != null)
		    selectedDeviceId = getItem(selectedPosition).jid;
		cell.setSliderOpen(true);
	}

	// clears the selection from all displayed device cells in the listview
	void clearSelection(String selectedJid) {
		// Only attached children are visited. A recycled cell gets its selected state again from
		// updateState when createDeviceView rebinds it.
		int childCount = listView.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = listView.getChildAt(i);
			if (child instanceof DeviceCell) {
				DeviceCell cell = ((DeviceCell) child);
				if (cell.matchesDevice(selectedJid)) {
					cell.setSliderOpen(false);
				}
			}
		}
	}

	/**
	 * Orders devices by ownerId. Null ownerIds sort first.
	 */
	private class DeviceNameComparator implements Comparator<Device> {

		/**
		 * String.compareTo is case-sensitive, so an ownerId of "Zed" sorts before "amy".
		 */
		@Override
		public int compare(Device lhs, Device rhs) {
			String n1 = lhs.ownerId;
			String n2 = rhs.ownerId;
			if (n1 == null || n2 == null) {
				return n1 == n2 ? 0 : (n1 == null ? -1 : 1);
			}
			return n1.compareTo(n2);
		}
	}

}
