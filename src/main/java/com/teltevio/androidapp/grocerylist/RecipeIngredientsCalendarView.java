/*
 * Shows one planned recipe inside a calendar day row, as a title row that expands into the
 * recipe's ingredients. loadRecipe reads the recipe and parses its ingredients off the main
 * thread, then keeps the data and sets the title; expanding before that has no effect. The first
 * expand builds one row per ingredient, with group headings followed by their members, and later
 * expands only show those rows again. While expanded, the view listens for GroceryListLoadedEvent
 * to check off ingredients already on the grocery list. Tapping an ingredient posts a NoteEvent if
 * it is checked and a TextEntryEvent if not; setIngredientEditor must be called before the first
 * expand.
 */
package com.teltevio.androidapp.grocerylist;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipeLine;
import com.teltevio.androidapp.items.RecipeItemList;
import com.teltevio.androidapp.rcpeditor.IngredientsXmlCodec;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.tasks.BackgroundTask;
import com.teltevio.androidapp.tasks.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RecipeIngredientsCalendarView extends LinearLayout implements View.OnClickListener
{

    private ViewGroup toggleRow;
    private TextView titleText;
    private ImageView arrowImage;
    private Drawable arrowDownIcon;
    private Drawable arrowRightIcon;

    private boolean expanded = false;
    private RecipeIngredientsPair recipeData;
    /**
     * Null until the first expand; after that the rows are kept and only hidden or shown.
     */
    private List<ItemRowHolder> rows;
    private int indentPadding;
    private int expandedBackground;
    private int doneBackground;
    private int doneTextColor;
    private int textColor;
    private GroceryListEditor ingredientEditor;

    public RecipeIngredientsCalendarView(Context context)
    {
        super(context);
    }

    public RecipeIngredientsCalendarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RecipeIngredientsCalendarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Colors for rows whose ingredient is on the grocery list, and for all other rows.
        doneBackground = getResources().getColor(R.color.doneItemBGLightTheme);
        doneTextColor = getResources().getColor(R.color.doneItemTextLightTheme);
        textColor = getResources().getColor(R.color.primary_text);

        toggleRow = (ViewGroup) findViewById(R.id.item_calendar_day_daydate_recipe_toggle_row);
        toggleRow.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.item_calendar_day_daydate_recipe_text);
        Resources res = getResources();
        arrowImage = ((ImageView) findViewById(R.id.item_calendar_day_daydate_recipe_arrow));
        arrowDownIcon = res.getDrawable(R.drawable.icon_arrow_down);
        arrowRightIcon = res.getDrawable(R.drawable.icon_arrow_right);
        // Starts with the collapsed arrow, matching expanded being false.
        arrowImage.setImageDrawable(arrowRightIcon);
        // 16 dp of left padding for ingredients inside a group.
        indentPadding = (int) DisplayUtils.dpToPixels(16, getContext());
        expandedBackground = res.getColor(R.color.orange_paler2);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Drops any EventBus registration still held when the view leaves the window, e.g. while
        // it is expanded.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The toggle row and every clickable ingredient row share this listener; ingredient rows
        // carry an ItemRowHolder tag.
        if (v.getId() == R.id.item_calendar_day_daydate_recipe_toggle_row) {
            toggle();
        } else {
            ItemRowHolder vh = (ItemRowHolder) v.getTag();
            if (vh != null) {
                String text = vh.ingredientText.getText().toString();
                if (vh.checkbox.isChecked()) {
                    EventBus.getDefault().post(new GroceryListEvents.NoteEvent(text));
                } else {
                    EventBus.getDefault().post(new GroceryListEvents.TextEntryEvent(text));
                }
            }
        }
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Does nothing until loadRecipe has given the recipe data.
     */
    private void expand() {
        if (recipeData == null) {
            return;
        }
        expanded = true;
        arrowImage.setImageDrawable(arrowDownIcon);
        toggleRow.setBackgroundColor(expandedBackground);
        // Rows are built once from recipeData; a later expand only makes them visible again.
        if (rows == null) {
            rows = new ArrayList<ItemRowHolder>();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (RecipeLine line : recipeData.ingredients) {
                addRow(inflater, line);
                // A group line gets a heading row, followed by a row for each line in the group.
                if (line.isGroup()) {
                    for (RecipeLine lineInGroup : line.getIngredients()) {
                        addRow(inflater, lineInGroup);
                    }
                }
            }
        } else {
            for (ItemRowHolder row : rows) {
                row.row.setVisibility(View.VISIBLE);
            }

        }
        // Registered only while expanded; collapse and release unregister.
        EventBus.getDefault().register(this, GroceryListEvents.GroceryListLoadedEvent.class);
        // Marks the rows from the editor's current grocery list right away, without waiting for an
        // event; this needs ingredientEditor to be set.
        updateCheckedState(ingredientEditor.buildGroceryList(false));
    }

    private void addRow(LayoutInflater inflater, RecipeLine line) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.item_ingredient_checkbox, null);
        TextView tv = (TextView) root.findViewById(R.id.item_ingredient_checkbox_text);
        CheckBox cb = (CheckBox) root.findViewById(R.id.item_ingredient_checkbox);
        ItemRowHolder vh = new ItemRowHolder(root, tv, cb);
        root.setTag(vh);
        tv.setText(line.getText());
        // Group headings are bold, have no checkbox and take no clicks; grouped ingredients are
        // indented.
        if (line.isGroup()) {
            cb.setVisibility(View.GONE);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        } else {
            root.setOnClickListener(this);
            if (line.isGrouped()) {
                tv.setPadding(indentPadding, 0, 0, 0);
            }
        }
        rows.add(vh);
        // Rows are placed after the title row, in ingredient order.
        addView(root);
    }

    private void collapse() {
        expanded = false;
        arrowImage.setImageDrawable(arrowRightIcon);
        toggleRow.setBackgroundDrawable(null);
        // rows is not null here: collapse only runs while expanded, and only expand sets that
        // flag, after building the rows.
        for (ItemRowHolder row : rows) {
            row.row.setVisibility(View.GONE);
        }
        EventBus.getDefault().unregister(this);
    }


    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(GroceryListEvents.GroceryListLoadedEvent e) {
        updateCheckedState(e.getGroceryList());
    }

    private void updateCheckedState(GroceryList groceryList) {
        for (ItemRowHolder row : rows) {
            // An ingredient counts as checked when the grocery list has an item with the same
            // text, trimmed and ignoring case; presence in the list decides this, not the list's
            // checked set.
            boolean isChecked = groceryList.containsItem(row.ingredientText.getText().toString());
            row.checkbox.setChecked(isChecked);
            if (isChecked) {
                row.row.setBackgroundColor(doneBackground);
                row.ingredientText.setTextColor(doneTextColor);

            } else {
                row.row.setBackgroundDrawable(null);
                row.ingredientText.setTextColor(textColor);
            }
        }
    }


    public void loadRecipe(int rcpId) {
        new BackgroundTask<Integer, Void, RecipeIngredientsPair>() {
            @Override
            protected RecipeIngredientsPair runInBackground(Integer... params) throws Exception {
                int idRecipe = params[0];
                FullRecipe recipeToEdit;

                recipeToEdit = ServiceRegistry.getRecipeManager().getRecipe(idRecipe);

                // The recipe stores its ingredients as XML; they are parsed here and blank lines
                // are dropped, so blank lines get no rows.
                RecipeItemList ingredientsList = IngredientsXmlCodec.parseIngredients(recipeToEdit.getIngredients());
                ingredientsList.removeBlankItems();

                return new RecipeIngredientsPair(recipeToEdit, ingredientsList);
            }

            @Override
            protected void onResult(RecipeIngredientsPair data) {
                // A null result leaves recipeData unset, so expanding still does nothing.
                if (data != null) {
                    recipeData = data;
                    // The title is only set while the view is attached and visible; recipeData is
                    // kept either way.
                    if (getParent() != null && isShown()) {
                        // Descriptions longer than 60 characters are cut so that the shown text,
                        // ellipsis included, is 60 characters long.
                        String text = StringUtils.abbreviate(data.recipe.getDescription(), 60);
                        titleText.setText(text);
                    }
                }
            }
        }.execute(rcpId);
    }

    public void release() {
        ingredientEditor = null;
        // Unregisters only when expanded, because expand is the only place this view registers.
        if (expanded) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setIngredientEditor(GroceryListEditor ingredientEditor)
    {
        this.ingredientEditor = ingredientEditor;
    }
}
