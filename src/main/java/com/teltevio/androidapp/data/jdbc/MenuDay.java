/*
 * Synced entity holding a recipe id and a day, filled and bound by the CIDRECIPE and DAY bindings
 * in ColumnMappers.
 */
package com.teltevio.androidapp.data.jdbc;

import com.teltevio.androidapp.items.SyncedEntity;

import java.util.Date;

class MenuDay extends SyncedEntity {

    private int recipeId;
    private Date day;

    public MenuDay() {
    }

    /**
     * The Date reference is stored as given, not copied.
     */
    public MenuDay(int idRecipe, Date day) {
        this.recipeId = idRecipe;
        this.day = day;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int idRecipe) {
        recipeId = idRecipe;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }
}
