/*
 * Reads and writes recipe rows through JDBC and hands each statement to one of two shared mappers
 * that turn result rows into objects. Full reads and all writes go through recipeMapper, which
 * builds FullRecipe objects. The list and single-row snapshot reads go through summaryMapper,
 * which builds lighter RecipeSnapshot objects from nine columns. updateRecipe and updateNotes set
 * local_change_since_last_synch to 1, and the synchronization methods later stamp, clear or rekey
 * rows using that flag, the server timestamps and the synch_entity_id UUID.
 */
package com.teltevio.androidapp.data.jdbc;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.data.jdbc.RecipeColumns.Column;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.synch.IdMapping;

public class H2RecipeDao implements com.teltevio.androidapp.data.RecipeDao {

	/**
	 * Being static, it is shared by every H2RecipeDao instance; it creates FullRecipe objects and
	 * looks up column bindings by name in RecipeColumns.
	 */
	private static RecipeMapper recipeMapper = new RecipeMapper();
	/**
	 * Also static, and used only by getAllSnapshots and getSnapshot, so those reads produce
	 * RecipeSnapshot objects rather than full recipes.
	 */
	private static RecipeSummaryMapper summaryMapper = new RecipeSummaryMapper();

	@Override
	public final FullRecipe getRecipe(int idRecipe) throws Exception {
		// The single placeholder is tied to the CIDRECIPE column binding, and bindParameters then
		// binds idRecipe to it.
		SqlBuilder sql = new SqlBuilder();
		sql.appendText("select * from Recipes where cIdRecipe=");
		sql.appendLastValue(recipeColumn(Column.CIDRECIPE));

		PreparedStatement st = recipeMapper.getConnection().prepareStatement(sql.toSql());
		sql.bindParameters(st, idRecipe);
		return (FullRecipe) recipeMapper.queryOne(st, recipeMapper);
	}

	@Override
	public final List<FullRecipe> getAllRecipes() throws Exception {
		return recipeMapper.queryList(new SqlBuilder("select * from Recipes"), recipeMapper);
	}

	// updates the main picture file name only
	@Override
	public final void updateMainPicture(FullRecipe recipe) throws Exception {
		// Unlike updateRecipe and updateNotes, this leaves local_change_since_last_synch
		// untouched, so a picture change alone does not make the row match the flag filters in
		// stampChangedRecipes or stampNewRecipes.
		SqlBuilder sql = new SqlBuilder();
		sql.appendText("update recipes set ");
		sql.appendText("mainPictureFileName=").appendLastValue(recipeColumn(Column.MAINPICTUREFILENAME));
		sql.appendText(" where cIdRecipe=").appendLastValue(recipeColumn(Column.CIDRECIPE));

		// updateRow takes both values from the recipe object through the column bindings, so the
		// recipe's id must already be set.
		recipeMapper.updateRow(recipe, sql);
	}

	// inserts the recipe and stores the generated id in it
	@Override
	public final void saveRecipe(FullRecipe recipe) throws Exception {
		// The 30 column names in this text and the 30 appended values below must stay in the same
		// order, because JDBC placeholders are filled by position; cIdRecipe is generated by the
		// database and mainPictureFileName is written by updateMainPicture.
		SqlBuilder sql = new SqlBuilder();
		sql.appendText("insert into recipes( cIdFolder, title, presentation,");
		sql.appendText("portionName, prepTime, cookTime, marinadeTime, coolingTime,");
		sql.appendText("ingredients, instructions, tags, creationDate,");
		sql.appendText("modificationDate, formId, sourceLinkName, sourceLinkUrl,");
		sql.appendText("difficulty, rating, favorite, tried, freeTags,");
		sql.appendText("nutrition_description, nutrition_calories, nutrition_lipides,");
		sql.appendText("nutrition_glucides, nutrition_protein, nutrition_cholest, nutrition_fibers,");
		sql.appendText("notes, synch_entity_id) values (");
		sql.appendValue(recipeColumn(Column.CIDFOLDER));
		sql.appendValue(recipeColumn(Column.TITLE));
		sql.appendValue(recipeColumn(Column.PRESENTATION));
		sql.appendValue(recipeColumn(Column.PORTIONNAME));
		sql.appendValue(recipeColumn(Column.PREPTIME));
		sql.appendValue(recipeColumn(Column.COOKTIME));
		sql.appendValue(recipeColumn(Column.MARINADETIME));
		sql.appendValue(recipeColumn(Column.COOLINGTIME));
		sql.appendValue(recipeColumn(Column.INGREDIENTS));
		sql.appendValue(recipeColumn(Column.INSTRUCTIONS));
		sql.appendValue(recipeColumn(Column.TAGS));
		sql.appendValue(recipeColumn(Column.CREATIONDATE));
		sql.appendValue(recipeColumn(Column.MODIFICATIONDATE));
		sql.appendValue(recipeColumn(Column.FORMID));
		sql.appendValue(recipeColumn(Column.SOURCELINKNAME));
		sql.appendValue(recipeColumn(Column.SOURCELINKURL));
		sql.appendValue(recipeColumn(Column.DIFFICULTY));
		sql.appendValue(recipeColumn(Column.RATING));
		sql.appendValue(recipeColumn(Column.FAVORITE));
		sql.appendValue(recipeColumn(Column.TRIED));
		sql.appendValue(recipeColumn(Column.FREETAGS));
		sql.appendValue(recipeColumn(Column.NUTRITION_DESCRIPTION));
		sql.appendValue(recipeColumn(Column.NUTRITION_CALORIES));
		sql.appendValue(recipeColumn(Column.NUTRITION_LIPIDES));
		sql.appendValue(recipeColumn(Column.NUTRITION_GLUCIDES));
		sql.appendValue(recipeColumn(Column.NUTRITION_PROTEIN));
		sql.appendValue(recipeColumn(Column.NUTRITION_CHOLEST));
		sql.appendValue(recipeColumn(Column.NUTRITION_FIBERS));
		sql.appendValue(recipeColumn(Column.NOTES));
		sql.appendLastValue(recipeColumn(Column.SYNCH_ENTITY_ID));
		sql.appendText(")");
		// The generated key is written back so later calls such as updateRecipe can find the row
		// by cIdRecipe.
		int id = recipeMapper.insertRow(recipe, sql);
		recipe.setId(id);
	}

