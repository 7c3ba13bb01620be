/*
 * Supplies the fixed list of gallery drawables to a grid, one centre-cropped ImageView per cell.
 * GalleryGridFrag sets the column count and cell height once the width is known. setItemHeight
 * swaps in a new layout-params object, which getView gives only to the views it creates. The
 * height therefore has to be set before the grid builds its cells.
 */
package org.valnolio.divelogfree.Gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.valnolio.divelogfree.R;

public class ImageAdapter extends BaseAdapter {
	private Context gCtx;
	private int gItemHeight = 0;
	/**
	 * Zero means not yet sized; GalleryGridFrag's layout listener checks for it.
	 */
	private int gNumColumns = 0;
	private android.widget.AbsListView.LayoutParams gImageViewLayoutParams;

	// references to our images
	private Integer[] mImageIds = {
			R.drawable.demo4a,
			R.drawable.demo3a,
			R.drawable.demo1,
			R.drawable.lionfish,
			R.drawable.demo2
	};
	
	public ImageAdapter(Context c) {
		gCtx = c;
	    gImageViewLayoutParams = new android.widget.AbsListView.LayoutParams(
	                    android.widget.AbsListView.LayoutParams.MATCH_PARENT,
	                    android.widget.AbsListView.LayoutParams.MATCH_PARENT);		
	}
	
	public int getCount() {
        return mImageIds.length;
	}

	/**
	 * Items carry no data of their own; the position serves as both the item and its id.
	 */
	public Object getItem(int position) {
        return position;
	}

	public long getItemId(int position) {
        return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // A recycled view keeps the layout params it was built with; only its image is replaced.
        if (convertView == null) { // if it's not recycled, initialize some attributes
            imageView = new ImageView(this.gCtx);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(2,2,2,2);
            imageView.setLayoutParams(gImageViewLayoutParams);
            imageView.setAdjustViewBounds(false);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(mImageIds[position]);
        
        return imageView;
	}

    public void setItemHeight(int height) {
        // An unchanged height returns early and keeps the current params object.
        if (height == this.gItemHeight) {
            return;
        }
        this.gItemHeight = height;
        this.gImageViewLayoutParams = new android.widget.AbsListView.LayoutParams(
        		android.widget.AbsListView.LayoutParams.MATCH_PARENT, this.gItemHeight);
    }

    public void setNumColumns(int numColumns) {
        this.gNumColumns = numColumns;
    }

    public int getNumColumns() {
        return this.gNumColumns;
    }
}
