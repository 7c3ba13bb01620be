/*
 * Builds the manage-data help page: inflates its layout and shows the help string in one TextView,
 * with every part between a pair of "##" markers turned dark blue and bold italic and the markers
 * dropped.
 */
package org.valnolio.divelogfree;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.valnolio.library.StrUtil;

/**
 * Help page for the manage data tab. HelpTabFrag swaps it in under MANAGE_TAG.
 */
public class HelpManageFrag extends Fragment {

	public static final String TAG = "HelpManageFrag";
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// With no parent given, the root's layout attributes from the XML are not applied; the
		// fragment attaches the returned view itself.
		View view = inflater.inflate(R.layout.helpmanage, null);
		TextView tvHelp = (TextView) view.findViewById(R.id.tvHelpClick);
		final CharSequence text = getString(R.string.strManageDataHelp);
		// highlight the parts of the help text enclosed in "##"
		final CharSequence styled = StrUtil.setSpanBetweenTokens(text, "##", 
                new ForegroundColorSpan(getResources().getColor(R.color.dkblue)), new StyleSpan(Typeface.BOLD_ITALIC));
		// An odd, unpaired "##" stays in the shown text unchanged.
		tvHelp.setText(styled);
		view.setDrawingCacheEnabled(false);
        return view;
    }
}
