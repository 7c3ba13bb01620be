/*
 * Shows the gallery images as a grid of thumbnails sized to the screen width, and opens a dialog
 * with the full image when a cell is tapped. onCreateView creates the adapter and registers the
 * tap and layout listeners. onActivityCreated then works out the column count and cell height from
 * the display width and attaches the adapter. The layout listener repeats that calculation from
 * the grid's own width when the first one found no room. Menu items either report share as
 * unavailable to the host activity, which must implement GridUnavailableListener, or start the
 * help and info screens.
 */
package org.valnolio.divelogfree.Gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import org.valnolio.divelogfree.DiveLogApp;
import org.valnolio.divelogfree.HelpTabFrag;
import org.valnolio.divelogfree.Info;
import org.valnolio.divelogfree.R;

public class GalleryGridFrag extends Fragment {

    private int      mImageThumbSize, mImageThumbSpacing;
    private ImageAdapter gImgAdapter;
    private GridView gGridView;
    private int      giScrWidth;
    private static final String TAG="GalleryGridFrag";

    /**
     * Host activity, set in onAttach; a share selection is passed to it.
     */
    GridUnavailableListener ouListener;

    public interface GridUnavailableListener {
        public void onOptionUnavailable();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        View v= inflater.inflate(R.layout.gallerygridfrag, container, false);

        // Created here, before onActivityCreated, which sizes it and then attaches it to the grid.
        gImgAdapter=new ImageAdapter(getActivity());

        gGridView = (GridView) v.findViewById(R.id.GridView);
        gGridView.setClipToPadding(false);

        gGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                Bundle b=new Bundle();
                // The tapped grid position indexes ImageDialog's own image and name lists, which
                // hold the same five drawables in the same order as ImageAdapter.
                b.putInt(ImageDialog.IMAGE_POS, pos);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ImageDialog fragment = new ImageDialog();
                fragment.setArguments(b);

                fragment.show(fm, TAG);

            }
        });

        // Runs on every layout pass but acts only while the adapter still has zero columns. That
        // happens when onActivityCreated found the screen narrower than one cell; the listener
        // then retries with the grid's measured width.
        gGridView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (gImgAdapter.getNumColumns() == 0) {
                        final int numColumns =
                                gGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing);
                        if (numColumns > 0) {
                            final int colHeight =
                                   gGridView.getWidth() / numColumns - mImageThumbSpacing;
                            gImgAdapter.setNumColumns(numColumns);
                            gImgAdapter.setItemHeight(colHeight);
                        }
                    }
                }
            });

        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Example: a width of 1080 px with thumb 100 and spacing 10 gives 1080/110 = 9 columns and
        // a cell height of 1080/9 - 10 = 110.
        giScrWidth = dm.widthPixels;

        // Calculate the number of columns to set item height
        final int numColumns = giScrWidth / (mImageThumbSize + mImageThumbSpacing);
        if (numColumns > 0) {
            final int colHeight = giScrWidth / numColumns - mImageThumbSpacing;
            // Sizing comes before setAdapter so that cells built afterwards get the new layout
            // params; views created earlier keep their old ones.
            gImgAdapter.setNumColumns(numColumns);
            gImgAdapter.setItemHeight(colHeight);
        }

        gGridView.setAdapter(gImgAdapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Throws if the host does not implement GridUnavailableListener, so ouListener is set
            // whenever the fragment is attached.
            this.ouListener = (GridUnavailableListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+
                    " must implement LogDets in Activity");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Chooses between two menu resources by the value of DiveLogApp.COMPILE_TYPE; the handler
        // below matches the share, help and info ids.
        if (DiveLogApp.COMPILE_TYPE==1)
            inflater.inflate(R.menu.logdetsmenu_amazon, menu);
        else
            inflater.inflate(R.menu.logdetsmenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        Bundle bundle;
        bundle = new Bundle();
        // Every item returns true, whether it is handled or not. Share is reported to the host as
        // unavailable, and help opens on the logbook tab.
        switch (item.getItemId()) {
            case R.id.share:
                ouListener.onOptionUnavailable();
                break;
            case R.id.help: // show help tab
                bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.LOGBOOK_IDX);
                i = new Intent(getActivity(), HelpTabFrag.class);
                i.putExtras(bundle);
                startActivity(i);
                break;
            case R.id.info: //show info activity
                i=new Intent(getActivity(),Info.class);
                startActivity(i);
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
