package com.solvatia.sdk.chargelocker.battery.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solvatia.sdk.chargelocker.battery.util.SettingsHelper;

import mobi.rennovik.eraser.R;

/**
 * Stand-in for the charge-locker SDK's settings page: the locker's switch, over the charging
 * screen, on the back stack so that Back closes it.
 */
public class BatterySettingFragment extends Fragment {

	public static void add(FragmentManager manager, int containerId) {
		manager.beginTransaction().add(containerId, new BatterySettingFragment()).addToBackStack(null).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CheckBox locker = (CheckBox) inflater.inflate(R.layout.battery_setting, container, false);
		locker.setChecked(SettingsHelper.isOpenBatteryService(getActivity()));
		locker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				SettingsHelper.setOpenBatteryService(getActivity(), checked);
			}
		});
		return locker;
	}
}
