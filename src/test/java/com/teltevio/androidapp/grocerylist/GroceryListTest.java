/*
 * Robolectric tests for GroceryList. One builds a list from several text inputs, then checks its
 * items and its text form. The other checks that only items already in the list take a checked
 * mark, with names matched regardless of case. TestSupport.reset runs after each test.
 */
package com.teltevio.androidapp.grocerylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltevio.androidapp.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroceryListTest {

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /**
   * Renders each item's text and wraps category items in brackets, so a whole list can be compared
   * against one expected list.
   */
  private static List<String> items(GroceryList list) {
    List<String> items = new ArrayList<String>();
    for (GroceryList.GroceryItem item : list.getItems()) {
      items.add(item.isCategory ? "[" + item.text + "]" : item.text);
    }
    return items;
  }

  @Test
  public void textHasOneLinePerItemWithCategoriesInBracketsAndNoBlankLines() {
    GroceryList list = new GroceryList();
    list.setFromText("bread\n[Dairy]\n- milk\n\n");
    list.addItem(new GroceryList.GroceryItem(false, " \n "));
    list.setFromText("[Fruits]\napples");
    list.setFromText(null);

    // Each setFromText call adds to the list. Blank lines and the "- " prefix are dropped, and
    // null adds nothing. The whitespace item added directly with addItem stays in the list.
    assertEquals(Arrays.asList("bread", "[Dairy]", "milk", " \n ", "[Fruits]", "apples"), items(list));
    String text = list.toText();
    // toText leaves out the whitespace-only item, so reading this text back must give the same
    // text.
    assertEquals("bread\n[Dairy]\nmilk\n[Fruits]\napples", text);
    GroceryList reread = new GroceryList();
    reread.setFromText(text);
    assertEquals(text, reread.toText());
  }

  @Test
  public void onlyItemsOfTheListAreCheckedWhateverTheirCase() {
    GroceryList list = new GroceryList();
    list.setFromText("[Dairy]\nMilk\n eggs ");

    list.setChecked("bread", true);
    list.setChecked("milk", true);
    assertFalse(list.isChecked("bread"));
    assertTrue(list.isChecked("MILK"));
    // Spaces around a name are also ignored: the item " eggs " is found as "EGGS ".
    assertTrue(list.containsItem("EGGS "));
    assertFalse(list.containsItem(null));

    list.setCheckedItems(new ArrayList<String>(Arrays.asList("Milk", "milk", "eggs")));
    // "Milk" was given twice, yet a single uncheck of "MILK" is expected to clear it.
    list.setChecked("MILK", false);
    assertFalse(list.isChecked("Milk"));
    assertTrue(list.isChecked("eggs"));
  }
}
