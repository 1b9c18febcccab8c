package com.igloo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.LandaNo.Device.Device;
import com.LandaNo.R;
import com.LandaNo.Zone;

import java.util.ArrayList;

/** The zone's device grid: one grid_device_item cell per device, filled by the device itself. */
public class DeviceListAdapter extends BaseAdapter {
    private final Activity activity;
    private final Context context;
    private final ArrayList<Device> devices;

    public DeviceListAdapter(Activity activity, Context context, ArrayList<Device> devices, Zone zone) {
        this.activity = activity;
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    /** Equal to the position: the context menu indexes the device list with it. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.grid_device_item, parent, false);
        devices.get(position).showInAdapter(context, cell);
        return cell;
    }
}