	// info from recipe goes into recipe record.
	@Override
	public final void updateRecipe(FullRecipe recipe) throws Exception {
		long startTime = System.nanoTime();
		SqlBuilder sql = new SqlBuilder();
		sql.appendText("update recipes set ");
		// Each appendValue closes one assignment so the next appendText starts the following
		// column; creationDate and mainPictureFileName are not in the list, so their stored values
		// are kept.
		sql.appendText("cIdFolder=").appendValue(recipeColumn(Column.CIDFOLDER));
		sql.appendText("title=").appendValue(recipeColumn(Column.TITLE));
		sql.appendText("presentation=").appendValue(recipeColumn(Column.PRESENTATION));
		sql.appendText("portionName=").appendValue(recipeColumn(Column.PORTIONNAME));
		sql.appendText("prepTime=").appendValue(recipeColumn(Column.PREPTIME));
		sql.appendText("cookTime=").appendValue(recipeColumn(Column.COOKTIME));
		sql.appendText("marinadeTime=").appendValue(recipeColumn(Column.MARINADETIME));
		sql.appendText("coolingTime=").appendValue(recipeColumn(Column.COOLINGTIME));
		sql.appendText("ingredients=").appendValue(recipeColumn(Column.INGREDIENTS));
		sql.appendText("instructions=").appendValue(recipeColumn(Column.INSTRUCTIONS));
		sql.appendText("tags=").appendValue(recipeColumn(Column.TAGS));
		sql.appendText("modificationDate=").appendValue(recipeColumn(Column.MODIFICATIONDATE));
		sql.appendText("formId=").appendValue(recipeColumn(Column.FORMID));
		sql.appendText("sourceLinkName=").appendValue(recipeColumn(Column.SOURCELINKNAME));
		sql.appendText("sourceLinkUrl=").appendValue(recipeColumn(Column.SOURCELINKURL));
		sql.appendText("difficulty=").appendValue(recipeColumn(Column.DIFFICULTY));
		sql.appendText("rating=").appendValue(recipeColumn(Column.RATING));
		sql.appendText("favorite=").appendValue(recipeColumn(Column.FAVORITE));
		sql.appendText("tried=").appendValue(recipeColumn(Column.TRIED));
		sql.appendText("freeTags=").appendValue(recipeColumn(Column.FREETAGS));
		sql.appendText("nutrition_description=").appendValue(recipeColumn(Column.NUTRITION_DESCRIPTION));
		sql.appendText("nutrition_calories=").appendValue(recipeColumn(Column.NUTRITION_CALORIES));
		sql.appendText("nutrition_lipides=").appendValue(recipeColumn(Column.NUTRITION_LIPIDES));
		sql.appendText("nutrition_glucides=").appendValue(recipeColumn(Column.NUTRITION_GLUCIDES));
		sql.appendText("nutrition_protein=").appendValue(recipeColumn(Column.NUTRITION_PROTEIN));
		sql.appendText("nutrition_cholest=").appendValue(recipeColumn(Column.NUTRITION_CHOLEST));
		sql.appendText("nutrition_fibers=").appendValue(recipeColumn(Column.NUTRITION_FIBERS));
		sql.appendText("notes=").appendValue(recipeColumn(Column.NOTES));
		// Raising the flag makes this row match the filters of stampChangedRecipes and
		// stampNewRecipes at the next synchronization.
		sql.appendText("local_change_since_last_synch = 1 ");
		sql.appendText("where cIdRecipe=").appendLastValue(recipeColumn(Column.CIDRECIPE));
		recipeMapper.updateRow(recipe, sql);
		// Nanoseconds divided by 1,000,000 give whole milliseconds with the remainder dropped, so
		// 2,750,000 ns is logged as 2.
		AppLog.logDebug("time for updateRecipe:" + String.valueOf((System.nanoTime() - startTime) / 1000000L));
	}

