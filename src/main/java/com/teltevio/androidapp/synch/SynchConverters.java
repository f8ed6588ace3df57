/*
 * Converts between the app's sync model objects and the generated protobuf Messages types, in both
 * directions. UploadChangeSetBuilder turns a ClientChangeSet into one serialized upload message,
 * and DownloadChangeSetParser fills a fresh ServerChangeSet from a received download message.
 * RecipeConverter handles the larger recipe payload, including picture bytes read from disk on
 * upload and picture URLs on download. The per-type converters (tag, folder, menu day) all
 * delegate the entity id and server timestamps to SynchedFieldsConverter, and folder and tag share
 * FolderTagConverter for parent id, title and the client-change flag.
 */
package com.teltevio.androidapp.synch;

import org.apache.commons.lang3.StringUtils;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.FullRecipe.Difficulty;
import com.teltevio.androidapp.items.IdentifiedEntity;
import com.teltevio.androidapp.items.NamedLink;
import com.teltevio.androidapp.items.NutritionFacts;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.synch.ClientChangeSet;
import com.teltevio.androidapp.synch.ServerChangeSet;
import com.teltevio.androidapp.synch.IdMapping;
import com.teltevio.androidapp.synch.SynchedRecipe;
import com.teltevio.androidapp.synch.RecipeDownload;
import com.teltevio.androidapp.synch.SynchEntityRef.TableType;
import com.teltevio.server.synch.protobuf241.Messages;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SynchConverters {

	/**
	 * Builds the upload message for one ClientChangeSet; both protobuf builders are fields, so
	 * entries accumulate across calls on the same instance.
	 */
	public static class UploadChangeSetBuilder {
		private Messages.UploadChangeSetData.Builder uploadBuilder = Messages.UploadChangeSetData.newBuilder();
		private Messages.ChangeSetData.Builder changeSetBuilder = Messages.ChangeSetData.newBuilder();
		
		private ClientChangeSet changeSet;
		
		public UploadChangeSetBuilder(ClientChangeSet changeSet) {
			this.changeSet = changeSet; 
		}
		
		/**
		 * Call once per instance: each call appends folders, tags, deletions and menus to the same
		 * changeSetBuilder again, so a second call would repeat every entry.
		 */
		public ByteString toByteString() {
			addFolders();
			addTags();
			addDeletedEntities();
			addMenus();
			// Only the count of recipes to upload goes into this message; no recipe data is added
			// here.
			uploadBuilder.setNbrRecipeToFollow(changeSet.getNbrRecipesToUpload());
			uploadBuilder.setCsData(changeSetBuilder);
			return uploadBuilder.build().toByteString();
		}
		
		private void addMenus() {
			for (SynchedRecipe menuDay : changeSet.getMenuDays()) {
				Messages.MenuData msg = MenuDayConverter.toProtobuf(menuDay);
				changeSetBuilder.addMenu(msg);
			}
		}

		private void addFolders() {
			for (Folder folder : changeSet.getFolders()) {
				Messages.FolderData msg = FolderConverter.toProtobuf(folder);
				changeSetBuilder.addFolder(msg);
			}
		}
		
		private void addTags() {
			for (Tag tag : changeSet.getTags()) {
				Messages.TagData msg = TagConverter.toProtobuf(tag);
				changeSetBuilder.addTag(msg);
			}
		}
		
		/**
		 * Deletions travel as plain UUID strings, one repeated field per table type; the five
		 * TableType values checked here are the only ones sent.
		 */
		private void addDeletedEntities() {
			for (SynchEntityRef entity : changeSet.getDeletedEntities(TableType.FOLDERS)) {
				changeSetBuilder.addDeletedFolder(entity.getEntityId().toString());
			}
			for (SynchEntityRef entity : changeSet.getDeletedEntities(TableType.TAGS)) {
				changeSetBuilder.addDeletedTag(entity.getEntityId().toString());
			}
			for (SynchEntityRef entity : changeSet.getDeletedEntities(TableType.RECIPES)) {
				changeSetBuilder.addDeletedRecipes(entity.getEntityId().toString());
			}
			for (SynchEntityRef entity : changeSet.getDeletedEntities(TableType.RECIPE_PICTURES)) {
				changeSetBuilder.addDeletedRecipePictures(entity.getEntityId().toString());
			}
			for (SynchEntityRef entity : changeSet.getDeletedEntities(TableType.MENU)) {
				changeSetBuilder.addDeletedMenu(entity.getEntityId().toString());
			}
		}
		
	} //End class UploadChangeSetBuilder
	
	/**
	 * Keeps the message and result in fields so the private add methods can share them; parse
	 * resets both, so an instance can be reused, but only one parse may run on it at a time.
	 */
	public static class DownloadChangeSetParser {
		private ServerChangeSet changeSet;
		
		private Messages.DownloadChangeSetData downloadData;
		
		/**
		 * Both fields must be set before any add method runs, since each reads downloadData and
		 * writes into changeSet. A malformed id anywhere in the message makes UUID.fromString
		 * throw IllegalArgumentException, which escapes through the throws clause and discards the
		 * partly filled change set.
		 */
		public ServerChangeSet parse (Messages.DownloadChangeSetData data) throws Exception {
			downloadData = data;
			changeSet = new ServerChangeSet();
			changeSet.setCurrentSynchTimestamp(data.getCurrentSynchTimetamp());
			changeSet.setServerLastDataUpdateTimestamp(data.getServerLastDataUpdateTimestamp());
			
			addMergedFolders();
			addMergedTags();
			addMergedRecipes();
			addMergedRecipePics();
			addMergedMenuDays();
			addFolders();
			addTags();
			addMenus();
			addDeletedEntities();

			return changeSet;
		}

		private void addMenus() {
			for (Messages.MenuData menuData: downloadData.getCsData().getMenuList()) {
				changeSet.getMenuDays().add(MenuDayConverter.fromProtobuf(menuData));
			}
		}
		
		private void addDeletedEntities() {
			for (String deletedId : downloadData.getCsData().getDeletedFolderList()) {
				changeSet.addDeletedEntity(new SynchEntityRef(UUID.fromString(deletedId), TableType.FOLDERS));
			}
			for (String deletedId : downloadData.getCsData().getDeletedTagList()) {
				changeSet.addDeletedEntity(new SynchEntityRef(UUID.fromString(deletedId), TableType.TAGS));
			}
			for (String deletedId : downloadData.getCsData().getDeletedRecipesList()) {
				changeSet.addDeletedEntity(new SynchEntityRef(UUID.fromString(deletedId), TableType.RECIPES));
			}
			for (String deletedId : downloadData.getCsData().getDeletedRecipePicturesList()) {
				changeSet.addDeletedEntity(new SynchEntityRef(UUID.fromString(deletedId), TableType.RECIPE_PICTURES));
			}
			for (String deletedId : downloadData.getCsData().getDeletedMenuList()) {
				changeSet.addDeletedEntity(new SynchEntityRef(UUID.fromString(deletedId), TableType.MENU));
			}
		}

		/**
		 * Recipe and recipe picture id mappings are built with includeTimestamps true, so they
		 * carry server insert and update times; folders, tags and menu days are built with false
		 * and get no timestamps.
		 */
		private void addMergedRecipes() {
			for (Messages.MergedEntityData data : downloadData.getMergedRecipesList()) {
				IdMapping merged = toMergedEntity(data, true);
				changeSet.getMergedRecipes().add(merged);
			}
		}

		private void addMergedRecipePics() {
			for (Messages.MergedEntityData data : downloadData.getMergedRecipePicsList()) {
				IdMapping merged = toMergedEntity(data, true);
				changeSet.getMergedPictures().add(merged);
			}
		}
		
		private void addMergedTags() {
			for (Messages.MergedEntityData data : downloadData.getMergedTagsList()) {
				IdMapping merged = toMergedEntity(data, false);
				changeSet.getMergedTags().add(merged);
			}
		}

		private void addMergedFolders() {
			for (Messages.MergedEntityData data : downloadData.getMergedFoldersList()) {
				IdMapping merged = toMergedEntity(data, false);
				changeSet.getMergedFolders().add(merged);
			}
		}
		
		private void addMergedMenuDays() {
			for (Messages.MergedEntityData data : downloadData.getMergedMenuDaysList()) {
				IdMapping merged = toMergedEntity(data, false);
				changeSet.getMergedMenuDays().add(merged);
			}
		}
		
		/**
		 * Pairs the client's previous id with the id the server kept. For example, previousId A
		 * and newId B give a mapping from A to B, and with includeTimestamps true it also copies
		 * serverInsertTime and serverUpdateTime onto the mapping.
		 */
		private IdMapping toMergedEntity(Messages.MergedEntityData data, boolean includeTimestamps) {
			UUID previousId = UUID.fromString(data.getPreviousId());
			UUID newId = UUID.fromString(data.getNewId());
			IdMapping merged = new IdMapping(previousId, newId);
			if (includeTimestamps) {
				merged.setServerInsertedOn(data.getServerInsertTime());
				merged.setServerUpdatedOn(data.getServerUpdateTime());
			}
			return merged;
		}
		
		/**
		 * Replaces the change set's folder list as a whole with a newly built list, unlike menus,
		 * which are appended to the list the change set already holds.
		 */
		private void addFolders() {
			List<Folder> folders = new ArrayList<Folder>();
			for (Messages.FolderData data : downloadData.getCsData().getFolderList()) {
				folders.add(FolderConverter.fromProtobuf(data));
			}
			changeSet.setFolders(folders);
		}
		
		
		private void addTags() {
			List<Tag> tags = new ArrayList<Tag>();
			for (Messages.TagData data : downloadData.getCsData().getTagList()) {
				tags.add(TagConverter.fromProtobuf(data));
			}
			changeSet.setTags(tags);
		}
		
	} //class DownloadChangeSetParser
	
	
	
	public static class RecipeConverter {
		/**
		 * Dates arrive as epoch milliseconds and become java.util.Date values; the source link and
		 * nutrition values are rebuilt as new NamedLink and NutritionFacts objects rather than
		 * copied from an existing recipe.
		 */
		public static RecipeDownload toRecipe(Messages.RecipeData msg) throws Exception {
			FullRecipe recipe = new FullRecipe();
			recipe.setEntityFolderId(UUID.fromString(msg.getEntityIdFolder()));
			SynchedFieldsConverter.fromProtobuf(msg.getSynchedFields(), recipe);
			recipe.setTitle(msg.getTitle());
			recipe.setPresentation(msg.getPresentation());
			recipe.setPortionName(msg.getPortionName());
			recipe.setPrepTime(msg.getPrepTime());
			recipe.setCookTime(msg.getCookTime());
			recipe.setMarinadeTime(msg.getMarinadeTime());
			recipe.setCoolTime(msg.getCoolingTime());
			recipe.setIngredients(msg.getIngredients());
			recipe.setInstructions(msg.getInstructions());
			recipe.setFreeTags(msg.getFreeTags());
			recipe.setTags(msg.getTags());
			recipe.setEditorId(msg.getFormId());
			recipe.setCreationDate(new Date(msg.getCreationDate()));
			recipe.setModificationDate(new Date(msg.getModificationDate()));
			
			NamedLink link = new NamedLink();
			link.setName(msg.getSourceLinkName());
			link.setUrl(msg.getSourceLinkUrl());
			recipe.setSourceLink(link);
			
			// The protobuf enum names its empty value NONE1 where the app enum uses NONE; a value
			// that matches no case leaves the recipe's difficulty untouched.
			switch (msg.getDifficulty()) {
			case NONE1: recipe.setDifficulty(Difficulty.NONE); break;
			case VERY_EASY:recipe.setDifficulty(Difficulty.VERY_EASY); break;
			case EASY: recipe.setDifficulty(Difficulty.EASY); break;
			case AVERAGE: recipe.setDifficulty(Difficulty.AVERAGE); break;
			case DIFFICULT: recipe.setDifficulty(Difficulty.DIFFICULT); break;
			case VERY_DIFFICULT: recipe.setDifficulty(Difficulty.VERY_DIFFICULT); break;
			}
			
			recipe.setRating(msg.getRating());
			recipe.setFavorite(msg.getFavorite());
			recipe.setTried(msg.getHasBeenTried());
			recipe.setBlogged(msg.getBlogged());
			
			NutritionFacts nutrition = new NutritionFacts();
			nutrition.setServingSize(msg.getNutritionFor());
			nutrition.setCalories(msg.getNutritionCalories());
			nutrition.setFat(msg.getNutritionLipides());
			nutrition.setCarbohydrates(msg.getNutritionGlucides());
			nutrition.setProtein(msg.getNutritionProtein());
			nutrition.setCholesterol(msg.getNutritionCholest());
			nutrition.setFiber(msg.getNutritionFibers());
			recipe.setDetails(nutrition);
			recipe.setNotes(msg.getNotes());
			
			List<SynchedRecipePicture> pics = toPictures(msg) ;
			return new RecipeDownload(recipe, pics);
		}
		
		/**
		 * Downloaded pictures hold only a URL, not image bytes. Entity id and index come from the
		 * nested picdata, while insert and update times come from the outer download entry.
		 */
		private static List<SynchedRecipePicture> toPictures (Messages.RecipeData msg) {
			List<SynchedRecipePicture> pics = new ArrayList<SynchedRecipePicture>(msg.getPictureDownloadList().size());
			for (Messages.PictureDownloadData data : msg.getPictureDownloadList()) {
				SynchedRecipePicture pic = new SynchedRecipePicture();
				pic.setEntityId(UUID.fromString(data.getPicdata().getEntityId()));
				pic.setUrl(data.getUrlfile());
				pic.setPictureIndex(data.getPicdata().getNdx());
				pic.setInsertedOn(data.getServerInsertTime());
				pic.setUpdatedOn(data.getServerUpdateTime());
				pics.add(pic);
			}
			return pics;
		}
			
		/**
		 * The app treats absent text as null, but a protobuf builder setter throws
		 * NullPointerException on null, so optional strings go through StringUtils.defaultString,
		 * which turns null into an empty string. Title, folder id, editor id, source link, both
		 * dates and details are used without that guard and must be present.
		 */
		public static ByteString serializeRecipe(FullRecipe recipe, boolean forceImageUpload) {
			Messages.RecipeData.Builder builder = Messages.RecipeData.newBuilder();
			builder.setEntityIdFolder(recipe.getEntityFolderId().toString());
			builder.setTitle(recipe.getTitle());
			builder.setSynchedFields(SynchedFieldsConverter.toProtobuf(recipe));
			builder.setPresentation(StringUtils.defaultString(recipe.getPresentation()));
			builder.setPortionName(StringUtils.defaultString(recipe.getPortionName()));
			builder.setPrepTime(StringUtils.defaultString(recipe.getPrepTime()));
			builder.setCookTime(StringUtils.defaultString(recipe.getCookTime()));
			builder.setMarinadeTime(StringUtils.defaultString(recipe.getMarinadeTime()));
			builder.setCoolingTime(StringUtils.defaultString(recipe.getCoolTime()));
			builder.setIngredients(StringUtils.defaultString(recipe.getIngredients()));
			builder.setInstructions(StringUtils.defaultString(recipe.getInstructions()));
			builder.setFreeTags(StringUtils.defaultString(recipe.getFreeTags()));
			builder.setTags(StringUtils.defaultString(recipe.getTagsString()));
			builder.setFormId(recipe.getEditorId());
			builder.setSourceLinkName(StringUtils.defaultString(recipe.getSourceLink().name));
			builder.setSourceLinkUrl(StringUtils.defaultString(recipe.getSourceLink().url));
			builder.setCreationDate(recipe.getCreationDate().getTime());
			builder.setModificationDate(recipe.getModificationDate().getTime());
			Difficulty difficulty = Difficulty.fromCode(recipe.getDifficultyCode());
			switch (difficulty) {
			case NONE: builder.setDifficulty(Messages.DifficultyData.NONE1); break;
			case VERY_EASY: builder.setDifficulty(Messages.DifficultyData.VERY_EASY); break;
			case EASY: builder.setDifficulty(Messages.DifficultyData.EASY); break;
			case AVERAGE: builder.setDifficulty(Messages.DifficultyData.AVERAGE); break;
			case DIFFICULT: builder.setDifficulty(Messages.DifficultyData.DIFFICULT); break;
			case VERY_DIFFICULT: builder.setDifficulty(Messages.DifficultyData.VERY_DIFFICULT); break;
			} 
			builder.setRating(recipe.getRating());
			builder.setFavorite(recipe.isFavorite());
			builder.setHasBeenTried(recipe.isTried());
			builder.setBlogged(recipe.isBlogged());
			builder.setNutritionFor(StringUtils.defaultString(recipe.getDetails().getServingSize()));
			builder.setNutritionCalories(StringUtils.defaultString(recipe.getDetails().getCalories()));
			builder.setNutritionLipides(StringUtils.defaultString(recipe.getDetails().getFat()));
			builder.setNutritionGlucides(StringUtils.defaultString(recipe.getDetails().getCarbohydrates()));
			builder.setNutritionProtein(StringUtils.defaultString(recipe.getDetails().getProtein()));
			builder.setNutritionCholest(StringUtils.defaultString(recipe.getDetails().getCholesterol()));
			builder.setNutritionFibers(StringUtils.defaultString(recipe.getDetails().getFiber()));
			builder.setNotes(StringUtils.defaultString(recipe.getNotes()));
			// Only pictures the server has not recorded yet are sent. For example, a picture with
			// insertedOn 0 is always uploaded, and one with insertedOn 1500 is skipped unless
			// forceImageUpload is true.
			for (RecipePicture picture : recipe.getPictures().getPictures()) {
				//do not re-upload pictures already in the server
				if (picture.getInsertedOn() != 0 && !forceImageUpload) continue;
				Messages.PictureData.Builder picBuilder = Messages.PictureData.newBuilder();
				picBuilder.setEntityId(picture.getEntityId().toString());
				picBuilder.setRecipeEntityId(recipe.getEntityId().toString());
				picBuilder.setNdx(picture.getPictureIndex());
				// Only the extensions png, jpg and jpeg set an image type; any other extension
				// leaves imgType unset but still uploads the bytes.
				if (org.apache.commons.io.FilenameUtils.isExtension(picture.getFileName(), "png")) {
					picBuilder.setImgType(Messages.ImgType.PNG);
				} else if (org.apache.commons.io.FilenameUtils.isExtension(picture.getFileName(), "jpg") || org.apache.commons.io.FilenameUtils.isExtension(picture.getFileName(), "jpeg")) {
					picBuilder.setImgType(Messages.ImgType.JPEG);
				}
				Messages.PictureUploadData.Builder picUploadData = Messages.PictureUploadData.newBuilder();
				File picFile = new File(picture.getUri().getPath());
				// A read failure is logged and drops only that picture from the message, and the
				// loop goes on with the remaining pictures.
				try {
					byte[] data = org.apache.commons.io.FileUtils.readFileToByteArray(picFile);
					picUploadData.setImage(ByteString.copyFrom(data));
					picUploadData.setPicdata(picBuilder);
					builder.addPictureUpload(picUploadData);
				} catch (IOException ex) {
					AppLog.logError("could not encode recipe picture:" + picFile.getAbsolutePath(), ex);
				}
			}
			return builder.build().toByteString();
		}
	}
	
	public static class TagConverter {
		public static Messages.TagData toProtobuf(Tag tag) {
			Messages.TagData.Builder builder = Messages.TagData.newBuilder();
			builder.setSynchedFields(SynchedFieldsConverter.toProtobuf(tag));
			builder.setFolderTagFields(FolderTagConverter.toProtobuf(tag));
			return builder.build();
		}
		
		/**
		 * Tags keep the shared title field as their label, while folders store the same field as
		 * their title.
		 */
		public static Tag fromProtobuf(Messages.TagData data) {
			Tag result = new Tag();
			SynchedFieldsConverter.fromProtobuf(data.getSynchedFields(), result);
			result.setLabel(data.getFolderTagFields().getTitle());
			String idParent = data.getFolderTagFields().getEntityIdParent();
			// A blank or absent parent id leaves the parent unset instead of letting
			// UUID.fromString fail on an empty string.
			if (StringUtils.isNotBlank(idParent)) {
				result.setParentEntityId(UUID.fromString(idParent));
			}
			return result;
		}
		
	}
	
	public static class MenuDayConverter {
		/**
		 * A menu day links one recipe, by its entity id, to a calendar date given as separate
		 * year, month and day numbers.
		 */
		public static Messages.MenuData toProtobuf(SynchedRecipe menuDay) {
			Messages.MenuData.Builder builder = Messages.MenuData.newBuilder();
			builder.setSynchedFields(SynchedFieldsConverter.toProtobuf(menuDay));
			builder.setRecipeEntityId(menuDay.getEntityRecipeId().toString());
			builder.setYear(menuDay.getYear());
			builder.setMonth(menuDay.getMonth());
			builder.setDay(menuDay.getDay());
			return builder.build();
		}
		
		public static SynchedRecipe fromProtobuf(Messages.MenuData menuData) {
			SynchedRecipe menuDay = new SynchedRecipe();
			SynchedFieldsConverter.fromProtobuf(menuData.getSynchedFields(), menuDay);
			menuDay.setEntityRecipeId(UUID.fromString(menuData.getRecipeEntityId()));
			menuDay.setYear(menuData.getYear());
			menuDay.setMonth(menuData.getMonth());
			menuDay.setDay(menuData.getDay());
			return menuDay;
		}
	}
	
	public static class FolderConverter {
		public static Messages.FolderData toProtobuf(Folder folder) {
			Messages.FolderData.Builder builder = Messages.FolderData.newBuilder();
			builder.setSynchedFields(SynchedFieldsConverter.toProtobuf(folder));
			builder.setFolderTagFields(FolderTagConverter.toProtobuf(folder));
			return builder.build();
		}
		
		/**
		 * Mirrors TagConverter.fromProtobuf, with the same blank-parent rule.
		 */
		public static Folder fromProtobuf(Messages.FolderData data) {
			Folder result = new Folder();
			SynchedFieldsConverter.fromProtobuf(data.getSynchedFields(), result);
			result.setTitle(data.getFolderTagFields().getTitle());
			String idParent = data.getFolderTagFields().getEntityIdParent();
			if (StringUtils.isNotBlank(idParent)) {
				result.setParentEntityId(UUID.fromString(idParent));
			}
			return result;
		}
	}
	
	public static class FolderTagConverter {
		/**
		 * Serves both folders and tags through their shared IdentifiedEntity type. A null parent
		 * id leaves the field unset, and the download side reads that as blank.
		 */
		public static Messages.FolderTagData toProtobuf(IdentifiedEntity entity) {
			Messages.FolderTagData.Builder builder = Messages.FolderTagData.newBuilder();
	        if (entity.getParentEntityId() != null) {
	        	builder.setEntityIdParent(entity.getParentEntityId().toString());
	        }
	        builder.setTitle(entity.getLabel());
	        // True only for an entity the server already knows that also has a local change. For
	        // example, insertedOn 0 gives false even when hasLocalChange() is true, and insertedOn
	        // 1200 with a local change gives true.
	        builder.setUpdatedOnClient(entity.getInsertedOn() != 0 && entity.hasLocalChange());
	        return builder.build();
		}
	}
	
	/**
	 * Each converter in this class uses these two methods for the entity id and the server insert
	 * and update times.
	 */
	public static class SynchedFieldsConverter {
		public static Messages.SynchedFieldsData toProtobuf(SyncedEntity entity) {
			Messages.SynchedFieldsData.Builder builder = Messages.SynchedFieldsData.newBuilder();
		    builder.setEntityId(entity.getEntityId().toString());
		    builder.setServerInsertTime(entity.getInsertedOn());
		    builder.setServerUpdateTime(entity.getUpdatedOn());
		    return builder.build();
		}
		
		/**
		 * Writes into an existing object instead of returning a new one, so callers create the
		 * right subclass first and then fill in their own fields.
		 */
		public static void fromProtobuf(Messages.SynchedFieldsData data, SyncedEntity into) {
			into.setEntityId(UUID.fromString(data.getEntityId()));
			into.setInsertedOn(data.getServerInsertTime());
			into.setUpdatedOn(data.getServerUpdateTime());
		}
	}
}
