/*
 * Bold span for group headers, its own type for removal.
 */
package com.teltevio.androidapp.rcpeditor.texteditor;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class HeaderStyle extends StyleSpan
{
	public HeaderStyle()
	{
		super(Typeface.BOLD);
	}
}
