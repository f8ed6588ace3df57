/*
 * Owns the JDBC connection to the embedded H2 file database and the DAOs built on it. isReady must
 * run first. On its first success it loads the driver, connects, runs the creation script when no
 * tables exist and creates the DAOs; later calls only reconnect after close has dropped the
 * connection. The connection runs with auto-commit off, so changes last only after commit. query,
 * update and delete close the statement they are given, while insert leaves it open.
 */
package com.teltevio.androidapp.data.jdbc;

import android.content.Context;
import android.util.Log;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.data.DataAccessException;
import com.teltevio.androidapp.data.DataProvider;
import com.teltevio.androidapp.data.ItemDao;
import com.teltevio.androidapp.data.PictureDao;
import com.teltevio.androidapp.data.SynchLogDao;
import com.teltevio.androidapp.data.SynchPendingSource;
import com.teltevio.androidapp.data.VersionSource;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.h2.util.IOUtils;

public class H2Database implements DataProvider {
	private FolderDao folders;
	private TagDao tags;
	private H2RecipeDao recipes;
	private RecipePictureDao pictures;
	private MenuDao menuDays;
	private VersionDao version;
	private DeletedEntityDao deletedEntities;
	private GroceryListDao groceryLists;

	private Connection connection;
	private boolean initialized = false;

	public H2Database() {
	}

	@Override
	public synchronized boolean isReady(Context context) throws DataAccessException {
		boolean newInstall = false;
		try {
			// There are three cases. If already set up and connected, it returns false. If set up
			// but disconnected, as after close, it reconnects without rerunning the script or
			// rebuilding the DAOs. Otherwise the full setup runs.
			if (isConnected() && initialized) {
				newInstall = false;
			} else if (initialized) {
				connect(context);
			} else {
				long start = System.nanoTime();
				Class.forName("org.h2.Driver");

				connect(context);
				newInstall = createDatabaseIfEmpty(context);
				createDaos();
				Log.v("com.collectionneur", "time for initDatabase:" + String.valueOf((System.nanoTime() - start) / (1000 * 1000)));
				// This flag is set only after every step succeeds, so a failed setup runs again on
				// the next call.
				initialized = true;
			}
		} catch (Exception e) {
			// Errors are logged and swallowed; the caller sees only the return value, which is
			// false unless the creation step returned true.
			Log.e("CDR", "Failed to initialize h2", e);
		}
		return newInstall;
	}

	private synchronized void connect(Context context) throws Exception {
		long start = System.nanoTime();
		// An open connection is reused. A new one is made only when none exists or it was closed,
		// for example by close().
		if (connection == null || connection.isClosed()) {
			String databasePath = AppSettings.getH2DbDir().getAbsolutePath() + "/collector";
			final String databaseUrl = "jdbc:h2:" + databasePath + ";FILE_LOCK=FS;PAGE_SIZE=1024;CACHE_SIZE=4096";
			connection = DriverManager.getConnection(databaseUrl);
			// With auto-commit off, every write waits for commit, begin or rollback on this
			// connection.
			connection.setAutoCommit(false);
			Log.v("com.collectionneur", "connected to H2 in :" + String.valueOf((System.nanoTime() - start) / (1000 * 1000)));
		}
	}

	/**
	 * Runs the bundled creation script when the database has no tables yet.
	 * Returns false only when the database already had tables.
	 */
	private boolean createDatabaseIfEmpty(Context context) {
		boolean isInitStep = true;
		boolean dbIsEmpty;
		String sqlTableCountStatement = "SELECT count(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA != 'INFORMATION_SCHEMA'";

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.connection.createStatement();
			rs = stmt.executeQuery(sqlTableCountStatement);
			rs.next();
			if (rs.getInt(1) == 0) {
				dbIsEmpty = true;
			} else {
				dbIsEmpty = false;
			}
			if (AppLog.debugMode) {
				AppLog.logDebug(String.valueOf(rs.getInt(1)));
			}

			rs.close();
			stmt.close();

			// Empty means no tables outside INFORMATION_SCHEMA; the script is chosen by locale and
			// committed as one unit.
			if (dbIsEmpty) {
				String sqlFile = "database_en.sql";
				if (AppSettings.isFrenchLocale()) {
					sqlFile = "database.sql";
				}
				InputStream input = context.getAssets().open(sqlFile);
				RunScript.execute(connection, IOUtils.getReader(input));
				connection.commit();
			} else {
				isInitStep = false;
			}


		} catch (Exception e) {
			try {
				// Undoes whatever part of the script ran. isInitStep stays true, so a failure here
				// still reports a new install.
				connection.rollback();
			} catch (Exception e2) {
				AppLog.logError("Failed to rollback", e2);
			}
			AppLog.logError("Failed to created h2 database", e);
		} finally {
			try {
				// On the success path both are already closed; these checks keep them from being
				// closed twice.
				if (rs != null && !rs.isClosed()) {
					rs.close();
				}
				if (stmt != null && !stmt.isClosed()) {
					stmt.close();
				}
			} catch (SQLException e2) {
				AppLog.logError("Failed to close result set", e2);
			}
		}

