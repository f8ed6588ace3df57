/*
 * Shows one recipe in a scrolling page: title, source link, a coloured details line, ingredient
 * and instruction lists, favorite and rating row, and an editable notes box. setRecipe records the
 * current id and starts a RecipePageLoader at once, or holds the id until a ServiceRunningEvent
 * arrives if the main service is not running yet. showRecipe then fills every section through the
 * bind methods and loads the main photo with Picasso, waiting for a layout pass when the photo
 * view has no size yet. After startEditing, lines are built as checkboxes whose checked state
 * lives in two SparseBooleanArrays that survive view state save and restore. A pinch scales every
 * TextView from its first-seen size, and user edits to the notes are written back on a background
 * task.
 */
package com.teltevio.androidapp.browser;

import de.greenrobot.event.EventBus;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.IngredientItem;
import com.teltevio.androidapp.items.RecipeItem;
import com.teltevio.androidapp.items.RecipeLine;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.rcpeditor.IngredientsXmlCodec;
import com.teltevio.androidapp.rcpeditor.InstructionsXmlCodec;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditorContainer;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.tasks.DisplayUtils;
import com.teltevio.androidapp.util.FontCache;
import com.teltevio.androidapp.utils.SparseArrayBundles;
import com.teltevio.androidapp.utils.duration.DurationFormatter;
import com.teltevio.androidapp.widgets.FontableTextView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.net.URL;

