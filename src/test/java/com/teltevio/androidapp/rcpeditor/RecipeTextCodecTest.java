package com.teltevio.androidapp.rcpeditor;

import static org.junit.Assert.assertEquals;


import com.teltevio.androidapp.R;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.rcpeditor.texteditor.Paragraph;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rich text editors' grouping rules and the XML codecs' round trip. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTextCodecTest {

  private RecipeEditorActivity editor;

  @Before
  public void openEditor() {
    TestSupport.startMainService();
    editor = Robolectric.buildActivity(RecipeEditorActivity.class).setup().get();
    TestSupport.idleUntil(() -> editor.findViewById(R.id.recipe_editor_input_title).isEnabled());
  }

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /** Types the text, then makes its first line a group header with the indent button. */
  private RecipeTextEditor typeGroup(int editorId, int containerId, String text) {
    RecipeTextEditor textEditor = (RecipeTextEditor) editor.findViewById(editorId);
    textEditor.setText(text);
    textEditor.requestFocus();
    textEditor.setSelection(1);
    editor.findViewById(containerId).findViewWithTag("indentbutton").performClick();
    return textEditor;
  }

  /** Each written paragraph as H (header), G (in a group) or - with its number, e.g. "H G1 -2". */
  private static String layout(RecipeTextEditor textEditor) {
    StringBuilder b = new StringBuilder();
    for (Paragraph p = textEditor.getFirstParagraph(); p != null; p = p.getNext()) {
      if (!p.isBlank()) b.append(b.length() > 0 ? " " : "").append(p.isGroupHeader() ? "H" : p.isInGroup() ? "G" : "-")
          .append(p.getNumber() > 0 ? String.valueOf(p.getNumber()) : "");
    }
    return b.toString();
  }

  private static String compact(String xml) {
    return xml.replaceAll(">\\s+<", "><").trim();
  }

  @Test
  public void ingredientGroupsEndAfterTwoBlankLinesAndSurviveTheRoundTrip() {
    RecipeIngredientsEditor ingredients = (RecipeIngredientsEditor) typeGroup(R.id.rcpeditor_editor_ingredients,
        R.id.rcpeditor_txt_ingredients, "Pastry\nflour\n\nbutter\n\n\nsalt");
    assertEquals("H G1 G2 -3", layout(ingredients));
    String xml = "<ingredients><group title=\"Pastry\"><ingLine>flour</ingLine><ingLine>butter</ingLine></group>"
        + "<ingLine>salt</ingLine></ingredients>";
    assertEquals(xml, compact(IngredientsXmlCodec.serializeIngredients(ingredients)));

    ingredients.setIngredients(xml);
    assertEquals(xml, compact(IngredientsXmlCodec.serializeIngredients(ingredients)));
  }

  @Test
  public void instructionGroupsEndAfterThreeBlankLinesAndSurviveTheRoundTrip() {
    RecipeInstructionsEditor instructions = (RecipeInstructionsEditor) typeGroup(R.id.rcpeditor_editor_instructions,
        R.id.rcpeditor_txt_instructions, "Dough\nMix.\n\n\nRest.\n\n\n\nBake.");
    assertEquals("H G1 G2 -3", layout(instructions));
    String xml = "<instructions><group title=\"Dough\"><insLine>Mix.</insLine><insLine>Rest.</insLine></group>"
        + "<insLine>Bake.</insLine></instructions>";
    assertEquals(xml, compact(InstructionsXmlCodec.serializeInstructions(instructions)));

    instructions.setInstructions(xml);
    assertEquals(xml, compact(InstructionsXmlCodec.serializeInstructions(instructions)));
  }
}
