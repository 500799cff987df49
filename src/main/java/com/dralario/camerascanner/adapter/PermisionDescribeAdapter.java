/*
 * Backs a list of permission entries; each row shows an icon, the permission name and its
 * description from a PermissionInfo. A null list is replaced by an empty one, and rows reuse their
 * views through a holder stored in the view's tag.
 */
package com.dralario.camerascanner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.entity.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

public class PermisionDescribeAdapter extends BaseAdapter {
    private class PermissionViewHolder {
        private ImageView img_icon;
        private TextView tv_permission;
        private TextView tv_permissionDescribe;
    }

    private List<PermissionInfo> list;

    public PermisionDescribeAdapter(List<PermissionInfo> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PermissionInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new holder is only filled for a freshly inflated row. For a recycled view it is
        // replaced by the holder in its tag, which setTag below stored on first use.
        PermissionViewHolder holder = new PermissionViewHolder();
        PermissionInfo info = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_describe, null);
            holder.img_icon = convertView.findViewById(R.id.img_icon);
            holder.tv_permission = convertView.findViewById(R.id.tv_permission);
            holder.tv_permissionDescribe = convertView.findViewById(R.id.tv_permissionDescribe);
        } else {
            holder = (PermissionViewHolder) convertView.getTag();
        }
        holder.img_icon.setImageResource(info.getImgResId());
        holder.tv_permission.setText(info.getPermission());
        holder.tv_permissionDescribe.setText(info.getPermissionDescribe());
        convertView.setTag(holder);
        return convertView;
    }
}
