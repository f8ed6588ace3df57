/*
 * Presents an endlessly scrolling list of days, each showing the recipes planned for it, and
 * accepts recipes dragged onto a day. Row positions map to dates around midnight of the day the
 * adapter was built, with position 50000 as that day. The huge item count lets the user scroll in
 * both directions. Clicking a day sets the date search filter, while adding, removing or clearing
 * recipes runs the meal plan service in background tasks. Recipe save or delete events reload the
 * plan lookup, and the adapter redraws on the plan service's loaded and changed events; register
 * and unregister must be called in pairs.
 */
package com.teltevio.androidapp.browser.filter;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.services.MealPlanService;
import com.teltevio.androidapp.services.MealPlanServiceImpl;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.SearchResult;
import com.teltevio.androidapp.tasks.BackgroundTask;
import com.teltevio.androidapp.tasks.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarFilterView extends ListView implements View.OnDragListener, AdapterView.OnItemClickListener {
    /**
     * Created once with the view, so its base date stays fixed and rows keep their day even if the
     * view lives past midnight.
     */
    private final CalendarAdapter dayAdapter = new CalendarAdapter();

    public CalendarFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setAdapter(dayAdapter);

        // Puts position 49998 at the top, two days before the base date, so the base day appears
        // as the third row.
        setSelection(49998);
        setOnDragListener(this);
        setOnItemClickListener(this);
    }

    /**
     * Does nothing when the main service is not running, so the lookup stays as it was.
     */
    public void refreshMenu() {
        if (CollectionneurApp.isMainServiceRunning()) {
            ServiceRegistry.getMealPlanService().reloadLookup();
        }
    }

    /**
     * Subscribes this view to recipe events and the adapter to meal plan events, then reloads the
     * lookup at once.
     */
    public void register() {
        EventBus.getDefault().register(this, EventMessages.RecipeSavedEvent.class);
        EventBus.getDefault().register(this, EventMessages.RecipeDeletedEvent.class);
        // The adapter handles both meal plan events itself, so unregister must undo both this
        // view and dayAdapter.
        EventBus.getDefault().register(dayAdapter, EventMessages.MealPlanLoadedEvent.class);
        EventBus.getDefault().register(dayAdapter, EventMessages.MealPlanChangedEvent.class);
        refreshMenu();
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(dayAdapter);
    }

    /**
     * Both handlers reload the plan lookup off the UI thread after a recipe is saved or deleted.
     */
    public void onEventBackgroundThread(EventMessages.RecipeSavedEvent event) {
        refreshMenu();
    }
    public void onEventBackgroundThread(EventMessages.RecipeDeletedEvent event) {
        refreshMenu();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openDay(position);
    }

    /**
     * The clicked position becomes a date through the same offset rule the rows use, so the filter
     * gets exactly the day shown.
     */
    private void openDay(int position) {
        Calendar date = dayAdapter.getDateAt(position);
        ServiceRegistry.getSearchFilters().setDate(date);
    }


    @Override
    public boolean onDrag(View v, DragEvent event) {
        int x;
        int y;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true only for a clip labeled "drag recipe" makes the list accept just
                // recipe drags; for any other drag it gets no further events, including the drop.
                String label = event.getClipDescription().getLabel().toString();
                return StringUtils.equals(label, "drag recipe");

            case DragEvent.ACTION_DROP:
                // Get dropped position
                x = (int) event.getX();
                y = (int) event.getY();
                int position = pointToPosition(x, y);
                // A drop between rows falls on no day.
                if (position == INVALID_POSITION)
                    break;

                Calendar droppedDate = dayAdapter.getDateAt(position);

                // Get drag data
                String strId = event.getClipData().getItemAt(0).getText().toString();
                // The first clip item's text must be the decimal recipe id; parseInt throws on any
                // other text.
                int recipeId = Integer.parseInt(strId);

                addRecipeToDay(recipeId, droppedDate);
                break;
        }
        // Every action other than drag start reports handled, including drops that fall between
        // rows.
        return true;
    }


    /**
     * Adds the recipe on a background task; a full day is reported as a toast by the task's error
     * handler.
     */
    public void addRecipeToDay(int recipeId, Calendar day) {
        new ApplyDateFilterTask().execute(recipeId, day);
    }
    /**
     * Reloads the plan lookup in the background.
     */
    public void refreshDay(Calendar day) {
        new RefreshDayTask().execute(day);
    }
    /**
     * Runs ScheduleRecipeTask, whose body removes the recipe from that day's plan.
     */
    public void removeRecipe(int recipeId, Calendar day) {
        new ScheduleRecipeTask().execute(recipeId, day);
    }
    public void removeAllRecipes(Calendar day) {
        new RemoveAllRecipesTask().execute(day);
    }

    /**
     * Reloads the lookup when the service runs, and redraws the visible rows right away from the
     * current lookup.
     */
    public void refreshCalendar() {
        refreshMenu();
        dayAdapter.notifyDataSetChanged();
    }

    //adapter backing the list of days
    public static class CalendarAdapter extends BaseAdapter {
        protected LayoutInflater inflater = LayoutInflater.from(CollectionneurApp.getInstance());
        private MealPlanService planner;
        /**
         * Set to midnight of the construction day; getDateAt clones it, so rows never change it.
         */
        private Calendar baseDate;
        private SimpleDateFormat dayFormat;

        public CalendarAdapter() {
            baseDate =  GregorianCalendar.getInstance();
            baseDate.set(Calendar.HOUR_OF_DAY, 0);
            baseDate.set(Calendar.MINUTE, 0);
            baseDate.set(Calendar.SECOND, 0);
            baseDate.set(Calendar.MILLISECOND, 0);

            // "EEEE" gives the full weekday name in the default locale, such as Sunday.
            dayFormat = new SimpleDateFormat("EEEE");
        }

        /**
         * Caches the service after the first non-null lookup; until then each call asks the
         * registry again and may return null.
         */
        private MealPlanService getPlanner() {
            if (planner == null) {
                planner = ServiceRegistry.getMealPlanService();
            }
            return planner;
        }

        /**
         * Redraws all rows, then reruns the last search if it was filtered to a menu day, so that
         * result list matches the reloaded plan.
         */
        public void onEventMainThread(EventMessages.MealPlanLoadedEvent event) {
            notifyDataSetChanged();
            // a grid filtered on a day lists that day's plan as it is now
            SearchResult last = ServiceRegistry.getSearchManager().getLastResult();
            if (last != null && last.getQuery().getMenuDay() != null) {
                ServiceRegistry.getSearchManager().resubmitLast();
            }
        }
        public void onEventMainThread(EventMessages.MealPlanChangedEvent event) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A fake, near-endless count; with the 50000 offset it allows 50000 days before the
            // base date and about two billion after it.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions; dates come from getDateAt.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Calendar getDateAt(int position) {
            // Example: position 50003 gives an offset of 3, that is 3 days after the base date;
            // 49998 gives two days before.
            int dayOffset = position-50000;
            // Cloning keeps baseDate unchanged, and Calendar.add rolls into the next month or year
            // when an offset crosses a month end.
            Calendar date = (Calendar)baseDate.clone();
            date.add(Calendar.DATE, dayOffset);
            return date;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RecipeRowHolder viewHolder;

            // Only new rows are inflated and get a holder; recycled rows reuse the holder stored
            // in their tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_calendar_day, null);
                viewHolder = new RecipeRowHolder();
                viewHolder.dayTitle = (TextView) convertView.findViewById(R.id.item_calendar_day_daytitle);
                viewHolder.dayDate = (TextView) convertView.findViewById(R.id.item_calendar_day_daydate);
                viewHolder.noRecipeMarker = (TextView) convertView.findViewById(R.id.item_calendar_day_norecipe);

                // The ten cells are the most recipes one row can show, one per plan slot.
                viewHolder.cells[0] = (TextView) convertView.findViewById(R.id.item_calendar_day_item1);
                viewHolder.cells[1] = (TextView) convertView.findViewById(R.id.item_calendar_day_item2);
                viewHolder.cells[2] = (TextView) convertView.findViewById(R.id.item_calendar_day_item3);
                viewHolder.cells[3] = (TextView) convertView.findViewById(R.id.item_calendar_day_item4);
                viewHolder.cells[4] = (TextView) convertView.findViewById(R.id.item_calendar_day_item5);
                viewHolder.cells[5] = (TextView) convertView.findViewById(R.id.item_calendar_day_item6);
                viewHolder.cells[6] = (TextView) convertView.findViewById(R.id.item_calendar_day_item7);
                viewHolder.cells[7] = (TextView) convertView.findViewById(R.id.item_calendar_day_item8);
                viewHolder.cells[8] = (TextView) convertView.findViewById(R.id.item_calendar_day_item9);
                viewHolder.cells[9] = (TextView) convertView.findViewById(R.id.item_calendar_day_item10);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (RecipeRowHolder) convertView.getTag();
            }

            //calculating date
            Calendar date = getDateAt(position);
            // Both branches set the typeface, because a recycled row may still carry the bold
            // style from an earlier Sunday.
            if(date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                //highlighting sundays
                viewHolder.dayTitle.setTypeface(null, Typeface.BOLD);
                viewHolder.dayDate.setTypeface(null, Typeface.BOLD);
            }
            else {
                viewHolder.dayTitle.setTypeface(null, Typeface.NORMAL);
                viewHolder.dayDate.setTypeface(null, Typeface.NORMAL);
            }

            //setting texts
            MealPlanService menuManager = getPlanner();
            // Without a planner the recipe cells are left as they were, which on a recycled row
            // means another day's content.
            if(menuManager != null) {
                // The date is turned into the lookup's integer key, and the lookup maps that key
                // to the day's array of recipe slot ids.
                int dateAsNumber = MealPlanServiceImpl.toDateKey(date);
                int[] recipeList = menuManager.getLookup().get(dateAsNumber);
                // A day with no entry shows the no-recipe marker and hides every cell.
                if (recipeList != null) {
                    viewHolder.noRecipeMarker.setVisibility(View.GONE);
                    for(int i=0; i < recipeList.length; i++) {
                        // A slot above zero holds a recipe id shown by its cached title; zero or
                        // below marks an empty slot, whose cell is cleared and hidden.
                        if(recipeList[i] > 0) {
                            viewHolder.cells[i].setText(ServiceRegistry.getRecipeManager().getCachedRecipe(recipeList[i]).getTitle());
                            viewHolder.cells[i].setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.cells[i].setText(null);
                            viewHolder.cells[i].setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    viewHolder.noRecipeMarker.setVisibility(View.VISIBLE);
                    for(int i=0; i < viewHolder.cells.length; i++) {
                        viewHolder.cells[i].setVisibility(View.GONE);
                    }
                }
            }
            // Title and date are set for every row, even when no planner is available yet.
            viewHolder.dayTitle.setText(dayFormat.format(date.getTime()));
            viewHolder.dayDate.setText(DateFormatter.format(date.getTimeInMillis(), DateUtils.FORMAT_NO_YEAR));

            return convertView;
        }
    }

    static class RefreshDayTask extends BackgroundTask<Calendar,Void,Void> {
        @Override
        protected Void runInBackground(Calendar... params) throws Exception {
            ServiceRegistry.getMealPlanService().reloadLookup();
            return null;
        }
    }

    static class RemoveAllRecipesTask extends BackgroundTask<Calendar,Void,Void> {
        @Override
        protected Void runInBackground(Calendar... params) throws Exception {
            // Clears every recipe planned for the day given as the first parameter.
            ServiceRegistry.getMealPlanService().clearDay(params[0]);
            return null;
        }
    }

    static class ScheduleRecipeTask extends BackgroundTask {

        @Override
        protected Object runInBackground(Object[] params) throws Exception {
            return removeRecipe(params);
        }

        protected Void removeRecipe(Object... params) throws Exception {
            // Parameters must come as (recipe id, Calendar), in that order, as removeRecipe
            // passes them. A different type throws ClassCastException inside the task.
            int recipeId = (int)params[0];
            Calendar date = (Calendar)params[1];
            ServiceRegistry.getMealPlanService().removeRecipe(recipeId, date);
            return null;
        }
    }

    public static class ApplyDateFilterTask extends BackgroundTask {
        @Override
        protected Object runInBackground(Object[] params) throws Exception {
            return addRecipe(params);
        }

        protected Void addRecipe(Object... params) throws Exception {
            // Expects (recipe id, Calendar) in that order, as addRecipeToDay passes them; the id
            // is unboxed from an Integer.
            int recipeId = (int)params[0];
            Calendar date = (Calendar)params[1];
            ServiceRegistry.getMealPlanService().addRecipe(recipeId, date);
            return null;
        }

        @Override
        protected void onError(Exception e) {
            // A full day shows a long toast; every other error goes to the base task's default
            // handling.
            if(e instanceof MealPlanServiceImpl.MealPlanFullException) {
                Toast.makeText(CollectionneurApp.getInstance(), CollectionneurApp.getInstance().getString(R.string.calendar_frag_too_many_recipes), Toast.LENGTH_LONG).show();
            }
            else {
                super.onError(e);
            }
        }
    }
}
