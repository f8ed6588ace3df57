/*
 * Holds the stored fields of one recipe: text sections, times, tags, difficulty, pictures,
 * nutrition details, and the sync state it inherits from SyncedEntity. It exposes them through
 * plain accessors and through the ItemData methods. Several ItemData methods reach the same field
 * under another name: getPosition and getCategoryId read folderId, getQuantity and getRating read
 * rating, isChecked and isFavorite read favorite, and isArchived and isTried read hasBeenTried.
 * getNote, setDescription and the main-picture accessors all share mainPictureFileName. Tags are
 * kept as one space-separated string of ids, which setTagList writes and getTagIds or
 * getTagIdArray parse back.
 */
package com.teltevio.androidapp.items;

import org.apache.commons.lang3.StringUtils;

import android.util.SparseArray;

import com.teltevio.androidapp.util.NumericChecks;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public class FullRecipe extends SyncedEntity implements ItemData {

	// classe nichée enum
	public enum Difficulty {
		/**
		 * Codes are the ordinals, NONE being 0 and VERY_DIFFICULT 5, so reordering or inserting
		 * constants changes what every stored code means.
		 */
		NONE (""),
		VERY_EASY ("Très facile"),
		EASY ("Facile"),
		AVERAGE ("Moyenne"),
		DIFFICULT ("Difficile"),
		VERY_DIFFICULT ("Très difficile");

		private String label;

		/**
		 * Maps each ordinal to its constant and is filled once by the static block below; codes
		 * outside 0 to 5 have no entry.
		 */
		private static final SparseArray<Difficulty> VALUES = new SparseArray<Difficulty>();
		static {
			for (Difficulty d : EnumSet.allOf(Difficulty.class))
				VALUES.put(d.ordinal(), d);
		}

		/**
		 * Returns null for a code without an entry, for example 7 or -1, rather than NONE.
		 */
		public static Difficulty fromCode(int code) {
			return VALUES.get(code);
		}

		Difficulty(String label) {
			this.label = label;
		}
	};

	private String notes;
	private UUID entityFolderId;
	private String title;
	private String presentation;
	private String portionName;
	private String prepTime;
	private String cookTime;
	private String marinadeTime;
	private String coolTime;
	private String ingredients;
	private String instructions;
	private String tags;
	private String freeTags;
	private Date creationDate;
	private Date modificationDate;
	private String mainPictureFileName;
	private Difficulty difficulty;
	private NamedLink sourceLink = new NamedLink();
	private PictureList pictures = new PictureList();
	private int editorId;
	private int rating;
	private boolean favorite;
	private boolean hasBeenTried;
	private boolean blogged;
	private NutritionFacts details = new NutritionFacts ();
	/**
	 * Both ids start at -1 until setCategoryId or setId assigns a value.
	 */
	private int folderId = -1;
	private int recipeId = -1;

	public NutritionFacts getDetails() {
		return details;
	}

	public void setDetails(NutritionFacts details) {
		this.details = details;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(Date modificationDate) {
		this.modificationDate = modificationDate;
	}	

	@Override
	public int getId() {
		return recipeId;
	}

	@Override
	public void setId(int id) {
		this.recipeId = id;
	}
	
	/**
	 * Returns the folder id, the same value as getCategoryId.
	 */
	@Override
	public int getPosition() {
		return folderId;
	}	

	@Override
	public void setCategoryId(int idFolder) {
		this.folderId = idFolder;
	}	

	public String getPortionName() {
		return nonNull(portionName);
	}

	public void setPortionName(String portionName) {
		this.portionName = portionName;
	}

	/**
	 * Returns presentation, with null turned into an empty string; getPresentation returns the raw
	 * value.
	 */
	@Override
	public String getName() {
		return nonNull(presentation);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns title unchanged, so unlike getName it can be null.
	 */
	@Override
	public String getDescription() {
		return title;
	}

	public String getIngredients() {
		return ingredients;
	}

	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Never null, because an unset tag string reads as empty, which lets the split calls below
	 * work on it.
	 */
	public String getTagsString() {
		return nonNull(tags);
	}
	
	/**
	 * Splits on whitespace and keeps only numeric tokens, so "3 x 7" gives [3, 7] and an unset
	 * string gives an empty list.
	 */
	public List<Integer> getTagIds() {
		List<Integer> tagIds = new ArrayList<Integer>();
	    String[] tags = StringUtils.split(getTagsString());
	    for (int i = 0; i < tags.length; i++) {
	    	if (NumericChecks.isNumeric(tags[i]))
	    		tagIds.add(Integer.parseInt(tags[i]));
		}
	    return tagIds;
	}

	/**
	 * Unlike getTagIds, keeps one slot per token, and a non-numeric token leaves 0 in its slot, so
	 * "3 x 7" gives {3, 0, 7}.
	 */
	public int[] getTagIdArray() {
		String[] tags = StringUtils.split(getTagsString());
		int[] tagIds = new int[tags.length];
		for (int i = 0; i < tags.length; i++) {
			if (NumericChecks.isNumeric(tags[i]))
				tagIds[i] = Integer.parseInt(tags[i]);
		}
		return tagIds;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * Returns the main picture file name, the same field that setDescription and
	 * setMainPictureFileName write.
	 */
	@Override
	public String getNote() {
		return mainPictureFileName;
	}

	@Override
	public void setDescription(String mainPictureFileName) {
		this.mainPictureFileName = mainPictureFileName;
	}

	private String nonNull (String val) {
		return (val == null ? "" : val);
	}

	public int getEditorId() {
		return editorId;
	}

	public void setEditorId(int editorId) {
		this.editorId = editorId;
	}

	public NamedLink getSourceLink() {
		return sourceLink;
	}

	public void setSourceLink(NamedLink sourceLink) {
		this.sourceLink = sourceLink;
	}

	public String getPrepTime() {
		return prepTime;
	}

	public void setPrepTime(String prepTime) {
		this.prepTime = prepTime;
	}

	public String getCookTime() {
		return cookTime;
	}

	public void setCookTime(String cookTime) {
		this.cookTime = cookTime;
	}

	public String getMarinadeTime() {
		return marinadeTime;
	}

	public void setMarinadeTime(String marinadeTime) {
		this.marinadeTime = marinadeTime;
	}

	public String getCoolTime() {
		return coolTime;
	}

	public void setCoolTime(String coolTime) {
		this.coolTime = coolTime;
	}

	/**
	 * An unknown code stores null, and getDifficultyCode then reports 0, so setDifficultyCode(9)
	 * reads back as 0.
	 */
	public void setDifficultyCode(int difficulty) {
		this.difficulty = Difficulty.fromCode(difficulty);
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public int getDifficultyCode() {
		return difficulty == null ? 0 : difficulty.ordinal();
	}

	/**
	 * Writes each tag id followed by a space, so ids 3 and 7 give "3 7 "; the trailing space
	 * vanishes when getTagIds splits the string, and an empty list stores an empty string.
	 */
	public void setTagList(List<Tag> tags) {
		StringBuffer buffer = new StringBuffer();
		for (Tag tag : tags) 
			buffer.append(tag.getId()).append(" ");
		this.tags = buffer.toString();
	}


	public String getFreeTags() {
		return nonNull(freeTags);
	}

	public void setFreeTags(String freeTags) {
		this.freeTags = freeTags;
	}

	public PictureList getPictures() {
		return pictures;
	}

	public void setPictures(PictureList pictures) {
		this.pictures = pictures;
	}

	/**
	 * Returns rating, the field that setPosition and setRating write.
	 */
	@Override
	public int getQuantity() {

		return rating;
	}

	@Override
	public void setPosition(int rating) {
		this.rating = rating;
	}

	/**
	 * Reads favorite, as isFavorite does.
	 */
	@Override
	public boolean isChecked() {
		return favorite;
	}

	@Override
	public void setChecked(boolean isFavorite) {
		this.favorite = isFavorite;
	}

	@Override
	public boolean isArchived() {
		return hasBeenTried;
	}

	@Override
	public void setArchived(boolean hasBeenTried) {
		this.hasBeenTried = hasBeenTried;
	}

	public boolean isBlogged() {
		return blogged;
	}

	public void setBlogged(boolean blogged) {
		this.blogged = blogged;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public UUID getEntityFolderId() {
		return entityFolderId;
	}

	public void setEntityFolderId(UUID idEntityFolder) {
		this.entityFolderId = idEntityFolder;
	}

	@Override
	public int getCategoryId() {
		return folderId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getPresentation() {
		return presentation;
	}

	@Override
	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	@Override
	public String getMainPictureFileName() {
		return mainPictureFileName;
	}

	@Override
	public void setMainPictureFileName(String mainPictureFileName) {
		this.mainPictureFileName = mainPictureFileName;
	}

	@Override
	public int getRating() {
		return rating;
	}

	@Override
	public void setRating(int rating) {
		this.rating = rating;
	}

	@Override
	public boolean isFavorite() {
		return favorite;
	}

	@Override
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	@Override
	public boolean isTried() {
		return hasBeenTried;
	}

	@Override
	public void setTried(boolean tried) {
		this.hasBeenTried = tried;
	}

	/**
	 * Assigns a random UUID on first read when none was set, so every later call returns that same
	 * value.
	 */
	@Override
	public UUID getEntityId() {
		if (super.getEntityId() ==  null)
			super.setEntityId(UUID.randomUUID());
		return super.getEntityId();
	}
}
