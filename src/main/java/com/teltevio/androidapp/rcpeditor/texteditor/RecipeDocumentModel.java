package com.teltevio.androidapp.rcpeditor.texteditor;

import org.apache.commons.lang3.StringUtils;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teltevio.androidapp.AppLog;

/**
 * Keeps a doubly linked list of paragraphs in step with the editor text by receiving every edit as
 * a TextWatcher; group flags and numbers are recomputed only when some paragraph turns empty or
 * non-empty.
 */
public class RecipeDocumentModel implements TextWatcher {

	public interface ChangeListener {
		/**
		 * Notify UI components that group structure has changed.
		 */
		void onChanged();
	}

	private ChangeListener listener;
	private int groupBreakThreshold;

	// Head of the linked list of paragraphs
	private Paragraph firstParagraph;

	public RecipeDocumentModel() {
		// By default two consecutive blank paragraphs end a group.
		groupBreakThreshold = 2;
		firstParagraph = new Paragraph();
	}

	/**
	 * A null head is replaced by an empty paragraph, so the list always has at least one node.
	 */
	public RecipeDocumentModel(Paragraph firstParag) {
		groupBreakThreshold = 2;
		this.firstParagraph = firstParag;
		if (firstParagraph == null) {
			firstParagraph = new Paragraph();
		}
		updateGroups();
	}