	// updates the notes only and flags the recipe as locally changed
	@Override
	public void updateNotes(FullRecipe recipe) throws Exception {
		SqlBuilder sql = new SqlBuilder();
		sql.appendText("update recipes set ");
		// Only notes and the change flag are written, so other edited fields in the recipe object
		// are not saved by this call.
		sql.appendText("notes=").appendValue(recipeColumn(Column.NOTES));
		sql.appendText("local_change_since_last_synch = 1 ");
		sql.appendText(" where cIdRecipe=").appendLastValue(recipeColumn(Column.CIDRECIPE));
		recipeMapper.updateRow(recipe, sql);
	}

	// deletes the recipe row and its days in the menu; fails when no recipe was deleted
	@Override
	public void deleteRecipe(int id) throws Exception {
		// Menu rows go first so none is left pointing at a removed recipe id; their count is not
		// checked, since a recipe may have no menu days.
		PreparedStatement menu = recipeMapper.getConnection().prepareStatement("delete from menu where cIdRecipe=?");
		menu.setInt(1, id);
		recipeMapper.getHelper().delete(menu);
		PreparedStatement st = recipeMapper.getConnection().prepareStatement("delete from recipes where cIdRecipe=?");
		st.setInt(1, id);
		// Only the recipes delete is checked, so when this throws, the menu delete above has
		// already been executed.
		if (recipeMapper.getHelper().delete(st) == 0) {
			throw new Exception("deleteRecipe failed, zero record deleted");
		}
	}

	private static ColumnBinding recipeColumn(Column recipeColumn) {
		return RecipeColumns.getMapper(recipeColumn);
	}

	/**
	 * Mapper for full recipe rows, with entities and lists typed for FullRecipe and column
	 * bindings resolved by name through RecipeColumns.
	 */
	private static class RecipeMapper extends BaseDao {
		@Override
		public Object newEntity() {
			return newRecipe();
		}

		@Override
		public final ColumnBinding columnMapper(String columnName) {
			return RecipeColumns.getMapperByName(columnName);
		}

		@Override
		public final List<FullRecipe> newList() {
			return new ArrayList<FullRecipe>();
		}

		public final FullRecipe newRecipe() {
			return new FullRecipe();
		}
	}

	/**
	 * Selects only the nine columns a RecipeSnapshot needs, so long text columns such as
	 * ingredients and instructions are not read.
	 */
	private String summaryQuery = "select " + "recipes.cIdRecipe, " + "  recipes.title, " + "  recipes.cIdFolder, "
			+ "  recipes.presentation, " + "  recipes.creationDate, " + "  recipes.mainPictureFileName, "
			+ "  recipes.rating, " + "  recipes.favorite, " + "  recipes.tried from recipes ";

	/**
	 * Uses the same name-based lookup as RecipeMapper but creates RecipeSnapshot entities and
	 * lists.
	 */
	private static class RecipeSummaryMapper extends BaseDao {

		@Override
		public Object newEntity() {
			return newSummary();
		}

		@Override
		public final ColumnBinding columnMapper(String columnName) {
			return RecipeColumns.getMapperByName(columnName);
		}

		@Override
		public final List<RecipeSnapshot> newList() {
			return new ArrayList<RecipeSnapshot>();
		}

		public final RecipeSnapshot newSummary() {
			return new RecipeSnapshot();
		}
	}

	@Override
	public List<RecipeSnapshot> getAllSnapshots() throws Exception {
		SqlBuilder q = new SqlBuilder(summaryQuery);
		return summaryMapper.queryList(q, summaryMapper);
	}

	private String recipeByIdQuery = "select recipes.cIdRecipe, recipes.title,  recipes.cIdFolder,  recipes.presentation,  recipes.creationDate,  recipes.mainPictureFileName,  recipes.rating,  recipes.favorite,  recipes.tried "
			+ " from recipes " + " where recipes.CIDRECIPE = ?";

