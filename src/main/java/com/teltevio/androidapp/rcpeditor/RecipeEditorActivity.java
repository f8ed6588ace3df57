/*
 * Lets the user edit a recipe form, loads the recipe once the app's main service is running, and
 * saves it in a background task. onCreate reads the start intent or a saved state and disables the
 * form. onResume then calls loadOrInit directly, or waits for a ServiceRunningEvent. The form is
 * enabled either from the saved state or when a RecipeEvent brings the loaded recipe. Saving
 * checks the title, builds a FullRecipe from the views and runs a RecipeSaveTask through a
 * retained TaskFragment, so its progress dialog can be shown again after recreation. A
 * RecipeSavedEvent then ends the activity with the saved id as its result.
 */
package com.teltevio.androidapp.rcpeditor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.BaseServiceActivity;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.EventMessages.RecipeEvent;
import com.teltevio.androidapp.EventMessages.RecipeSavedEvent;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.NamedLink;
import com.teltevio.androidapp.items.NutritionFacts;
import com.teltevio.androidapp.items.PictureList;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditor;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditorContainer;
import com.teltevio.androidapp.services.CategoryService;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.util.FontCache;
import com.teltevio.androidapp.utils.duration.DurationFormatter;
import com.teltevio.androidapp.widgets.FontableTextView;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the two dialog listener interfaces so SourceDialogFragment and
 * TagSelectorDialogFragment can hand their results back through onSourceSaved and onTagsSelected.
 */
