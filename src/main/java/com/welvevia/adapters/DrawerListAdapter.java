/*
 * Backs a navigation drawer list whose rows show an icon glyph and a label, taken from two
 * parallel arrays of resource ids, with an on/off switch shown only on the first row. getView
 * binds each row through a ViewHolder cached in the row's tag. The first row's switch is loaded
 * from the stored do-not-disturb preference. User flips go to onCheckedChanged, which either
 * passes the new state to the DrawerListener or, when no internet is reported, tells the listener
 * and sets the switch back.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrifen.dev.switchbutton.SwitchButton;
import com.belrifen.dev.utilities.HardwareUtility;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.listeners.DrawerListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class DrawerListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	
	private LayoutInflater inflater;
	private DrawerListener listener;
	/**
	 * Entry i of each array describes row i, and the string array alone sets the count, so the
	 * icon array must be at least as long.
	 */
	private int[] drawerResStrings, drawerResIcons;

	public DrawerListAdapter(Context context, DrawerListener listener, int[] drawerResStrings, int[] drawerResIcons) {
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		setDrawerResStrings(drawerResStrings);
		setDrawerResIcons(drawerResIcons);
	}
	
	public void setDrawerResStrings(int[] drawerResStrings) {
		this.drawerResStrings = drawerResStrings;
	}
	
	public void setDrawerResIcons(int[] drawerResIcons) {
		this.drawerResIcons = drawerResIcons;
	}

	@Override
	public int getCount() {
		return drawerResStrings.length;
	}

	@Override
	public String getItem(int position) {
		if(position<getCount())
			return inflater.getContext().getString(drawerResStrings[position]);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_item, null);
			holder = new ViewHolder();
			holder.icon = (FontAwesomeTextView) convertView.findViewById(R.id.drawerItemIcon);
			holder.name = (TextView) convertView.findViewById(R.id.drawerItemName);
			holder.switchButton = (SwitchButton) convertView.findViewById(R.id.drawerItemAvailabilitySwitchButton);
			convertView.setTag(holder);
			// Switch drawables and this adapter as listener are set once per new row; recycled
			// rows keep them and reach the holder through the tag.
			holder.switchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
			holder.switchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
			holder.switchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);
			holder.switchButton.setOnCheckedChangeListener(this);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		if(position<getCount()) {
			holder.icon.setText(drawerResIcons[position]);
			holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, inflater.getContext().getResources().getDimension(R.dimen.font_awesome_drawer_size));
			// Rows 5 and 9 get special icon handling: row 5's glyph size is the base dimension
			// plus 36 pixels, and row 9's glyph is turned upside down.
			if(position==5)
				holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.icon.getTextSize()+36);
			else if(position==9)
				holder.icon.setRotation(180);
				
			holder.name.setText(getItem(position));
			
			if(position==0) {
				final boolean accountDoNotDisturb = SharedPreferencesWrapper.isAccountDoNotDisturb(inflater.getContext());
				holder.switchButton.setVisibility(View.VISIBLE);
				// The listener is removed while the stored value is applied, so showing the saved
				// preference is not handled as a user toggle.
				holder.switchButton.setOnCheckedChangeListener(null);
				holder.switchButton.setChecked(accountDoNotDisturb);
				holder.switchButton.setOnCheckedChangeListener(this);
			}
			else
				holder.switchButton.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		FontAwesomeTextView icon;
		TextView name;
		SwitchButton switchButton;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		MASCLog.w(inflater.getContext(), "onCheckedChanged isChecked:"+isChecked+"***");
		// With global do-not-disturb on, switching off is passed straight to the listener with no
		// connectivity check; every other change checks the internet first.
		if(((MascApplication)inflater.getContext().getApplicationContext()).getGlobalDNDEnabled() && !isChecked) {
			listener.onAvailabilityToggle(isChecked);
		}
		else {
			if(!HardwareUtility.isInternetAvailable(inflater.getContext()) && listener!=null) {
				listener.onInternetUnavailable();
				// Setting the opposite state runs inside this listener call, so it does not call
				// this method again.
				view.setChecked(!isChecked);
			}
			else if(listener!=null)
				listener.onAvailabilityToggle(isChecked);
		}
	}

}
