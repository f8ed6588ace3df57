/*
 * Declares the meal plan: a lookup from day to recipe ids, queried by Calendar date, reloaded on
 * demand, and edited by adding, removing or clearing a day's recipes.
 */
package com.teltevio.androidapp.services;

import android.util.SparseArray;

import java.util.Calendar;

public interface MealPlanService {

	public abstract boolean isLoaded();
	public abstract SparseArray<int[]> getLookup();
	public abstract int[] getRecipeIds(Calendar date);
	public abstract void reloadLookup();
	public abstract void addRecipe(int idRecipe, Calendar date) throws MealPlanServiceImpl.MealPlanFullException, Exception;

	public abstract void removeRecipe(int idRecipe, Calendar date) throws Exception;

	public abstract void clearDay(Calendar date) throws Exception;

}
