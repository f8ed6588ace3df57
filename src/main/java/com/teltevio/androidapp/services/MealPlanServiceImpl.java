/*
 * Keeps an in-memory map from day keys (yyyymmdd ints) to fixed arrays of up to MAX_RECIPES recipe
 * ids, built from the meal plan rows of the synch log DAO. reloadLookup rebuilds the map on a
 * background task, swaps it in whole and posts a loaded event. The read methods getRecipeIds,
 * countRecipes and hasRecipe query whichever map is current. addRecipe, removeRecipe and clearDay
 * write through the DAO, commit or roll back through the data manager, start a reload, and post a
 * changed event on success.
 */
package com.teltevio.androidapp.services;

import android.util.SparseArray;

import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.data.SynchLogDao;
import com.teltevio.androidapp.data.jdbc.RowHandler;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.tasks.BackgroundTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import de.greenrobot.event.EventBus;

public class MealPlanServiceImpl
        implements MealPlanService {

    /**
     * Length of each day's array. On load, rows beyond this many for one day are dropped, and
     * addRecipe refuses to add past it.
     */
    public static final int MAX_RECIPES = 10;

    private static Calendar sharedCalendar = new GregorianCalendar();
    /**
     * The field is replaced rather than changed by reloadLookup. Free slots in each array hold 0,
     * the default for a new int array.
     */
    private SparseArray<int[]> dayRecipeLookup = new SparseArray<int[]>();

    private boolean loaded = false;

    @Override
    public SparseArray<int[]> getLookup() {
        return dayRecipeLookup;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    private SynchLogDao getMealPlanDao() {
        return ServiceRegistry.getDataManager().getSynchLogDao();
    }

    @Override
    public int[] getRecipeIds(Calendar day) {
        int dateAsNumber = toDateKey(day);
        // Returns the raw array, including its zero-filled free slots, or null when the day has no
        // rows.
        return getLookup().get(dateAsNumber);
    }

    /**
     * Counts only positive ids, so free slots are not counted, and a day with no entry gives 0.
     * For example, [12, 7, 0, 0, ...] gives 2.
     */
    public int countRecipes(Calendar day) {
        int dateAsNumber = toDateKey(day);
        int[] rcpIds = getLookup().get(dateAsNumber);
        int nbrRecipe = 0;
        if (rcpIds == null) {
            nbrRecipe = 0;
        } else {
            for (int i=0; i < rcpIds.length; i++) {
                if (rcpIds[i] > 0) {
                    nbrRecipe++;
                }
            }
        }
        return nbrRecipe;
    }

    /**
     * Scans every slot. A recipeId of 0 would therefore match a free slot.
     */
    public boolean hasRecipe(int recipeId, Calendar day) {
        int dateAsNumber = toDateKey(day);
        int[] rcpIds = getLookup().get(dateAsNumber);
        if (rcpIds != null) {
            for (int i=0; i < rcpIds.length; i++) {
                if (rcpIds[i] == recipeId) {
                    return true;
                }
            }
        }
        return false;
    }

    // Encodes the day as yyyymmdd
    public static int toDateKey(Calendar calendar) {
        // MONTH is zero-based, hence the +1 below. Day 5 of Calendar.MONTH 2 in year Y encodes as
        // Y*10000 + 300 + 5, which is Y*10000 + 305.
        int date = calendar.get(Calendar.YEAR) * 10000;
        date += (calendar.get(Calendar.MONTH) + 1) * 100;
        date += calendar.get(Calendar.DATE);
        return date;
    }

    @Override
    public void reloadLookup() {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void runInBackground(Void... params)
                    throws Exception
            {
                // The map is filled in a local variable, so readers keep seeing the old map until
                // the assignment at the end.
                final SparseArray<int[]> loadingMenuDayLookup = new SparseArray<int[]>();
                // One calendar is reused for every row, and each row sets its time before the key
                // is taken.
                final Calendar calendar = new GregorianCalendar();
                getMealPlanDao().forEachRow(new RowHandler() {
                    @Override
                    public boolean handleRow(ResultSet rs)
                            throws SQLException
                    {
                        // Column 1 holds the recipe id and column 2 the day.
                        int recipeId = rs.getInt(1);
                        java.sql.Date sqlDate =  rs.getDate(2);
                        calendar.setTime(sqlDate);

                        int dateAsNumber = toDateKey(calendar);
                        int[] recipes = loadingMenuDayLookup.get(dateAsNumber);
                        // The first row for a day allocates the array and puts its recipe in slot
                        // 0.
                        if (recipes == null) {
                            recipes = new int[MAX_RECIPES];
                            recipes[0] = recipeId;
                            loadingMenuDayLookup.put(dateAsNumber, recipes);
                        } else {
                            // first free slot; the recipe is dropped when the day is full
                            int i = 0;
                            while ((i < recipes.length) && (recipes[i] != 0)) {
                                i++;
                            }
                            if (i < recipes.length) {
                                recipes[i] = recipeId;
                            }
                        }
                        return true;
                    }
                });
                // The finished map replaces the old one in a single assignment, and loaded is set
                // only after that.
                dayRecipeLookup = loadingMenuDayLookup;
                loaded = true;
                // Listeners get the loaded event only after the new lookup has been swapped in.
                EventBus.getDefault().post(new EventMessages.MealPlanLoadedEvent());
                return null;
            }
        }.execute();
    }

    @Override
    public void addRecipe(int recipeId, Calendar day)
            throws MealPlanFullException, Exception
    {
        boolean success = false;
        // Adding a recipe already planned for that day does nothing: there is no write and no
        // event.
        if (hasRecipe(recipeId, day)) {
             return;
        }
        // The day counts as full when all MAX_RECIPES slots are non-zero, and it is rejected
        // before anything is written. Both checks read the in-memory lookup, so they reflect the
        // last finished reload.
        if (countRecipes(day) == MAX_RECIPES) {
            throw new MealPlanFullException();
        }

        try {
            // The DAO write and the commit go through the data manager. On any failure it is
            // rolled back and the exception rethrown, so no event is posted.
            getMealPlanDao().addMenuDay(recipeId, day.getTime());
            ServiceRegistry.getDataManager().commit();
            // The reload runs in the background, so the lookup may not show this change yet when
            // the changed event fires.
            reloadLookup();
            success = true;
        } catch (Exception ex) {
            ServiceRegistry.getDataManager().rollback();
            throw ex;
        }

        if (success) {
            EventBus.getDefault().post(new EventMessages.MealPlanChangedEvent());
        }
    }

    @Override
    public void clearDay(Calendar day)
            throws Exception
    {
        boolean success = false;
        try {
            int dayAsNumber = toDateKey(day);
            // Ids come from the in-memory lookup. Each is resolved through the recipe cache
            // because deleteMenuDay takes a RecipeSnapshot, and ids the cache does not resolve are
            // skipped.
            int[] recipeIds = dayRecipeLookup.get(dayAsNumber);
            for (int id : recipeIds) {
                RecipeSnapshot rcp = ServiceRegistry.getRecipeManager().getCachedRecipe(id);
                if (rcp != null) {
                    getMealPlanDao().deleteMenuDay(rcp, day.getTime());
                }
            }

            ServiceRegistry.getDataManager().commit();
            reloadLookup();
            success = true;
        } catch (Exception ex) {
            ServiceRegistry.getDataManager().rollback();
        }

        if (success) {
            EventBus.getDefault().post(new EventMessages.MealPlanChangedEvent());
        }
    }

    @Override
    public void removeRecipe(int idRecipe, Calendar date)
            throws Exception
    {
        boolean success = false;
        try {
            RecipeSnapshot rcp = ServiceRegistry.getRecipeManager().getCachedRecipe(idRecipe);
            // A recipe that is not in the cache is skipped, yet success is still set and the changed
            // event still fires.
            if (rcp != null) {
                getMealPlanDao().deleteMenuDay(rcp, date.getTime());
                ServiceRegistry.getDataManager().commit();
                reloadLookup();
            }
            success = true;
        } catch (Exception ex) {
            ServiceRegistry.getDataManager().rollback();
            throw ex;
        }

        if (success) {
            EventBus.getDefault().post(new EventMessages.MealPlanChangedEvent());
        }

    }

    /**
     * Thrown by addRecipe when the day already holds MAX_RECIPES ids, so callers can catch it
     * apart from other failures.
     */
    public static class MealPlanFullException
            extends Exception
    {

    }

}
