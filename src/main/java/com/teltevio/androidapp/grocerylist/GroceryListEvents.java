/*
 * Message types that the grocery screens post and receive on the EventBus. Most are empty markers
 * whose class alone is the message. GroceryListLoadedEvent, AddItemRequestedEvent, LineEvent,
 * TextEntryEvent and NoteEvent carry data. GroceryListFragment posts GroceryListLoadedEvent after
 * it saves, and GroceryListViewFragment reloads when it receives one. ItemToggledEvent is posted
 * on each tap that checks or unchecks a row.
 */
package com.teltevio.androidapp.grocerylist;

public class GroceryListEvents {
  public static class ListResumedEvent  {
  }

  public static class ViewShownEvent  {
  }

  public static class GroceryListLoadedEvent  {
    private GroceryList groceryList;
    public GroceryListLoadedEvent(GroceryList groceryList) {
      this.groceryList = groceryList;
    }
    public GroceryList getGroceryList() { return groceryList; }
  }

  public static class ItemToggledEvent {
  }

  public static class SyncRequestedEvent {
  }

  public static class ManageCategoriesEvent {
  }

  public static class EditModeRequestedEvent {
  }

  /**
   * GroceryListFragment posts this from its menu with position 0, empty text and focus true.
   * category is true for "add category" and false for "add item".
   */
  public static class AddItemRequestedEvent {
    private int position;
    private String text;
    private boolean focus;
    private boolean category;

    public AddItemRequestedEvent(int position, String text, boolean focus, boolean category) {
      this.position = position;
      this.text = text;
      this.focus = focus;
      this.category = category;
    }

    public int getPosition() { return position; }
    public String getText() { return text; }
    public boolean isFocus() { return focus; }
    public boolean isCategory() { return category; }
  }

  /**
   * Its text field is public and mutable, as is NoteEvent's.
   */
  public static class TextEntryEvent {
    public String text;
    public TextEntryEvent(String text) {
      this.text = text;
    }
  }

  public static class NoteEvent {
    public String text;
    public NoteEvent(String text) {
      this.text = text;
    }
  }

  public static class LineEvent {
    private String text;
    private int lineIndex;

    public LineEvent(String text, int lineIndex) {
      this.lineIndex = lineIndex;
      this.text = text;
    }

    public int getLineIndex() { return lineIndex; }
    public String getText() { return text; }
  }
}
