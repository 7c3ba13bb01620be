package org.valnolio.library;

import android.graphics.drawable.Drawable;

/**
 * A list entry of text with an icon. Entries sort by their text, so FileBrowser's up entry, whose
 * text sorts before the "/name" entries, stays first.
 */
public class IconifiedText implements Comparable<IconifiedText>
{
	private String gsText;
	private Drawable gIcon;

	public IconifiedText(String text, Drawable icon)
	{
		gsText = text;
		gIcon = icon;
	}

	public String getText()
	{
		return gsText;
	}

	public Drawable getIcon()
	{
		return gIcon;
	}

	public int compareTo(IconifiedText other)
	{
		return gsText.compareTo(other.getText());
	}
}
