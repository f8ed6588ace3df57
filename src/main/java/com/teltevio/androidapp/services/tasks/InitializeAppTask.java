/*
 * Brings the app to a running state on a background thread. It opens the data store, upgrades an
 * existing schema step by step, then loads folders and categories, sample recipes on a new
 * install, the recipe lookup and a first search, and finally sets the recipe synch key. All of
 * this runs while holding the service lock, and a cancellation check after each stage stops the
 * work early. onResult marks the service running and posts ServiceRunningEvent unless the task was
 * cancelled; onError logs and returns the lifecycle state to APP_STARTING.
 */
package com.teltevio.androidapp.services.tasks;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.data.DataProvider;
import com.teltevio.androidapp.data.jdbc.H2Database;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.PictureList;
import com.teltevio.androidapp.services.AppLifecycle;
import com.teltevio.androidapp.services.AppMainService;
import com.teltevio.androidapp.services.RecipeService;
import com.teltevio.androidapp.services.RecipeServiceImpl;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.RecipeQuery;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;
import java.util.UUID;

import org.h2.tools.RunScript;

import de.greenrobot.event.EventBus;

/**
 * Initialize the application.
 */
public class InitializeAppTask extends AppMainService.BaseServiceTask<Void, Void, Void> {

    public InitializeAppTask(AppMainService service) {
        super(service);
    }

    @Override
    protected Void runInBackground(Void... params) throws Exception {
        // Holding the service lock keeps other tasks that take it, such as ResumeDatastoresTask,
        // from running in the middle of initialization.
        synchronized (service.getLock()) {
            AppLog.logDebug("InitializeAppTask running");
            AppLog.logDebug("Initializing 1...");
            DataProvider dbManager = ServiceRegistry.getDataManager();
            // A cancelled task returns null here and at each later check; onResult then only
            // reports the task as finished.
            if (isCancelled()) {
                return null;
            }
            AppLog.logDebug("Initializing 2...");
            // The result of isReady is used as the new-install flag: when it is true, the upgrades
            // are skipped and the sample recipes are loaded later.
            boolean newInstall = dbManager.isReady(service.getApplicationContext());
            if (isCancelled()) {
            	return null;
            }
            if (!newInstall) {
                int version = dbManager.getVersionDao().readVersion();
                // A stored version of 171 is treated as 0, so every upgrade below runs.
                if (version == 171) {
                    version = 0;
                }
                // The checks are independent and run in ascending order, so a database at version
                // 13 gets 14, 16 and 17 in turn, and one at 16 gets only 17.
                if (version < 14) {
                    upgradeToV14((H2Database) dbManager);
                }
                if (version < 16) {
                    upgradeToV16((H2Database) dbManager);
                }
                if (version < 17) {
                    upgradeToV17((H2Database) dbManager);
                }
            }

            AppLog.logDebug("Initializing 3...");
            // Folders and categories are loaded before the sample recipes are saved and before the
            // recipe lookup is rebuilt.
            ServiceRegistry.getFolderManager().loadFolders();
            if (isCancelled()) {
            	return null;
            }
            AppLog.logDebug("Initializing 4...");
            ServiceRegistry.getTagManager().reloadCategories();
            if (isCancelled()) {
            	return null;
            }
            AppLog.logDebug("Initializing 5...");
            if (newInstall) {
                loadSampleRecipes();
            }
            if (isCancelled()) {
            	return null;
            }
            AppLog.logDebug("Initializing 5...");
            ServiceRegistry.getRecipeManager().reloadLookup();
            if (isCancelled()) {
            	return null;
            }
            AppLog.logDebug("Initializing 6...");
            // A default query is submitted to start a first search once the recipe lookup is
            // ready.
            ServiceRegistry.getSearchManager().submit(new RecipeQuery());
            if (isCancelled()) {
            	return null;
            }
            AppLog.logDebug("Initializing 7...");
            // build the synch key from the first characters of the bundled logo asset.
    		InputStream inputStream = CollectionneurApp.getInstance().getAssets().open("logo.jpg");
    		// The reader decodes with the platform default charset.
    		InputStreamReader reader = new InputStreamReader(inputStream);
    		char[] buffer = new char[2048];
    		int size = 0;
    		try {
    			// A single read takes at most 2048 chars and may return fewer; at end of stream it
    			// returns -1, so the loop below copies nothing and the key is just the suffix.
    			size = reader.read(buffer);
    		} finally {
    			reader.close();
    		}
    		StringBuffer buffer2 = new StringBuffer();
    		for (int i = 0; i < size; i++) {
    			buffer2.append(buffer[i]);
    		}
    		buffer2.append("x1");
    		((RecipeServiceImpl)ServiceRegistry.getRecipeManager()).setSynchPk(buffer2.toString());

    		AppLog.logDebug("Initializing 8...");
        }
		return null;
    }

