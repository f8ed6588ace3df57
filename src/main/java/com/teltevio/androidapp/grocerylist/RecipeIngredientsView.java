/*
 * Side panel listing the ingredients of the recipe whose ID is in the fragment's arguments, each
 * with a checkbox showing whether it is already on the grocery list. attach stores the editor,
 * reads the colors and starts loading the recipe in the background. Once the recipe is loaded, the
 * title and rows are built and marked from the editor's current list. Between resume and detach,
 * the view listens for GroceryListLoadedEvent and redoes the marks. Tapping an ingredient posts a
 * NoteEvent if it is checked and a TextEntryEvent if not.
 */
package com.teltevio.androidapp.grocerylist;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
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

public class RecipeIngredientsView extends LinearLayout implements View.OnClickListener, SideView
{


    /**
     * Null until showRecipe builds the rows.
     */
    private List<ItemRowHolder> rows;
    private int indentPadding;
    private int textColor;
    private int doneBackground;
    private int doneTextColor;
    private GroceryListEditor editor;

    public RecipeIngredientsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RecipeIngredientsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RecipeIngredientsView(Context context)
    {
        super(context);
    }

    @Override
    public void attach(Fragment f, GroceryListEditor groceryListEditor) {
        // Stored before the load starts, because showRecipe reads the current grocery list through
        // it.
        editor = groceryListEditor;
        doneBackground = getResources().getColor(R.color.doneItemBGLightTheme);
        doneTextColor = getResources().getColor(R.color.doneItemTextLightTheme);
        textColor = getResources().getColor(R.color.primary_text);
        indentPadding = (int) DisplayUtils.dpToPixels(16, getContext());

        Bundle arguments = f.getArguments();
        // -1 means no recipe: with no arguments, or no ID under the key, nothing is loaded and no
        // rows are built.
        int idRecipe = -1;
        if (arguments != null) {
            idRecipe = arguments.getInt("ID_RECIPE_TO_ADD_ARG_KEY", -1);
        }
        if (idRecipe != -1) {
            loadRecipe(idRecipe);
        }
    }

    @Override
    public void resume(Fragment f) {
        // Events may arrive before the recipe loads; rows is null until then and the list is
        // applied once the rows are built.
        EventBus.getDefault().register(this, GroceryListEvents.GroceryListLoadedEvent.class);

    }

    @Override
    public void detach(Fragment f) {
        EventBus.getDefault().unregister(this);
    }


    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(GroceryListEvents.GroceryListLoadedEvent e) {
        updateCheckedState(e.getGroceryList());
    }

    private void updateCheckedState(GroceryList groceryList) {
        if (rows == null) {
            return;
        }
        for (ItemRowHolder row : rows) {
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

    private void loadRecipe(int idRecipe) {
        new BackgroundTask<Integer, Void, RecipeIngredientsPair>() {
            @Override
            protected RecipeIngredientsPair runInBackground(Integer... params) throws Exception {
                // Runs off the main thread: fetches the recipe, parses its XML ingredients and
                // drops blank lines.
                int idRecipe = params[0];
                FullRecipe recipeToEdit;

                recipeToEdit = ServiceRegistry.getRecipeManager().getRecipe(idRecipe);

                RecipeItemList ingredientsList = IngredientsXmlCodec.parseIngredients(recipeToEdit.getIngredients());
                ingredientsList.removeBlankItems();

                return new RecipeIngredientsPair(recipeToEdit, ingredientsList);
            }

            @Override
            protected void onResult(RecipeIngredientsPair data) {
                // A null result builds nothing, so rows stays null and later events are ignored.
                if (data != null) {

                    showRecipe(data);
                }
            }
        }.execute(idRecipe);
    }

    private void showRecipe(RecipeIngredientsPair data) {
        TextView title = (TextView) findViewById(R.id.grocery_list_editor_recipesideview_title);
        // Shows the full description, unlike the calendar view's title cut to 60 characters.
        title.setText(data.recipe.getDescription());
        // A new rows list replaces any earlier one; each row is added to the ingredients container
        // as it is created.
        rows = new ArrayList<ItemRowHolder>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout ingredientsListView = (LinearLayout) findViewById(R.id.grocery_list_editor_recipesideview_ingredients);
        for (RecipeLine line : data.ingredients) {
            View item = createRow(inflater, line);
            ingredientsListView.addView(item);
            if (line.isGroup()) {
                for (RecipeLine lineInGroup : line.getIngredients()) {
                    item = createRow(inflater, lineInGroup);
                    ingredientsListView.addView(item);
                }
            }
        }
        // Applies the check marks right away; later GroceryListLoadedEvents update them.
        updateCheckedState(editor.buildGroceryList(false));
    }

    private View createRow(LayoutInflater inflater, RecipeLine line) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.item_ingredient_checkbox, null);
        TextView tv = (TextView) root.findViewById(R.id.item_ingredient_checkbox_text);
        CheckBox cb = (CheckBox) root.findViewById(R.id.item_ingredient_checkbox);
        ItemRowHolder vh = new ItemRowHolder(root, tv, cb);
        root.setTag(vh);
        tv.setText(line.getText());
        // Headings are bold, with no checkbox and no click listener; grouped ingredients get 16 dp
        // of left padding.
        if (line.isGroup()) {
            cb.setVisibility(View.GONE);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        } else {
            root.setOnClickListener(this);
            if (line.isGrouped()) {
                tv.setPadding(indentPadding, 0, 0, 0);
            }
        }
        // Every row, headings included, goes into rows, so headings are matched against the list
        // too, although their checkbox is hidden.
        rows.add(vh);
        return root;
    }

    @Override
    public void onClick(View view)
    {
        // Only ingredient rows have this listener, and each carries its ItemRowHolder as its tag.
        ItemRowHolder vh = (ItemRowHolder) view.getTag();
        if (vh != null) {
            String text = vh.ingredientText.getText().toString();
            // The checkbox shows whether the ingredient is on the list: checked posts a NoteEvent
            // and unchecked posts a TextEntryEvent, both carrying the row text.
            if (vh.checkbox.isChecked()) {
                EventBus.getDefault().post(new GroceryListEvents.NoteEvent(text));
            } else {
                EventBus.getDefault().post(new GroceryListEvents.TextEntryEvent(text));
            }
        }
    }


}
