/*
 * Contract for the edit screen's side panel: attach in onCreateView, resume in onResume, detach in
 * onPause.
 */
package com.teltevio.androidapp.grocerylist;

import android.app.Fragment;

public interface SideView {
  void attach(Fragment fragment, GroceryListEditor editor);
  void detach(Fragment fragment);
  void resume(Fragment fragment);
}