		return isInitStep;
	}

	private void createDaos() {
		folders = new FolderDao();
		tags = new TagDao();
		recipes = new H2RecipeDao();
		pictures = new RecipePictureDao();
		menuDays = new MenuDao();
		deletedEntities = new DeletedEntityDao();
		version = new VersionDao();
	}


	@Override
	public synchronized void close() {
		if (this.connection != null) {
			Log.v("com.collectionneur", "Shutting down h2");
			try {
				if (!connection.isClosed()) {
					connection.close();
				}
			} catch (Exception e) {
				AppLog.logThrowable(e);
			} finally {
				// The field is cleared even if close fails, so isConnected reports false and
				// connect opens a fresh connection.
				connection = null;
			}
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public synchronized void query(PreparedStatement statement, RowHandler rowReader) throws Exception {
		ResultSet rs = null;
		try {
			rs = statement.executeQuery();
			while (rs.next()) {
				// The handler ends the scan early by returning false.
				if (!rowReader.handleRow(rs)) {
					break;
				}
			}
		} finally {
			// The result set and statement are closed even on failure. Errors from closing are
			// only printed, so they never hide the query's own exception.
			if (rs != null) try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				statement.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public int insert(PreparedStatement st) throws Exception {
		int affectedRows = st.executeUpdate();
		// Zero affected rows is an error. Otherwise the first generated key is returned as an int,
		// and a statement that yields no key throws.
		if (affectedRows == 0) {
			throw new SQLException("Insertion failed, no row was inserted." + st.toString());
		}

		ResultSet generatedKeys = st.getGeneratedKeys();
		if (generatedKeys.next()) {
			return generatedKeys.getInt(1);
		} else {
			throw new SQLException("Failed to retrieve the auto generated key. " + st.toString());
		}
	}

	public int update(PreparedStatement st) throws Exception {
		int nbrRow;
		try {
			nbrRow = st.executeUpdate();
		} finally {
			// The statement is closed even when execution throws; the returned count is the number
			// of rows changed.
			st.close();
		}
		return nbrRow;
	}

	public int delete(PreparedStatement st) throws Exception {
		int nbrDeleted;
		try {
			nbrDeleted = st.executeUpdate();
		} finally {
			st.close();
		}
		return nbrDeleted;
	}

	@Override
	public com.teltevio.androidapp.data.FolderDao getFolderDao() {
		return folders;
	}

	@Override
	public ItemDao getItemDao() {
		return tags;
	}

	@Override
	public com.teltevio.androidapp.data.RecipeDao getRecipeDao() {
		return recipes;
	}

	@Override
	public PictureDao getPictureDao() {
		return pictures;
	}

	@Override
	public SynchLogDao getSynchLogDao() {
		return menuDays;
	}

	@Override
	public SynchPendingSource getPendingSynchDao() {
		return deletedEntities;
	}

	@Override
	public VersionSource getVersionDao() {
		return version;
	}

	@Override
	public com.teltevio.androidapp.data.GroceryListDao getGroceryListDao() {
		// This DAO is made on first request rather than in createDaos, so it exists even before
		// isReady has run.
		if (groceryLists == null) {
			groceryLists = new GroceryListDao();
		}
		return groceryLists;
	}

	public boolean isConnected() {
		boolean connected = false;
		try {
			// An SQLException from isClosed counts as not connected.
			connected = connection != null && !connection.isClosed();
		} catch (SQLException e2) {
		}
		return connected;
	}

	@Override
	public void begin() throws Exception {
		// Commits any pending work, so the new unit of work starts with nothing left over from
		// earlier calls.
		this.connection.commit();
	}

	@Override
	public void commit() throws Exception {
		this.connection.commit();
	}

	@Override
	public void rollback() throws Exception {
		this.connection.rollback();
	}



}