public class RecipePage extends ScrollView implements TextWatcher, View.OnClickListener, View.OnLayoutChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * When true, lines are built as checkboxes and the rating row is hidden; only startEditing
	 * sets it, and it takes effect at the next bind.
	 */
	private boolean editing =false; 
	
	private TextView titleView;
	private TextView sourceView;
	private TextView portionView;
	private TextView presentationView;
	private ImageView mainPhotoView;
	private ImageView favoriteView;
	private TextView triedIndicatorView;
	private LinearLayout ingredientsPanel, instructionsPanel, ratingRow;
	private RatingBar ratingBar;
	private RecipeTextEditorContainer notesEditor;
	
	/**
	 * Raised before any programmatic change to the notes text so afterTextChanged skips that one
	 * change instead of saving it; the callback lowers it again.
	 */
	private boolean ignoreTextChange;
	/**
	 * White drawable shown by Picasso until the main photo is loaded.
	 */
	private ColorDrawable placeholder;
	private Typeface typeface;
	private int forLabelColor;
	private int secondaryTextColor, primaryTextColor;
	private int separatorColor;
	/**
	 * Pixel sizes read once in init: linePadding is the top and bottom margin of every line,
	 * ingroupLeftMargin the indent of lines inside a group.
	 */
	private int linePadding, ingroupLeftMargin;
	/**
	 * Id of the recipe this page shows; showRecipe drops any loaded result whose id differs.
	 */
	private int recipeId;
	/**
	 * Checked ingredient rows keyed by the flat row number counted in bindIngredients; null until
	 * startEditing or a restore creates it.
	 */
	private SparseBooleanArray checkedIngredients;
	/**
	 * Checked instruction lines keyed by their child position in instructionsPanel.
	 */
	private SparseBooleanArray checkedInstructions;
	/**
	 * -999 means the unchecked paint flags have not been captured yet; see createCheckBox.
	 */
	private int originalPaintFlags = -999;
	
	
	/**
	 * Receives every touch event from dispatchTouchEvent.
	 */
	private ScaleGestureDetector scaleDetector;
	/**
	 * Current pinch scale, kept between 1 and 2 by onScale; starting at 1 opens the page at normal
	 * size.
	 */
	private float textScale = 1f;
	
	public RecipePage(Context context) {
		super(context);
		init(context);
	}
	public RecipePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public RecipePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Inflates recipe_page into this view and caches child views, colours and sizes so the bind
	 * methods need no lookups; every constructor runs it before any other field is used.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recipe_page, this, true);
		// Starts raised so a notes change made before the user types is not saved as an edit.
		ignoreTextChange = true;
		
		Resources res = getResources();
		
		placeholder = new ColorDrawable(res.getColor(R.color.white));
		typeface = FontCache.getTypeface("ROBOTO_LIGHT");
		titleView = (TextView)findViewById(R.id.recipe_page_title);
		titleView.setTypeface(typeface);
		sourceView = (TextView)findViewById(R.id.recipe_page_source);
		sourceView.setTypeface(typeface);
		portionView = (TextView)findViewById(R.id.recipe_page_portion);
		portionView.setTypeface(typeface);
		presentationView = (TextView)findViewById(R.id.recipe_page_presentation);
		ratingBar = (RatingBar)findViewById(R.id.recipe_page_rating);
		notesEditor = (RecipeTextEditorContainer)findViewById(R.id.recipe_page_notes);
		notesEditor.hideMargin();
		notesEditor.hideIndentButton();
		EditText notesEditText = notesEditor.getEditor();
		// The page itself is the watcher, so afterTextChanged below receives every notes change.
		notesEditText.addTextChangedListener(this);
		notesEditText.setTypeface(typeface);
		notesEditText.setTextAppearance(getContext(), android.R.style.TextAppearance_Holo_Medium);
		notesEditText.setTextColor(res.getColor(R.color.primary_text));
		FontableTextView notesHeader = (FontableTextView)findViewById(R.id.recipe_page_notes_header);
		notesHeader.setTypeface(typeface);
		
		ingredientsPanel = (LinearLayout)findViewById(R.id.recipe_page_ingredients);
		instructionsPanel = (LinearLayout)findViewById(R.id.recipe_page_instructions);
		ratingRow = (LinearLayout)findViewById(R.id.recipe_page_ratingrow);
		
		mainPhotoView = (ImageView)findViewById(R.id.recipe_page_mainphoto);

		favoriteView = (ImageView)findViewById(R.id.recipe_page_favorite);
		triedIndicatorView = (TextView)findViewById(R.id.recipe_page_tried_indicator);
		
		
		ingroupLeftMargin = res.getDimensionPixelSize(R.dimen.recipe_page_ingredients_ingroup_leftmargin);
		linePadding = res.getDimensionPixelSize(R.dimen.recipe_page_ingredients_line_padding);
		
		forLabelColor = res.getColor(R.color.holo_green_dark);
		secondaryTextColor = res.getColor(R.color.secondary_text);
		primaryTextColor = res.getColor(R.color.primary_text);
		separatorColor = res.getColor(R.color.gray_pale2);
		
		
		// The detector is built on the application context, and each scale step restyles the whole
		// page tree from this view down.
		scaleDetector = new ScaleGestureDetector(CollectionneurApp.getInstance(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales multiply across steps: at 1.5 a factor of 1.5 gives 2.25, which is
				// clamped to 2, and a pinch-in from 1 is clamped back to 1, so text never goes
				// below its first-seen size.
				textScale *= detector.getScaleFactor();
				// Don't let the object get too small or too large.
				textScale = Math.max(1f, Math.min(textScale, 2.0f));
				applyScale(RecipePage.this, textScale);
				return true;
			}
		});
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the children first and then the scale detector, so scrolls and taps
		// still arrive while pinches are tracked; the value returned comes from the detector
		// alone.
		super.dispatchTouchEvent(ev);
		return scaleDetector.onTouchEvent(ev);
	}
	
	/**
	 * Walks the tree depth-first and rescales each TextView that is not a ViewGroup. Sizes are
	 * always computed from the originals stored in view tags, never from the current size, so
	 * repeated pinches do not compound. For example, a 30px text is 45px at scale 1.5 and 30px
	 * again at scale 1.
	 */
	private void applyScale(ViewGroup view, float scaleFactor) {
		int nbrChilds = view.getChildCount();
		for(int i=0; i<nbrChilds; i++) {
			View child = view.getChildAt(i);
			if (child instanceof ViewGroup) {
				applyScale((ViewGroup)child, scaleFactor);
			} else if (child instanceof TextView) {
				TextView tv = (TextView)child;
				
				// The three tags are null until this view is first scaled; after that they hold
				// its original text size and margins.
				Float fontSize = (Float)tv.getTag(R.id.tag_textview_original_font_size);
				Integer marginTop = (Integer)tv.getTag(R.id.tag_textview_original_margin_top);
				Integer marginBottom = (Integer)tv.getTag(R.id.tag_textview_original_margin_bottom);
				// The cast requires margin layout params on every TextView reached; any other kind
				// throws here.
				MarginLayoutParams lp = (MarginLayoutParams)tv.getLayoutParams();
				if (fontSize==null) {
					fontSize = tv.getTextSize();
					marginTop = lp.topMargin;
					marginBottom = lp.bottomMargin;
					tv.setTag(R.id.tag_textview_original_font_size, fontSize);
					tv.setTag(R.id.tag_textview_original_margin_top, marginTop);
					tv.setTag(R.id.tag_textview_original_margin_bottom, marginBottom);
				}
				
				// A scale under 1.01 counts as none, and the stored values are put back exactly,
				// so a pinch back to the minimum leaves the text as first seen.
				if (scaleFactor<1.01f) {
					lp.topMargin = marginTop;
					lp.bottomMargin = marginBottom;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				} else {
					// Margins are truncated to int: a 7px margin at scale 1.5 becomes 10px.
					lp.topMargin = (int)(marginTop * scaleFactor);
					lp.bottomMargin = (int)(marginBottom * scaleFactor);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * scaleFactor);
				}
			}
		}
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		// startEditing creates both arrays together, so testing one covers the pair.
		if (checkedIngredients!=null) {
			SparseArrayBundles.putSparseBooleanArray("checkedIngredients", checkedIngredients, bundle);
			SparseArrayBundles.putSparseBooleanArray("checkedInstructions", checkedInstructions, bundle);
		}
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Restoring the tree can give the notes editor its saved text, which fires
		// afterTextChanged; raising the flag keeps that change from being saved.
		ignoreTextChange = true;
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle)state;
			checkedIngredients = SparseArrayBundles.getSparseBooleanArray("checkedIngredients", bundle);
			checkedInstructions = SparseArrayBundles.getSparseBooleanArray("checkedInstructions", bundle);
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			// A state not wrapped by onSaveInstanceState is passed through unchanged.
			super.onRestoreInstanceState(state);		
		}
	}
		
	/**
	 * Returns the live array held by the page, or null outside editing.
	 */
	public SparseBooleanArray getCheckedIngredients() {
		return checkedIngredients;
	}

	public SparseBooleanArray getCheckedInstructions() {
		return checkedInstructions;
	}
	
	/**
	 * Starts with empty checked sets, discarding any checked rows restored earlier; createCheckBox
	 * reads these arrays, so this must run before a bind in editing mode.
	 */
	public void startEditing() {
		editing = true;
		checkedIngredients = new SparseBooleanArray();
		checkedInstructions = new SparseBooleanArray();
	}

	/**
	 * The snapshot's title is shown at once, before the full recipe has loaded.
	 */
	public void setRecipe(RecipeSnapshot recipe) {
		titleView.setText(recipe.getTitle());
		setRecipe(recipe.getRecipeId());
	}
	/**
	 * Id held while waiting for the main service; -1 means no load is waiting.
	 */
	private int pendingRecipeId = -1;
	/**
	 * If the main service is not running yet, the id is held and loading waits for a ServiceRunningEvent on
	 * the event bus; a newer call replaces the held id.
	 */
	public void setRecipe(int rcpId) {
		// recipeId is updated before loading starts, so a result still arriving for an earlier id
		// is dropped by showRecipe.
		recipeId = rcpId;
		setTag(new Integer(recipeId));
		if (CollectionneurApp.isMainServiceRunning()) {
			pendingRecipeId = -1;
			new RecipePageLoader(this).execute(rcpId);
		} else {
			pendingRecipeId = rcpId;
			// Any exception from registering, for example when an earlier call already registered
			// this page, is swallowed; pendingRecipeId was already replaced above, so the latest
			// id wins.
			try {
				EventBus.getDefault().register(this, ServiceRunningEvent.class);
			} catch (Exception e) {}
		}
	}
	
	@SuppressWarnings("unused")	// called by event bus
	public void onEventMainThread(ServiceRunningEvent event)  {
		// Loads whichever id was held last, then unregisters so later service events do not reload
		// the page.
		new RecipePageLoader(this).execute(pendingRecipeId);

		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {}
	}
	
	
	public int getCurrentRecipeId() {
		return recipeId;
	}
	
	public ImageView getMainPhotoView()  {
		return mainPhotoView;
	}
			
	/**
	 * Binds the loaded recipe, then handles the main photo. With an image path, the file is loaded
	 * by Picasso, resized and center-cropped to the view's size. Without one, the photo is cleared
	 * and hidden.
	 */
	protected void showRecipe(FullRecipe recipe, String pendingImagePath) {
		// Results for a recipe other than the current one are dropped, since the page may have
		// been switched while loading ran; so is a recipe gone since (a synch deleted it).
		if (recipe!=null && recipeId==recipe.getId()) {
			bindRecipe(recipe);
			if (pendingImagePath!=null) {
				mainPhotoView.setVisibility(View.VISIBLE);
				int width = mainPhotoView.getWidth();
				int height = mainPhotoView.getHeight();
				
				// Before its first layout the view reports width 0, and a resize needs real sizes,
				// so the path is parked in the view tag and the load finishes in onLayoutChange.
				if (width<1) {
					mainPhotoView.addOnLayoutChangeListener(this);
					mainPhotoView.setTag(pendingImagePath);	// read back in onLayoutChange
					
				} else {
					Picasso.with(CollectionneurApp.getInstance())
						.load(new File(pendingImagePath))
						.resize(width, height).centerCrop()
						.noFade()
						.placeholder(placeholder)
						.into(mainPhotoView);
				}
			} else {
				mainPhotoView.setImageDrawable(null);
				mainPhotoView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs once: it removes itself and consumes the parked path, so later layout passes start no
	 * further loads. A null tag leaves the photo cleared and hidden.
	 */
	@Override
	public void onLayoutChange(View view, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		ImageView mainPhoto = (ImageView)view;
		mainPhoto.removeOnLayoutChangeListener(this);
		String pendingImagePath = (String)mainPhoto.getTag();
		mainPhoto.setTag(null);
		if (pendingImagePath!=null) {
			mainPhoto.setVisibility(View.VISIBLE);
			Picasso.with(CollectionneurApp.getInstance())
			.load(new File(pendingImagePath))
			.resize(view.getWidth(), view.getHeight()).centerCrop()
			.noFade()
			.placeholder(placeholder)
			.into((ImageView)view);
		} else {
			mainPhoto.setImageDrawable(null);
			mainPhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the sections in a fixed order, then sets the notes with ignoreTextChange raised so
	 * that change is not saved back, and finally shows the page if it was hidden.
	 */
	private void bindRecipe(FullRecipe recipe) {
		titleView.setText(recipe.getTitle());
		
		if (editing) {
			ratingRow.setVisibility(View.GONE);
			triedIndicatorView.setVisibility(View.GONE);
		} else {
			// The row appears when the recipe is a favorite or has a rating above zero. The rating
			// is the quantity halved: a quantity of 7 shows 3.5 stars.
			boolean showRatingRow = recipe.isChecked() || (recipe.getQuantity()>0);
			ratingRow.setVisibility(showRatingRow ? View.VISIBLE : View.GONE);
			triedIndicatorView.setVisibility(recipe.isArchived() ? View.VISIBLE : View.GONE);

			favoriteView.setVisibility(recipe.isChecked() ? View.VISIBLE : View.GONE);
			ratingBar.setVisibility(recipe.getQuantity()>0 ? View.VISIBLE : View.GONE);
			if (recipe.getQuantity()>0) {
				float rating = recipe.getQuantity()/2f;
				ratingBar.setRating(rating);
			}
		}
		
		bindPresentation(recipe);
		bindSource(recipe);
		bindDetails(recipe);
		bindIngredients(recipe);
		bindInstructions(recipe);
		// Raised right before setText, so only the change that setText causes is skipped.
		ignoreTextChange = true;
		notesEditor.setText(recipe.getNotes());
		if (getVisibility()!=View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}
	private void bindPresentation(FullRecipe recipe) {
		// A null, empty or whitespace-only presentation hides the view.
		if (StringUtils.isBlank(recipe.getPresentation())) {
			presentationView.setVisibility(View.GONE);
		} else {
			presentationView.setText(recipe.getPresentation());
			presentationView.setVisibility(View.VISIBLE);
		}				
	}
	private boolean bindSource(FullRecipe recipe) {
		String siteName = null;
		String url = recipe.getSourceLink().url;
		boolean hasURL = StringUtils.isNotBlank(url);

		// Choose the site name to display. 
		// - We favor the one explicitly provided by the user.
		// - If none is available, and an URL is present, then we use it 
		if (StringUtils.isNotBlank(recipe.getSourceLink().name)) {
			siteName = recipe.getSourceLink().name;
		} else if (StringUtils.isNotBlank(url)) {
			try {
				URL urltemp = new URL(recipe.getSourceLink().url);
				siteName = urltemp.getHost();
				siteName = StringUtils.replace(siteName, "www.", "");
			} catch (Exception e) {
				// An unparseable URL leaves siteName null, so with no user name the line is
				// hidden, and the link is turned off.
				hasURL = false;
			}
		}
		// The tag is set even when the URL is blank; onClick checks it again before opening
		// anything.
		sourceView.setTag(url);
		sourceView.setClickable(hasURL);
		sourceView.setOnClickListener(hasURL ? this : null);
		if (siteName!=null) {
			if (hasURL) {
				SpannableString text = new SpannableString(siteName);
				text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
				sourceView.setText(text);
			} else {
				sourceView.setText(siteName);
			}
			sourceView.setVisibility(View.VISIBLE);
		} else {
			sourceView.setVisibility(View.GONE);
		}
		// Always returns true, and bindRecipe does not use the value.
		return true;
	}
	/**
	 * Builds one spannable line of label and value pairs for portion, prep, cook, marinade and
	 * cool time, skipping blank fields and formatting durations with DurationFormatter. Nothing is
	 * inserted between pieces, so any spacing comes from the label strings. With only a portion
	 * and a cook time, the line is forLabel, portion, cookTimeLabel, formatted time; with every
	 * field blank the view is hidden.
	 */
	private boolean bindDetails(FullRecipe recipe) {
		Resources res = getResources();

		SpannableStringBuilder text = new SpannableStringBuilder();
		
		// Here we build a "rich text" string, with colors, to show on one single TextView.
		// We want the labels in one color and the values in another,
		// using ForegroundColorSpan to add coloring to the pieces.

		// Here are the labels we are going to use
		String forLabel = res.getString(R.string.rcppage_for_label);
		String prepTimeLabel = res.getString(R.string.rcppage_preptime_label);
		String cookTimeLabel = res.getString(R.string.rcppage_cooktime_label);
		String marinadeTimeLabel = res.getString(R.string.rcppage_marintime_label);
		String coolTimeLabel = res.getString(R.string.rcppage_cooltime_label);

		if (StringUtils.isNotBlank(recipe.getPortionName())) {
			appendColored(text, forLabel, forLabelColor);
			appendColored(text, recipe.getPortionName(), secondaryTextColor);
		}
		if (StringUtils.isNotBlank(recipe.getPrepTime())) {
			String prepTime = DurationFormatter.format(recipe.getPrepTime(), res);
			appendColored(text, prepTimeLabel, forLabelColor);
			appendColored(text, prepTime, secondaryTextColor);
		}
		if (StringUtils.isNotBlank(recipe.getCookTime())) {
			String cookTime = DurationFormatter.format(recipe.getCookTime(), res);
			appendColored(text, cookTimeLabel, forLabelColor);
			appendColored(text, cookTime, secondaryTextColor);
		}
		if (StringUtils.isNotBlank(recipe.getMarinadeTime())) {
			String marinTime = DurationFormatter.format(recipe.getMarinadeTime(), res);
			appendColored(text, marinadeTimeLabel, forLabelColor);
			appendColored(text, marinTime, secondaryTextColor);
		}
		if (StringUtils.isNotBlank(recipe.getCoolTime())) {
			String coolTime = DurationFormatter.format(recipe.getCoolTime(), res);
			appendColored(text, coolTimeLabel, forLabelColor);
			appendColored(text, coolTime, secondaryTextColor);
		}
		
		if (text.length()>0) {
			portionView.setText(text);
			portionView.setVisibility(View.VISIBLE);
		} else {
			portionView.setVisibility(View.GONE);
		}

		
		triedIndicatorView.setVisibility(recipe.isArchived() ? View.VISIBLE : View.GONE);
		
		return true;
	}
	/**
	 * Clears and hides the panel, parses the ingredients XML, drops blank items, and adds each
	 * top-level line followed by its nested lines. Rows are numbered in that flat order, and the
	 * number is the key into checkedIngredients: a group holding two items gives rows 0, 1 and 2.
	 */
	private void bindIngredients(FullRecipe recipe) {
		ingredientsPanel.setVisibility(View.GONE);
		ingredientsPanel.removeAllViews();
		
		RecipeItem ingredientsList;
		try {
			ingredientsList = IngredientsXmlCodec.parseIngredients(recipe.getIngredients());
			ingredientsList.removeBlankItems();
		} catch(Exception e) {
			// A parse failure is only logged, and the panel stays empty and hidden.
			AppLog.logThrowable(e);
			return;
		}
		// An empty list also keeps the panel hidden.
		if ((ingredientsList==null) || (ingredientsList.size()==0)) {
			return;
		}

		int row=0;

		for(RecipeLine it : ingredientsList)  {
			addIngredientRow(ingredientsPanel, it, row);
			row++;
			if (it.getIngredients()!=null) {
				for (RecipeLine it2 : it.getIngredients()) {
					addIngredientRow(ingredientsPanel, it2, row);
					row++;
				}	
			}
		}
		ingredientsPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A separator goes above row 0 and below every row, so n rows give n+1 separators.
	 */
	private void addIngredientRow(LinearLayout ingredientsPanel, RecipeLine it, int row) {
		if (row==0) {
			addSeparator(ingredientsPanel);
		}
		
		TextView tv;
		// In editing mode the row is a checkbox keyed by its flat row number and pre-checked from
		// checkedIngredients.
		if (editing) {
			tv = createCheckBox(row, RecipeLineRef.LineType.INGREDIENT);
		} else {
			tv = new TextView(getContext());
		}
		
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		tv.setText(it.getText());
		tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		tv.setTextColor(secondaryTextColor);
		tv.setTypeface(typeface);
		tv.setTextIsSelectable(!editing);
		
		// Group lines are bold, upper-cased and not indented; lines inside a group are indented by
		// ingroupLeftMargin.
		if (it.isGroup()) {
			tv.setTypeface(typeface, Typeface.BOLD);
			lp.setMargins(0, linePadding, 0, linePadding);
			tv.setText(tv.getText().toString().toUpperCase());
		} else {
			if (it.isGrouped()) {
				lp.setMargins(ingroupLeftMargin, linePadding, 0, linePadding);		
			} else {
				lp.setMargins(0, linePadding, 0, linePadding);		
			}
		}
		
		
		ingredientsPanel.addView(tv);
		
		addSeparator(ingredientsPanel);
	}
	/**
	 * Same clear, parse and flatten pattern as bindIngredients, but with no separators. The step
	 * number is threaded through addInstructionRow, which returns the next one: a group holding
	 * two steps shows the header unnumbered, then "1." and "2.".
	 */
	private void bindInstructions(FullRecipe recipe) {
		instructionsPanel.setVisibility(View.GONE);
		instructionsPanel.removeAllViews();
		IngredientItem instructionsList;
		try {
			instructionsList = InstructionsXmlCodec.parseInstructions(recipe.getInstructions());
			instructionsList.removeBlankItems();
		} catch(Exception e) {
			AppLog.logThrowable(e);
			return;
		}
		if ((instructionsList==null) || (instructionsList.size()==0)) {
			return;
		}

		int index=0;
		for(RecipeLine it : instructionsList)  {
			index = addInstructionRow(instructionsPanel, it, index);
			if (it.getIngredients()!=null) {
				for(RecipeLine it2 : it.getIngredients()) {
					index = addInstructionRow(instructionsPanel, it2, index);
				}	
			}
		}
		instructionsPanel.setVisibility(View.VISIBLE);
	}
	/**
	 * A blank line adds no view and leaves the index unchanged. Because the panel holds only
	 * lines, its child count equals the number of lines already added.
	 */
	private int addInstructionRow(LinearLayout instructionsPanel, RecipeLine it, int index) {
		
		
		TextView tv;
		if (editing) {
			// Keyed by the line's place in the panel, so a group header and the step after it
			// each keep their own checked state.
			tv = createCheckBox(instructionsPanel.getChildCount(), RecipeLineRef.LineType.INSTRUCTION);
		} else {
			tv = new TextView(getContext());
		}
		
		if (!StringUtils.isBlank(it.getText())) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);

			tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
			tv.setTextColor(primaryTextColor);
			tv.setTextIsSelectable(!editing);
			if (it.isGroup()) {
				tv.setTypeface(typeface, Typeface.BOLD);
				lp.setMargins(0, linePadding, 0, linePadding);
				tv.setText(it.getText().toUpperCase());
			} else {
				if (it.isGrouped()) {
					lp.setMargins(ingroupLeftMargin, linePadding, 0, linePadding);		
				} else {
					lp.setMargins(0, linePadding, 0, linePadding);		
				}

				// Only non-group lines are numbered and advance the index, so group headers do not
				// consume a step number; the returned index is the next step number.
				index++;
				SpannableStringBuilder text = new SpannableStringBuilder();
				text.append(String.valueOf(index)).append(". ");
				text.append(it.getText());

				// Colour and bold span characters 0 to 3, which in "7. Stir" is the prefix "7. ".
				text.setSpan(new ForegroundColorSpan(forLabelColor), 0, 3, 0);
				text.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);

				tv.setText(text);
			}

			instructionsPanel.addView(tv);
		}
		return index;
	}
	
	/**
	 * Builds a checkbox for one line, tags it with its row and type for onCheckedChanged, and
	 * pre-checks it from the matching array, which must already exist, so startEditing has to come
	 * first.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private CheckBox createCheckBox(int ndx, RecipeLineRef.LineType type) {
		CheckBox cb = new CheckBox(getContext()) {
			/**
			 * Keeps the strike-through and the colors of the line in step
			 * with the checked state.
			 */
			@Override
			 protected void drawableStateChanged() {
			     super.drawableStateChanged();
			     // The -999 sentinel means the unchecked paint flags are captured once, from the
			     // first checkbox that draws, and shared by every later checkbox on this page; the
			     // unchecked color is the line's own.
			     if (originalPaintFlags==-999) {
				     originalPaintFlags = getPaintFlags();
			     }
			     // Checked lines get strike-through and the done colours; unchecked lines return
			     // to their type's text colour and lose their background.
			     if(isChecked()) {
				     setPaintFlags(originalPaintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
				     setTextColor(CollectionneurApp.getInstance().getResources().getColor(R.color.doneItemTextLightTheme));
				     setBackgroundColor(CollectionneurApp.getInstance().getResources().getColor(R.color.doneItemBGLightTheme));
				} else {
					setPaintFlags(originalPaintFlags);
					setTextColor(type==RecipeLineRef.LineType.INGREDIENT ? secondaryTextColor : primaryTextColor);
					// setBackground exists only from Jelly Bean, so older versions use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
						setBackgroundDrawable(null);
					} else {
						setBackground(null);
					}
				}
			}
		};
		
		cb.setTag(new RecipeLineRef(ndx, type));
		// The listener is set before pre-checking, so setChecked writes true back into the same
		// array slot, which changes nothing.
		cb.setOnCheckedChangeListener(this);
		if (type==RecipeLineRef.LineType.INGREDIENT) {
			if (checkedIngredients.get(ndx)) {
				cb.setChecked(true);
			}
		} else {
			if (checkedInstructions.get(ndx)) {
				cb.setChecked(true);
			}
		}
		return cb;
	}
	
	private void addSeparator(LinearLayout panel) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DisplayUtils.dpToPixels(1, getContext()));
		View separator = new View(getContext());
		separator.setBackgroundColor(separatorColor);
		separator.setLayoutParams(lp);
		
		lp.topMargin = 0;
		lp.bottomMargin = 0;
		panel.addView(separator);
	}
	/**
	 * Colours only the appended range: appending "Prep" to a 10-character builder colours
	 * characters 10 to 14.
	 */
	private void appendColored(SpannableStringBuilder text, String newtext, int color) {
		int pos = text.length();
		text.append(newtext);
		text.setSpan(new ForegroundColorSpan(color), pos, text.length(), 0);
		
	}

	// -------------------------------------------------------------------------------------------------------------------
	// EVENT HANDLERS
	
	@Override
	public void onClick(View view) {
		// Opens the source URL in an external viewer, and only for URLs starting with http, which
		// covers https. The new-task flag is needed because the activity is started from the
		// application context, not from an Activity.
		if (view.getId()== R.id.recipe_page_source) {
			String url = (String)view.getTag();
			if ((url!=null) && (url.startsWith("http"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CollectionneurApp.getInstance().startActivity(intent);
			}
		}
	}
	/**
	 * Stores the state at the row and type held in the tag, the same key createCheckBox reads, so
	 * rebuilt checkboxes come back checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		RecipeLineRef lineRef = (RecipeLineRef)buttonView.getTag();
		if (lineRef.type==RecipeLineRef.LineType.INGREDIENT) {
			checkedIngredients.put(lineRef.row, isChecked);
		} else {
			checkedInstructions.put(lineRef.row, isChecked);			
		}
	}


	
	/**
	 * Unused; only afterTextChanged acts on notes changes.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	/**
	 * Each notes change not flagged by ignoreTextChange is saved: a FullRecipe carrying only the
	 * id and notes is written with updateNotes and committed on an AsyncTask, off the UI thread.
	 * Failures are only logged.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Skips exactly one change and lowers the flag, so the next change is saved.
		if (ignoreTextChange) {
			ignoreTextChange = false;
		} else {
			final FullRecipe recipe = new FullRecipe();
			recipe.setId(recipeId);
			recipe.setNotes(s.toString());
			new AsyncTask<FullRecipe, Void, Void>() {
				@Override
				protected Void doInBackground(FullRecipe... params) {
					try {
						// Updates the notes only.
						ServiceRegistry.getDataManager().getRecipeDao().updateNotes(params[0]);
						ServiceRegistry.getDataManager().commit();
					} catch(Exception e) {
						AppLog.logThrowable(e);
					}
					return null;
				}
			}.execute(recipe);
		}
	}
}
