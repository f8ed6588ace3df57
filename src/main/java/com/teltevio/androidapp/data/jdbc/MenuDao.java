/*
 * Stores menu days, each pairing a recipe id with a date cut to midnight, and keeps them in step
 * with synchronization. addMenuDay and deleteMenuDay both pass the date through truncateToDay, so
 * a day stored by one is matched by the other. For synchronization, listChangedMenuDays collects
 * flagged rows together with their recipe's UUID. saveMenuDay and deleteMenuDayByUuid add or
 * remove days by value or by UUID. The stamp, clear and applySynch methods update the flag, the
 * server times and the UUID.
 */
package com.teltevio.androidapp.data.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.data.SynchLogDao;
import com.teltevio.androidapp.data.jdbc.ColumnMappers.Column;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.synch.IdMapping;
import com.teltevio.androidapp.synch.SynchedRecipe;

// menu entries: a recipe planned on a given day
public class MenuDao extends BaseDao implements SynchLogDao {
	@Override
	public Object newEntity() {
		return newMenuDay();
	}

	@Override
	public void addMenuDay(int recipeId, Date date) throws Exception {
		SqlBuilder sql = new SqlBuilder();
		sql.appendText("insert into menu(cidrecipe, day) values (");
		sql.appendValue(menuColumn(Column.CIDRECIPE));
		sql.appendLastValue(menuColumn(Column.DAY)).appendText(")");
		// The day is truncated before insert so the row matches the day-only key used by the
		// delete in deleteMenuDay.
		updateRow(new MenuDay(recipeId, truncateToDay(date)), sql);
	}

	// menu item date is date only
	private Date truncateToDay(Date input) {
		// Works in the default time zone: a time of 14:35:12.250 becomes 00:00:00.000 of the same
		// local day, and all four fields are cleared so that two times on the same day give equal
		// values.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(input);
		cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		cal.set(GregorianCalendar.MINUTE, 0);
		cal.set(GregorianCalendar.MILLISECOND, 0);
		cal.set(GregorianCalendar.SECOND, 0);
		return cal.getTime();
	}

	@Override
	public void forEachRow(RowHandler handler) throws Exception {
		// Rows reach the handler unmapped, so the handler reads cidrecipe and day itself.
		String query = "select cidrecipe, day from menu";
		queryEach(query, handler);
	}

	@Override
	public void deleteMenuDay(RecipeSnapshot recipe, Date date) throws Exception {
		// Truncating here lets a caller pass any time of day and still match the midnight value
		// stored by addMenuDay.
		date = truncateToDay(date);
		String query = "delete from menu where cidrecipe=? and day=?";
		PreparedStatement st = getConnection().prepareStatement(query);
		st.setInt(1, recipe.getRecipeId());
		st.setDate(2, new java.sql.Date(date.getTime()));
		getHelper().delete(st);
	}

	@Override
	public List<MenuDay> newList() {
		return new ArrayList<MenuDay>();
	}

	public MenuDay newMenuDay() {
		return new MenuDay();
	}

	@Override
	public ColumnBinding columnMapper(String columnName) {
		// No name-based binding is provided; listChangedMenuDays reads its columns by position,
		// and forEachRow leaves the reading to its handler.
		return null;
	}

	private static ColumnBinding menuColumn(Column menuColumn) {
		return ColumnMappers.forColumn(menuColumn);
	}

