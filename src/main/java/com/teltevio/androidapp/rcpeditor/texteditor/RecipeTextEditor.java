/*
 * Edit text view that mirrors a chain of paragraphs held by a document model: the model is
 * registered as one of the view's text watchers and calls back onChanged, which rebuilds header
 * and group-margin spans from the paragraph flags. Watchers are tracked in a list so they can be
 * detached and reattached around programmatic setText calls, which keeps the model from seeing
 * text it already holds. setRecipeItems turns a recipe item list into a new paragraph chain and
 * model. Selection changes locate the paragraph under the cursor, measure its bounds from the
 * layout and hand it to the container, which must be set before focus, selection or change
 * callbacks arrive.
 */
package com.teltevio.androidapp.rcpeditor.texteditor;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.Ingredient;
import com.teltevio.androidapp.items.IngredientGroup;
import com.teltevio.androidapp.items.RecipeLine;
import com.teltevio.androidapp.items.RecipeItemList;
import com.teltevio.androidapp.tasks.BackgroundTask;
import com.teltevio.androidapp.tasks.DisplayUtils;

import java.util.ArrayList;

public class RecipeTextEditor extends EditText implements RecipeDocumentModel.ChangeListener {
	/**
	 * Extra spacing in pixels added to each line, 5dp; updateParagraphBounds subtracts it so the
	 * bounds leave it out.
	 */
	float lineSpacing;
	/**
	 * Every watcher added through this view, kept even while detached so setTextWatchersEnabled
	 * can reattach them.
	 */
	private ArrayList<TextWatcher> textWatchers;
	/**
	 * True while the tracked watchers are attached to the underlying view.
	 */
	private boolean watchersEnabled = true;
	private RecipeTextEditorContainer container;
	/**
	 * Paragraph at the selection start, refreshed only while indenting is available; the container
	 * reads it to draw the highlight.
	 */
	private Paragraph selectedParagraph;
	private float baseLineOffset;
	/**
	 * Left margin in pixels for runs of in-group paragraphs, read from a dimension resource.
	 */
	private int groupIndent;
	protected boolean ignoreChanges;
	protected RecipeDocumentModel documentModel;

	public RecipeTextEditor(Context context) {
		super(context);
	}

	public RecipeTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecipeTextEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	/**
	 * Override addTextChangedListener.  We need to keep track of the TextWatchers
	 * so that we can temporarily detach them while the text is reapplied.
	 */
	public void addTextChangedListener(TextWatcher watcher)
	{		
		if (textWatchers == null)
			textWatchers = new ArrayList<TextWatcher>();

		textWatchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	/**
	 * Override removeTextChangedListener.  We need to keep track of the TextWatchers
	 * so that we can temporarily detach them while the text is reapplied.
	 */
	public void removeTextChangedListener(TextWatcher watcher)
	{
		if (textWatchers != null)
		{
			int i = textWatchers.indexOf(watcher);
			if (i >= 0)
				textWatchers.remove(i);
		}
		super.removeTextChangedListener(watcher);
	}

	/**
	 * Toggles attachment by calling the superclass methods directly, so the tracked list stays
	 * intact; a call matching the current state does nothing.
	 */
	public void setTextWatchersEnabled(boolean enable)
	{
		if (textWatchers == null)
			textWatchers = new ArrayList<TextWatcher>();

		if (enable && watchersEnabled == false)
		{
			watchersEnabled = true;
			for (TextWatcher watcher : textWatchers)
				super.addTextChangedListener(watcher);
		}
		else if (enable == false && watchersEnabled == true)
		{
			watchersEnabled = false;
			for (TextWatcher watcher : textWatchers)
				super.removeTextChangedListener(watcher);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		lineSpacing = DisplayUtils.dpToPixels(5.0f, getContext());
		setLineSpacing(lineSpacing, 1.0f);
		baseLineOffset = 0;
		groupIndent = this.getResources().getDimensionPixelSize(R.dimen.recipe_text_editor_group_indent);
		// Starts with an empty model so callbacks after inflation find one.
		setRecipeDocumentModel(new RecipeDocumentModel());
	}
	/**
	 * Detaches the old model, loads the new chain's concatenated text, then attaches the new
	 * model; calling setText before attaching keeps the new model from receiving its own text as
	 * an edit. E.g. paragraphs "A" and "\nB" give the text "A\nB".
	 */
	protected void setRecipeDocumentModel(RecipeDocumentModel model)
	{
		if (documentModel != null)
		{
			documentModel.setListener(null);
			// Goes through this class's override, so the old model also leaves the tracked list
			// and is not reattached later.
			this.removeTextChangedListener(documentModel);
		}
		StringBuilder textBuilder = new StringBuilder();
		Paragraph chainParag = model.getFirstParagraph();
		//Build the document text from the paragraph chain
		while (chainParag!=null)
		{
			textBuilder.append(chainParag.getText().toString());
			chainParag = chainParag.getNext();
		}
		setText(textBuilder.toString());
		documentModel = model;
		documentModel.setListener(this);
		this.addTextChangedListener(documentModel);
	}

	public void setRecipeTextEditorContainer(RecipeTextEditorContainer parent) {
		this.container = parent;
	}

	public RecipeTextEditorContainer getRecipeTextEditorContainer() {
		return this.container;
	}

	public Paragraph getSelectedParagraph() {
		return selectedParagraph;
	}

	public Paragraph getFirstParagraph() {
		return documentModel.getFirstParagraph();
	}

	public float getBaseLineOffsetInAsjustedPixels() {
		return baseLineOffset;
	}

	private boolean isReady() {
		return this.container != null && this.getLayout() != null;
	}

	/**
	 * Indenting needs a container, a layout, a visible margin and focus; selection tracking and
	 * bounds measurement use the same test.
	 */
	boolean isIndentAvailable() {
		return isReady() && container.isMarginVisible() && this.hasFocus();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			// Relies on the container being set; the indent button is hidden as soon as the editor
			// loses focus.
			container.hideIndentButton();
		}
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		updateSelectedParagraph();
	}

	public int getNbrParagraph() {
		return documentModel == null ? 0 : documentModel.countParagraphs();
	}

	@Override
	public void onChanged() {
		applySpans();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			new BackgroundTask<Void, Void, Void>() {
				@Override
				protected Void runInBackground(Void... params) throws Exception {
					Thread.sleep(1);
					return null;
				}

				@Override
				protected void onResult(Void unused) {
					// Watchers are detached so the model does not treat the reload as an edit, and
					// the selection is saved because setText resets it.
					setTextWatchersEnabled(false);
					int startPos = getSelectionStart();
					int endPos = getSelectionEnd();
					//Reapply the text so the margins are laid out again
					setText(getText());
					//Restore selection
					setSelection(startPos, endPos);
					setTextWatchersEnabled(true);
				}
			}.execute();
		}
	}

