/*
 * Image button that reports the first touch on it to a listener as the start of a drag of the
 * editor line containing it.
 */
package com.teltevio.androidapp.grocerylist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class DragButton extends ImageButton {

    private GroceryItemEditor.LineEditorListener lineEditorListener;

    public DragButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragButton(Context context) {
        super(context);
    }

    public void setLineEditorListener(GroceryItemEditor.LineEditorListener lineEditorListener) {
        this.lineEditorListener = lineEditorListener;
    }

    /**
     * super runs first, so the normal pressed-state handling still happens. Masking the action
     * removes the pointer-index bits before the ACTION_DOWN check. The parent must be a
     * GroceryItemEditor, or the cast fails. Returning false means the button does not receive the
     * rest of the gesture, so later move events go to its ancestors.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Notify the listener that a drag starts on the parent editor line
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (lineEditorListener != null) {
                lineEditorListener.onLineDragStarted((GroceryItemEditor) getParent());
            }
        }
        return false;
    }
}