	// for synchronization
	@Override
	public List<SynchedRecipe> listChangedMenuDays() throws Exception {
		// The inner join skips flagged menu rows whose recipe no longer exists and supplies the
		// recipe's UUID, while the database splits the date into year, month and day.
		final String query = new String(
				"select menu.cidrecipe, YEAR(menu.day) as y, MONTH(menu.day) as m, DAY_OF_MONTH(menu.day) as d, menu.SERVER_INSERTED_ON, menu.SERVER_UPDATED_ON, menu.LOCAL_CHANGE_SINCE_LAST_SYNCH, menu.synch_entity_id, recipes.synch_entity_id as entityRecipeId from menu, recipes where menu.local_change_since_last_synch=1 and menu.cidrecipe = recipes.cidrecipe");
		final List<SynchedRecipe> result = new ArrayList<SynchedRecipe>();
		PreparedStatement st = getConnection().prepareStatement(query);
		getHelper().query(st, new RowHandler() {
			@Override
			public boolean handleRow(ResultSet rs) throws SQLException {
				SynchedRecipe menuDay = new SynchedRecipe();
				// Positions 1 to 9 follow the order of the select list, so the two must be changed
				// together.
				menuDay.setLocalRecipeId(rs.getInt(1));
				menuDay.setYear(rs.getInt(2));
				menuDay.setMonth(rs.getInt(3));
				menuDay.setDay(rs.getInt(4));
				menuDay.setInsertedOn(rs.getLong(5));
				menuDay.setUpdatedOn(rs.getLong(6));
				menuDay.setLocalChange(rs.getBoolean(7));
				menuDay.setEntityId((UUID) rs.getObject(8));
				menuDay.setEntityRecipeId((UUID) rs.getObject(9));
				result.add(menuDay);
				return true;
			}
		});
		return result;
	}

	@Override
	public void saveMenuDay(SynchedRecipe menuDay) throws Exception {
		// The flag is written as 0, so listChangedMenuDays does not return this row; the stamps
		// and the UUID are taken from the given object.
		Date date = truncateToDay(menuDay.getDate());
		final String query = "insert into menu(cidrecipe, day, local_change_since_last_synch, SERVER_INSERTED_ON, SERVER_UPDATED_ON, synch_entity_id) values (?, ?, 0, ?, ?, ?)";
		PreparedStatement st = getConnection().prepareStatement(query);
		st.setInt(1, menuDay.getLocalRecipeId());
		st.setDate(2, new java.sql.Date(date.getTime()));
		st.setLong(3, menuDay.getInsertedOn());
		st.setLong(4, menuDay.getUpdatedOn());
		st.setObject(5, menuDay.getEntityId());
		getHelper().update(st);
	}

	@Override
	public void deleteMenuDayByUuid(UUID menuDayId) throws Exception {
		final String query = "delete from menu where synch_entity_id=?";
		PreparedStatement st = getConnection().prepareStatement(query);
		st.setObject(1, menuDayId);
		getHelper().delete(st);
	}

	@Override
	public void stampChangedMenuDays(long serverTime) throws Exception {
		// Both stamps receive the same time, and unlike the recipe stamping, the flag stays at 1;
		// in this class only clearSynch resets it.
		PreparedStatement st = getConnection().prepareStatement(
				"update menu SET SERVER_INSERTED_ON=?, SERVER_UPDATED_ON=? where LOCAL_CHANGE_SINCE_LAST_SYNCH=1");
		st.setLong(1, serverTime);
		st.setLong(2, serverTime);

		getHelper().update(st);
	}

	@Override
	public void clearSynch() throws Exception {
		PreparedStatement st = getConnection().prepareStatement("update MENU SET LOCAL_CHANGE_SINCE_LAST_SYNCH=0");
		getHelper().update(st);
	}

	@Override
	public void applySynch(IdMapping mapping) throws Exception {
		// Failures are logged and not rethrown, so the caller never sees an exception from this
		// method.
		try {
			String sql = "update menu SET SYNCH_ENTITY_ID=?, SERVER_INSERTED_ON=?, SERVER_UPDATED_ON=? where SYNCH_ENTITY_ID=?";
			PreparedStatement st = getConnection().prepareStatement(sql);
			st.setObject(1, mapping.getNewId());
			st.setLong(2, mapping.getServerInsertedOn());
			st.setLong(3, mapping.getServerUpdatedOn());
			st.setObject(4, mapping.getPreviousId());
			getHelper().update(st);
		} catch (Exception e) {
			// on a unique constraint violation the local record is deleted
			if (e.getMessage().toLowerCase().indexOf("unique") != -1) {
				AppLog.logError("could not merge menu day. deleting record.", e);
				try {
					deleteMenuDayByUuid(mapping.getPreviousId());
				} catch (Exception e2) {
					AppLog.logError("synch_mergeMenuDay failed.", e2);
				}
			} else {
				AppLog.logError("synch_mergeMenuDay failed.", e);
			}
		}
	}
}