	/**
	 * Builds a new chain: each item becomes a paragraph, a group is followed by its ingredients,
	 * and a blank '\n' paragraph follows each group and, when the flag is set, each item and each
	 * ingredient. E.g. items A and group G{x} with the flag off give "A", "\nG", "\nx", "\n", with
	 * the last marked as a group end, so the text is "A\nG\nx\n". An empty list hands a null first
	 * paragraph to the new model.
	 */
	protected void setRecipeItems(RecipeItemList recipeItemList, boolean emptyLineBetwenEachParag) {
		Paragraph chainParag, firstParag;
		chainParag = firstParag = null;
		for (RecipeLine ingredientItem : recipeItemList) {
			// Only the very first paragraph is created without a leading '\n'.
			chainParag = createParagraph(chainParag, ingredientItem, firstParag != null);
			if (firstParag == null) {
				firstParag = chainParag;
			}
			if (ingredientItem.isGroup()) {
				for (Ingredient ing : ((IngredientGroup) ingredientItem).getIngredients()) {
					chainParag = createParagraph(chainParag, ing, true);

					//line between each paragraph...
					if (emptyLineBetwenEachParag) {
						chainParag = createWhiteLineParagraph(chainParag);
					}
				}
			}
			if (ingredientItem.isGroup() || emptyLineBetwenEachParag) {
				chainParag = createWhiteLineParagraph(chainParag);
				// The blank line after a group ends it, as the break threshold's blank lines do
				// when typed.
				chainParag.setWhiteLineGroupEnd(ingredientItem.isGroup());
			}
		}
		setRecipeDocumentModel(new RecipeDocumentModel(firstParag));
		applySpans();
	}


	/**
	 * Strips one trailing newline and, when asked, prefixes the separating '\n'; setInGroup runs
	 * after setGroupHeader, so an item reporting both ends up in-group only.
	 */
	private Paragraph createParagraph(Paragraph chainParag, RecipeLine recipeTextBlock, boolean lineChangePrefix) {
		Paragraph currentParag = new Paragraph();
		String lineText = recipeTextBlock.getText();
		if (lineText.endsWith("\n")) {
			lineText = lineText.substring(0, lineText.length() - 1);
		}
		if (lineChangePrefix) {
			currentParag.getText().append("\n");
		}
		currentParag.getText().append(lineText);
		currentParag.setGroupHeader(recipeTextBlock.isGroup());
		currentParag.setInGroup(recipeTextBlock.isGrouped());
		if (chainParag != null) {
			RecipeDocumentModel.insertParagraphAfter(currentParag, chainParag);
		}
		return currentParag;
	}

	/**
	 * The lone '\n' makes the paragraph blank by Paragraph.isBlank.
	 */
	private Paragraph createWhiteLineParagraph(Paragraph chainParag) {
		Paragraph whiteParag = new Paragraph();
		whiteParag.getText().append("\n"); //Add invisible line break as a separator for white line
		RecipeDocumentModel.insertParagraphAfter(whiteParag, chainParag);
		return whiteParag;
	}

