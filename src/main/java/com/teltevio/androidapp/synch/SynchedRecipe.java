/*
 * Holds a synchronized recipe's local integer id, its UUID entity id and a day stored as separate
 * year, month and day numbers, in addition to the fields it inherits from SyncedEntity.
 */
package com.teltevio.androidapp.synch;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import com.teltevio.androidapp.items.SyncedEntity;

public class SynchedRecipe extends SyncedEntity {
    private int localRecipeId;
    private UUID entityRecipeId;
    private int year;
    private int month;
    private int day;

    public int getLocalRecipeId() {
        return localRecipeId;
    }
    
    public void setLocalRecipeId(int localRecipeId) {
        this.localRecipeId = localRecipeId;
    }
    
    public UUID getEntityRecipeId() {
        return entityRecipeId;
    }
    
    public void setEntityRecipeId(UUID entityRecipeId) {
        this.entityRecipeId = entityRecipeId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Month is stored one-based, but GregorianCalendar counts months from 0, hence month-1: month
     * 3 becomes index 2, March. The time is midnight in the default time zone.
     */
    public Date getDate() {
        return new GregorianCalendar(year, month-1, day).getTime();
    }
}
