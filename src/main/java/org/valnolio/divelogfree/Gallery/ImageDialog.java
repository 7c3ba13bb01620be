package org.valnolio.divelogfree.Gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.valnolio.divelogfree.R;

/**
 * Shows one gallery image, titled with its name, for the position passed under IMAGE_POS.
 */
public class ImageDialog extends DialogFragment {
	

	ImageView givImage;
	private int pos;
	public static final String IMAGE_POS="ImagePath";
	LayoutInflater gLayoutInflater;

	// references to our images, with hardcoded names at the same array offset
	private Integer[] mImageIds = {
			R.drawable.demo4a,
			R.drawable.demo3a,
			R.drawable.demo1,
			R.drawable.lionfish,
			R.drawable.demo2
	};

	/**
	 * Indexed together with mImageIds; both must keep the order of ImageAdapter's list.
	 */
	private String[] mImageNames = {
			"Orange Fish",
			"Coral",
			"Napoleon Fish",
			"Lion Fish",
			"Shoal of Fish"
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so pos and givImage survive activity recreation.
		setRetainInstance(true);
	}

	/* Dialog takes parameters.
	 * ImagePath = position of image in mImageIds list and mImageNames list
	*/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String sDiaTitle;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	gLayoutInflater = getActivity().getLayoutInflater();
		View v = gLayoutInflater.inflate(R.layout.image_dialog_layout, null);

		givImage = (ImageView)v.findViewById(R.id.imgOriginal);

		builder.setView(v);

		Bundle mBundleData = getArguments();

		// Without arguments, pos stays 0 and the first image is shown.
		if (mBundleData != null)
		    pos = mBundleData.getInt(ImageDialog.IMAGE_POS);

		// An out-of-range position shows a placeholder image and an unknown title rather than
		// throwing.
		if (pos<0 || pos>=mImageIds.length)
		{
            sDiaTitle=this.getResources().getString(R.string.sUnknown);
		    givImage.setImageResource(R.drawable.unavailable);
		}
        else {
            sDiaTitle = mImageNames[pos];
    		givImage.setImageResource(mImageIds[pos]);
		}

		builder.setTitle(sDiaTitle);
        return builder.create();

        	
	}

    @Override
    public void onPause() {
    	super.onPause();
    }

    // A retained dialog skips onDestroy on a turn of the screen, so the dismiss message that would
    // remove it is cleared as its view goes.
    @Override
    public void onDestroyView() {
		if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
		if (givImage!=null)
			this.givImage.setImageDrawable (null); // release the image
            
    }
}
