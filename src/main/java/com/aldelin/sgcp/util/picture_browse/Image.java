/*
 * Holds one picture's metadata (path, name, folder, size and id) plus an optional thumbnail held
 * through a soft reference, so the garbage collector may reclaim it. Thumbnail access treats a
 * reclaimed or recycled bitmap as absent. Equality compares paths only.
 */
package com.aldelin.sgcp.util.picture_browse;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * 表示图片实体对象类
 */
public class Image implements Cloneable {
    /** 图片路径 */
    public String path = null;
    /** 图片名 */
    public String name = null;
    /** 图片目录路径 */
    public String dirPath = null;
    /** 标识该文件目录是否有包含子目录 */
    public boolean hasChilidImage = false;
    /** 图片宽度 */
    public int width = 0;
    /** 图片高度 */
    public int height = 0;
    public int id = -1;
    /**
     * The soft reference lets the bitmap be reclaimed under memory pressure, after which
     * getThumbnail reports null.
     */
    private SoftReference<Bitmap> thumbnail = null;


    /**
     * 设置缩略图
     * 
     * @param bmp
     */
    public void setThumbnail(Bitmap bmp) {
        // Stores the bitmap only when no usable thumbnail exists: a live bitmap is never replaced,
        // while a reclaimed or recycled one is.
        if (getThumbnail() == null) {
            thumbnail = new SoftReference<Bitmap>(bmp);
        }
    }

    @Override
    public Object clone() {
        Object tmp = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares the same thumbnail reference
            // and string fields.
            tmp = super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getLocalizedMessage());
        }
        return tmp;
    }
    /**
     * 获得缩略图
     * 
     * @return
     */
    public Bitmap getThumbnail() {
        // Returns null in three cases: no thumbnail was set, the collector cleared the reference,
        // or the bitmap was already recycled.
        if (thumbnail == null)
            return null;
        else if (thumbnail.get() != null && thumbnail.get().isRecycled())
            return null;
        else
            return thumbnail.get();
    }
    /**
     * 回收Thumbnail图
     */
    public void recycleThumbnail() {
        Bitmap bmp = getThumbnail();
        if (bmp != null) {
            // After recycling, getThumbnail returns null, which allows setThumbnail to store a new
            // bitmap.
            bmp.recycle();
        }
    }

    @Override
    public String toString() {
        return path + "---" + name + "---" + width + "---" + height;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        // Two images are equal when their paths match, including when both are null; name, size
        // and id are ignored.
        if (o != null)
            if (o instanceof Image)
                return (this.path == null ? ((Image)o).path == null : this.path.equals(((Image)o).path));
        return false;
    }
}
