/*
 * Feeds a ViewPager with one WebRecipePage per search hit. The page count is the server's total
 * capped at maxPagerSize, so it can be larger than the number of hits loaded. A position past the
 * loaded hits shows a loading placeholder, and the first such position asks the web search manager
 * once for the full list. Each page carries a PageTag holding its position and recipe id. After
 * setResults, getItemPosition uses that tag to decide whether a page still shows the right recipe
 * or must be rebuilt.
 */
package com.teltevio.androidapp.websearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.services.ServiceRegistry;

public class ResultsPagerAdapter extends android.support.v4.view.PagerAdapter {

	public static class PageTag {
		public int position;
		public int recipeId;

		private void set(int position, int recId) {
			this.position = position;
			this.recipeId = recId;
		}

		@Override
		public boolean equals(Object o) {
			// Two tags are equal when they name the same recipe, whatever their positions.
			return o != null && ((PageTag) o).recipeId == recipeId;
		}
	}

	private SearchResults results;
	private int maxPagerSize = 1000;
	private int pageCount = 0;
	private boolean fullLoadRequested = false;
	private LayoutInflater inflater;
	private final SearchHit loadingPlaceholder;

	public ResultsPagerAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
		String loadingMsg = CollectionneurApp.getInstance().getResources()
				.getString(R.string.websearch_loadingresult);
		// The placeholder's id is Integer.MAX_VALUE, so a page built past the loaded hits carries
		// that id in its tag.
		loadingPlaceholder = new SearchHit(Integer.MAX_VALUE, loadingMsg, "",
				(short) 0, (byte) 0, (short) 0, (short) 0, false);
	}

	public void setResults(SearchResults result) {
		// Example: a total of 2500 gives 1000 pages, and a total of 40 gives 40.
		pageCount = result.getTotal() <= maxPagerSize ? result.getTotal()
				: maxPagerSize;
		// Taken from the new query, so a result that was already fully loaded never asks for a
		// full load again.
		fullLoadRequested = result.getQuery().isFullLoad();
		results = result;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// -2: page has to be recreated, -1: page unchanged
		int itemPosition = POSITION_NONE;
		WebRecipePage view = (WebRecipePage) object;
		PageTag tag = (PageTag) view.getTag();
		SearchHit[] recipeList = results.getHits();
		// Pages at or past the new pageCount stay POSITION_NONE and are removed. Example: with 50
		// hits loaded, the page at position 60 is tagged Integer.MAX_VALUE. Once a full result
		// fills position 60 with a real id, the ids differ and the page is rebuilt.
		if (tag.position <= pageCount - 1) {
			SearchHit recipe;
			if (tag.position < 0 || tag.position >= recipeList.length) {
				recipe = loadingPlaceholder;
			} else {
				recipe = recipeList[tag.position];
			}
			if (recipe.getRecipeId() == tag.recipeId) {
				itemPosition = POSITION_UNCHANGED;
			}
		}
		return itemPosition;
	}

	@Override
	public int getCount() {
		return results == null?0:pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebRecipePage recipePage = (WebRecipePage) inflater.inflate(
				R.layout.websearch_recipe_page, null);
		recipePage.setTag(new PageTag());
		// The id stays -1 only when getRecipe returns null, that is when there are no results or
		// the position is negative. Such a page calls stopLoading instead of showing a recipe.
		int recipeId = -1;
		SearchHit recipe = getRecipe(position);
		if (recipe != null) {
			recipeId = recipe.getRecipeId();
		}
		if (recipeId != -1) {
			// Placeholder pages also take this branch, because their id is not -1. The page number
			// shown is 1-based, out of pageCount.
			recipePage.showRecipe(recipe, position + 1, pageCount);
		} else {
			recipePage.stopLoading();
		}
		((PageTag) recipePage.getTag()).set(position, recipeId);
		container.addView(recipePage);
		return recipePage;
	}

	public SearchHit getRecipe(int ndx) {
		SearchHit found = null;
		if (results != null) {
			SearchHit[] recipes = results.getHits();
			if (ndx >= 0 && ndx < recipes.length) {
				found = recipes[ndx];
			} else if (ndx >= recipes.length) {
				// beyond the loaded hits: ask once for the full result list
				if (!fullLoadRequested) {
					fullLoadRequested = true;
					// Flags the current query for a full load and queues it. The new result
					// arrives later through setResults, which resets fullLoadRequested from that
					// query.
					ServiceRegistry.getWebSearchManager().refresh(true);
				}
				found = loadingPlaceholder;
			}
		}
		return found;
	}

	public void onReset() {

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((WebRecipePage) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Like instantiateItem, this can trigger the one-time full-load request when the position
		// is past the loaded hits.
		SearchHit recipe = getRecipe(position);
		return recipe != null ? recipe.getTitle() : "";
	}

	/**
	 * Searches the loaded hits only. It returns -1 when there are no results or the recipe is not
	 * among them.
	 */
	public int findPosition(int recipeId) {
		if (results != null) {
			SearchHit[] recipes = results.getHits();
			for (int i = 0; i < recipes.length; ++i) {
				if (recipeId == recipes[i].getRecipeId()) {
					return i;
				}
			}
		}
		return -1;
	}

}
