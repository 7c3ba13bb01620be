package org.valnolio.library;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * String helpers.
 */
public class StrUtil
{
	/**
	 * Drops each pair of tokens and gives the text between them the styles, e.g. "a ##b## c" with
	 * "##" gives "a b c" with "b" styled. A token with no partner is left as it is.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int tokenLen = token.length();
		int start = ssb.toString().indexOf(token);
		while (start > -1)
		{
			int end = ssb.toString().indexOf(token, start + tokenLen);
			if (end < 0) break;
			ssb.delete(end, end + tokenLen);
			ssb.delete(start, start + tokenLen);
			end -= tokenLen;
			// Each span object can mark only one range, so every part gets its own copies.
			for (CharacterStyle c : cs)
				ssb.setSpan(CharacterStyle.wrap(c), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = ssb.toString().indexOf(token, end);
		}
		return ssb;
	}

	/**
	 * True for an unsigned whole number: one or more digits and nothing else.
	 */
	public static boolean uNumValid(String s)
	{
		return s != null && s.matches("\\d+");
	}
}
