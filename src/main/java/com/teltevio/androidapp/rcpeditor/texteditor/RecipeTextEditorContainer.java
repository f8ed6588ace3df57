/*
 * Frame around the recipe editor that draws ruled lines, paragraph numbers, the selected-paragraph
 * highlight and a vertical margin line behind the editor's text, and places an indent button
 * beside the selected paragraph. After inflation it finds the editor and the button among its
 * children by tag, registers itself with the editor and routes button clicks to the editor's
 * indent toggle. The editor reports selection through onParagraphSelected and focus loss through
 * hideIndentButton; every position comes from the editor's layout, shifted down by topOffset.
 */
package com.teltevio.androidapp.rcpeditor.texteditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.tasks.DisplayUtils;

public class RecipeTextEditorContainer extends FrameLayout {

	private int marginNumberColor;
	private int highlightColor;
	private int verticalMarginColor;
	private int lineColor;
	private RecipeTextEditor editor;
	private ImageButton indentButton;

	private Paint paint;

	/**
	 * When false, numbers are not drawn and the editor turns off indenting and selection tracking.
	 */
	private boolean marginVisible = true;

	/**
	 * Vertical shift in pixels, 5dp, added to the editor's layout coordinates when drawing and
	 * placing the button.
	 */
	private float topOffset;
	/**
	 * Width of the number column, 40dp; numbers are centred in it and the vertical line is drawn
	 * at its edge.
	 */
	private float marginWidth;
	/**
	 * Reused for the highlight on each draw.
	 */
	private RectF highlightRect;

