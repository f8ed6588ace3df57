/*
 * Text editor for instructions, loaded the same way as the ingredients editor but from XML
 * starting with "<instructions" and passed to setRecipeItems with true instead of false. It also
 * sets a group break threshold of 3 on every document model it receives.
 */
package com.teltevio.androidapp.rcpeditor;

import android.content.Context;
import android.util.AttributeSet;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.IngredientItem;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeDocumentModel;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditor;

public class RecipeInstructionsEditor extends RecipeTextEditor {

	public RecipeInstructionsEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecipeInstructionsEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecipeInstructionsEditor(Context context) {
		super(context);
	}

	public void setInstructions( String text) {
		if (text == null) { text = ""; }
		
		// ignoreChanges stays on during the load and is cleared afterwards whether parsing
		// succeeded or failed, as the exception is caught below.
		ignoreChanges = true;

		if (text.startsWith("<instructions")) {
			// Instructions come in a xml format
			try {
				loadInstructions(text);
			} catch (Exception e) {
				AppLog.logErrorAndToast(R.string.rcp_editor_error_load_instructions, e);
			}
		} else {
			setText(text);
		}
		
		ignoreChanges = false;
		
		// Toggle horizontal scrolling to refresh the text layout
		setHorizontallyScrolling(true);
		setHorizontallyScrolling(false);
	}
	
	private void loadInstructions( String text) throws Exception {
		IngredientItem instructionsList = InstructionsXmlCodec.parseInstructions(text);
		super.setRecipeItems(instructionsList, true);
	}
	
	@Override
	protected void setRecipeDocumentModel(RecipeDocumentModel model) {
		model.setGroupBreakThreshold(3);
		super.setRecipeDocumentModel(model);
	}
	
}
