/*
 * Keeps the user's set of grocery category names in private SharedPreferences under a single key.
 * Loading falls back to a string-array resource until a set has been stored, and it always returns
 * a new HashSet that callers may change. The save methods overwrite the stored set and commit
 * synchronously. LoadCategoriesTask runs the load as a BackgroundTask and passes the set to its
 * subclass's onCategoriesLoaded.
 */
package com.teltevio.androidapp.grocerylist;

import android.app.Activity;
import android.content.SharedPreferences;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.tasks.BackgroundTask;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GroceryCategories {
  public static String prefsName = "grocery_categs_pref";
  public static String categsKey = "grocery_categs_key";

  public static Set<String> loadCategories(Activity owner) {
    SharedPreferences pref = owner.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
    // getStringSet gives null only when the key was never written, so a saved empty set loads as
    // empty rather than as the defaults.
    Set<String> storedCategs = pref.getStringSet(categsKey, null);
    if (storedCategs == null) {
      // first use : get default from string array
      String[] defaultCategs =
          owner.getResources().getStringArray(R.array.grocery_default_categs);
      // The HashSet collapses any duplicate names in the resource array.
      storedCategs = new HashSet<String>(Arrays.asList(defaultCategs));
    } else {
      // the set held by the preferences must not be modified by callers
      storedCategs = new HashSet<String>(storedCategs);
    }
    return storedCategs;
  }

  /**
   * StringUtils.split drops empty lines, so "Fruit\n\nDairy" becomes {"Fruit", "Dairy"}, and
   * duplicate lines collapse in the set. rawText must not be null.
   */
  public static void saveCategoriesText(Activity owner, String rawText) {
    String[] categs = StringUtils.split(rawText.toString(),"\n");
    HashSet<String> categsSet = new HashSet<String>(Arrays.asList(categs));
    saveCategories(owner, categsSet);
  }

  public static void saveCategories(Activity owner, Set<String> categsSet) {
    SharedPreferences pref = owner.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editPref = pref.edit();
    // The whole set is replaced, so any names missing from categsSet are removed from storage.
    editPref.putStringSet(categsKey, categsSet);
    // commit writes synchronously and blocks until it finishes. GroceryListFragment calls this
    // from inside a background task.
    editPref.commit();
  }

  abstract public static class LoadCategoriesTask extends BackgroundTask<Activity,Void,Set<String>> {
    @Override
    protected Set<String> runInBackground(Activity... activities) throws Exception {
      // Only the first argument is used, so execute must be given at least one Activity.
      return loadCategories(activities[0]);
    }

    @Override
    protected void onResult(Set<String> categories) {
      onCategoriesLoaded(categories);
    }

    protected abstract void onCategoriesLoaded(Set<String> categories);
  }
}
