package com.teltevio.androidapp.grocerylist;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.apache.commons.lang3.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * Editor of the grocery list: one GroceryItemEditor line per item or category, in list order.
 * Lines are added from the menu and the side views, typed into, deleted, dragged to another place
 * and given a category; every change is posted as a GroceryListLoadedEvent for the side views.
 */
public class GroceryListEditor extends LinearLayout implements GroceryItemEditor.LineEditorListener {

    /**
     * Set before any drag starts: onLineDragStarted and dropDraggedLine turn its scrolling off and
     * on without a null check.
     */
    private LockableScrollView parentScrollView;

    /**
     * Non-null only while a line is being dragged; onTouchEvent handles the gesture itself only in
     * that state.
     */
    private GroceryItemEditor draggedLine;

    /**
     * Y of the ACTION_DOWN in this view's coordinates; every move offset is measured from it.
     */
    private float dragStartY;

    public GroceryListEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollView(LockableScrollView scrollView) {
        this.parentScrollView = scrollView;
    }

    /**
     * Only these four event types reach the editor, and pause unregisters them, so a paused editor
     * gets none of them.
     */
    public void resume() {
        EventBus.getDefault().register(this, GroceryListEvents.AddItemRequestedEvent.class, GroceryListEvents.TextEntryEvent.class,
                GroceryListEvents.NoteEvent.class, GroceryListEvents.LineEvent.class);
    }

    public void pause() {
        EventBus.getDefault().unregister(this);
    }

    public void setGroceryList(GroceryList groceryList) {
        removeAllViews();
        for (GroceryList.GroceryItem item : groceryList.getItems()) {
            // Inserting at getChildCount() appends, so the lines keep the list's order.
            addLine(getChildCount(), item.text, item.isCategory);
        }
        // The loaded list is posted as given, blank lines included; later changes go through
        // listChanged, which drops them.
        EventBus.getDefault().post(new GroceryListEvents.GroceryListLoadedEvent(groceryList));
    }

    /**
     * The lines in screen order; blank lines are left out unless keepBlankLines.
     */
    public GroceryList buildGroceryList(boolean keepBlankLines) {
        GroceryList groceryList = new GroceryList();
        for (int i = 0; i < getChildCount(); i++) {
            GroceryItemEditor line = (GroceryItemEditor) getChildAt(i);
            if (keepBlankLines || !StringUtils.isBlank(line.getText())) {
                groceryList.addItem(new GroceryList.GroceryItem(line.isCategory(), line.getText()));
            }
        }
        return groceryList;
    }

    private GroceryItemEditor addLine(int position, String text, boolean isCategory) {
        GroceryItemEditor line = new GroceryItemEditor(getContext(), this, isCategory);
        line.setText(text);
        addView(line, position);
        return line;
    }

    private void listChanged() {
        // The side views always see the list without blank lines.
        EventBus.getDefault().post(new GroceryListEvents.GroceryListLoadedEvent(buildGroceryList(false)));
    }

    public void onEventMainThread(GroceryListEvents.AddItemRequestedEvent e) {
        GroceryItemEditor line = addLine(e.getPosition(), e.getText(), e.isCategory());
        if (e.isFocus()) {
            line.requestTextFocus();
        }
        listChanged();
    }

    /** An ingredient to add to the list. */
    public void onEventMainThread(GroceryListEvents.TextEntryEvent e) {
        addLine(getChildCount(), e.text, false);
        listChanged();
    }

    /** An ingredient already in the list: its items are taken out. */
    public void onEventMainThread(GroceryListEvents.NoteEvent e) {
        // Walks backwards so removing a line does not shift the indices still to be checked. Every
        // matching item goes, matched ignoring case and outer spaces; category lines are never
        // removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            GroceryItemEditor line = (GroceryItemEditor) getChildAt(i);
            if (!line.isCategory() && StringUtils.equalsIgnoreCase(line.getText().trim(), e.text.trim())) {
                removeViewAt(i);
            }
        }
        listChanged();
    }

    /** The category picked for a line. */
    public void onEventMainThread(GroceryListEvents.LineEvent e) {
        ((GroceryItemEditor) getChildAt(e.getLineIndex())).setText(e.getText());
        listChanged();
    }

    @Override
    public void onLineTextChanged(GroceryItemEditor line, Editable editable) {
        listChanged();
    }

    @Override
    public void onLineDeleted(GroceryItemEditor line) {
        removeView(line);
        listChanged();
    }

    @Override
    public void onCategorySelectRequested(GroceryItemEditor line) {
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        List<String> categories = new ArrayList<String>(GroceryCategories.loadCategories(activity));
        // Sorted in the user's language order, not by character code.
        Collections.sort(categories, Collator.getInstance(Locale.getDefault()));
        // The line is known to the dialog only by its index; the LineEvent that comes back sets
        // the text of whatever line is at that index then.
        CategoryPickerDialog.newInstance(indexOfChild(line), categories).show(activity.getFragmentManager(), "CategoryPickerDialog");
    }

    /**
     * The drag handle of a line was pressed: the rest of the gesture comes to onTouchEvent, which
     * moves the line while the scroll view stays still.
     */
    @Override
    public void onLineDragStarted(GroceryItemEditor line) {
        draggedLine = line;
        parentScrollView.setScrollingEnabled(false);
        line.setBackgrounDragged(true);
        line.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedLine == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Offsets below are measured from this touch-down point.
                dragStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveDraggedLine(event.getY() - dragStartY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dropDraggedLine();
                break;
        }
        // Every event of the drag is consumed here, so none reaches other handlers.
        return true;
    }

    /** The index of the line under the middle of the dragged line. */
    private int targetIndex(float offsetY) {
        // Layout top plus finger offset plus half the height: top 200, height 60, offset 100 gives
        // a middle of 330.
        float middle = draggedLine.getTop() + offsetY + draggedLine.getHeight() / 2f;
        int target = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // getTop is the layout position and ignores translations, so the target is the last
            // line whose untranslated top is at or above the middle. A middle above every line
            // gives 0.
            if (middle >= getChildAt(i).getTop()) {
                target = i;
            }
        }
        return target;
    }

    /** The dragged line follows the finger; the lines it passed move over to make its place. */
    private void moveDraggedLine(float offsetY) {
        draggedLine.setTranslationY(offsetY);
        int from = indexOfChild(draggedLine);
        int to = targetIndex(offsetY);
        int height = draggedLine.getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            GroceryItemEditor line = (GroceryItemEditor) getChildAt(i);
            if (line == draggedLine) {
                continue;
            }
            if (i > from && i <= to) {
                line.setTargetTranslationY(-height);
            } else if (i < from && i >= to) {
                line.setTargetTranslationY(height);
            } else {
                line.setTargetTranslationY(0);
            }
        }
    }

    private void dropDraggedLine() {
        // Read before the translations are reset, since the target comes from the dragged line's
        // translation.
        int to = targetIndex(draggedLine.getTranslationY());
        for (int i = 0; i < getChildCount(); i++) {
            ((GroceryItemEditor) getChildAt(i)).resetTranslation();
        }
        GroceryItemEditor line = draggedLine;
        // Cleared first, so touches after the drop go back to the normal handling.
        draggedLine = null;
        removeView(line);
        addView(line, to);
        line.setBackgrounDragged(false);
        line.invalidate();
        parentScrollView.setScrollingEnabled(true);
        listChanged();
    }
}