    private void upgradeToV14(H2Database dbManager) throws Exception {
        // Adds the grocery list synch columns and then sets the stored version to 14. If the
        // schema script throws, the version update is not reached, and the error is logged and
        // rethrown so the task fails through onError.
        try {
            // grocery list synch fields.
            StringBuffer script = new StringBuffer();
            script.append("alter table grocery_lists add SERVER_INSERTED_ON BIGINT not null default 0;");
            script.append("alter table grocery_lists add SERVER_UPDATED_ON BIGINT not null default 0;");
            script.append("alter table grocery_lists add LOCAL_CHANGE_SINCE_LAST_SYNCH Boolean default False;");
            RunScript.execute(dbManager.getConnection(), new StringReader(script.toString()));
            String updateVersionSQL = "update CONFIG set CONF_VALUE=14 where CONF_KEY='VERSION'";
            RunScript.execute(dbManager.getConnection(), new StringReader(updateVersionSQL));
            dbManager.getConnection().commit();
        } catch (Exception e) {
            AppLog.logError("could not upgrade db to 14.", e);
            throw e;
        }
    }

    /**
     * Follows the same pattern as upgradeToV14 for the checked items column and ends at version
     * 16.
     */
    private void upgradeToV16(H2Database dbManager) throws Exception {
        try {
            // grocery list checked items field.
            StringBuffer script = new StringBuffer();
            script.append("alter table grocery_lists add CHECKED_ITEMS VARCHAR(10000);");
            RunScript.execute(dbManager.getConnection(), new StringReader(script.toString()));
            String updateVersionSQL = "update CONFIG set CONF_VALUE=16 where CONF_KEY='VERSION'";
            RunScript.execute(dbManager.getConnection(), new StringReader(updateVersionSQL));
            dbManager.getConnection().commit();
        } catch (Exception e) {
            AppLog.logError("could not upgrade db to 16.", e);
            throw e;
        }
    }

    private void upgradeToV17(H2Database dbManager) throws Exception {
        try {
            // fix categories with empty English name
            StringBuffer script = new StringBuffer();
            // This must run before the translations, because they match on LABEL_EN: a tag with an
            // empty English label and the French label 'Pr&eacute;paration' first gets that French
            // text copied, then becomes 'Preparation methods'.
            script.append("update tags set LABEL_EN = LABEL_FR where LABEL_EN is NULL or LABEL_EN = '';");
            RunScript.execute(dbManager.getConnection(), new StringReader(script.toString()));
            // translate some categories
            script = new StringBuffer();
            script.append("update tags set LABEL_EN = 'Diets and characteristics' where LABEL_EN = 'R&eacute;gime et particularit&eacute;s';");
            script.append("update tags set LABEL_EN = 'Preparation methods' where LABEL_EN = 'Pr&eacute;paration';");
            script.append("update tags set LABEL_EN = 'Main ingredients' where LABEL_EN = 'Ingr&eacute;dients principaux';");
            RunScript.execute(dbManager.getConnection(), new StringReader(script.toString()));
            String updateVersionSQL = "update CONFIG set CONF_VALUE=17 where CONF_KEY='VERSION'";
            RunScript.execute(dbManager.getConnection(), new StringReader(updateVersionSQL));
            dbManager.getConnection().commit();
        } catch (Exception e) {
            AppLog.logError("could not upgrade db to 17.", e);
            throw e;
        }
    }

    private void loadSampleRecipes() throws Exception {
        try {
            RecipeService rcpManager = ServiceRegistry.getRecipeManager(); 
            List<FullRecipe> recipes = rcpManager.getAllRecipes();
            // Every stored recipe gets a one-picture list that points to the bundled picture named
            // by its note, and is then saved again.
            for (FullRecipe recipe : recipes) {
                PictureList picList = new PictureList();
                picList.addInternalPicture("bundledpics:" + recipe.getNote());
                // the same picture id on every install, as the recipe's from the script
                picList.getPicture(0).setEntityId(UUID.nameUUIDFromBytes(recipe.getNote().getBytes()));
                recipe.setPictures(picList);
                rcpManager.saveRecipe(recipe);
            }
            // the samples are no local change: a device that synchs after another receives the server's copies
            ServiceRegistry.getDataManager().getRecipeDao().clearSynch();
            ServiceRegistry.getDataManager().getPictureDao().clearSynch();
            ServiceRegistry.getDataManager().commit();
        } catch (Exception e) {
            AppLog.logError("Could not deplous sample recipes.", e);
            throw e;
        }
    }

    @Override
    protected void onResult(Void result) {
        // The service is told the task finished even when it was cancelled; only a run that was
        // not cancelled marks the service running.
        service.onTaskFinished(this);
        if (!isCancelled()) {
            service.markRunning();
	        EventBus.getDefault().post(new ServiceRunningEvent());
        }
    }

    @Override
    protected void onError(Exception e) {
        AppLog.logError("Initialization failed.", e);
        // The next start command runs the initialization again.
        service.onTaskFinished(this);
        AppMainService.state = AppLifecycle.Status.APP_STARTING;
    }

}
