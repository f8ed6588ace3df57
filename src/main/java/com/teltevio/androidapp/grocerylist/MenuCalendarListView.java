/*
 * Shows a scrolling list of days, one row per day, each with the recipes the meal plan holds for
 * that day. The adapter reports a huge count and treats position 50000 as today, so the user can
 * scroll far into the past and the future. attach builds the adapter and scrolls to two days
 * before today. resume registers on the EventBus and asks the meal plan service to load if needed;
 * after that, loaded or changed meal plans redraw the rows until detach unregisters. Each row
 * keeps a DayViewHolder and adds one RecipeIngredientsCalendarView per nonzero recipe ID found for
 * its date.
 */
package com.teltevio.androidapp.grocerylist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.services.MealPlanService;
import com.teltevio.androidapp.services.MealPlanServiceImpl;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.tasks.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MenuCalendarListView extends ListView implements SideView
{
    public MenuCalendarListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MenuCalendarListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MenuCalendarListView(Context context)
    {
        super(context);
    }

    /**
     * Null until attach, which is why the event handlers test it before use.
     */
    private DayAdapter dayAdapter;

    @Override
    public void attach(Fragment f, GroceryListEditor groceryListEditor) {
        dayAdapter = new DayAdapter(f.getActivity(), groceryListEditor);
        setAdapter(dayAdapter);
        // The adapter is also the recycler listener, so recipe views in rows that leave the screen
        // get released.
        setRecyclerListener(dayAdapter);
        // start two days before today
        setSelection(DayAdapter.BASE_SCROLLPOS - 2);
    }

    @Override
    public void resume(Fragment f) {
        // Registered once per event type; detach removes all three with a single unregister call.
        EventBus.getDefault().register(this, EventMessages.MealPlanLoadedEvent.class);
        EventBus.getDefault().register(this, EventMessages.MealPlanChangedEvent.class);
        EventBus.getDefault().register(this, EventMessages.ServiceRunningEvent.class);
        loadMenuIfNeeded();
    }

    private void loadMenuIfNeeded() {
        // Reloads only when the plan is not loaded yet and the main service is running; otherwise
        // a later ServiceRunningEvent repeats this check.
        if (!ServiceRegistry.getMealPlanService().isLoaded() && CollectionneurApp.isMainServiceRunning()) {
            ServiceRegistry.getMealPlanService().reloadLookup();
        }

    }

    @Override
    public void detach(Fragment f) {
        EventBus.getDefault().unregister(this);
    }


    /** EventBus handlers *****/
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(EventMessages.ServiceRunningEvent e)  {
        loadMenuIfNeeded();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(EventMessages.MealPlanLoadedEvent e)  {
        if (dayAdapter != null) {
            // Redraws the visible rows, which reread the lookup for each date.
            dayAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(EventMessages.MealPlanChangedEvent e)  {
        if (dayAdapter != null) {
            dayAdapter.notifyDataSetChanged();
        }
    }



    class DayAdapter extends BaseAdapter implements RecyclerListener {
        // list position that shows today
        static final int BASE_SCROLLPOS = 50000;

        /**
         * -1 means not read yet; the first inflated row supplies the theme's default title color.
         */
        private int defaultTextColor = -1;
        private int todayColor = -1;
        private String todayLabel = null;
        private LayoutInflater inflater;
        private GroceryListEditor editor;
        private Calendar baseDate;
        private SimpleDateFormat dayNameFormat;
        private DateFormatter dateFormatter;
        private MealPlanService menuManager;

        public DayAdapter(Activity act, GroceryListEditor groceryListEditor) {
            inflater = LayoutInflater.from(act);
            editor = groceryListEditor;

            // Today at midnight, fixed when the adapter is created; every row date is a whole-day
            // offset from it.
            baseDate = GregorianCalendar.getInstance();
            baseDate.set(Calendar.HOUR_OF_DAY, 0);
            baseDate.set(Calendar.MINUTE, 0);
            baseDate.set(Calendar.SECOND, 0);
            baseDate.set(Calendar.MILLISECOND, 0);
            dayNameFormat = new SimpleDateFormat("EEEE");
            dateFormatter = new DateFormatter();

            final Resources resources = CollectionneurApp.getInstance().getResources();
            todayColor = resources.getColor(android.R.color.holo_red_dark);
            todayLabel = resources.getString(R.string.today);
        }

        private MealPlanService getMenuManager() {
            // Resolved lazily on first use and then cached.
            if (menuManager == null) {
                menuManager = ServiceRegistry.getMealPlanService();
            }
            return menuManager;
        }

        public Calendar getDateForPosition(int position) {
            // One day per row: position 50003 is three days after the base date.
            int amountCalendarOffset = position - BASE_SCROLLPOS;
            // Works on a copy so baseDate stays unchanged; e.g. position 49998 gives two days
            // before baseDate, and add with DAY_OF_YEAR carries across month and year ends.
            final Calendar cal = (Calendar) baseDate.clone();
            cal.add(Calendar.DAY_OF_YEAR, amountCalendarOffset);
            return cal;
        }

        @Override
        public int getCount()
        {
            // We make it maximally large
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position)
        {
            // The position serves as both item and ID, since each position maps to exactly one
            // day.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            GridLayout view = null;
            DayViewHolder viewHolder = null;


            if (convertView == null) {
                // Inflated without a parent; the holder is stored as the view's tag so a recycled
                // row can find its fields.
                view = (GridLayout) inflater.inflate(R.layout.item_calendar_day_for_grocery, null);

                viewHolder = new DayViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.item_calendar_day_daytitle);
                viewHolder.dateLabel = (TextView) view.findViewById(R.id.item_calendar_day_daydate);
                viewHolder.noRecipeLabel = (TextView) view.findViewById(R.id.item_calendar_day_norecipe);
                viewHolder.recipeViews = new ArrayList<RecipeIngredientsCalendarView>();

                view.setTag(viewHolder);

                if (defaultTextColor == -1) {
                    defaultTextColor = viewHolder.title.getTextColors().getDefaultColor();
                }
            }
            else
            {
                view = (GridLayout) convertView;
                viewHolder = (DayViewHolder) view.getTag();
            }


            Calendar date = getDateForPosition(position);


            // make sundays bold
            if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                viewHolder.title.setTypeface(null, Typeface.BOLD);
                viewHolder.dateLabel.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.title.setTypeface(null, Typeface.NORMAL);
                viewHolder.dateLabel.setTypeface(null, Typeface.NORMAL);
            }

            // change and display today's label
            if (position == BASE_SCROLLPOS) {
                // Only position 50000 gets the highlight color and the today label. Every other
                // row resets both, because a recycled row may have shown today before.
                viewHolder.title.setTextColor(todayColor);
                viewHolder.dateLabel.setTextColor(todayColor);

                viewHolder.title.setText(todayLabel);
            } else {
                viewHolder.title.setTextColor(defaultTextColor);
                viewHolder.dateLabel.setTextColor(defaultTextColor);

                viewHolder.title.setText(dayNameFormat.format(date.getTime()));

            }

            // show date
            viewHolder.dateLabel.setText(dateFormatter.format(date.getTimeInMillis(), DateUtils.FORMAT_NO_YEAR));

            // Recipe views of the date this row showed before are removed first; otherwise a
            // recycled row would keep them next to the new ones.
            for (RecipeIngredientsCalendarView recipeView : viewHolder.recipeViews) {
                view.removeView(recipeView);
            }
            viewHolder.recipeViews.clear();

            // With no service, the recipe views stay removed and the no-recipe label keeps its
            // previous visibility.
            MealPlanService menuService = getMenuManager();
            if (menuService != null) {
                int dateToInt = MealPlanServiceImpl.toDateKey(date);
                // The lookup maps a date key to the recipe IDs planned for that day; no entry
                // means nothing is planned for the date.
                int[] ids = menuService.getLookup().get(dateToInt);

                if (ids != null) {

                    viewHolder.noRecipeLabel.setVisibility(View.GONE);

                    for (int i = 0; i < ids.length; i++) {
                        // IDs equal to zero get no recipe view.
                        if (ids[i] != 0) {
                            RecipeIngredientsCalendarView newRecipeView = (RecipeIngredientsCalendarView) inflater.inflate(R.layout.recipe_ingredients_calendar_view, null);
                            newRecipeView.setIngredientEditor(editor);
                            // Each recipe view takes a new grid row, spans two columns and fills
                            // the row width.
                            GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
                            GridLayout.Spec colSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);
                            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec, colSpec);
                            lp.setGravity(Gravity.FILL_HORIZONTAL);
                            view.addView(newRecipeView, lp);
                            viewHolder.recipeViews.add(newRecipeView);
                            // Loads after the view is added, because the asynchronous result only
                            // sets the title once the view has a parent and is shown.
                            newRecipeView.loadRecipe(ids[i]);
                        }
                    }
                } else {
                    viewHolder.noRecipeLabel.setVisibility(View.VISIBLE);
                }
            }



            return view;
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            // Called when a row leaves the screen. The recipe views are only released here;
            // getView removes them from the row when it is reused.
            DayViewHolder viewHolder = (DayViewHolder) view.getTag();
            if (viewHolder != null && viewHolder.recipeViews != null) {
                for (RecipeIngredientsCalendarView recipeView : viewHolder.recipeViews) {
                    recipeView.release();
                }
            }


        }
    }
}
