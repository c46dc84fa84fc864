/*
 * Album tiles for the image picker. Each ImageBean gives one tile showing its top image, folder
 * name and image count. All tiles share one decode size, which each tile updates when it is
 * measured, and the images are loaded through NativeImageLoader.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.ImageBean;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.widget.attachments.MyImageView;

import java.util.List;

/**
 * Album tiles of the image picker: the folder's newest image, its name and its image count.
 */
public class ImageGroupAdapter extends BaseAdapter {
    private final List<ImageBean> list;
    private final GridView mGridView;
    private final LayoutInflater mInflater;
    /** Decode size: a thumbnail until the tiles are measured, then their size. */
    private final Point mPoint = new Point(240, 240);

    public ImageGroupAdapter(Context context, List<ImageBean> list, GridView mGridView) {
        // The list is used as given, not copied, so later changes to it show after
        // notifyDataSetChanged.
        this.list = list;
        this.mGridView = mGridView;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The bean is read fresh for each bind, because a recycled tile may have shown another
        // folder.
        ImageBean bean = list.get(position);
        String path = bean.getTopImagePath();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_group_item, parent, false);
            holder = new ViewHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.group_image);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            holder.count = (TextView) convertView.findViewById(R.id.group_count);
            // The listener is attached only when a tile is inflated, so every tile measured
            // updates the shared mPoint.
            holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(bean.getFolderName());
        // The count is turned into a String first, because setText with an int would be taken as a
        // string resource id.
        holder.count.setText(Integer.toString(bean.getImageCounts()));
        // The shared mPoint is passed as it stands at this moment, so tiles bound before the first
        // measurement use 240×240.
        NativeImageLoader.getInstance().display(holder.image, path, mPoint, mGridView, R.drawable.image_scan_null);
        return convertView;
    }

    private static class ViewHolder {
        MyImageView image;
        TextView title;
        TextView count;
    }
}