	@Override
	public RecipeSnapshot getSnapshot(int idRecipe) throws Exception {
		PreparedStatement st = summaryMapper.getConnection().prepareStatement(recipeByIdQuery);
		st.setInt(1, idRecipe);
		return (RecipeSnapshot) summaryMapper.queryOne(st, summaryMapper);
	}

	@Override
	public FullRecipe getRecipeByUuid(UUID uuid) throws Exception {
		// The UUID is bound with setObject, so the JDBC driver must accept a java.util.UUID for
		// SYNCH_ENTITY_ID.
		PreparedStatement st = recipeMapper.getConnection().prepareStatement(
				"select * from RECIPES where SYNCH_ENTITY_ID = ?");
		st.setObject(1, uuid);
		return (FullRecipe) recipeMapper.queryOne(st, recipeMapper);
	}

	@Override
	public Integer getRecipeId(UUID recipeUuid) throws Exception
	{
		final String query = "select cidrecipe from recipes where synch_entity_id=?";
		PreparedStatement st = recipeMapper.getConnection().prepareStatement(query);
		st.setObject(1, recipeUuid);
		return recipeMapper.queryInt(st);
	}

	@Override
	public List<SyncedEntity> getAllSynchItems() throws Exception {
		return SynchDao.INSTANCE.querySyncColumns("recipes");
	}

	@Override
	public void stampChangedRecipes(long serverUpdatedOn) throws Exception {
		// Stamps every flagged row with the server update time and clears the flag in the same
		// statement, so a row edited later is flagged anew by updateRecipe or updateNotes.
		PreparedStatement st = recipeMapper.getConnection().prepareStatement(
				"update recipes SET SERVER_UPDATED_ON=?, LOCAL_CHANGE_SINCE_LAST_SYNCH=0 where LOCAL_CHANGE_SINCE_LAST_SYNCH=1");
		st.setLong(1, serverUpdatedOn);
		recipeMapper.getHelper().update(st);
	}

	@Override
	public void stampNewRecipes(long serverInsertedOn) throws Exception {
		// Only flagged rows with no insert stamp yet (SERVER_INSERTED_ON=0) match.
		// stampChangedRecipes also clears the flag, so it must run after this method, or new rows
		// never receive an insert stamp.
		PreparedStatement st = recipeMapper
				.getConnection()
				.prepareStatement(
						"update recipes SET SERVER_INSERTED_ON=?, LOCAL_CHANGE_SINCE_LAST_SYNCH = 0 where LOCAL_CHANGE_SINCE_LAST_SYNCH=1 and SERVER_INSERTED_ON=0");
		st.setLong(1, serverInsertedOn);
		recipeMapper.getHelper().update(st);
	}

	@Override
	public void applySynch(SyncedEntity entity) throws Exception {
		recipeMapper.updateServerStampsIn("RECIPES", entity);
	}

	@Override
	public void clearSynch() throws Exception {
		// Clears the flag on every row without writing any server stamp, unlike
		// stampChangedRecipes.
		PreparedStatement st = recipeMapper.getConnection().prepareStatement(
				"update RECIPES SET LOCAL_CHANGE_SINCE_LAST_SYNCH=0");
		recipeMapper.getHelper().update(st);
	}

	@Override
	public void applySynch(IdMapping mapping) throws Exception {
		// Moves the row from the previous UUID to the new one and records both server times; if no
		// row carries the previous UUID, nothing changes.
		String sql = "update recipes SET SYNCH_ENTITY_ID=?, SERVER_INSERTED_ON=?, SERVER_UPDATED_ON=? where SYNCH_ENTITY_ID=?";
		PreparedStatement st = recipeMapper.getConnection().prepareStatement(sql);
		st.setObject(1, mapping.getNewId());
		st.setLong(2, mapping.getServerInsertedOn());
		st.setLong(3, mapping.getServerUpdatedOn());
		st.setObject(4, mapping.getPreviousId());
		recipeMapper.getHelper().update(st);
	}

	@Override
	public int deleteFolderRecipes(int idFolder) throws Exception {
		// the recipes' days in the menu go with them
		PreparedStatement menu = recipeMapper.getConnection().prepareStatement("delete from menu where cIdRecipe in (select cIdRecipe from recipes where cIdFolder=?)");
		menu.setInt(1, idFolder);
		recipeMapper.getHelper().delete(menu);
		PreparedStatement st = recipeMapper.getConnection().prepareStatement("delete from recipes where cIdFolder=?");
		st.setInt(1, idFolder);
		// Returns the helper's result for the recipes delete, which deleteRecipe treats as a row
		// count; deleted menu rows are not included.
		return recipeMapper.getHelper().delete(st);
	}
}
