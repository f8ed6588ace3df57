/*
 * Holds the row layout, its text view and its checkbox together for one list row; package-private.
 */
package com.teltevio.androidapp.grocerylist;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemRowHolder {
  LinearLayout row;
  TextView ingredientText;
  CheckBox checkbox;
  public ItemRowHolder(LinearLayout row, TextView ingredientText, CheckBox checkbox) {
    this.row = row;
    this.ingredientText = ingredientText;
    this.checkbox = checkbox;
  }
}
