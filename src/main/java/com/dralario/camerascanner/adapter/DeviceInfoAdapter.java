/*
 * Fills each row of a RecyclerView device list from a DeviceInfo entry. onCreateViewHolder
 * inflates item_device and wraps it in DeviceInfoHolder, which looks up the child views once.
 * onBindViewHolder then builds a display name, icon, tag line and status badge from the entry's
 * fields. The list passed to the constructor is kept by reference, so getItemCount and binding
 * both read whatever it holds at that moment. A listener set through setItemClickListener is
 * attached during binding and receives the tapped row's DeviceInfo.
 */
package com.dralario.camerascanner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.entity.DeviceInfo;
import com.dralario.camerascanner.utils.LoadImage;

import java.util.List;

public class DeviceInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DeviceInfo> mList;
    private OnItemClickListener mItemClickListener;
    /**
     * One LoadImage instance is shared by every row to fetch logos.
     */
    private LoadImage loadImage;
    /**
     * Callback for a tapped row; it receives the entry bound to that row, not its position.
     */
    public interface OnItemClickListener {
        public void onItemClick(final DeviceInfo device);
    }

    public DeviceInfoAdapter(Context mcontext, List<DeviceInfo> list) {
        this.context = mcontext;
        this.mList = list;
        loadImage = new LoadImage();
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list given to the constructor must not be null.
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View deviceView = inflater.inflate(R.layout.item_device, viewGroup, false);
        RecyclerView.ViewHolder holder = new DeviceInfoHolder(deviceView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        // onCreateViewHolder creates no other holder type, so this check only guards the cast
        // below.
        if (holder instanceof DeviceInfoHolder) {
            // A position past the end of the list returns early and leaves the row's views as they
            // were.
            if (pos >= mList.size()) {
                return;
            }
            final DeviceInfo deviceInfo = mList.get(pos);
            final DeviceInfoHolder mHolder = (DeviceInfoHolder) holder;
            // Every branch below assigns a name. The unknown-device literal is compared again
            // further down to choose how the row's text lines are filled.
            String name ="";
            // The name is brand/model when both are set, or whichever of the two is set.
            if(TextUtils.isEmpty(deviceInfo.getBrand())&& TextUtils.isEmpty(deviceInfo.getModel())) {
                // With neither brand nor model set, the name falls back in order to host name,
                // UPnP friendly name, Bonjour name, then the unknown-device literal. For example,
                // an entry with only a Bonjour name shows that name.
                if (!TextUtils.isEmpty(deviceInfo.getHostName())) {
                    name = deviceInfo.getHostName();
                }
                else if (!TextUtils.isEmpty(deviceInfo.getUpnpFriendlyName())) {
                    name = deviceInfo.getUpnpFriendlyName();
                }
                else if (!TextUtils.isEmpty(deviceInfo.getBonjourName())) {
                    name = deviceInfo.getBonjourName();
                }
                else{
                    name = "未知设备";
                }
            }
            else if (TextUtils.isEmpty(deviceInfo.getModel())) {
                name = deviceInfo.getBrand();
            }
            else if (TextUtils.isEmpty(deviceInfo.getBrand())) {
                name = deviceInfo.getModel();
            }
            else {
                name = deviceInfo.getBrand()+"/"+ deviceInfo.getModel();
            }
            String mac = deviceInfo.getMac();
            mHolder.tv_device_ip.setText(deviceInfo.getIp());
            mHolder.tv_device_mac.setText(mac);
            // Entries tagged as the router or as this phone get a fixed icon and show the tag
            // itself. getTag is null-checked because the tag can be null.
            if (deviceInfo.getTag() != null && deviceInfo.getTag().equals("我的路由")) {
                mHolder.img_device.setImageResource(R.drawable.icon_router);
                mHolder.tv_device_tag.setText(deviceInfo.getTag());
            }
            else if (deviceInfo.getTag() != null && deviceInfo.getTag().equals("我的手机")) {
                mHolder.img_device.setImageResource(R.drawable.icon_myphone);
                mHolder.tv_device_tag.setText(deviceInfo.getTag());
            }
            else {
                // Otherwise the icon is chosen by first match. A host name means computer, a UPnP
                // type of MediaRenderer (case ignored) means media device, and a device type of
                // mobile means phone; anything else gets the unknown icon.
                if (!TextUtils.isEmpty(deviceInfo.getHostName())) {
                    mHolder.img_device.setImageResource(R.drawable.icon_computer);
                }
                else if (deviceInfo.getUpnpType().equalsIgnoreCase("MediaRenderer")) {
                    mHolder.img_device.setImageResource(R.drawable.icon_media);
                }

                else if (deviceInfo.getDeviceType().equalsIgnoreCase("mobile")) {
                    mHolder.img_device.setImageResource(R.drawable.icon_myphone);
                 }
                else {
                    mHolder.img_device.setImageResource(R.drawable.icon_unknow);
                }
                // The tag line prefers the UPnP manufacturer, with the model name appended after a
                // slash when present. For example, "Acme" and "X1" give "Acme/X1". Without a
                // manufacturer it falls back to the sub-company, then getCom.
                if (!TextUtils.isEmpty(deviceInfo.getUpnpManufacturer())) {
                    String upnpTag = deviceInfo.getUpnpManufacturer();
                    if (!TextUtils.isEmpty(deviceInfo.getUpnpModelName())) {
                        upnpTag = upnpTag+"/"+deviceInfo.getUpnpModelName();
                    }
                    mHolder.tv_device_tag.setText(upnpTag);
                }
                else if (!TextUtils.isEmpty(deviceInfo.getSubCompany())) {
                    mHolder.tv_device_tag.setText(deviceInfo.getSubCompany());
                }
                else {
                    mHolder.tv_device_tag.setText(deviceInfo.getCom());
                }

            }
            // A non-empty logo is handed to LoadImage together with this row's ImageView, so it
            // can replace the icon set above. The MAC is passed as a string, and string
            // concatenation turns a null MAC into "null".
            if (!TextUtils.isEmpty(deviceInfo.getLogo())) {
                loadImage.Execute(context,deviceInfo.getLogo(),mHolder.img_device,""+deviceInfo.getMac());
            }

            String custom = deviceInfo.getCustom();
            // A confirm value of 1 shows the confirmed camera badge and 0 the unconfirmed one. Any
            // other value shows a plain arrow.
            if (deviceInfo.getConfirm() == 1) {
                mHolder.img_more.setBackgroundResource(R.drawable.icon_camera_confirm);
            }
            else if (deviceInfo.getConfirm() == 0) {
                mHolder.img_more.setBackgroundResource(R.drawable.icon_camera_unconfirm);

            }
            else {
                mHolder.img_more.setBackgroundResource(R.drawable.btn_arrow);
            }
            // For unknown devices, a custom label goes on the main line, with the sub-company or
            // com on the tag line. Without a custom label, the tag line is hidden and the main
            // line shows the sub-company or com instead.
            if (name.equals("未知设备")) {
                if (TextUtils.isEmpty(custom)) {
                    mHolder.tv_device_tag.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(deviceInfo.getSubCompany())) {
                        mHolder.tv_device_com.setText(deviceInfo.getSubCompany());
                    }
                    else {
                        mHolder.tv_device_com.setText(deviceInfo.getCom());
                    }
                }else{
                    mHolder.tv_device_tag.setVisibility(View.VISIBLE);

                    mHolder.tv_device_com.setText(custom);
                    if (!TextUtils.isEmpty(deviceInfo.getSubCompany())) {
                        mHolder.tv_device_tag.setText(deviceInfo.getSubCompany());
                    }
                    else {
                        mHolder.tv_device_tag.setText(deviceInfo.getCom());
                    }

                }
            } else {
                // Named devices show the custom label in preference to the derived name. The tag
                // line is made visible again because a recycled row may have hidden it in the
                // branch above.
                if (TextUtils.isEmpty(custom)) {
                    mHolder.tv_device_com.setText(name);
                    mHolder.tv_device_tag.setVisibility(View.VISIBLE);

                }else{
                    mHolder.tv_device_com.setText(custom);
                    mHolder.tv_device_tag.setVisibility(View.VISIBLE);
                }

            }

            //绑定监听器
            if (mItemClickListener != null) {
                // The listener is read at bind time, so rows bound before setItemClickListener is
                // called get no click handler until they are bound again.
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mItemClickListener.onItemClick(deviceInfo);
                    }
                });
            }
        }
    }
    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Holds the row's child views so that binding does not repeat the findViewById lookups.
     */
    class DeviceInfoHolder extends RecyclerView.ViewHolder{
        public ImageView img_device;
        public TextView tv_device_tag;
        public TextView tv_device_com;
        public TextView tv_device_ip;
        public TextView tv_device_mac;
        public ImageView img_more;


        public DeviceInfoHolder(View itemView) {
            super(itemView);
            img_device = (ImageView) itemView.findViewById(R.id.img_device);
            tv_device_com = (TextView) itemView.findViewById(R.id.tv_device_com);
            tv_device_tag = (TextView) itemView.findViewById(R.id.tv_device_tag);
            tv_device_ip = (TextView) itemView.findViewById(R.id.tv_device_ip);
            tv_device_mac = (TextView) itemView.findViewById(R.id.tv_device_mac);
            img_more = (ImageView) itemView.findViewById(R.id.img_more);

            }
    }
}
