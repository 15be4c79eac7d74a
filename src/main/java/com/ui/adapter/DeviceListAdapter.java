/*
 * Shows a list of DeviceItem entries as rows with a name and a MAC text, and reports row taps by
 * adapter position to the one listener that was set. The owner replaces the whole list through
 * setDevices, which triggers a full rebind. Each bind reads its row from the current list and
 * attaches a new click handler.
 */
package com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import device.DeviceItem;
import app.resource.Id;
import app.resource.Layout2;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    public Context context;
    public List<DeviceItem> devices;
    public OnItemClickListener itemClickListener;

    public DeviceListAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
    }

    public void setDevices(List<DeviceItem> devices) {
        // The list is kept by reference, not copied, so later changes the caller makes to it only
        // show after another notify call.
        this.devices = devices;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(Layout2.item_device_list, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        final DeviceItem deviceItem = devices.get(position);
        //设置条目点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of being captured in
                // onBindViewHolder, so it stays correct after rows move. It can be NO_POSITION
                // (-1) while the row is being removed.
                int adapterPosition = holder.getAdapterPosition();//通过ViewHolder获取点击Item下标
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterPosition);//调用点击事件对应方法,并把下标返回
                }
            }
        });
        holder.nameView.setText(deviceItem.name);
        holder.macView.setText(deviceItem.mac);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Finds the two text views once, when the row is inflated, so binding does not search the
     * layout again.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView macView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(Id.txt_name);
            macView = itemView.findViewById(Id.txt_mac);
        }

    }
}
