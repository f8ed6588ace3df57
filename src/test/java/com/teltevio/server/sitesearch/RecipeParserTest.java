/*
 * Parses one site recipe record built with every field set and checks that RecipeParser.parse maps
 * each field onto FullRecipe and its NutritionFacts, while handing the picture back as separate
 * bytes in ParseResult.imageData.
 */
package com.teltevio.server.sitesearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.NutritionFacts;
import com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipeParserTest {

  @After
  public void tearDown() throws Exception {
    // TestSupport.reset runs after each test, as in the other test classes.
    TestSupport.reset();
  }

  @Test
  public void fullRecordGivesANewRecipeWithEveryFieldAndThePicture() throws Exception {
    byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
    byte[] data = SiteRecipeData.newBuilder().setOriginalRecipeId("101").setSiteId(1).setTitle("Tarte aux pommes")
        .setPresentation("Une tarte simple.").setPortionName("6 parts").setPrepTime("20 min").setCookTime("35 min")
        .setMarinadeTime("1 h").setCoolingTime("2 h").setIngredients("4 pommes\n50 g de sucre").setInstructions("Étaler.\nCuire.")
        .setRating(4).setNutritionFor("1 part").setNutritionCalories("280 kcal").setNutritionLipides("12 g")
        .setNutritionGlucides("40 g").setNutritionProtein("3 g").setNutritionCholest("30 mg").setNutritionFibers("2 g")
        .setUrl("https://cuisine.example/tarte.html").setImage1(ByteString.copyFrom(picture)).setHasPic(true)
        .build().toByteArray();

    RecipeParser.ParseResult result = RecipeParser.parse(data);

    FullRecipe recipe = result.recipe;
    // The parser leaves the id at -1, the id this test expects for a new recipe.
    assertEquals(-1, recipe.getId());
    // Comparing the fields as lists reports every wrong field in one failure; the rating, site id
    // and original id are set in the record but not checked here.
    assertEquals(Arrays.asList("Tarte aux pommes", "Une tarte simple.", "6 parts", "20 min", "35 min", "1 h", "2 h",
        "4 pommes\n50 g de sucre", "Étaler.\nCuire.", "https://cuisine.example/tarte.html"),
        Arrays.asList(recipe.getTitle(), recipe.getPresentation(), recipe.getPortionName(), recipe.getPrepTime(),
            recipe.getCookTime(), recipe.getMarinadeTime(), recipe.getCoolTime(), recipe.getIngredients(),
            recipe.getInstructions(), recipe.getSourceLink().getUrl()));
    NutritionFacts facts = recipe.getDetails();
    // The record's lipides, glucides and cholest fields map to fat, carbohydrates and cholesterol.
    assertEquals(Arrays.asList("1 part", "280 kcal", "12 g", "40 g", "3 g", "30 mg", "2 g"),
        Arrays.asList(facts.getServingSize(), facts.getCalories(), facts.getFat(), facts.getCarbohydrates(),
            facts.getProtein(), facts.getCholesterol(), facts.getFiber()));
    // The picture must come back byte for byte as it was stored in image1.
    assertArrayEquals(picture, result.imageData);
  }
}
