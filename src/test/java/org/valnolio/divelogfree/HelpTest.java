/*
 * Opens HelpTabFrag with each TabId extra and checks which tab is current and how its page text
 * starts. It also checks that the "##" markers are gone from the text, with colour and style spans
 * laid over the marked parts. StrUtil.setSpanBetweenTokens is checked directly too: spans cover
 * only the text between matched pairs of the token.
 */
package org.valnolio.divelogfree;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valnolio.library.StrUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HelpTabFrag's pages, picked by the TabId extra, with their "##" parts highlighted. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * Builds HelpTabFrag with the TabId extra and takes it through setup, then runs one
	 * Robo.waitFor round before the page is read.
	 */
	private static HelpTabFrag open(int tab) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HelpTabFrag.class).putExtra("TabId", tab);
		HelpTabFrag h = Robolectric.buildActivity(HelpTabFrag.class, i).setup().get();
		Robo.waitFor(() -> true);
		return h;
	}

	@Test
	public void tabIdPicksThePageAndMarkedPartsAreHighlighted() {
		// Tabs 1 to 3 all show their text in a view with the id tvHelpClick, so the opening words
		// tell the pages apart.
		int[] pages = { R.id.tvHelpLogbook2, R.id.tvHelpClick, R.id.tvHelpClick, R.id.tvHelpClick };
		String[] starts = { "Tap a dive", "Tap a blue value", "Export copies", "Tap a blue value" };
		for (int tab = 0; tab < 4; tab++) {
			HelpTabFrag h = open(tab);
			assertEquals(tab, ((TabHost) h.findViewById(android.R.id.tabhost)).getCurrentTab());
			Spanned text = (Spanned) ((TextView) h.findViewById(R.id.helptabcontent).findViewById(pages[tab])).getText();
			assertTrue(text.toString(), text.toString().startsWith(starts[tab]));
			assertTrue(text.toString().indexOf("##") < 0);
			// The first three characters of each page lie in a marked part. The spans come back
			// wrapped, so getUnderlying is checked for the colour span and the style span.
			CharacterStyle[] spans = text.getSpans(0, 3, CharacterStyle.class);
			assertTrue(spans[0].getUnderlying() instanceof ForegroundColorSpan);
			assertTrue(spans[1].getUnderlying() instanceof StyleSpan);
		}
		// Any other tab number falls back to the logbook page; picking a tab shows its page.
		HelpTabFrag h = open(7);
		assertEquals(0, ((TabHost) h.findViewById(android.R.id.tabhost)).getCurrentTab());
		((TabHost) h.findViewById(android.R.id.tabhost)).setCurrentTab(HelpTabFrag.SETTINGS_IDX);
		Robo.waitFor(() -> true);
		// Choosing the settings tab puts a HelpSetFrag in the content area.
		assertTrue(h.getSupportFragmentManager().findFragmentById(R.id.helptabcontent) instanceof HelpSetFrag);
	}

	@Test
	public void spansGoBetweenPairsOfTokensOnly() {
		Spanned s = (Spanned) StrUtil.setSpanBetweenTokens("a ##bc## d ##e## f ##g",
				"##", new StyleSpan(1));
		// Two pairs are found and their markers removed. The last "##" has no partner, so it stays
		// in the text and no span is set after it.
		assertEquals("a bc d e f ##g", s.toString());
		CharacterStyle[] spans = s.getSpans(0, s.length(), CharacterStyle.class);
		assertEquals(2, spans.length);
		// Once the first two markers are removed, "bc" runs from index 2 to 4.
		assertEquals(2, s.getSpanStart(spans[0]));
		assertEquals(4, s.getSpanEnd(spans[0]));
		assertEquals("e", s.subSequence(s.getSpanStart(spans[1]), s.getSpanEnd(spans[1])).toString());
	}
}
