/*
 * A plain holder of nutrition values, all kept as text, so nothing here parses, validates or
 * converts them. Every field starts null until set.
 */
package com.teltevio.androidapp.items;

public class NutritionFacts {
	
	/**
	 * Strings rather than numbers, so each value is returned exactly as it was stored.
	 */
	private String servingSize;
	private String calories;
	private String fat;
	private String carbohydrates;
	private String protein;
	private String cholesterol;
	private String fiber;
	
	public String getServingSize() {
		return servingSize;
	}
	
	public void setServingSize(String servingSize) {
		this.servingSize = servingSize;
	}
	
	public String getCalories() {
		return calories;
	}
	
	public void setCalories(String calories) {
		this.calories = calories;
	}
	
	public String getFat() {
		return fat;
	}
	
	public void setFat(String fat) {
		this.fat = fat;
	}
	
	public String getCarbohydrates() {
		return carbohydrates;
	}
	
	public void setCarbohydrates(String carbohydrates) {
		this.carbohydrates = carbohydrates;
	}
	
	public String getProtein() {
		return protein;
	}
	
	public void setProtein(String protein) {
		this.protein = protein;
	}
	
	public String getCholesterol() {
		return cholesterol;
	}
	
	public void setCholesterol(String cholesterol) {
		this.cholesterol = cholesterol;
	}
	
	public String getFiber() {
		return fiber;
	}
	
	public void setFiber(String fiber) {
		this.fiber = fiber;
	}
}
