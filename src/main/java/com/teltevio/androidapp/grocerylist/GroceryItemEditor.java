/*
 * A single row of the grocery list editor, as either a category row or an item row, each inflating
 * its own layout. It reports text edits, delete clicks and category-select clicks to a
 * LineEditorListener, and hands that listener to the row's drag button. Vertical moves are
 * animated by one ObjectAnimator on TRANSLATION_Y, and the last requested offset is kept so that
 * repeated requests for the same offset don't restart it. onDraw paints the background, brighter
 * while the row is dragged, then two vertical margin lines and a bottom separator, then the
 * children.
 */
package com.teltevio.androidapp.grocerylist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.tasks.DisplayUtils;

/**
 * Ce type de ligne sert aux items de la liste d'épicerie, c'est-à-dire la liste d'item
 * entrés par l'utilisateur que l'on peut réordonner.
 *
 */
public class GroceryItemEditor extends LinearLayout implements Animator.AnimatorListener, TextWatcher, View.OnClickListener {

    // utilisé pour l'animation du déplacement vertical d'un item
    private int translationY = 0;
    /**
     * The running translation animation, or null when none is running. onAnimationEnd and
     * resetTranslation clear it, so each new animation replaces the old one rather than running
     * alongside it.
     */
    private ObjectAnimator animator;

    private int lineColor;
    private int highlightColor;
    private int marginColor;
    /**
     * False only while setText runs, so afterTextChanged skips the listener for text set by code
     * and reports only user edits.
     */
    private boolean notifyEnabled = true;
    /**
     * When true, onDraw fills the row with the highlight colour instead of white.
     */
    private boolean backgroundDragged = false;

    /**
     * 48 dp in pixels: how far the two vertical margin lines sit from the left and right edges.
     */
    private int marginPx;

    private Paint paint;
    private boolean isCategory;
    private EditText textField;
    private LineEditorListener listener;

    public GroceryItemEditor(Context context, LineEditorListener listener, boolean isCategory) {
        super(context);
        // LinearLayout skips onDraw by default; without this the background and lines would never
        // be painted.
        setWillNotDraw(false);

        this.listener = listener;

        this.isCategory = isCategory;

        Resources res = getContext().getResources();
        this.lineColor = res.getColor(R.color.line);
        this.highlightColor = res.getColor(R.color.orange_paler2);
        this.marginColor = res.getColor(R.color.vmargin);
        this.marginPx = (int)DisplayUtils.dpToPixels(48, getContext());

        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.paint.setStyle(Paint.Style.STROKE);

        // Stroke paint without anti-aliasing; onDraw sets its colour again before each group of
        // lines, so one instance serves all of them.
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(marginColor);

        // change layout params
        setLayoutParams( new LinearLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT) );
        // Same 48 dp as the margin, so an empty row still has room for its buttons.
        setMinimumHeight((int) DisplayUtils.dpToPixels(48, getContext()));