public class RecipeEditorActivity extends
		BaseServiceActivity implements
		SourceDialogFragment.SourceSavedListener,
		TagSelectorDialogFragment.TagsSelectedListener {

	/**
	 * Holds at most one save task; it is added without a view under a fixed tag and retained, so
	 * the task outlives any single activity instance.
	 */
	public static class TaskFragment extends Fragment {
		private RecipeSaveTask task;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining keeps this instance, and the task in it, when the activity is destroyed
			// for a configuration change; the new activity finds it again by tag in onCreate.
			setRetainInstance(true);
		}

		public void runTask(RecipeSaveTask task) {
			//If a task is already started, don't interrupt it and throw an exception
			if (this.task != null) throw new RuntimeException("Can't start a task while another task is already in progress.");

			this.task = task;
			// The task gets a reference back to this fragment before it starts.
			this.task.setStateFragment(this);
			// Shows the progress dialog on the current activity before execute, so it is visible
			// from the start of the task.
			this.attachTaskToActivity();

			this.task.execute();

		}

		/**
		 * Clears the slot so runTask accepts a new task, then dismisses the dialog if an activity
		 * is attached; getActivity is null between a detach and the next attach.
		 */
		public void onTaskDone() {
			task = null;
			RecipeEditorActivity activity = (RecipeEditorActivity) getActivity();

			if (activity != null) {
				activity.dismissProgress();
			}
		}

		/**
		 * Called on every onResume, so a task still running after recreation gets its progress
		 * dialog again on the new activity; does nothing when no task runs.
		 */
		public void attachTaskToActivity() {
			if (task != null) {
				RecipeEditorActivity activity = (RecipeEditorActivity) getActivity();
				if (activity != null) {
					activity.showTaskProgress(task);
				}
			}
		}
	}

	/**
	 * AQuery rooted at the content view; each q.id call selects the view that the following call
	 * acts on.
	 */
	private AQuery q;

	/**
	 * Ids of the chosen tags; showTags replaces a null array with an empty one, so buildRecipe can
	 * loop over it.
	 */
	private int[] selectedTagIds;

	/**
	 * Current source link; showSource replaces it, and buildRecipe may fill in its name from the
	 * URL host.
	 */
	private NamedLink source;
	/**
	 * Notes and free tags have no view on this form: populateForm stores them here, and they pass
	 * through the saved state and into buildRecipe unchanged.
	 */
	private String freeTags;
	private String notes;
	/**
	 * Text shared with the activity through ACTION_SEND, kept across recreation in the saved
	 * state.
	 */
	private String importedUrl;
	/**
	 * Written as the editor id of every recipe that buildRecipe builds.
	 */
	public static int DEFAULT_STATE = 1;

	/**
	 * Raw recipe data from the starting intent; when present, startLoadTask loads from it instead
	 * of from recipeId.
	 */
	private byte[] autoImportedRecipe;

	/**
	 * -1 when the intent carries no id; passed to the load task and set as the id of the built
	 * recipe.
	 */
	private int recipeId = -1;

	private TaskFragment taskFragment;
	private ProgressDialog progressDialog;

	/**
	 * Set once the form holds data, from either source; it keeps loadOrInit from loading again on
	 * later resumes and decides whether onSaveInstanceState writes the form.
	 */
	boolean dataLoaded = false;

	//keys for saved instance state
	private static String KEY_SOURCE_NAME = "sourcename";
	private static String KEY_SOURCE_URL = "sourceurl";
	private static String KEY_IMPORTED_URL = "importedurl";
	private static String KEY_EDITED_RECIPE_ID = "editedRecipeId";
	private static String KEY_SELECTED_TAGS = "selectedTags";
	private static String KEY_PIC_MODEL = "picModel";
	private static String KEY_FREE_TAGS = "freetags";
	private static String KEY_NOTES = "notes";
	private static String KEY_INGREDIENTS = "ingredients";
	private static String KEY_INSTRUCTIONS = "instructions";
	private static String KEY_FOLDER_ID = "folderId";
	private static String KEY_DATA_LOADED = "dataLoaded";
	/**
	 * The state given to onCreate, or null when there is none or it was saved before loading
	 * finished; a non-null value makes loadOrInit skip the load task.
	 */
	private Bundle savedState;

	private static Typeface robotoLightTypeface;

	/**
	 * Request code for the picture picker; camera captures use request code 1, and
	 * onActivityResult tells the two apart by these values.
	 */
	private static int REQUEST_PICK_FILE = 80173;

	/**
	 * Null until onCreateOptionsMenu runs, which may happen after setFormEnabled is first called.
	 */
	private Menu optionsMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		robotoLightTypeface = FontCache.getTypeface("ROBOTO_LIGHT");
		savedState = savedInstanceState;
		// A state saved before the recipe had loaded holds no form: the recipe is loaded again as
		// on a first start.
		if (savedState != null && !savedState.getBoolean(KEY_DATA_LOADED)) {
			savedState = null;
		}

		setContentView(R.layout.activity_recipe_editor_root_container);

		getActionBar().setDisplayOptions(0);
		q = new AQuery(getWindow().getDecorView().findViewById(android.R.id.content));

		source = new NamedLink();

		// Without a usable state the start values come from the intent; with one,
		// onRestoreInstanceState fills them in through restoreFromState.
		if (savedState == null) {
			Intent intent = getIntent();

			// Keep the URL shared with this activity, if any
			String action = intent.getAction();
			if (action != null && action.equalsIgnoreCase(Intent.ACTION_SEND))
				if (intent.hasExtra(Intent.EXTRA_TEXT))
					importedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);

			this.autoImportedRecipe = intent.getByteArrayExtra("autoImportedRecipe");
			this.recipeId = intent.getIntExtra("recipeId", -1);
			// Starts with no tags so the tag dialog and buildRecipe get a non-null array.
			this.selectedTagIds = new int[] {};
		}

		// hide margin
		RecipeTextEditorContainer presentationEditor = (RecipeTextEditorContainer)findViewById(R.id.rcpeditor_txt_presentation);
		presentationEditor.hideMargin();


		AutoCompleteTextView tbPrepTime = (AutoCompleteTextView) findViewById(R.id.recipe_editor_tbPrepTime);
		AutoCompleteTextView tbCookTime = (AutoCompleteTextView) findViewById(R.id.recipe_editor_tbCookTime);
		AutoCompleteTextView tbCoolTime = (AutoCompleteTextView) findViewById(R.id.recipe_editor_tbCoolingTime);
		AutoCompleteTextView tbMarinTime = (AutoCompleteTextView) findViewById(R.id.recipe_editor_tbMarinTime);

		setupTimeAdapter(tbPrepTime);
		setupTimeAdapter(tbCookTime);
		setupTimeAdapter(tbCoolTime);
		setupTimeAdapter(tbMarinTime);


		((FontableTextView)findViewById(R.id.recipe_editor_header_classement)).setTypeface(robotoLightTypeface);
		((FontableTextView)findViewById(R.id.recipe_editor_header_times)).setTypeface(robotoLightTypeface);
		((FontableTextView)findViewById(R.id.recipe_editor_header_nutrition)).setTypeface(robotoLightTypeface);
		((FontableTextView)findViewById(R.id.recipe_editor_header_pics)).setTypeface(robotoLightTypeface);
		((FontableTextView)findViewById(R.id.recipe_editor_header_presentation)).setTypeface(robotoLightTypeface);
		((FontableTextView)findViewById(R.id.recipe_editor_header_ingred)).setTypeface(robotoLightTypeface);
		((FontableTextView)findViewById(R.id.recipe_editor_header_instruct)).setTypeface(robotoLightTypeface);

		//Find the task fragment
		FragmentManager fm = getFragmentManager();
		// After recreation the retained fragment is found under this tag, with any running save
		// task still in it.
		taskFragment = (TaskFragment) fm.findFragmentByTag("RcpEditorStateFragment");

		//If there are no task fragment, create a new one
		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "RcpEditorStateFragment").commit();
		}

		q.id(R.id.rcpeditor_select_source).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onEditSourceClick(v);
			}
		});

		q.id(R.id.rcpeditor_tags).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onSelectTagsClick(v);
			}
		});

		// Disable recipe form while data has not loaded
		setFormEnabled(false);
		// Starts the app's service through the base class; loading itself begins in onResume or on
		// the ServiceRunningEvent.
		startAppService();
	}

	/**
	 * Puts the saved form back: the plain fields directly, ingredients and instructions from the
	 * XML strings written in onSaveInstanceState, and the pictures into a new PictureList model. A
	 * missing picture array gives an empty list.
	 */
	private void restoreFromState(Bundle savedInstanceState)
	{
		source.name = savedInstanceState.getString(KEY_SOURCE_NAME);
		source.url = savedInstanceState.getString(KEY_SOURCE_URL);
		importedUrl = savedInstanceState.getString(KEY_IMPORTED_URL);
		recipeId = savedInstanceState.getInt(KEY_EDITED_RECIPE_ID, -1);
		selectedTagIds = savedInstanceState.getIntArray(KEY_SELECTED_TAGS);
		freeTags = savedInstanceState.getString(KEY_FREE_TAGS);
		notes = savedInstanceState.getString(KEY_NOTES);

		// Ingredients
		RecipeIngredientsEditor ingredientsEditor = (RecipeIngredientsEditor)this.findViewById(R.id.rcpeditor_editor_ingredients);
		String ingredientsDoc = savedInstanceState.getString(KEY_INGREDIENTS);
		ingredientsEditor.setIngredients(ingredientsDoc);

		// Instructions
		RecipeInstructionsEditor instructionsEditor = (RecipeInstructionsEditor)this.findViewById(R.id.rcpeditor_editor_instructions);
		String instructionsDoc = savedInstanceState.getString(KEY_INSTRUCTIONS);
		instructionsEditor.setInstructions(instructionsDoc);

		Parcelable[] pics = savedState.getParcelableArray(KEY_PIC_MODEL);
		final PictureList picListModel = new PictureList();
		if (pics != null)
			for (int i=0 ; i < pics.length ; i++) {
				picListModel.getPictures().add((RecipePicture)pics[i]);
			}
		this.getPictureSelector().setModel(picListModel);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs only when onCreate kept the state, that is when it was saved after the recipe had
		// loaded; the framework calls this after onStart and before onResume, so the fields are
		// set before loadOrInit reads them.
		if (savedState != null) {
			restoreFromState(savedInstanceState);
		}
	}

	/**
	 * Called from onResume when the service already runs and from the ServiceRunningEvent, so it
	 * may run twice; once dataLoaded is set, later calls do nothing.
	 */
	private void loadOrInit() {
		if (!dataLoaded) {
			if (savedState == null) {
				// The loaded recipe arrives later as a RecipeEvent; until then the form stays
				// disabled.
				startLoadTask();
			} else {
				// Folders must be in the spinner before selectFolder, which returns early while
				// the spinner has no adapter.
				populateFolders();
				selectFolder(savedState.getInt(KEY_FOLDER_ID));
				showTags(selectedTagIds);
				showSource(source);
				setFormEnabled(true);
				dataLoaded = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this, ServiceRunningEvent.class);

		EventBus.getDefault().register(this, RecipeSavedEvent.class);
		EventBus.getDefault().register(this, RecipeEvent.class);

		// If the main service is not running yet, loading waits for the ServiceRunningEvent handled in
		// onEvent(ServiceRunningEvent), which calls loadOrInit then.
		if (CollectionneurApp.isMainServiceRunning()) {
			loadOrInit();
		}
		// Shows again the progress dialog of a save task still running from before recreation.
		taskFragment.attachTaskToActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog belongs to this activity instance; a task still running gets a new one
		// through attachTaskToActivity on the next resume.
		dismissProgress();
		// Removes all three subscriptions, so no such event reaches the activity while it is
		// paused; a load still waiting for the service goes through loadOrInit on the next resume,
		// since dataLoaded is still false.
		EventBus.getDefault().unregister(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always written, so onCreate can tell a state without form data from one with it.
		outState.putBoolean(KEY_DATA_LOADED, dataLoaded);
		// Before the recipe has loaded there is no form to keep.
		if (!dataLoaded) {
			return;
		}
		outState.putInt(KEY_FOLDER_ID, getSelectedFolderId());
		outState.putString(KEY_SOURCE_NAME, source.name);
		outState.putString(KEY_SOURCE_URL, source.url);
		outState.putString(KEY_IMPORTED_URL, importedUrl);
		outState.putInt(KEY_EDITED_RECIPE_ID, recipeId);
		outState.putIntArray(KEY_SELECTED_TAGS, selectedTagIds);
		outState.putString(KEY_NOTES, notes);
		outState.putString(KEY_FREE_TAGS, freeTags);

		// Ingredients
		RecipeTextEditor ingredientsEditor = (RecipeTextEditor)this.findViewById(R.id.rcpeditor_editor_ingredients);
		// Ingredients and instructions are stored as the XML strings their codecs produce, which
		// restoreFromState hands back to the editors.
		String ingredientsDoc = IngredientsXmlCodec.serializeIngredients(ingredientsEditor);
		outState.putString(KEY_INGREDIENTS, ingredientsDoc);

		// Instructions
		RecipeTextEditor instructionsEditor = (RecipeTextEditor)this.findViewById(R.id.rcpeditor_editor_instructions);
		String instructionsDoc = InstructionsXmlCodec.serializeInstructions(instructionsEditor);
		outState.putString(KEY_INSTRUCTIONS, instructionsDoc);

		// Pictures
		final PictureList picList = this.getPictureSelector().getModel();
		// Copies the picture list into an array of its exact size for the Bundle.
		final RecipePicture[] pictureArray = new RecipePicture[picList.getPictures().size()];
		final RecipePicture[] filledPictures = picList.getPictures().toArray(pictureArray);
		outState.putParcelableArray(KEY_PIC_MODEL, filledPictures);
	}

	/**
	 * Maps each time button to its text field; clicks from any other view do nothing. The field id
	 * goes to the TimePickerFragment, and showTime takes such an id to write the chosen time.
	 */
	public void onSelectTimeClicked(View clickedButton) {
		int idField;
		switch (clickedButton.getId()) {
		case R.id.bt_select_preptime:
			idField = R.id.recipe_editor_tbPrepTime;
			break;
		case R.id.bt_select_cooktime:
			idField = R.id.recipe_editor_tbCookTime;
			break;
		case R.id.bt_select_marintime:
			idField = R.id.recipe_editor_tbMarinTime;
			break;
		case R.id.bt_select_coolingtime:
			idField = R.id.recipe_editor_tbCoolingTime;
			break;
		default:
			return;
		}

		TimePickerFragment dlg = TimePickerFragment.newInstance(idField);
		dlg.show(getFragmentManager(), TimePickerFragment.FRAGMENT_TAG);
	}

	public void onEditSourceClick(View clickedView)
	{
		// The dialog starts from the current source and reports back through onSourceSaved.
		SourceDialogFragment dlgFragment = SourceDialogFragment.newInstance(source);
		dlgFragment.show(getFragmentManager(), "SourceDialog");
	}

	public void onSelectTagsClick(View clickedView)
	{
		// Errors while opening the tag dialog are only logged, and the form stays as it was.
		try {
			TagSelectorDialogFragment dlg = TagSelectorDialogFragment.newInstance(selectedTagIds);
			dlg.show(getFragmentManager(), "TagSelectorDialog");
		}
		catch (Exception e) {
			AppLog.logThrowable(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rcpeditor_menu, menu);
		optionsMenu = menu;
		// disable save while data isn't loaded
		optionsMenu.findItem(R.id.rcpeditor_bt_save).setEnabled(dataLoaded);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the picture selector gets its own context menu; its items are handled in
		// onContextItemSelected.
		if(v.getId() == R.id.recipe_editor_pictures) {
			getPictureSelector().inflateContextMenu(this.getMenuInflater(), menu);
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item other than save, whatever it is, cancels and finishes.
		if(item.getItemId() == R.id.rcpeditor_bt_save)
			saveRecipe();
		else
			cancelAndFinish();

		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items the picture selector does not handle fall through to the framework.
		return getPictureSelector().handleMenuItem(this, item)
				? true
						: super.onContextItemSelected(item);
	}

	/**
	 * Posted once the main service runs; covers the case where onResume found it not yet running.
	 */
	public void onEventMainThread(ServiceRunningEvent event)
	{
		loadOrInit();
	}

	/**
	 * Result of RecipeLoadTask: folders go in first because populateForm selects the recipe's
	 * folder, then the form is enabled and marked loaded. A null recipe leaves the views as they
	 * were but still enables the form.
	 */
	public void onEventMainThread(RecipeEvent event)
	{
		populateFolders();
		populateForm(event.getRecipe());
		setFormEnabled(true);
		dataLoaded = true;
	}

	/**
	 * Posted after the save task stores the recipe; the saved id becomes the activity result.
	 */
	public void onEventMainThread(RecipeSavedEvent event)
	{
		finishWithSavedRecipe(event.getRecipeSavedId());
	}

	@Override
	public void onSourceSaved(NamedLink link)
	{
		// show the source chosen in the dialog
		showSource(link);
	}

	@Override
	public void onTagsSelected(int[] selectedTagIds)
	{
		// Also replaces selectedTagIds, so the next save and the next tag dialog use the new
		// choice.
		showTags(selectedTagIds);
	}

	/**
	 * A blank title stops the save with a message; otherwise the recipe is built from the views on
	 * the main thread and handed to the retained fragment, which throws if a save is already
	 * running.
	 */
	private void saveRecipe() {

		if (validateTitle()) {
			FullRecipe recipe = this.buildRecipe();

			taskFragment.runTask(new RecipeSaveTask(this, recipe));
		}
	}

	private boolean validateTitle() {
		boolean valid = true;
		// Blank means empty or only whitespace, after getTitleText has turned line breaks and tabs
		// into spaces.
		if (StringUtils.isBlank(this.getTitleText())) {
			Toast.makeText(this, getString(R.string.rcpeditor_validate_title), Toast.LENGTH_LONG).show();
			valid = false;
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored, as are request codes other than the camera's 1 and
		// REQUEST_PICK_FILE.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 1) {
				// launchCamera told the camera to write to a file from AppSettings, so the picture
				// is taken from AppSettings.getCameraPictureFile rather than from the result
				// intent.
				getPictureSelector().addPicture(Uri.fromFile(AppSettings.getCameraPictureFile()));
			} else if (requestCode == REQUEST_PICK_FILE) {
				Uri selectedFile = data.getData();
				getPictureSelector().addPicture(selectedFile);
			}
		}
	}

	private void finishWithSavedRecipe(int recipeSavedId)
	{
		// Unregistering first keeps further events from reaching an activity that is finishing;
		// the caller receives the id under the extra recipeId.
		EventBus.getDefault().unregister(this);
		Intent data = new Intent();
		data.putExtra("recipeId", recipeSavedId);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void cancelAndFinish()
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void startLoadTask()
	{
		// Raw recipe data from the intent takes precedence over recipeId.
		if (autoImportedRecipe != null) {
			new RecipeLoadTask(autoImportedRecipe).execute();
		}
		else{
			new RecipeLoadTask(recipeId).execute();
		}
	}

	private void populateFolders()
	{
		Folder rootFolder = ServiceRegistry.getFolderManager().getRootFolder();
		// With no root folder the spinner keeps no adapter, and selectFolder then selects nothing.
		if (rootFolder != null) {
			final FolderAdapter folderAdapter = new FolderAdapter(this, rootFolder, false);
			final Spinner spinner = getFolderSpinner();
			spinner.setAdapter(folderAdapter);
			spinner.setEnabled(true);
		}
	}

	public Spinner getFolderSpinner() {
		return (Spinner)this.findViewById(R.id.recipe_editor_input_cb_folders);
	}

	private PictureSelectorV2 getPictureSelector()
	{
		return (PictureSelectorV2)this.findViewById(R.id.recipe_editor_pictures);
	}

	/**
	 * Each of the four time fields gets its own adapter over the same resource array of suggested
	 * times.
	 */
	private void setupTimeAdapter(AutoCompleteTextView textView) {
		ArrayAdapter<CharSequence> timeAdapter = ArrayAdapter.createFromResource(this, R.array.rcpeditor_times, android.R.layout.simple_dropdown_item_1line);
		textView.setAdapter(timeAdapter);
	}

	/**
	 * Builds text such as 2 hours, 15 minutes: for hours 2 and minutes 15 the buffer gets 2, the
	 * hours plural, a comma, then 15 with the minutes plural. With hours 1 and minutes above 0 the
	 * hour is folded into minutes, so 1 and 30 give 90 followed by the minutes word chosen for 30.
	 * 1 and 0 give the one-hour text, and 0 and 0 an empty field. Both plural words are picked
	 * from the arguments before this folding.
	 */
	public void showTime(int idTimeField, int hours, int minutes) {
		String hoursText = getResources().getQuantityString(R.plurals.hours, hours);
		String minutesText = getResources().getQuantityString(R.plurals.minutes, minutes);

		StringBuilder buffer = new StringBuilder();
		if (hours == 1 && minutes > 0) {
			minutes += 60;
		}
		else if (hours > 0) {
			buffer.append(hours).append(" ").append(hoursText);
			if (minutes > 0)
				buffer.append(", ");
		}
		if (minutes > 0) {
			buffer.append(minutes).append(" ").append(minutesText);
		}

		AutoCompleteTextView field = (AutoCompleteTextView)this.findViewById(idTimeField);
		ListAdapter adapter = field.getAdapter();
		// The adapter is detached around setText, so writing the chosen time does not open the
		// dropdown list.
		field.setAdapter(null);
		field.setText(buffer.toString());
		field.setAdapter((ArrayAdapter)adapter);
	}

	/**
	 * Registering only for the length of this call means the selector's context menu opens from
	 * this method and not from a long press.
	 */
	public void showPicSelectorContextMenu(View view) {
		PictureSelectorV2 picSelector = getPictureSelector();

		registerForContextMenu(picSelector);
		openContextMenu(picSelector);
		unregisterForContextMenu(picSelector);
	}

	public void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Passes a new file from AppSettings as the output, so the camera app writes the picture
		// there; the result comes back to onActivityResult under request code 1.
		Uri uri = Uri.fromFile(AppSettings.newCameraPictureFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		try {
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void pickPicture() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// ask picker to return only local file
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

		// The chooser lists apps that return image content; the chosen Uri arrives in
		// onActivityResult under REQUEST_PICK_FILE.
		startActivityForResult(Intent.createChooser(intent, this.getString(R.string.rcp_editor_select_pic)), REQUEST_PICK_FILE);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Sets the inherited bindingPending flag before every launch for a result, for the camera
		// and the picker alike.
		bindingPending = true;
		super.startActivityForResult(intent, requestCode);
	}

	/// data accessors /////////////////////////////////////////////////////////

	private void populateForm(FullRecipe recipe)
	{
		// Fills every view from the recipe; the folder must already be in the spinner for
		// selectFolder to pick it.
		if (recipe != null) {
			setTitleText(recipe.getDescription());
			selectFolder(recipe.getPosition());

			// Show durations
			Resources res = getResources();
			// Durations are formatted for display with the app's resources; a null result becomes
			// an empty field.
			String prepTime = DurationFormatter.format(recipe.getPrepTime(), res);
			String cookTime = DurationFormatter.format(recipe.getCookTime(), res);
			String marinTime = DurationFormatter.format(recipe.getMarinadeTime(), res);
			String coolTime = DurationFormatter.format(recipe.getCoolTime(), res);
			q.id(R.id.recipe_editor_tbPrepTime).text(StringUtils.defaultString(prepTime, ""));
			q.id(R.id.recipe_editor_tbCookTime).text(StringUtils.defaultString(cookTime, ""));
			q.id(R.id.recipe_editor_tbMarinTime).text(StringUtils.defaultString(marinTime, ""));
			q.id(R.id.recipe_editor_tbCoolingTime).text(StringUtils.defaultString(coolTime, ""));

			q.id(R.id.rcpeditor_txt_portions).text(StringUtils.defaultString(recipe.getPortionName(), ""));

			RecipeTextEditorContainer presentationEditor = (RecipeTextEditorContainer)findViewById(R.id.rcpeditor_txt_presentation);
			presentationEditor.setText(StringUtils.defaultString(recipe.getName(), ""));

			// Ingredients
			RecipeIngredientsEditor ingredientsEditor = (RecipeIngredientsEditor)this.findViewById(R.id.rcpeditor_editor_ingredients);
			ingredientsEditor.setIngredients(recipe.getIngredients());

			// Instructions
			RecipeInstructionsEditor instructionsEditor = (RecipeInstructionsEditor)this.findViewById(R.id.rcpeditor_editor_instructions);
			instructionsEditor.setInstructions(recipe.getInstructions());

			showTags(recipe.getTagIdArray());
			showSource(recipe.getSourceLink());

			getPictureSelector().setModel(recipe.getPictures());

			// Favorite shows the recipe's checked flag and tried its archived flag; buildRecipe
			// writes them back the same way.
			getToggleButton(R.id.recipe_editor_favorite).setChecked(recipe.isChecked());
			((CheckBox)this.findViewById(R.id.recipe_editor_tried)).setChecked(recipe.isArchived());

			// The stored value is divided by two, so 7 shows as 3.5 stars.
			float rating = recipe.getQuantity() / 2.0f;
			RatingBar ratingBar = q.id(R.id.recipe_editor_rating).getRatingBar();
			ratingBar.setRating(rating);

			// Each nutrition value is written as is into its own text field.
			NutritionFacts nutrition = recipe.getDetails();
			q.id(R.id.recipe_editor_tbNutritionFor).text(nutrition.getServingSize());
			q.id(R.id.recipe_editor_tbNutritionCalories).text(nutrition.getCalories());
			q.id(R.id.recipe_editor_tbNutritionProteins).text(nutrition.getProtein());
			q.id(R.id.recipe_editor_tbNutritionGlucides).text(nutrition.getCarbohydrates());
			q.id(R.id.recipe_editor_tbNutritionLipides).text(nutrition.getFat());
			q.id(R.id.recipe_editor_tbNutritionCholest).text(nutrition.getCholesterol());
			q.id(R.id.recipe_editor_tbNutritionFibers).text(nutrition.getFiber());

			// Kept in fields only, since the form has no views for them.
			this.notes = recipe.getNotes();
			this.freeTags = recipe.getFreeTags();
		}
	}

	/**
	 * Reads every view into a new FullRecipe. Both dates are set to the current time. The rating
	 * is stored doubled and cast to int, so 3.5 stars becomes 7. Tags are looked up by id, and
	 * unknown ids are dropped.
	 */
	public FullRecipe buildRecipe() {
		FullRecipe recipe = new FullRecipe();
		recipe.setId(recipeId);
		recipe.setTitle(this.getTitleText());
		recipe.setCategoryId(getSelectedFolderId());
		recipe.setNotes(this.notes);
		recipe.setFreeTags(this.freeTags);

		recipe.setCreationDate(new Date());
		recipe.setModificationDate(new Date());
		recipe.setEditorId(DEFAULT_STATE);

		recipe.setPosition((int)(q.id(R.id.recipe_editor_rating).getRatingBar().getRating() * 2.0f));

		ToggleButton favToggle = (ToggleButton)q.id(R.id.recipe_editor_favorite).getView();
		recipe.setChecked(favToggle.isChecked());
		CheckBox triedToggle = (CheckBox)q.id(R.id.recipe_editor_tried).getView();
		recipe.setArchived(triedToggle.isChecked());

		recipe.setPresentation(readText(R.id.rcpeditor_editor_presentation, ""));
		recipe.setPortionName(readText(R.id.rcpeditor_txt_portions, ""));

		if (StringUtils.isBlank(source.name) && StringUtils.isNotBlank(source.url)) {
			try {
				URL url = new URL(source.url);
				String siteName = url.getHost();
				siteName = StringUtils.replace(siteName, "www.", "");
				source.name = siteName;
			} catch (Exception e) {
				//malformed url
			}
		}
		recipe.setSourceLink(source);

		recipe.setCookTime(readText(R.id.recipe_editor_tbCookTime, ""));
		recipe.setCoolTime(readText(R.id.recipe_editor_tbCoolingTime, ""));
		recipe.setMarinadeTime(readText(R.id.recipe_editor_tbMarinTime, ""));
		recipe.setPrepTime(readText(R.id.recipe_editor_tbPrepTime, ""));


		CategoryService tagManager = ServiceRegistry.getTagManager();
		List<Tag> tags = new ArrayList<Tag>();
		// Ids the tag manager no longer knows are skipped rather than saved as null.
		for (int tagId : selectedTagIds) {
			Tag tag = tagManager.getCategory(tagId);
			if (tag != null) tags.add(tag);
		}
		recipe.setTagList(tags);



		RecipeTextEditor ingredientsEditor = (RecipeTextEditor)this.findViewById(R.id.rcpeditor_editor_ingredients);
		// The same codecs as in onSaveInstanceState produce the stored ingredient and instruction
		// XML.
		recipe.setIngredients(IngredientsXmlCodec.serializeIngredients(ingredientsEditor));

		RecipeTextEditor instructionsEditor = (RecipeTextEditor)this.findViewById(R.id.rcpeditor_editor_instructions);
		recipe.setInstructions(InstructionsXmlCodec.serializeInstructions(instructionsEditor));


		recipe.getDetails().setServingSize(readText(R.id.recipe_editor_tbNutritionFor, ""));
		recipe.getDetails().setCalories(readText(R.id.recipe_editor_tbNutritionCalories, ""));
		recipe.getDetails().setProtein(readText(R.id.recipe_editor_tbNutritionProteins, ""));
		recipe.getDetails().setCarbohydrates(readText(R.id.recipe_editor_tbNutritionGlucides, ""));
		recipe.getDetails().setFat(readText(R.id.recipe_editor_tbNutritionLipides, ""));
		recipe.getDetails().setCholesterol(readText(R.id.recipe_editor_tbNutritionCholest, ""));
		recipe.getDetails().setFiber(readText(R.id.recipe_editor_tbNutritionFibers, ""));

		// The selector's picture model is set on the recipe as is.
		recipe.setPictures(this.getPictureSelector().getModel());

		return recipe;
	}

	private void setFormEnabled(boolean enable)
	{
		// The save item is updated only once the menu exists; onCreateOptionsMenu applies
		// dataLoaded when the menu is created later.
		if (optionsMenu != null)
			optionsMenu.findItem(R.id.rcpeditor_bt_save).setEnabled(enable);

		setEnabledRecursive(enable, (ViewGroup)findViewById(R.id.recipe_editor_form));
	}

	private void setEnabledRecursive(boolean enable, ViewGroup vg)
	{
		// Walks all descendants depth first; the container passed in is not itself changed, only
		// what is inside it.
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			child.setEnabled(enable);

			if (child instanceof ViewGroup)
				setEnabledRecursive(enable, (ViewGroup)child);
		}
	}

	/*
	 * Read text from a view safely
	 */
	private String readText(int idField, String defaultIfNull)
	{
		// A view with no text yields the default, so callers passing a non-null default always get
		// a string.
		CharSequence val = q.id(idField).getText();
		return val != null ? val.toString() : defaultIfNull;
	}

	private void showSource(NamedLink link) {
		this.source = link;

		// Stores the link even when null; the button shows the name, falls back to the URL when
		// the name is blank, and is emptied for null.
		if (source == null) {
			q.id(R.id.rcpeditor_select_source).text("");
		} else if (StringUtils.isNotBlank(source.getName())) {
			q.id(R.id.rcpeditor_select_source).text(source.getName());
		} else {
			q.id(R.id.rcpeditor_select_source).text(this.source.getUrl());
		}
	}

	private void showTags(int[] selectedTagIds) {
		this.selectedTagIds = selectedTagIds;
		if (this.selectedTagIds == null) {
			this.selectedTagIds = new int[] {};
		}
		StringBuilder buffer = new StringBuilder();
		for (int i=0 ; i < this.selectedTagIds.length ; ++i) {
			Tag tag = ServiceRegistry.getTagManager().getCategory(this.selectedTagIds[i]);
			// Only tags that are found and whose parent id is not -1 are listed; two such tags
			// give their labels joined by a comma and a space, and an empty array clears the text.
			if (tag != null && tag.getParent().getId() != -1) {
				if (buffer.length() > 0) buffer.append(", ");
				buffer.append(tag.getLabel());
			}
		}
		q.id(R.id.rcpeditor_tags).text(buffer.toString());
	}

	/**
	 * Turns each carriage return, line feed and tab into one space, so a title typed as a, CR LF,
	 * b comes back with two spaces between a and b.
	 */
	public String getTitleText(){
		String val = this.readText(R.id.recipe_editor_input_title, "");
		val = StringUtils.replace(val, "\r", " ");
		val = StringUtils.replace(val, "\n", " ");
		val = StringUtils.replace(val, "\t", " ");
		return val;
	}
	public void setTitleText(String title){
		q.id(R.id.recipe_editor_input_title).text(title);
	}

	/**
	 * Does nothing while populateFolders has set no adapter; the position comes from
	 * FolderAdapter.findFolderPosition.
	 */
	public void selectFolder(int idFolder) {
		final FolderAdapter folderAdapter = (FolderAdapter)this.getFolderSpinnerAq().getAdapter();
		if (folderAdapter == null) {
			return;
		}
		int pos = folderAdapter.findFolderPosition(idFolder);
		this.getFolderSpinnerAq().setSelection(pos);
	}

	public int getSelectedFolderId() {
		Folder folder = (Folder)this.getFolderSpinnerAq().getSelectedItem();
		// -1 when the spinner has no selection; this value then goes into the saved state and the
		// built recipe.
		return folder == null ? -1 : folder.getId();
	}
	public Spinner getFolderSpinnerAq() {
		return q.id(R.id.recipe_editor_input_cb_folders).getSpinner();
	}
	public ToggleButton getToggleButton(int id) {
		return (ToggleButton)q.id(id).getView();
	}

	public void showTaskProgress(RecipeSaveTask task) {
		// The dialog is indeterminate and uses the title and message the task carries; each call
		// replaces the stored reference.
		progressDialog = ProgressDialog.show(this, task.progressTitle, task.progressMessage, true);
	}

	public void dismissProgress() {
		// Does nothing when no dialog was shown or it is already closed; called from onPause and
		// when the task is done.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
