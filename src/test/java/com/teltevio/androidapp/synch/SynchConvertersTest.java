/*
 * Checks that synch entities survive a trip through the protocol messages and back. synched()
 * gives each entity a random synch id, its insert and update times and its local-change flag. The
 * first test sends a recipe through serializeRecipe and reads it back with toRecipe. The second
 * sends a ClientChangeSet through UploadChangeSetBuilder, then feeds the same change set back in a
 * DownloadChangeSetData and reads it with DownloadChangeSetParser. After each test,
 * TestSupport.reset runs so nothing one test leaves behind reaches the next.
 */
package com.teltevio.androidapp.synch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.NamedLink;
import com.teltevio.androidapp.items.NutritionFacts;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.synch.SynchEntityRef.TableType;
import com.teltevio.server.synch.protobuf241.Messages;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The converters between the app's entities and the protocol messages, there and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchConvertersTest {

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /**
   * Inserted and updated times both get insertedOn. In these tests an insertedOn of 0 marks an
   * entity the server has never stamped, and 1000 marks one it knows.
   */
  private static <T extends com.teltevio.androidapp.items.SyncedEntity> T synched(T entity, long insertedOn, boolean localChange) {
    entity.setEntityId(UUID.randomUUID());
    entity.setInsertedOn(insertedOn);
    entity.setUpdatedOn(insertedOn);
    entity.setLocalChange(localChange);
    return entity;
  }

  @Test
  public void recipeComesBackWithEveryFieldAndOnlyItsNewPicturesAreSent() throws Exception {
    FullRecipe recipe = synched(new FullRecipe(), 1000, true);
    recipe.setEntityFolderId(UUID.randomUUID());
    recipe.setTitle("Leek quiche");
    recipe.setPresentation("A creamy quiche");
    recipe.setNotes("Less cream next time");
    recipe.setPortionName("6 servings");
    recipe.setPrepTime("PT30M");
    recipe.setCookTime("PT40M");
    recipe.setIngredients("<ingredients/>");
    recipe.setInstructions("<instructions/>");
    recipe.setTags("a b ");
    recipe.setFreeTags("brunch");
    recipe.setCreationDate(new Date(1400000000000L));
    recipe.setModificationDate(new Date(1500000000000L));
    recipe.setDifficulty(FullRecipe.Difficulty.AVERAGE);
    recipe.setRating(8);
    recipe.setFavorite(true);
    recipe.setTried(true);
    NamedLink link = new NamedLink();
    link.setName("Grandma");
    link.setUrl("http://example.org/quiche");
    recipe.setSourceLink(link);
    NutritionFacts nutrition = new NutritionFacts();
    nutrition.setServingSize("1 slice");
    nutrition.setCalories("380");
    nutrition.setFiber("2 g");
    recipe.setDetails(nutrition);
    FileUtils.writeByteArrayToFile(new File(AppSettings.getPicsDir(), "new.png"), new byte[] {1, 2, 3});
    FileUtils.writeByteArrayToFile(new File(AppSettings.getPicsDir(), "known.jpg"), new byte[] {4, 5});
    recipe.getPictures().addInternalPicture("new.png");
    recipe.getPictures().addInternalPicture("known.jpg");
    // The new picture is unstamped and locally changed, while the known one has server times and
    // no local change; index 0 follows the order the pictures were added.
    RecipePicture newPicture = synched(recipe.getPictures().getPictures().get(0), 0, true);
    synched(recipe.getPictures().getPictures().get(1), 1000, false);

    Messages.RecipeData sent = Messages.RecipeData.parseFrom(SynchConverters.RecipeConverter.serializeRecipe(recipe, false));
    assertEquals(1, sent.getPictureUploadCount());
    Messages.PictureUploadData upload = sent.getPictureUpload(0);
    assertEquals(newPicture.getEntityId().toString(), upload.getPicdata().getEntityId());
    // The upload names its owning recipe by the recipe's synch id, so the receiver can attach the
    // picture without the local row id.
    assertEquals(recipe.getEntityId().toString(), upload.getPicdata().getRecipeEntityId());
    assertEquals(Messages.ImgType.PNG, upload.getPicdata().getImgType());
    assertArrayEquals(new byte[] {1, 2, 3}, upload.getImage().toByteArray());
    assertEquals(2, Messages.RecipeData.parseFrom(SynchConverters.RecipeConverter.serializeRecipe(recipe, true)).getPictureUploadCount());

    // toRecipe returns a holder, and the parsed entity sits in its recipe field.
    FullRecipe back = SynchConverters.RecipeConverter.toRecipe(sent).recipe;
    assertEquals(recipe.getEntityId(), back.getEntityId());
    // Only the insert time is checked; it is the 1000 that synched() gave the recipe.
    assertEquals(1000, back.getInsertedOn());
    assertEquals(recipe.getEntityFolderId(), back.getEntityFolderId());
    assertEquals("Leek quiche", back.getTitle());
    assertEquals("A creamy quiche", back.getPresentation());
    assertEquals("Less cream next time", back.getNotes());
    // Marinade time was never set and comes back as an empty string rather than null; the list
    // order matches the getters below.
    assertEquals(Arrays.asList("6 servings", "PT30M", "PT40M", "", "<ingredients/>", "<instructions/>", "a b ", "brunch"),
        Arrays.asList(back.getPortionName(), back.getPrepTime(), back.getCookTime(), back.getMarinadeTime(), back.getIngredients(),
            back.getInstructions(), back.getTagsString(), back.getFreeTags()));
    assertEquals(recipe.getCreationDate(), back.getCreationDate());
    assertEquals(recipe.getModificationDate(), back.getModificationDate());
    // Difficulty comes back as the enum's ordinal code, not as the enum.
    assertEquals(FullRecipe.Difficulty.AVERAGE.ordinal(), back.getDifficultyCode());
    assertEquals(8, back.getRating());
    // Blogged was never set, so it comes back false while the two flags that were set come back
    // true.
    assertTrue(back.isFavorite() && back.isTried() && !back.isBlogged());
    assertEquals("Grandma", back.getSourceLink().getName());
    assertEquals("http://example.org/quiche", back.getSourceLink().getUrl());
    // Fat was never set and comes back as an empty string.
    assertEquals(Arrays.asList("1 slice", "380", "", "2 g"), Arrays.asList(back.getDetails().getServingSize(),
        back.getDetails().getCalories(), back.getDetails().getFat(), back.getDetails().getFiber()));
  }

  @Test
  public void changeSetComesBackAsTheServersWithItsTreesAndDeletions() throws Exception {
    ClientChangeSet changes = new ClientChangeSet();
    // parentId -1 marks a top-level folder; Cakes takes parent 1, the local id of Desserts, so the
    // upload has to turn that into a parent synch id.
    Folder desserts = synched(new Folder(1, null, "Desserts", ""), 1000, true);
    desserts.setParentId(-1);
    Folder cakes = synched(new Folder(2, null, "Cakes", ""), 0, true);
    cakes.setParentId(1);
    changes.setFolders(Arrays.asList(desserts, cakes));
    // Tags follow the same parent rule: Diets is top level and server-known with no local change,
    // and Vegan is new under it.
    Tag diets = synched(new Tag(1, "Diets"), 1000, false);
    diets.setParentId(-1);
    Tag vegan = synched(new Tag(2, "Vegan"), 0, true);
    vegan.setParentId(1);
    changes.setTags(Arrays.asList(diets, vegan));
    SynchedRecipe day = synched(new SynchedRecipe(), 0, true);
    day.setEntityRecipeId(UUID.randomUUID());
    day.setYear(2024);
    day.setMonth(5);
    day.setDay(6);
    changes.getMenuDays().add(day);
    UUID deletedRecipe = UUID.randomUUID();
    UUID deletedTag = UUID.randomUUID();
    changes.addDeletedEntity(new SynchEntityRef(deletedRecipe, TableType.RECIPES));
    changes.addDeletedEntity(new SynchEntityRef(deletedTag, TableType.TAGS));
    // The change set announces how many recipes follow it, and this arrives as nbrRecipeToFollow.
    changes.setNbrRecipesToUpload(2);

    Messages.UploadChangeSetData upload = Messages.UploadChangeSetData.parseFrom(new SynchConverters.UploadChangeSetBuilder(changes).toByteString());
    assertEquals(2, upload.getNbrRecipeToFollow());
    Messages.ChangeSetData cs = upload.getCsData();
    // only a folder or tag the server knows is sent as updated on the client
    assertTrue(cs.getFolder(0).getFolderTagFields().getUpdatedOnClient());
    assertFalse(cs.getFolder(1).getFolderTagFields().getUpdatedOnClient());
    assertFalse(cs.getTag(0).getFolderTagFields().getUpdatedOnClient());
    // A parent of -1 leaves the entity-id parent field unset instead of sending an id.
    assertFalse(cs.getFolder(0).getFolderTagFields().hasEntityIdParent());

    // One merged entry is used both as a merged folder and as a merged recipe, so the two parse
    // paths can be compared on the same input.
    Messages.MergedEntityData mergedFolder = Messages.MergedEntityData.newBuilder().setPreviousId(cakes.getEntityId().toString())
        .setNewId(UUID.randomUUID().toString()).setServerInsertTime(5).setServerUpdateTime(6).build();
    // The download reuses the uploaded change set, so the parser's result can be checked against
    // what the client sent.
    Messages.DownloadChangeSetData download = Messages.DownloadChangeSetData.newBuilder().setCsData(cs)
        .setCurrentSynchTimetamp(2000).setServerLastDataUpdateTimestamp(1990).addMergedFolders(mergedFolder)
        .addMergedRecipes(mergedFolder).build();
    // The message goes through bytes and a fresh parse, the same way a real download arrives.
    ServerChangeSet server = new SynchConverters.DownloadChangeSetParser().parse(Messages.DownloadChangeSetData.parseFrom(download.toByteArray()));

    assertEquals(2000, server.getCurrentSynchTimestamp());
    assertEquals(1990, server.getServerLastDataUpdateTimestamp());
    Folder cakesBack = server.getFolders().get(1);
    assertEquals("Cakes", cakesBack.getLabel());
    assertEquals(cakes.getEntityId(), cakesBack.getEntityId());
    // Parent links resolve to the same object that the parsed list holds, not to a copy, and the
    // top folder gets a null parent synch id.
    assertSame(server.getFolders().get(0), cakesBack.getParent());
    assertNull(server.getFolders().get(0).getParentEntityId());
    assertEquals("Vegan", server.getTags().get(1).getLabel());
    assertSame(server.getTags().get(0), server.getTags().get(1).getParent());
    SynchedRecipe dayBack = server.getMenuDays().get(0);
    assertEquals(Arrays.asList(day.getEntityId(), day.getEntityRecipeId(), 2024, 5, 6),
        Arrays.asList(dayBack.getEntityId(), dayBack.getEntityRecipeId(), dayBack.getYear(), dayBack.getMonth(), dayBack.getDay()));
    assertEquals(deletedRecipe, server.getDeletedEntities(TableType.RECIPES).get(0).getEntityId());
    assertEquals(deletedTag, server.getDeletedEntities(TableType.TAGS).get(0).getEntityId());
    assertTrue(server.getDeletedEntities(TableType.FOLDERS).isEmpty());
    // merged folders swap ids only; merged recipes take the server's stamps
    assertEquals(0, server.getMergedFolders().get(0).getServerInsertedOn());
    assertEquals(5, server.getMergedRecipes().get(0).getServerInsertedOn());
    assertEquals(mergedFolder.getNewId(), server.getMergedFolders().get(0).getNewId().toString());
  }
}