	public void setGroupBreakThreshold(int emptyLineCountToBreakGroup) {
		this.groupBreakThreshold = emptyLineCountToBreakGroup;
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	public Paragraph getFirstParagraph() {
		return this.firstParagraph;
	}

	public int countParagraphs() {
		int count = 0;
		Paragraph p = firstParagraph;
		while (p != null) {
			count++;
			p = p.getNext();
		}
		return count;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Applies the deleted and inserted characters to the paragraph list.
	 */
	@Override
	public void onTextChanged(CharSequence string, int position, int countBefore, int countChanged) {
		// The cast assumes the watched text is a SpannableStringBuilder; any other CharSequence
		// throws ClassCastException.
		SpannableStringBuilder stringToShow = (SpannableStringBuilder) string;

		// Save empty state
		Paragraph p = firstParagraph;
		// Snapshot each paragraph's empty state so that empty/non-empty transitions caused by this
		// edit can be detected afterwards.
		while (p != null) {
			p.saveEmptyState();
			p = p.getNext();
		}

		// First pass: Handle deletions
		for (int i = countBefore - 1; i >= 0; i--) {
			// Deletions run from the last removed character back to the first, so positions still
			// to be handled are not shifted by earlier removals.
			int posDeleted = position + i;
			Paragraph paragraph = findParagraphAt(posDeleted);
			if (paragraph != null) {
				int paragraphStart = paragraph.getStartPos();
				int ndx = posDeleted - paragraphStart;
				boolean deletingParagraphMarker = false;
				// if the character at ndx is end of line, we need to locate the next paragraph
				if (ndx == paragraph.getLength()) {
					// could be end of document. Then next paragraph will be null
					if (paragraph.getNext() != null) {
						// A position equal to the paragraph length is the next paragraph's leading
						// newline, since each paragraph after the first begins with its '\n'.
						paragraph = paragraph.getNext();
						ndx = posDeleted - paragraph.getStartPos();
					} else {
						// At document end there is no next paragraph; index 0 is used instead.
						ndx = 0;
					}
				}
				if (paragraph.getLength() == 0) {
					// nothing to delete.
				} else {
					// Only a leading newline is a paragraph marker; removing it merges this
					// paragraph into the previous one.
					if (ndx == 0 && paragraph.getText().charAt(ndx) == '\n') {
						deletingParagraphMarker = true;
					}
					// delete character
					paragraph.getText().deleteCharAt(ndx);
					if (deletingParagraphMarker) {
						// move contents of this paragraph to the previous paragraph
						Paragraph otherParagraph = paragraph.getPrevious();
						if (otherParagraph != null) {
							otherParagraph.getText().append(paragraph.getText());
							// Emptied after the merge so that the check below unlinks it.
							paragraph.getText().setLength(0);
						}
					}
				}

				// If no more characters, remove this paragraph.
				if (paragraph.getLength() == 0) {
					// removeParagraph never unlinks the head, so an emptied first paragraph stays
					// in the list.
					removeParagraph(paragraph);
				}
			}
		}

		// Second pass: Handle inserts
		for (int i = 0; i < countChanged; i++) {
			// Inserted characters are read from the new text, one per step, in increasing position
			// order so that each lands after the one before.
			char c = stringToShow.charAt(position + i);
			Paragraph paragraph = findParagraphAt(position + i);
			boolean paragraphEnd = c == '\n';
			if (paragraphEnd) {
				Paragraph newParagraph = new Paragraph();
				int paragraphStart = paragraph.getStartPos();
				int ndx = position - paragraphStart + i;
				// This is a special case because when we hit Enter at the end of the paragraph, we always insert at the
				// start of the next one.
				if (ndx == 1 && paragraph.getLength() > 0 && paragraph.getText().charAt(0) == '\n') {
					// add a new empty paragraph.
					insertParagraphAfter(newParagraph, paragraph.getPrevious());
					newParagraph.getText().append('\n');
				} else {
					if (ndx < paragraph.getLength()) {
						// Otherwise, we have to take all letters after this newline and put them into the next
						// paragraph.
						// in this case we must record that the new paragraph also ends with a newline
						String part2 = '\n' + paragraph.getText().substring(ndx);
						// The moved text is removed from this paragraph
						paragraph.getText().setLength(ndx);
						newParagraph.getText().append(part2);
						insertParagraphAfter(newParagraph, paragraph);
					} else {
						insertParagraphAfter(newParagraph, paragraph);
						newParagraph.getText().append('\n');
					}
				}
			} else {
				if (paragraph == null) {
					// trouble!
					try {
						// These logs record the failing edit; the character is then left out of the
						// model.
						Crashlytics.log(Log.ERROR, "RecipeDocumentModel", "position:" + position);
						Crashlytics.log(Log.ERROR, "RecipeDocumentModel", "countBefore:" + countBefore);
						Crashlytics.log(Log.ERROR, "RecipeDocumentModel", "countChanged:" + countChanged);
						Crashlytics.log(Log.ERROR, "RecipeDocumentModel", "c:" + c);
						Crashlytics.log(Log.ERROR, "RecipeDocumentModel", "string:" + string);
					} catch (Exception ex) {
					}
					continue;
				}
				int paragraphStart = paragraph.getStartPos();
				int ndx = position - paragraphStart + i;

				// Otherwise, add character to current paragraph
				if (ndx < paragraph.getLength()) {
					paragraph.getText().insert(ndx, c);
				} else {
					paragraph.getText().append(c);
				}
			}
		}

		// Now see if any of the paragraphs have become non-empty or empty
		boolean dirty = false;
		p = firstParagraph;
		while (p != null) {
			// Only empty/non-empty transitions trigger a regroup and a listener notification;
			// plain text edits do neither.
			if (p.isEmptyChanged()) {
				dirty = true;
			}
			p = p.getNext();
		}
		if (dirty) {
			updateGroups();
			notifyListener();
		}
		logDocument();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void logDocument() {
		// Builds a dump only in debug mode; each line shows the paragraph flags, its [start:end]
		// range and its text with newlines written as '|'.
		if (AppLog.debugMode) {
			StringBuffer b = new StringBuffer();
			b.append("==============\n");
			Paragraph p = firstParagraph;
			int count = 0;
			while (p != null) {
				count++;
				int startPos = p.getStartPos();
				int endPos = startPos + p.getLength();
				b.append("parag ").append(count).append(" ");
				if (p.isGroupHeader()) {
					b.append("HEADER   ");
				}
				if (p.isInGroup()) {
					b.append("IN GROUP ");
				}
				b.append("[").append(startPos);
				b.append(":").append(endPos).append("] ");

				if (p.isBlank()) {
					b.append("[isWhiteLine] ");
				}

				if (p.isWhiteLineGroupEnd()) {
					b.append("[isWhiteLineGroupEnd]");
				}
				b.append(StringUtils.replace(p.getText().toString(), "\n", "|"));
				b.append("\n");
				p = p.getNext();
			}
			AppLog.logDebug(b.toString());
		}
	}

	/**
	 * Disconnects the paragraph from the list. (Assumes the paragraph is linked)
	 */
	private void removeParagraph(Paragraph paragraph) {
		// The head is never unlinked, which keeps firstParagraph valid; removing the head is a
		// silent no-op.
		if (paragraph != firstParagraph) {
			Paragraph next = paragraph.getNext();
			Paragraph previous = paragraph.getPrevious();
			if (previous != null) {
				previous.setNext(next);
			}
			if (next != null) {
				next.setPrevious(previous);
			}
			paragraph.setNext(null);
			paragraph.setPrevious(null);
		}
	}

	/**
	 * Links newParagraph into the list right after 'after'. If 'after' is null, only the previous link of
	 * newParagraph is cleared.
	 */
	public static void insertParagraphAfter(Paragraph newParagraph, Paragraph after) {
		// The 'after' link is set before the neighbors are updated, so with a null 'after' the new
		// paragraph is left unlinked from the list.
		newParagraph.setPrevious(after);
		if (after != null) {
			Paragraph oldNext = after.getNext();
			newParagraph.setNext(oldNext);
			after.setNext(newParagraph);
			if (oldNext != null) {
				oldNext.setPrevious(newParagraph);
			}
		}
	}

	/**
	 * Returns the paragraph that contains the specified absolute position from the beginning of the document.
	 */
	public Paragraph findParagraphAt(int pos) {
		Paragraph p = firstParagraph;
		while (p != null) {
			// This is a linear scan, so a lookup is O(n) in the number of paragraphs.
			if (p.contains(pos)) {
				return p;
			}
			p = p.getNext();
		}
		return null;
	}

	/**
	 * Toggles this paragraph as a group header and notifies listeners
	 */
	public void toggleGroupHeader(Paragraph paragraph) {
		// A null paragraph is ignored and the listener is not notified.
		if (paragraph != null) {
			paragraph.setGroupHeader(!paragraph.isGroupHeader());
			updateGroups();
			logDocument();
			// let UI reformat itself in groups.
			notifyListener();
		}
	}

	/**
	 * Called when something is changed that should be reflected in the UI
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.onChanged();
		}
	}

	/**
	 * Iterates through paragraphs and updates their numbers, whether they are in a group and the group end markers.
	 * <p/>
	 * Note that this does not update groupHeader, since that is managed by the UI and not calculated.
	 */
	public void updateGroups() {
		// Walks the list once: a header opens a group, and the run of blank lines that reaches
		// groupBreakThreshold closes it. Blank lines and headers get number -1, while other
		// paragraphs are numbered 1, 2, 3 and so on.
		logDocument();
		boolean inAGroup = false;
		Paragraph p = firstParagraph;
		int whiteLineCount = 0;
		int paragraphNumber = 0;
		while (p != null) {
			if (p.isGroupHeader()) {
				inAGroup = true;
				// A header restarts the blank-line count, so blank lines before it never count
				// toward closing the new group.
				whiteLineCount = 0;
				p.setNumber(-1);
			} else {
				if (p.isBlank()) {
					// Consecutive white lines are counted to detect the end of a group.
					p.setNumber(-1);
					whiteLineCount++;
					// Set the last line as the end of the group
					if (whiteLineCount == groupBreakThreshold) {
						// Mark that the paragraph prior to this paragraph is the end of the group.
						p.getPrevious().setWhiteLineGroupEnd(true);
					}

					// A blank line stays in a group until the threshold is reached or the line
					// already carries the end flag; the flag is only set here, never cleared.
					if (!inAGroup || (whiteLineCount >= groupBreakThreshold) || p.isWhiteLineGroupEnd()) {
						inAGroup = false;
					} else {
						inAGroup = true;
					}
				} else {
					paragraphNumber++;
					p.setNumber(paragraphNumber);
					whiteLineCount = 0;
				}

				p.setInGroup(inAGroup);
			}
			p = p.getNext();
		}
	}

}
