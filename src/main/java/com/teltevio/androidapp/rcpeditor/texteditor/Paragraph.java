/*
 * Holds one line of editor text as a node in a doubly linked chain. A node's offset in the whole
 * document is found by summing the lengths of every node before it, so positions are never stored.
 * Every node but the first starts with its separating '\n', which the blank test, bounds
 * measurement and number placement skip. The group-header and in-group flags exclude each other,
 * and a blank paragraph reports neither header nor white-line group end.
 */
package com.teltevio.androidapp.rcpeditor.texteditor;

import org.apache.commons.lang3.StringUtils;

/**
 * A paragraph
 * Paragraph is linked to its sibling allowing iteration over
 * absolute paragraph list
 */
public class Paragraph
{
	/**
	 * Chain links; setPrevious and setNext also mark the node dirty so isEmptyChanged reports a
	 * change.
	 */
	private Paragraph previous;
	private Paragraph next;
	private StringBuilder text;
	private boolean isGroupHeader;
	private boolean inGroup;
	/**
	 * Blankness captured by the last saveEmptyState call.
	 */
	private boolean lastEmptyState;
	private boolean dirty;
	/**
	 * Bounds below also start at -1, meaning not measured yet.
	 */
	private int number = -1; //By default a paragraph has no number assigned
	private float topBounds;
	private float bottomBounds;
	private boolean endsWhiteGroup = false;

	public Paragraph()
	{
		topBounds = -1;
		bottomBounds = -1;
	}

	/**
	 * Takes a snapshot: isEmptyChanged is then true only once blankness flips or a link is reset.
	 */
	public void saveEmptyState()
	{
		lastEmptyState = this.isBlank();
		dirty = false;
	}

	public boolean isEmptyChanged()
	{
		return lastEmptyState != this.isBlank() || dirty;
	}

	public boolean isGroupHeader()
	{
		// The getter clears the flag itself, so a header whose text is deleted stays a plain
		// paragraph even if text is typed again.
		if (this.isBlank())
		{
			isGroupHeader = false;
		}
		return isGroupHeader;
	}

	/**
	 * Setting a header clears in-group, and setInGroup(true) clears header, so the two are never
	 * both true.
	 */
	public void setGroupHeader(boolean isGroupHeader)
	{
		this.isGroupHeader = isGroupHeader;
		if (this.isGroupHeader)
		{
			inGroup = false;
		}

	}

	public boolean isInGroup()
	{
		return inGroup;
	}

	public void setInGroup(boolean isInGroup)
	{
		this.inGroup = isInGroup;
		if (isInGroup)
		{
			isGroupHeader = false;
		}
	}

	/**
	 * Blank means empty, or an optional leading '\n' followed only by spaces; e.g. "\n   " is
	 * blank, while "\n a" and "\t" are not.
	 */
	public boolean isBlank()
	{
		if (getLength() == 0)
		{
			return true;
		}
		boolean firstIsLineChange = false;
		if (getLength() > 0 && text.charAt(0) == '\n')
		{
			firstIsLineChange = true;
		}
		if (getLength() == 1 && firstIsLineChange)
		{
			return true;
		}
		int startPos = 0;
		if (firstIsLineChange)
		{
			++startPos;
		}
		for (int i = startPos; i < text.length(); i++)
		{
			if (text.charAt(i) != ' ')
			{
				return false;
			}
		}
		return true;
	}

	public boolean isWhiteLineGroupEnd()
	{
		//Si la ligne n'est pas blanche, force à faux et retourne faux
		if (!this.isBlank())
		{
			endsWhiteGroup = false;
		}
		return endsWhiteGroup;
	}

	public void setWhiteLineGroupEnd(boolean isWhiteLineGroupEnd)
	{
		endsWhiteGroup = isWhiteLineGroupEnd;
	}

	/**
	 * Walks back through the whole chain, so the cost grows with the position; e.g. predecessors
	 * of lengths 1 and 2 give a start of 3.
	 */
	public int getStartPos()
	{
		//Sum the lengths of all previous paragraphs
		int pos = 0;
		Paragraph p = previous;
		while (p != null)
		{
			pos += p.getLength();
			p = p.getPrevious();
		}
		return pos;
	}

	public int getEndPos()
	{
		return this.getStartPos() + this.getLength();
	}

	public boolean contains(int pos)
	{
		int startPos = getStartPos();
		int endPos = startPos + getLength();
		boolean contain;
		// Both ends are inclusive, so the boundary offset between two neighbours matches both of
		// them.
		contain = pos >= startPos && pos <= endPos;
		//The last paragraph also contains its end position
		if (!contain && next == null)
		{
			contain = pos == endPos;
		}
		return contain;
	}

	public int getLength()
	{
		return text == null ? 0 : text.length();
	}

	public Paragraph getPrevious()
	{
		return previous;
	}

	public void setPrevious(Paragraph previous)
	{
		this.previous = previous;
		dirty = true;
	}

	public Paragraph getNext()
	{
		return next;
	}

	public void setNext(Paragraph next)
	{
		this.next = next;
		dirty = true;
	}

	/**
	 * Created on first access so callers can append straight away.
	 */
	public StringBuilder getText()
	{
		if (text == null)
		{
			text = new StringBuilder();
		}
		return text;
	}

	public String getEscapedText()
	{
		// StringUtils.trim removes the leading '\n' and any spaces or control characters at both
		// ends.
		return StringUtils.trim(getText().toString());
	}

	public float getTopBounds()
	{
		return topBounds;
	}

	public void setTopBounds(float topBounds)
	{
		this.topBounds = topBounds;
	}

	public float getBottomBounds()
	{
		return bottomBounds;
	}

	public void setBottomBounds(float bottomBounds)
	{
		this.bottomBounds = bottomBounds;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public int getNumber()
	{
		return number;
	}
}