	/**
	 * Apply spans from existing paragraphs withoud changing them
	 */
	private void applySpans() {
		// Removes every leading-margin and header span, then walks the chain and adds them again;
		// the cast relies on the editable being a SpannableStringBuilder.
		SpannableStringBuilder text = (SpannableStringBuilder) getText();
		clearLeadingMargins(0, this.length());
		clearHeaderSpans(0, this.length());
		Paragraph paragraph = documentModel.findParagraphAt(0);
		int startMarginPos, endMarginPos;
		// -1 means no pending run; startMarginPos marks where the current run of in-group
		// paragraphs begins.
		startMarginPos = endMarginPos = -1;
		int ndxLine = 0;
		while (paragraph != null) {
			int startPos = paragraph.getStartPos();
			int endPos = startPos + paragraph.getLength();

			if (paragraph.isGroupHeader()) {
				//Only the first paragraph's header span also grows with text inserted at its start
				int spanFlag = ndxLine == 0
						? Spannable.SPAN_INCLUSIVE_INCLUSIVE
						: Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
				// Later paragraphs begin with their '\n', so text typed at their start position
				// lands on the line above and must stay unbolded.
				text.setSpan(new HeaderStyle(), startPos, endPos, spanFlag);
			}
			if (startMarginPos == -1 && paragraph.isInGroup()) {
				startMarginPos = startPos;
			}
			// A run closes at the first paragraph that is not in a group, ending at its
			// predecessor's end, or at the chain's last paragraph when that one is still in a
			// group.
			if (endMarginPos == -1 && startMarginPos != -1) {
				if (!paragraph.isInGroup()) {
					// Previous is not null here, because an earlier in-group paragraph opened the
					// run.
					endMarginPos = paragraph.getPrevious().getEndPos();
				} else if (paragraph.getNext() == null) {
					endMarginPos = endPos;
				}
			}
			if (startMarginPos != -1 && endMarginPos != -1) {
				//Is not end of spannable text...
				if (endMarginPos < this.length()) {
					//Increment this +1 position to inclusive this line change as a margin spanning position
					endMarginPos++;
				}
				// E.g. "A"(0-1), "\nx"(1-3), "\ny"(3-5), "\nB"(5-7): the run opens at 1, closes at
				// 5 when B is met, and grows to 6 to take B's '\n', giving one margin span from 1
				// to 6.
				text.setSpan(new LeadingMarginSpan.Standard(groupIndent), startMarginPos, endMarginPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				startMarginPos = endMarginPos = -1;
			}
			paragraph = paragraph.getNext();
			++ndxLine;
		}
		// Needs the container set; it redraws the rules and numbers against the new spans.
		container.invalidate();
	}

	private void clearLeadingMargins(int from, int to) {
		Editable text = this.getText();
		Object[] spans = text.getSpans(from, to, LeadingMarginSpan.Standard.class);
		for (int i = 0; i < spans.length; i++) {
			text.removeSpan(spans[i]);
		}
	}

	private void clearHeaderSpans(int from, int to) {
		Editable text = this.getText();
		Object[] spans = text.getSpans(from, to, HeaderStyle.class);
		for (int i = 0; i < spans.length; i++) {
			text.removeSpan(spans[i]);
		}
	}

	/**
	 * The selection start picks the paragraph; the container then places the indent button from
	 * the measured bounds.
	 */
	private void updateSelectedParagraph() {
		if (isIndentAvailable()) {
			int cursorPosition = getSelectionStart();
			selectedParagraph = documentModel.findParagraphAt(cursorPosition);
			updateParagraphBounds(selectedParagraph);
			getRecipeTextEditorContainer().onParagraphSelected(selectedParagraph);
		}
	}

	private void updateParagraphBounds(Paragraph paragraph) {
		if (isIndentAvailable() && paragraph != null) {
			Layout layout = this.getLayout();
			if (layout != null) {
				int start = paragraph.getStartPos();
				int end = start + paragraph.getLength();
				// Skips the leading '\n', whose offset lies on the previous line; e.g. "\nx" at
				// 3..5 is measured from 4.
				if (paragraph.getLength() > 0 && paragraph.getText().charAt(0) == '\n') {
					++start;
				}
				int firstLine = layout.getLineForOffset(start);
				int lastLine = layout.getLineForOffset(end);
				Rect rect = new Rect();
				layout.getLineBounds(firstLine, rect);
				paragraph.setTopBounds(rect.top);
				// Bottom is the last line's baseline plus descent, in layout coordinates; the
				// container adds its own top offset when drawing.
				float bottom = layout.getLineBaseline(lastLine) + layout.getLineDescent(lastLine);
				bottom -= lineSpacing; //Leave out the extra line spacing
				paragraph.setBottomBounds(bottom);
			}
		}
	}

	protected void indentSelectedParagraph() {
		if (isIndentAvailable()) {
			// Acts only while indenting is available; the header toggle itself is done by the
			// model.
			documentModel.toggleGroupHeader(selectedParagraph);
		}
	}
}
