/*
 * Album image grid with selection. The constructor installs the grid's click listener, which calls
 * toggle and then updates only the tapped cell's check box when it can. The selection is a list of
 * positions into the given path list, in the order they were picked. checkForSelectedFiles adds
 * positions from paths already chosen. The count reaches the listener from toggle and from
 * setOnButtonNotifyListener.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.widget.attachments.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one album with a check box each. A tap on an image toggles it; the positions
 * picked are kept in the order they were picked, and every change reports the count.
 */
public class ImageChildAdapter extends BaseAdapter {
    /**
     * A null list becomes an empty one, so getCount is 0 rather than failing.
     */
    private final List<String> list;
    private final GridView mGridView;
    private final LayoutInflater mInflater;
    /**
     * Positions, not paths, in the order they were picked; each position is held at most once.
     */
    private final List<Integer> mSelectItems = new ArrayList<Integer>();
    /**
     * The decode size shared by every cell: 240×240 until a cell is measured, then the last
     * measured cell size.
     */
    private final Point mPoint = new Point(240, 240);
    private OnButtonNotifyListener mOnButtonNotifyListener;

    public ImageChildAdapter(Context context, List<String> list, GridView mGridView) {
        this.list = list == null ? new ArrayList<String>() : list;
        this.mGridView = mGridView;
        mInflater = LayoutInflater.from(context);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
                // Setting the tapped cell's check box directly avoids rebinding, and so reloading,
                // every visible image; without a holder the whole grid is refreshed.
                ViewHolder holder = view == null ? null : (ViewHolder) view.getTag();
                if (holder != null) {
                    holder.checkBox.setChecked(mSelectItems.contains(position));
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void toggle(int position) {
        if (mSelectItems.contains(position)) {
            // Removes by value: with [3, 0], toggling 0 removes the Integer 0 and leaves [3],
            // whereas remove(0) would drop the entry at index 0, the 3.
            mSelectItems.remove(Integer.valueOf(position));
        } else {
            mSelectItems.add(position);
        }
        // The listener gets the new count after each tap, for example 2 after a second image is
        // picked.
        if (mOnButtonNotifyListener != null) {
            mOnButtonNotifyListener.selected(mSelectItems.size());
        }
    }

    /**
     * Marks the images whose paths are already chosen (attached earlier) as picked.
     */
    public void checkForSelectedFiles(List<String> selectedFiles) {
        for (int i = 0; i < list.size(); i++) {
            // Already-picked positions are skipped, so calling this twice adds no duplicates; new
            // positions are appended in list order.
            if (selectedFiles.contains(list.get(i)) && !mSelectItems.contains(i)) {
                mSelectItems.add(i);
            }
        }
        // The listener is not told here, so a caller that sets the listener after this call still
        // gets the preset count reported.
        notifyDataSetChanged();
    }

    /**
     * Positions (in the list given to the constructor) of the picked images.
     */
    public List<Integer> getSelectItems() {
        // This is the adapter's own list, so changes made by the caller change the selection
        // itself.
        return mSelectItems;
    }

    /**
     * The listener is told the current count at once when images are already picked.
     */
    public void setOnButtonNotifyListener(OnButtonNotifyListener listener) {
        this.mOnButtonNotifyListener = listener;
        if (listener != null && !mSelectItems.isEmpty()) {
            listener.selected(mSelectItems.size());
        }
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
        // The path is read before binding, because recycled cells are reused for other positions.
        String path = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_child_item, parent, false);
            holder = new ViewHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.child_image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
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
        // The check box is set on every bind, so a recycled cell does not show the previous
        // position's state.
        holder.checkBox.setChecked(mSelectItems.contains(position));
        // The loader is given the view, the path, the shared decode size, the grid and a drawable
        // resource.
        NativeImageLoader.getInstance().display(holder.image, path, mPoint, mGridView, R.drawable.image_scan_null);
        return convertView;
    }

    private static class ViewHolder {
        MyImageView image;
        CheckBox checkBox;
    }

    public interface OnButtonNotifyListener {
        void selected(int number);
    }
}