        // Category rows and item rows inflate different layouts. Both must contain the text field,
        // drag button and delete button ids looked up below.
        if (isCategory) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.item_edit_grocery_category, this, true);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.item_edit_grocery, this, true);
        }

        // The row listens to its own field so that afterTextChanged can pass edits on to the
        // listener.
        this.textField = (EditText)findViewById(R.id.item_edit_grocery_tv);
        this.textField.addTextChangedListener(this);

        // disable the view's own saving / restoring of the text
        textField.setSaveEnabled(false);

        // The drag button gets the listener itself; this view has no drag handling of its own.
        getDragButton().setLineEditorListener(listener);

        getDeleteButton().setOnClickListener(this);
        // Only category rows wire the select-category button, so onClick sees that id only from
        // category rows.
        if (isCategory) {
            getSelectCategButton().setOnClickListener(this);
        }
    }

    public boolean isCategory() {
        return isCategory;
    }

    public void requestTextFocus() {
        textField.requestFocus();
    }

    /*
    * utilisé pour l'animation du déplacement vertical d'un item
    */

    public void setTargetTranslationY(int targetTranslationY) {
        // Skips work when the target equals the last requested one. For example, calls with 40,
        // 40, then 0 start only two animations: one to 40 and one back to 0.
        if (targetTranslationY != this.translationY) {
            this.translationY = targetTranslationY;

            // Cancels the previous animation so two animators never drive translationY at once.
            // The new one is given only an end value, so it starts from wherever the row currently
            // is.
            if (animator != null)
                animator.cancel();

            animator = new ObjectAnimator();
            animator.setProperty(View.TRANSLATION_Y);
            animator.setTarget(this);
            animator.setDuration(150);
            animator.addListener(this);
            animator.setFloatValues(targetTranslationY);
            animator.start();
        }
    }

    /**
     * Unlike setTargetTranslationY, this always restarts, even when the last target was already 0,
     * and it runs in 100 ms instead of 150.
     */
    public void animateTranslationReset() {
        this.translationY = 0;

        if (animator != null)
            animator.cancel();

        animator = new ObjectAnimator();
        animator.setProperty(View.TRANSLATION_Y);
        animator.setTarget(this);
        animator.setDuration(100);
        animator.addListener(this);
        animator.setFloatValues(0);
        animator.start();
    }

    /**
     * Jumps straight to 0 without animating, for cases where the row must not visibly slide back.
     */
    public void resetTranslation() {
        this.translationY = 0;

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        setTranslationY(0);
    }

    /**
     * afterTextChanged fires inside textField.setText, while the flag is still false, so the
     * listener is not told of this change.
     */
    public void setText(String text) {
        notifyEnabled = false;
        textField.setText(text);
        notifyEnabled = true;
    }

    public String getText() {
        return textField.getText().toString();
    }

    /**
     * Each getter looks the view up by id on every call and returns null if the inflated layout
     * lacks that id.
     */
    public DragButton getDragButton() {
        return (DragButton)findViewById(R.id.item_edit_grocery_dragbutton);
    }

    public ImageButton getDeleteButton() {
        return (ImageButton)findViewById(R.id.item_edit_grocery_delbutton);
    }

    public ImageButton getSelectCategButton() {
        return (ImageButton)findViewById(R.id.item_edit_grocery_selectcategbutton);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // drawColor covers the whole canvas, so it must come before the lines or it would paint
        // over them.
        if (backgroundDragged) {
            canvas.drawColor(highlightColor);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        paint.setColor(marginColor);
        canvas.drawLine(marginPx, 0, marginPx, getHeight(), paint);
        canvas.drawLine(getWidth() - marginPx, 0, getWidth() - marginPx, getHeight(), paint);

        paint.setColor(lineColor);
        // Drawn at height - 1 so the separator falls on the last visible pixel row and is not
        // clipped.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);

        super.onDraw(canvas);
    }

    ///////////////////////////////////////////////////////////////////
    // OnClickListener
    ///////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the clicked view's id picks the callback.
        if (v.getId() == R.id.item_edit_grocery_delbutton) {
            listener.onLineDeleted(this);
        } else if (v.getId() == R.id.item_edit_grocery_selectcategbutton) {
            listener.onCategorySelectRequested(this);
        }

    }

    ///////////////////////////////////////////////////////////////////
	// TextWatcher
    ///////////////////////////////////////////////////////////////////

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// A null listener or a setText in progress suppresses the notification.
		if (listener != null && notifyEnabled) {
			listener.onLineTextChanged(this, editable);
		}
	}

    ///////////////////////////////////////////////////////////////////
    // AnimatorListener (pour l'animation du déplacement vertical d'un item)
    ///////////////////////////////////////////////////////////////////

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Android also calls onAnimationEnd after cancel, so both finished and cancelled animators
        // drop the reference here.
        if (this.animator != null) {
            this.animator = null;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

	/**
	 * This view calls the first three callbacks; onLineDragStarted is not called from this class.
	 */
	public interface LineEditorListener {
		public void onLineTextChanged(GroceryItemEditor line, Editable editable);
		public void onLineDeleted(GroceryItemEditor line);
        public void onCategorySelectRequested(GroceryItemEditor line);
        public void onLineDragStarted(GroceryItemEditor line);
	}

    /**
     * Only stores the flag and does not call invalidate, so the highlight shows at the next
     * onDraw.
     */
    public void setBackgrounDragged(boolean backgroundDragged) {
        this.backgroundDragged = backgroundDragged;
    }
}
