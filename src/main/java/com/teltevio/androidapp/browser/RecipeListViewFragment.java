/*
 * Shows recipe search results as a grid of cells with thumbnails, titles, favourite hearts and
 * ratings, and slides a search header in above the grid when the header asks to be shown. While
 * resumed, the fragment takes sticky query-result events from the EventBus. Each result replaces
 * the adapter's list, selects the first cell, then lets the header decide whether to appear and
 * animates the header and grid to match. A global layout listener compares the window height with
 * the visible frame to detect the soft keyboard, and may give the grid back its full height when
 * the keyboard closes. Taps post a recipe reference by id, and long presses start a drag that
 * carries the id as text.
 */
package com.teltevio.androidapp.browser;

import org.apache.commons.lang3.StringUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.util.FontCache;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.services.results.SearchResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecipeListViewFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	protected RecipeListAdapter recipeAdapter;
	protected GridView recipeGrid;
	protected SearchHeader searchHeader;
	/**
	 * Held so that onDestroyView removes the same listener instance that observeKeyboardVisibility
	 * added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_recipe_list_view_vertical, container, false);
		this.recipeAdapter = new RecipeListAdapter();

		this.recipeGrid = (GridView) view.findViewById(R.id.rcpListView);
		this.recipeGrid.setAdapter(recipeAdapter);
		this.recipeGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		this.recipeGrid.setOnItemClickListener(this);
		this.recipeGrid.setOnItemLongClickListener(this);

		this.searchHeader = (SearchHeader) view.findViewById(R.id.frag_recipe_list_view_search_header);

		// On keyboard close with no header shown, the grid is restored to full height. This undoes
		// the fixed height set while the header was hidden; with no fixed height there is nothing to
		// lay out again (a relayout would call back here on every layout while system bars leave a gap).
		observeKeyboardVisibility(view, new LayoutVisibilityListener() {
			@Override
			public void onVisibilityChanged(final boolean visible) {
				final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) RecipeListViewFragment.this.recipeGrid.getLayoutParams();
				if (!visible && (RecipeListViewFragment.this.searchHeader.getVisibility() != View.VISIBLE)
						&& lp.height != FrameLayout.LayoutParams.MATCH_PARENT) {
					lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
					RecipeListViewFragment.this.getView().requestLayout();
				}
			}
		});
		return view;
	}

	private final void observeKeyboardVisibility(final ViewGroup viewGroup, final LayoutVisibilityListener listener) {
		this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean keyboardOpen;
			private final Rect displayFrame = new Rect();

			@Override
			public void onGlobalLayout() {
				viewGroup.getWindowVisibleDisplayFrame(displayFrame);

				// A large gap between the root view and the visible frame means the soft keyboard is shown
				int heightDiff = viewGroup.getRootView().getHeight() - (displayFrame.bottom - displayFrame.top);
				// The check is skipped only when there is no gap and the keyboard was last seen
				// closed. Otherwise it reports on every layout, not just on a change. For example,
				// a 1920-pixel root with a 1200-pixel visible frame gives 720 and reports open,
				// while a 70-pixel bar gap gives 70 and reports closed each time.
				if (heightDiff != 0 || keyboardOpen) {
					if (heightDiff > 100) {
						keyboardOpen = true;
						listener.onVisibilityChanged(keyboardOpen);
					} else {
						keyboardOpen = false;
						listener.onVisibilityChanged(keyboardOpen);
					}
				}
			}
		};
		// The listener sits on the tree observer shared by the whole view hierarchy and stays
		// there until onDestroyView removes it.
		viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		subscribeEvents();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters every subscription of this object, including any that subclasses add in
		// subscribeEvents.
		EventBus.getDefault().unregister(this);
	}

	protected void subscribeEvents() {
		// Because the registration is sticky, the most recent QueryResultEvent is delivered right
		// away, so a resumed fragment shows the last results again.
		EventBus.getDefault().registerSticky(this, EventMessages.QueryResultEvent.class);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.recipeAdapter.clear();
	}

	public void onEventMainThread(final EventMessages.QueryResultEvent result) {
		// While CollectionneurApp reports the main service as not running, results are dropped
		// rather than queued.
		if (CollectionneurApp.isMainServiceRunning()) {
			showSearchResults(result.getQueryResult());
		}
	}

	protected void showSearchResults(final SearchResult result) {
		this.recipeAdapter.setRecipes(result.getRecipes());
		// Selection and the header update run in two successive posts to the grid's queue, each
		// after the grid has handled the data change and the step before it.
		this.recipeGrid.post(new Runnable() {
			@Override
			public void run() {
				// An empty grid has no first cell to select (outside touch mode the grid asks the
				// adapter for its id).
				if (RecipeListViewFragment.this.recipeAdapter.getCount() > 0) {
					RecipeListViewFragment.this.recipeGrid.setSelection(0);
				}
				RecipeListViewFragment.this.recipeGrid.post(new Runnable() {
					@Override
					public void run() {
						boolean showSearchHeader = RecipeListViewFragment.this.searchHeader.update(result);
						RecipeListViewFragment.this.toggleSearchHeader(showSearchHeader);
					}
				});
			}
		});
	}

	/**
	 * Called from a posted runnable, so the view may already be gone; then nothing is changed.
	 */
	private void toggleSearchHeader(final boolean showSearchHeader) {
		if (getView() == null) return;
		if (showSearchHeader && (this.searchHeader.getVisibility() != View.VISIBLE)) {
			// The header becomes visible 200 pixels up, and the grid is set back to MATCH_PARENT
			// height before the header is measured.
			this.searchHeader.setTranslationY(-200);
			this.searchHeader.setVisibility(View.VISIBLE);

			final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) RecipeListViewFragment.this.recipeGrid.getLayoutParams();
			lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			getView().requestLayout();

			this.searchHeader.post(new Runnable() {
				@Override
				public void run() {
					// Runs after the header's layout pass, so getHeight returns its real height.
					// The -200 offset is replaced here by a fade from alpha 0.
					final int headerHeight = RecipeListViewFragment.this.searchHeader.getHeight();
					RecipeListViewFragment.this.searchHeader.setAlpha(0.0f);
					RecipeListViewFragment.this.searchHeader.setTranslationY(0.0f);
					RecipeListViewFragment.this.searchHeader.animate()
							.alpha(1.0f)
							.setDuration(150)
							.setListener(null);

					RecipeListViewFragment.this.recipeGrid.setTranslationY(0.0f);
					RecipeListViewFragment.this.recipeGrid.animate()
							.translationY(headerHeight)
							.setDuration(150)
							.setInterpolator(new DecelerateInterpolator())
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(final Animator animation) {
									final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) RecipeListViewFragment.this.recipeGrid.getLayoutParams();
									// The offset moves from translation into topMargin, so the
									// grid stays below the header after the animation. For
									// example, a 120-pixel header ends with topMargin 120 and
									// translation 0.
									lp.topMargin = headerHeight;
									RecipeListViewFragment.this.recipeGrid.setTranslationY(0);
									RecipeListViewFragment.this.recipeGrid.requestLayout();
								}
							});
				}
			});
		} else if (!showSearchHeader && (this.searchHeader.getVisibility() == View.VISIBLE)) {
			this.searchHeader.animate()
					.alpha(0.0f)
					.setDuration(150)
					.setListener(null);

			final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) RecipeListViewFragment.this.recipeGrid.getLayoutParams();
			// Pins the grid to the root's current height while it slides. The keyboard listener
			// sets this back to MATCH_PARENT later, once the header is hidden and the keyboard
			// closes.
			lp.height = getView().getHeight();
			getView().requestLayout();

			// Slides the grid up by its margin. For example, with topMargin 120 it moves to -120
			// and ends at the top. After that the margin is cleared, the header goes GONE and the
			// translation is reset.
			this.recipeGrid.animate()
					.translationY(lp.topMargin * -1)
					.setDuration(150)
					.setInterpolator(new DecelerateInterpolator())
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(final Animator animation) {
							((FrameLayout.LayoutParams) RecipeListViewFragment.this.recipeGrid.getLayoutParams()).topMargin = 0;
							RecipeListViewFragment.this.searchHeader.setVisibility(View.GONE);
							RecipeListViewFragment.this.recipeGrid.setTranslationY(0);
							getView().requestLayout();
						}
					});
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The adapter's item id is the recipe id.
		EventBus.getDefault().post(new AppCommands.RecipeReference((int) id));
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		ClipData clipData = ClipData.newPlainText("drag recipe", String.valueOf(id));
		View.DragShadowBuilder draggedItem = new View.DragShadowBuilder(view);
		// The drag starts from the fragment's root view with no local state and no flags. The
		// receiver gets the recipe id only through the clip text.
		getView().startDrag(clipData, draggedItem, null, 0);
		return false;
	}

	/**
	 * Caches a row's child views. favorite records which drawable the title currently shows, so
	 * getView swaps it only on a change.
	 */
	static class RecipeViewHolder {
		ImageView thumbnail;
		TextView title;
		RatingBar rating;
		boolean favorite;
	}

	/**
	 * Backs the grid with a list of RecipeSnapshot whose item ids are recipe ids. As a
	 * layout-change listener, it loads thumbnails for image views that had no size yet when they
	 * were bound.
	 */
	protected static class RecipeListAdapter extends BaseAdapter implements View.OnLayoutChangeListener {
		private BitmapDrawable defaultPicture;
		private Target defaultPictureTarget;
		private List<RecipeSnapshot> recipes = new ArrayList();
		/**
		 * Ends with a slash, so a picture file name can be appended directly.
		 */
		private final String picturesDirectory = AppSettings.getPicsDir().toString() + "/";
		protected LayoutInflater inflater;
		private Drawable heartIcon;
		private Typeface typeface;

		public RecipeListAdapter() {
			this.inflater = LayoutInflater.from(CollectionneurApp.getInstance());
			this.heartIcon = CollectionneurApp.getInstance().getResources().getDrawable(R.drawable.ic_action_heart);
			this.typeface = FontCache.getTypeface("ROBOTO_LIGHT");
		}

		public void clear() {
			this.heartIcon = null;
			this.recipes = null;
		}

		public void setRecipes(final List<RecipeSnapshot> recipeList) {
			// Keeps the given list itself rather than a copy.
			this.recipes = recipeList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.recipes.size();
		}

		@Override
		public Object getItem(final int position) {
			return this.recipes.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return this.recipes.get(position).getRecipeId();
		}

		/**
		 * Linear scan that returns the first position whose recipe id matches, or -1 when none
		 * does or the list is empty.
		 */
		public int findPositionById(int recipeId) {
			for (int i = 0; i < this.recipes.size(); i++) {
				if (this.recipes.get(i).getRecipeId() == recipeId) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			RecipeViewHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.item_recipe, null);

				holder = new RecipeViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.recipe_list_item_img);
				holder.title = (TextView) convertView.findViewById(R.id.recipe_list_item_title);
				holder.rating = (RatingBar) convertView.findViewById(R.id.recipe_list_item_rating);

				holder.title.setTypeface(this.typeface);
				holder.favorite = false;

				convertView.setTag(holder);
			} else {
				// The row's tag holds the holder, while the thumbnail's own tag is used separately
				// for a pending picture path.
				holder = (RecipeViewHolder) convertView.getTag();
			}

			final RecipeSnapshot recipe = this.recipes.get(position);
			holder.title.setText(recipe.getTitle());
			// Only changes the drawable when the favorite state differs from what the recycled view
			// already shows.
			if (recipe.isFavorite() && !holder.favorite) {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, heartIcon, null);
			} else if (!recipe.isFavorite() && holder.favorite) {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			holder.favorite = recipe.isFavorite();

			if (recipe.getRating() > 0) {
				// The stored rating is halved for the star bar, so 7 shows as 3.5 stars. Ratings
				// of 0 or less hide the bar.
				float rating = ((float) recipe.getRating()) / 2.0f;
				holder.rating.setRating(rating);
				if (holder.rating.getVisibility() != View.VISIBLE) {
					holder.rating.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.rating.getVisibility() != View.GONE) {
					holder.rating.setVisibility(View.GONE);
				}
			}

			// A freshly inflated row has not been laid out, so its width is 0 and loading is
			// deferred. Recycled rows keep their last size.
			int photoWidth = holder.thumbnail.getWidth();
			int photoHeight = holder.thumbnail.getHeight();

			final boolean hasPic = StringUtils.isNotEmpty(recipe.getMainPictureFileName());

			String pictureFile = null;
			if (hasPic) {
				pictureFile = picturesDirectory + recipe.getMainPictureFileName();
			}

			if (photoWidth == 0) {
				// Size is not known yet; the picture is loaded once the view has been laid out
				holder.thumbnail.addOnLayoutChangeListener(this);
				// The path, or null when there is no picture, waits on the view until
				// onLayoutChange reads and clears it.
				holder.thumbnail.setTag(pictureFile);
			} else {
				// May be null until the asynchronous placeholder load completes. A row without a
				// picture then loads the loading drawable directly, and a row with a picture gets
				// no placeholder.
				final BitmapDrawable defaultPic = loadDefaultPicture(photoWidth, photoHeight);
				if (!hasPic) {
					if (defaultPic != null) {
						holder.thumbnail.setImageDrawable(defaultPic);
					} else {
						final RequestCreator picRequest = Picasso.with(CollectionneurApp.getInstance()).load(R.drawable.recipe_pic_loading);
						picRequest.resize(photoWidth, photoHeight).centerCrop().into(holder.thumbnail);
					}
				} else {
					RequestCreator picRequest = Picasso.with(CollectionneurApp.getInstance()).load(new File(pictureFile));
					picRequest.placeholder(defaultPic);
					picRequest.resize(photoWidth, photoHeight).centerCrop().into(holder.thumbnail);
				}
			}

			return convertView;
		}

		private synchronized BitmapDrawable loadDefaultPicture(int width, int height) {
			// The old bitmap is dropped only when both width and height differ. A change in just
			// one dimension keeps the current bitmap. It is not recycled: rows still on screen and
			// Picasso's cache hold it.
			if (defaultPicture != null && (defaultPicture.getBitmap().getWidth() != width && defaultPicture.getBitmap().getHeight() != height)) {
				defaultPicture = null;
			}
			if (defaultPicture == null) {
				// Picasso holds a Target weakly, so the adapter keeps it until the bitmap arrives.
				defaultPictureTarget = new Target() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
						// Only the first bitmap after a reset is taken. notifyDataSetChanged
						// rebinds the visible rows so they pick up the new placeholder.
						if (defaultPicture == null) {
							defaultPicture = new BitmapDrawable(CollectionneurApp.getInstance().getResources(), bitmap);
							notifyDataSetChanged();
						}
					}

					@Override
					public void onBitmapFailed(final Drawable errorDrawable) {

					}

					@Override
					public void onPrepareLoad(final Drawable placeHolderDrawable) {

					}
				};
				// The load is asynchronous, so the first call at a given size returns null.
				Picasso.with(CollectionneurApp.getInstance()).load(R.drawable.recipe_pic_loading).resize(width, height).centerCrop().into(defaultPictureTarget);
			}
			return defaultPicture;
		}

		@Override
		public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, int oldRight, final int oldBottom) {
			// One-shot: the listener is removed on the first layout change and the pending path is
			// cleared, so the same view is not loaded twice from a stale tag.
			view.removeOnLayoutChangeListener(this);
			String thumbnailPath = (String) view.getTag();
			view.setTag(null);
			// By now the view has its laid-out size, which drives both the shared placeholder and
			// the resize of the picture.
			final BitmapDrawable placeholder = loadDefaultPicture(view.getWidth(), view.getHeight());

			if (thumbnailPath != null) {
				Picasso.with(CollectionneurApp.getInstance()).load(new File(thumbnailPath)).resize(view.getWidth(), view.getHeight()).centerCrop().placeholder(placeholder).into((ImageView) view);
			} else {
				Picasso.with(CollectionneurApp.getInstance()).load(R.drawable.recipe_pic_loading).resize(view.getWidth(), view.getHeight()).centerCrop().into((ImageView) view);
			}
		}
	}

	public interface LayoutVisibilityListener {
		public void onVisibilityChanged(final boolean visible);
	}
}