	//##############################################################################
	//                            Constructors and initializers
	//##############################################################################
	public RecipeTextEditorContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		// FrameLayout skips onDraw by default; clearing this flag lets the ruling be drawn.
		setWillNotDraw(false);
		highlightRect = new RectF();
		paint = new Paint();
		// Colors are read only outside the layout preview, so in the preview they stay 0.
		if (!this.isInEditMode()) {
			lineColor = context.getResources().getColor(R.color.line);
			marginNumberColor = context.getResources().getColor(R.color.marginNumbers);
			verticalMarginColor = context.getResources().getColor(R.color.vmargin);
			highlightColor = context.getResources().getColor(R.color.highligthparag);
		}
		topOffset = DisplayUtils.dpToPixels(5.0f, getContext());
		marginWidth = DisplayUtils.dpToPixels(40.0f, getContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The editor child is required, since it is dereferenced below; the button may be absent,
		// because each use checks it.
		editor = (RecipeTextEditor) findViewWithTag("innereditor");
		indentButton = (ImageButton) findViewWithTag("indentbutton");

		this.editor.setRecipeTextEditorContainer(this);
		if (indentButton != null) {
			indentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editor.indentSelectedParagraph();
				}
			});
		}
	}


	public EditText getEditor() {
		return editor;
	}


	public void setText(String text) {
		editor.setText(text);
	}

	public SpannableStringBuilder getText() {
		return (SpannableStringBuilder) editor.getText();
	}

	public void hideMargin() {
		marginVisible = false;
	}

	public boolean isMarginVisible() {
		return marginVisible;
	}

	private void setButtonHidden() {
		if (indentButton != null && indentButton.getVisibility() != View.INVISIBLE) {
			indentButton.setVisibility(INVISIBLE);
		}
	}

	private void moveIndentButton(float heightTranslation) {
		// Clamped so the button never moves above the top.
		if (heightTranslation < 0) {
			heightTranslation = 0;
		}
		if (indentButton != null) {
			// Writes translation and visibility only when they differ from the current values.
			if (indentButton.getTranslationY() != heightTranslation) {
				indentButton.setTranslationY(heightTranslation);
			}
			if (indentButton.getVisibility() != View.VISIBLE) {
				indentButton.setVisibility(VISIBLE);
			}
		}
	}

	//##############################################################################
	//                            Public methods
	//##############################################################################
	public void hideIndentButton() {
		setButtonHidden();
	}

	/**
	 * Blank or null selection hides the button, and a layout without one has nothing to place.
	 * Otherwise the button is centred vertically on the paragraph; e.g. bounds 100..160 with a 40px
	 * button give a translation of 100 + (58-40)/2 + topOffset.
	 */
	public void onParagraphSelected(Paragraph selectedParagraph) {
		if (indentButton != null && selectedParagraph != null && !selectedParagraph.isBlank()) {
			// Header paragraphs show the unindent icon, others the indent icon.
			if (selectedParagraph.isGroupHeader()) {
				indentButton.setImageResource(R.drawable.icon_unindent);
			} else {
				indentButton.setImageResource(R.drawable.icon_indent);
			}
			float height = selectedParagraph.getBottomBounds() - selectedParagraph.getTopBounds() - 2;
			float centerYOffset = ((height - indentButton.getHeight()) / 2) + topOffset;
			moveIndentButton(selectedParagraph.getTopBounds() + centerYOffset);
		} else {
			setButtonHidden();
		}
		invalidate();
	}

	//##############################################################################
	//                            View Drawing
	//##############################################################################
	@Override
	protected void onDraw(Canvas canvas) {
		// One entry per layout line; 0 leaves a line unnumbered, so a paragraph numbered 0 is
		// never drawn.
		int count = editor.getLineCount();
		//Paragraph number to draw on each line, 0 when none
		int[] paragNumbers = new int[count];
		int rightMargin = getWidth() - getPaddingRight();
		//Draw the indicators
		Layout layout = editor.getLayout();
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Paints over the whole view before the ruling, covering any background drawn before
		// onDraw.
		canvas.drawColor(Color.WHITE);

		Paragraph iterParag = editor.getFirstParagraph();
		while (iterParag != null) {
			// -1 means no number. A paragraph after the first starts with '\n', whose offset
			// belongs to the previous line, so one is added; e.g. "\nB" starting at 5 is looked up
			// at 6.
			if (iterParag.getNumber() != -1) {
				int charPos = iterParag.getStartPos();
				if (charPos > 0) {
					++charPos;
				}
				paragNumbers[layout.getLineForOffset(charPos)] = iterParag.getNumber();
			}
			iterParag = iterParag.getNext();
		}
		Paragraph selectedParagraph = editor.getSelectedParagraph();
		// The highlight runs from the margin line to the right padding edge, between the selected
		// paragraph's measured bounds shifted by topOffset.
		if (hasFocus() && selectedParagraph != null) {
			paint.setColor(highlightColor);
			highlightRect.left = marginWidth;
			highlightRect.right = rightMargin;
			highlightRect.top = selectedParagraph.getTopBounds() + topOffset;
			highlightRect.bottom = selectedParagraph.getBottomBounds() + topOffset;
			canvas.drawRect(highlightRect, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(editor.getTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		// Falls back to the view height when the editor has no lines, so the margin line then runs
		// the full height.
		float lastBaseLine = getHeight();
		for (int i = 0; i < count; i++) {
			paint.setColor(lineColor);
			// Each rule sits 1px below its line's baseline, and numbers are drawn 2px above the
			// rule, centred in the margin column.
			float baseline = layout.getLineBaseline(i) + 1 + topOffset;
			canvas.drawLine(0, baseline, rightMargin, baseline, paint);
			lastBaseLine = baseline;

			//Draw linenumber on margin
			if (isMarginVisible() && paragNumbers[i] != 0) {
				paint.setColor(marginNumberColor);
				canvas.drawText(String.valueOf(paragNumbers[i]), marginWidth / 2, baseline - 2, paint);
			}
		}

		//Dessin indentation groupe
		paint.setColor(verticalMarginColor);
		// The vertical margin line stops at the last rule.
		canvas.drawLine(marginWidth, 0, marginWidth, lastBaseLine, paint);

		// View draws children after onDraw, so the editor's text appears over the ruling and
		// highlight.
		super.onDraw(canvas);
	}
}
