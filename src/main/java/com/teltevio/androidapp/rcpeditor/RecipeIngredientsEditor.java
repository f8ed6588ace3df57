/*
 * Text editor for ingredient lists that accepts either XML starting with "<ingredients", which is
 * parsed into recipe items, or plain text, which is shown as it is.
 */
package com.teltevio.androidapp.rcpeditor;

import android.content.Context;
import android.util.AttributeSet;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.RecipeItem;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditor;

public class RecipeIngredientsEditor extends RecipeTextEditor {

	public RecipeIngredientsEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecipeIngredientsEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecipeIngredientsEditor(Context context) {
		super(context);
	}

	public void setIngredients( String text) {
		// A null text is treated as empty, so it goes down the plain-text branch.
		if (text == null) { text = ""; }
		
		// The inherited ignoreChanges flag stays set for the whole load and is cleared afterwards
		// even when parsing fails, because the exception is caught below.
		ignoreChanges = true;

		if (text.startsWith("<ingredients")) {
			// Ingredients come in a xml format
			try {
				loadIngredients(text);
			} catch (Exception e) {
				AppLog.logErrorAndToast(R.string.rcp_editor_error_load_ingredients, e);
			}
		} else {
			setText(text);
		}
		
		ignoreChanges = false;
		
		// Toggle horizontal scrolling to refresh the text layout
		setHorizontallyScrolling(true);
		setHorizontallyScrolling(false);
	}
	
	private void loadIngredients( String text) throws Exception {
		RecipeItem ingredientList = IngredientsXmlCodec.parseIngredients(text);
		super.setRecipeItems(ingredientList, false);
	}
}
