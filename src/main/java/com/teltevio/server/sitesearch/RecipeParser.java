/*
 * Turns a serialized SiteRecipeData protobuf message into a new FullRecipe plus the raw bytes of
 * its first image, copying each field one to one. Each call builds its own ParseResult, and the
 * caller owns both parts.
 */
package com.teltevio.server.sitesearch;

import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.NutritionFacts;
import com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData;

/**
 * Reads a recipe record sent by the import host into a new recipe and its picture bytes.
 */
public class RecipeParser {

	/**
	 * Plain holder for the built recipe and its image bytes; parse fills both before it returns.
	 */
	public static class ParseResult {
		public FullRecipe recipe;
		public byte[] imageData;
	}

	public static ParseResult parse(byte[] data) throws Exception {
		// parseFrom throws on bytes that do not form a valid message, and parse lets that
		// exception pass to its caller.
		SiteRecipeData d = SiteRecipeData.parseFrom(data);
		FullRecipe recipe = new FullRecipe();
		recipe.setTitle(d.getTitle());
		recipe.setPresentation(d.getPresentation());
		recipe.setPortionName(d.getPortionName());
		recipe.setPrepTime(d.getPrepTime());
		recipe.setCookTime(d.getCookTime());
		recipe.setMarinadeTime(d.getMarinadeTime());
		recipe.setCoolTime(d.getCoolingTime());
		recipe.setIngredients(d.getIngredients());
		recipe.setInstructions(d.getInstructions());
		// The nutrition values go into the object the recipe itself returns, so they stay attached
		// to this recipe.
		NutritionFacts nutrition = recipe.getDetails();
		nutrition.setServingSize(d.getNutritionFor());
		nutrition.setCalories(d.getNutritionCalories());
		nutrition.setFat(d.getNutritionLipides());
		nutrition.setCarbohydrates(d.getNutritionGlucides());
		nutrition.setProtein(d.getNutritionProtein());
		nutrition.setCholesterol(d.getNutritionCholest());
		nutrition.setFiber(d.getNutritionFibers());
		recipe.getSourceLink().setUrl(d.getUrl());

		ParseResult result = new ParseResult();
		result.recipe = recipe;
		result.imageData = d.getImage1().toByteArray();
		return result;
	}
}
