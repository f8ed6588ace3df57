/*
 * Persists one grocery list, with its content, server timestamps, local-change flag and checked
 * items, in GROCERY_LISTS. Five ColumnBinding fields each move one column between a ResultSet or
 * PreparedStatement and a GroceryList. columnMapper looks them up by name, and saveGroceryList
 * strings them into insert or update SQL. Loading treats the table as holding at most one list,
 * and the checked items are kept apart as newline-separated text.
 */
package com.teltevio.androidapp.data.jdbc;

import org.apache.commons.lang3.StringUtils;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.grocerylist.GroceryList;
import com.teltevio.androidapp.items.SyncedEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class GroceryListDao extends BaseDao implements com.teltevio.androidapp.data.GroceryListDao {
	/**
	 * This is the key column: the list's entity UUID is read and bound as a plain object.
	 */
	private ColumnBinding groceryListIdColumn = new ColumnBinding() {
		@Override
		public String getColumnName() {
			return "CID_GROCERY_LIST";
		}

		@Override
		public void readValue(ResultSet rs, int columnNdx, Object into) throws Exception {
			((GroceryList) into).setEntityId((java.util.UUID) rs.getObject(columnNdx));
		}

		@Override
		public void bindValue(PreparedStatement st, int columnNdx, Object source) throws Exception {
			st.setObject(columnNdx, ((GroceryList) source).getEntityId());
		}
	};
	/**
	 * The whole item list is stored as one text value; toText writes it and setFromText rebuilds
	 * the list from it.
	 */
	private ColumnBinding listContentColumn = new ColumnBinding() {
		@Override
		public void readValue(ResultSet rs, int columnNdx, Object into) throws Exception {
			((GroceryList) into).setFromText(rs.getString(columnNdx));
		}

		@Override
		public String getColumnName() {
			return "LIST_CONTENT";
		}

		@Override
		public void bindValue(PreparedStatement st, int columnNdx, Object source) throws Exception {
			st.setString(columnNdx, ((GroceryList) source).toText());
		}
	};

	private ColumnBinding serverInsertedOnColumn = new ColumnBinding() {
		@Override
		public String getColumnName() {
			return "SERVER_INSERTED_ON";
		}

		@Override
		public void readValue(ResultSet rs, int columnNdx, Object obj) throws Exception {
			((SyncedEntity) obj).setInsertedOn(rs.getLong(columnNdx));
		}

		@Override
		public void bindValue(PreparedStatement st, int columnNdx, Object obj) throws Exception {
			st.setLong(columnNdx, ((SyncedEntity) obj).getInsertedOn());
		}
	};

	private ColumnBinding serverUpdatedOnColumn = new ColumnBinding() {
		@Override
		public String getColumnName() {
			return "SERVER_UPDATED_ON";
		}

		@Override
		public void readValue(ResultSet rs, int columnNdx, Object obj) throws Exception {
			((SyncedEntity) obj).setUpdatedOn(rs.getLong(columnNdx));
		}

		@Override
		public void bindValue(PreparedStatement st, int columnNdx, Object obj) throws Exception {
			st.setLong(columnNdx, ((SyncedEntity) obj).getUpdatedOn());
		}
	};

	private ColumnBinding localChangeColumn = new ColumnBinding() {
		@Override
		public String getColumnName() {
			return "LOCAL_CHANGE_SINCE_LAST_SYNCH";
		}

		@Override
		public void readValue(ResultSet rs, int columnNdx, Object obj) throws Exception {
			((SyncedEntity) obj).setLocalChange(rs.getBoolean(columnNdx));
		}

		@Override
		public void bindValue(PreparedStatement st, int columnNdx, Object obj) throws Exception {
			st.setBoolean(columnNdx, ((SyncedEntity) obj).hasLocalChange());
		}
	};

	@Override
	public Object newEntity() {
		return newGroceryList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GroceryList loadGroceryList() throws Exception {
		try {
			String query = "select CID_GROCERY_LIST, LIST_CONTENT, SERVER_INSERTED_ON, SERVER_UPDATED_ON, LOCAL_CHANGE_SINCE_LAST_SYNCH from GROCERY_LISTS";
			PreparedStatement st = getConnection().prepareStatement(query);

			List<GroceryList> list = (List<GroceryList>) queryAll(st, this);
			// Exactly one row yields that list. Zero rows, or several, yield a new GroceryList
			// with a random UUID, and this method does not save it.
			return (list.size() == 1) ? list.get(0) : new GroceryList(UUID.randomUUID());
		} catch (Exception e) {
			AppLog.logError("loadGroceryList failed.", e);
			// The cause is only logged; callers get a new exception with a fixed message and no
			// cause attached.
			throw new Exception("Erreur lors du chargement de la liste de courses.");
		}
	}

	@Override
	public void saveGroceryList(GroceryList list) throws Exception {
		boolean isUpdate;
		String sqlExist = "select count(CID_GROCERY_LIST) from GROCERY_LISTS where CID_GROCERY_LIST=?";
		PreparedStatement st = getConnection().prepareStatement(sqlExist);
		st.setObject(1, list.getListId());
		// A count of 1 takes the update path; 0, or any other count, takes the insert path.
		isUpdate = queryInt(st) == 1;

		SqlBuilder query = new SqlBuilder();
		if (isUpdate) {
			query.appendText("update GROCERY_LISTS set ");
			query.appendText("LIST_CONTENT=").appendValue(listContentColumn);
			query.appendText("SERVER_INSERTED_ON=").appendValue(serverInsertedOnColumn);
			query.appendText("SERVER_UPDATED_ON=").appendValue(serverUpdatedOnColumn);
			// The id placeholder in the WHERE clause is the fifth and last, after the four SET
			// values.
			query.appendText("LOCAL_CHANGE_SINCE_LAST_SYNCH=").appendLastValue(localChangeColumn);
			query.appendText(" where CID_GROCERY_LIST=").appendLastValue(groceryListIdColumn);
		} else {
			query.appendText("insert into GROCERY_LISTS (CID_GROCERY_LIST, LIST_CONTENT, SERVER_INSERTED_ON, SERVER_UPDATED_ON, LOCAL_CHANGE_SINCE_LAST_SYNCH) values (");
			query.appendValue(groceryListIdColumn);
			query.appendValue(listContentColumn);
			query.appendValue(serverInsertedOnColumn);
			query.appendValue(serverUpdatedOnColumn);
			// Values follow the column order listed above: id, content, the two server stamps,
			// then the change flag.
			query.appendLastValue(localChangeColumn).appendText(")");
		}

		updateRow(list, query);
	}

	@Override
	public void saveCheckedItems(GroceryList groceryList) throws Exception {
		// A null list writes nothing; a list with no checked items stores an empty string.
		if (groceryList != null) {
			StringBuilder builder = new StringBuilder();
			for (GroceryList.GroceryItem item : groceryList.getItems()) {
				if (groceryList.isChecked(item.text)) {
					// Entries are separated by newlines with no trailing one. For example, checked
					// milk and bread with eggs unchecked give "milk\nbread".
					if (builder.length() > 0) {
						builder.append("\n");
					}
					builder.append(item.text);
				}
			}
			// There is no WHERE clause, so the same text is written into every row of
			// GROCERY_LISTS.
			String sql = "update GROCERY_LISTS set CHECKED_ITEMS = ?";
			PreparedStatement st = getConnection().prepareStatement(sql);
			st.setString(1, builder.toString());
			getHelper().update(st);
		}
	}

	@Override
	public ArrayList<String> loadCheckedItems() throws Exception {
		PreparedStatement st = getConnection().prepareStatement("select CHECKED_ITEMS from GROCERY_LISTS");
		// StringUtils.split returns null for a null value and drops empty pieces. So "milk\nbread"
		// gives [milk, bread], and an empty string gives no items.
		String[] checkedItems = StringUtils.split(queryString(st), "\n");
		if (checkedItems == null) {
			checkedItems = new String[0];
		}
		// The items are copied into an ArrayList so callers can add or remove them, which the
		// fixed-size Arrays.asList view does not allow.
		return new ArrayList<String>(Arrays.asList(checkedItems));
	}

	@Override
	public List<GroceryList> newList() {
		return new ArrayList<GroceryList>();
	}

	public GroceryList newGroceryList() {
		return new GroceryList();
	}

	@Override
	public ColumnBinding columnMapper(String columnName) {
		// Names must match exactly, including case. An unknown name gives null, and a null name
		// throws NullPointerException.
		return (columnName.equals("CID_GROCERY_LIST")) ? groceryListIdColumn :
				(columnName.equals("LIST_CONTENT")) ? listContentColumn :
						(columnName.equals("SERVER_INSERTED_ON")) ? serverInsertedOnColumn :
								(columnName.equals("SERVER_UPDATED_ON")) ? serverUpdatedOnColumn :
										(columnName.equals("LOCAL_CHANGE_SINCE_LAST_SYNCH")) ? localChangeColumn : null;
	}
}
