/*
 * Runs one synchronization of local recipes with the server as a chain of HTTP POSTs, each
 * carrying a protobuf SynchMessage in a multipart field named msgdata. startSynch posts
 * StartSynchro on the caller's thread. Each reply is then handled on a new thread by
 * handleServerResponse, which reacts to a short STR_MSG: text or a gzipped SynchMessage and sends
 * the next request, so control passes from thread to thread until completion, error or cancel. The
 * SynchSession holds the session id, server entries and pending recipe ids shared by these steps,
 * and results go out on the default EventBus.
 */
package com.teltevio.androidapp.synch;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.EventMessages.ProgressEvent;
import com.teltevio.androidapp.EventMessages.SynchResultEvent;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.SyncedEntity;
import com.teltevio.androidapp.services.RecipePictureFileServiceImpl;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.SyncDataSource;
import com.teltevio.androidapp.util.GzipUtil;
import com.teltevio.androidapp.util.NetworkUtil;
import com.teltevio.server.synch.protobuf241.Messages;
import com.teltevio.server.synch.protobuf241.Messages.DownloadChangeSetData;
import com.teltevio.server.synch.protobuf241.Messages.RecipeData;
import com.teltevio.server.synch.protobuf241.Messages.StartSynchroResult;
import com.teltevio.server.synch.protobuf241.Messages.SynchMessage;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SynchManager implements SynchClient {
	/**
	 * Base address for every synch POST; each use passes it through AppSettings.serverUrl instead
	 * of using it directly.
	 */
	private static final String SYNCH_URL = "https://app.recipebox.example/webapi/synchMessageV1";
	/**
	 * Volatile because cancel() sets it on the caller's thread while callback threads read it;
	 * once true it stays true, which mutes progress and completion events.
	 */
	private volatile boolean cancelled = false;
	private DefaultHttpClient httpClient = new DefaultHttpClient();
    /**
     * The request in flight on the shared client, kept so closeConnection can abort it;
     * fetchRecipeData and killSession build posts of their own that are not stored here.
     */
    private HttpPost currentPost;
	/**
	 * Shared by every step of the request chain: session id, server recipe entries and pending
	 * recipe ids.
	 */
	private SynchSession session;
	private SyncDataSource dataSource;
	
	
	public SynchManager() {
		HttpParams params = httpClient.getParams();
		// Connect and read both time out after 30 seconds, so a silent server ends a step with an
		// exception instead of blocking its thread.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

        session = new SynchSession(this);        
        dataSource = ServiceRegistry.getSynchronizer();
	}
	
    /**
     * Blocks until the StartSynchro reply arrives, then returns true with that reply handed to a
     * callback thread. On any failure it logs, publishes a generic error and returns false.
     * lastServerSynchDataTimestamp is the server timestamp this device last synchronized against.
     */
    public boolean startSynch(SynchCredentials credentials, long lastServerSynchDataTimestamp) {
    	boolean started = false;
		try {
		
            Messages.StartSynchro.Builder startSynchMsg = Messages.StartSynchro.newBuilder();
            startSynchMsg.setEmail(credentials.email);
            startSynchMsg.setAccessCode(credentials.accessCode);
            startSynchMsg.setUserAgent("ANDROID-"  + NetworkUtil.getDeviceId());
            // The registered email is optional in the message and is set only when present.
            if (credentials.registeredEmail != null) {
                startSynchMsg.setRegisteredEmail(credentials.registeredEmail);
            }
            startSynchMsg.setLastServerSynchDataTimestamp(lastServerSynchDataTimestamp);

            // Progress starts at 0; later steps report 5 on upload, 5 to 40 while recipes go up,
            // 40 to 50 while the server saves, then 50 and 100.
            reportProgress(getString(R.string.synch_started), 0);
            
            sendMessage(Messages.SynchMessage.MsgType.StartSynchro, startSynchMsg.build().toByteString());
            started = true;
            
            
		} catch (Exception e) {
			AppLog.logThrowable(e);
			publishError(SynchResultEvent.SynchError.SYNCH_GENERIC_ERROR);
		}
		return started;
	}

    private String getString(int id) { 
        return CollectionneurApp.getInstance().getString(id);            
    }

	/**
	 * Maps a server exception to an error event, and the chain stops there. Otherwise it stores
	 * each server recipe entry, with its picture entries attached, keyed by entity id. It then
	 * marks the recipes the server reports as deleted and moves on to uploading changes.
	 */
	private void handleStartResult(Messages.StartSynchroResult startSynchroResult) throws Exception {
		if (startSynchroResult.hasException()) {
            switch (startSynchroResult.getException()) {
                case AUTHENTIFICATION_EXCEPTION:
                    publishError(SynchResultEvent.SynchError.AUTHENTICATION_FAILED);
                    break;
                case SYNCH_LOCK_EXCEPTION:
                    publishError(SynchResultEvent.SynchError.SYNCH_ALREADY_IN_PROGRESS_ON_SERVER);
                    break;
                default:
                    publishError(SynchResultEvent.SynchError.SYNCH_GENERIC_ERROR);
                    break;
            }		
		}
		else {
			// got all server data;
            for (Messages.RecipeServerEntryData rcpEntryData : startSynchroResult.getRecipeServerEntryList()) {
                EntityBundle rcpEntry = new EntityBundle();
                SynchConverters.SynchedFieldsConverter.fromProtobuf(rcpEntryData.getRcpEntry(), rcpEntry);            
                for (Messages.SynchedFieldsData picData : rcpEntryData.getPictureEntryList()) {
                    SyncedEntity pic = new SyncedEntity();
                    SynchConverters.SynchedFieldsConverter.fromProtobuf(picData, pic);                
                    rcpEntry.getEntities().add(pic);
                }
                session.getServerRecipes().put(rcpEntry.getEntityId(), rcpEntry);
            }
            
            // Each id must be a UUID string; a malformed one throws, and the callback thread then
            // kills the session and reports a generic error.
            List<UUID> deletedRecipeIds = new ArrayList<UUID>();
            for (String deletedRecipeId : startSynchroResult.getDeletedRecipesSinceLastSynchList()) {
                deletedRecipeIds.add(UUID.fromString(deletedRecipeId));
            }
            session.markDeletedOnServer(deletedRecipeIds);                
                				
			synchChanges(startSynchroResult.getLastDataUpdateTimeOnServer());
		}
	}

    /**
     * The synch is skipped only when both sides are unchanged: nothing pending locally and the
     * stored timestamp equal to the server's last update time. For example, stored 1000 and server
     * 1000 with nothing pending sends TerminateUnnecessarySynch; with server 1200 the change set
     * is still sent, even when empty.
     */
    private void synchChanges(long lastDataUpdateTimeOnServer) throws Exception {

        long localServerSynchDataTimestamp = AppSettings.getLongSetting("SERVER_SYNCH_DATA_TIMESTAMP");
       
        // The change set is built from the session, which already holds the server's entries at
        // this point.
        ClientChangeSet changeSet = dataSource.fetchSyncEntity(session);
        if (!changeSet.hasPendingChanges() && (localServerSynchDataTimestamp == lastDataUpdateTimeOnServer)) {
            // do not even bother doing anything; there is no changes since our last synch session.
            terminateUnnecessarySynch();
            return;
        }
        
        reportProgress(getString(R.string.synch_sending_modif), 5);
                
        // The reply to this post goes through handleServerResponse again; a READY_FOR_RCP reply
        // there starts the recipe uploads.
        ByteString encodedChangeSet = new SynchConverters.UploadChangeSetBuilder(changeSet).toByteString();
        sendMessage(Messages.SynchMessage.MsgType.UploadChangeSet, encodedChangeSet);            
    }
	
    /**
     * Every message in the chain goes through here with fireAndForget false, so each reply is
     * handled on a thread of its own.
     */
    private void sendMessage(Messages.SynchMessage.MsgType type, ByteString encodedData) throws Exception {
        postMessage(type, encodedData, false);
    }

    /**
     * Wraps the payload in a SynchMessage with its type and, once known, the session id, then
     * posts it on the shared client and waits for the reply on the calling thread. With
     * fireAndForget false the reply goes to handleServerResponse on a new thread named
     * synchhttpcallback. Failures on that thread kill the server session and publish a generic
     * error.
     */
    private void postMessage(Messages.SynchMessage.MsgType type, ByteString encodedData, boolean fireAndForget) throws Exception {
        if (AppLog.debugMode) {
            AppLog.logDebug("uploaded msg size: " + encodedData.size());
        }

        SynchMessage.Builder synchMsg = SynchMessage.newBuilder();
        synchMsg.setType(type);
        synchMsg.setEncodedMessage(encodedData);
        // The first StartSynchro goes out without a session id, because the id only arrives in the
        // StartSynchroResult reply.
        if (session.getSessionId() != null) {
            synchMsg.setSessionid(session.getSessionId().toString());
        }        
        
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("msgdata", new ByteArrayBody(synchMsg.build().toByteArray(), "application/octet-stream", "msgdata"));
        // Stored in currentPost before it runs, so cancel() can abort it while this thread waits.
        currentPost = new HttpPost(AppSettings.serverUrl(SYNCH_URL));
        currentPost.setEntity(reqEntity);
        
        // The handler keeps any status; non-200 replies are rejected later in handleServerResponse.
        final ServerResponse responseData = httpClient.execute(currentPost, new ResponseHandler<ServerResponse>() {
            
            public ServerResponse handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
                HttpEntity entity = response.getEntity();
                // A reply without a body yields null data, which handleServerResponse rejects as
                // no data.
                if (entity != null) {
                    return new ServerResponse(EntityUtils.toByteArray(entity), 
                            response.getStatusLine().getStatusCode(), 
                            response.getStatusLine().getReasonPhrase());
                } else {
                    return new ServerResponse(null, 
                            response.getStatusLine().getStatusCode(), 
                            response.getStatusLine().getReasonPhrase());
                }
            }
        });

        if (!fireAndForget) {
            // Handling the reply on a new thread lets the posting thread return; the next request
            // in the chain is sent from this new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleServerResponse(responseData);
                    } catch (Exception e) {
                        AppLog.logThrowable(e);
                        killSession();
                        publishError(SynchResultEvent.SynchError.SYNCH_GENERIC_ERROR);
                    }
                }}, "synchhttpcallback").start();
        }
    }
    
	/**
	 * Checks run in a fixed order: HTTP status, then an empty body, then cancellation, so a failed
	 * reply still throws after cancel, though its error event is muted. Replies under 100 bytes
	 * that start with STR_MSG: are control messages; all others are read as a gzipped
	 * SynchMessage.
	 */
	public void handleServerResponse(ServerResponse response) throws Exception {
  				
		if (response.statusCode !=  HttpStatus.SC_OK) {
			throw new Exception("server or network error. " + response.statusCode + " " + response.getStatusMsg());
		}

		if (response.data == null || response.data.length == 0) {
			throw new Exception("server returned no data.");
		}
		
		// A cancelled synch drops the reply; isCancelled also posts a KillSession request.
		if (isCancelled()) {
			return;
		}
				
        if (response.data.length < 100) {
            // check "msg" response (returned as string)
            String strMsg = new String(response.data);            
            // A short reply without this prefix falls through to the gzip path below.
            if (strMsg.startsWith("STR_MSG:")) {
            
                if (strMsg.equals("STR_MSG:READY_FOR_RCP")) {
                    // send next recipe
                    sendNextRecipe();
                } else if (strMsg.equals("STR_MSG:SERVER_SYNCH_STARTED")) {
                    pollProgress();
                } else if (strMsg.startsWith("STR_MSG:SYNCH_PROGRESS:")) {
                    // The percentage is the text after the last colon; Float.parseFloat throws on
                    // anything that is not a number, which ends the synch with a generic error.
                    String strpercent = strMsg.substring(strMsg.lastIndexOf(":") + 1);
                    float fpercent = Float.parseFloat(strpercent);
                    // Maps the server's 0 to 100 onto the 40 to 50 band: a reply of 60 gives 40 +
                    // 10*60/100 = 46.
                    fpercent = 40 + (10 * fpercent / 100f);
                    reportProgress(getString(R.string.synch_saving_on_server) +  " (" + strpercent + "%)", (int) fpercent);
                    pollProgress();                    
                } else if (strMsg.equals("STR_MSG:TERMINATED_UNNECESSARY_SYNCH")) {
                    // This reply and SESSION_KILLED both end the synch as completed without
                    // changes, and no further request is sent.
                    publishCompletion(false);                
                } else if (strMsg.equals("STR_MSG:SESSION_KILLED")) {
                    publishCompletion(false);                                    
                }
                               
                // An unknown STR_MSG: text also returns here, and since nothing is sent the chain
                // stops.
                return;
            }
        }
        
        AppLog.logDebug("zip data size:" + response.data.length);
       
        // Replies that are not text are gzip-compressed, and the unzipped bytes form a serialized
        // SynchMessage.
        byte[] unzipData = GzipUtil.unzip(response.data);
        
        AppLog.logDebug("data size:" + unzipData.length);
        SynchMessage msg = SynchMessage.parseFrom(unzipData);
        
        switch (msg.getType()) {
            case StartSynchroResult:
				StartSynchroResult startSynchroResult = StartSynchroResult.parseFrom(msg.getEncodedMessage());
                // The session id comes from the start reply and is attached to every later
                // message.
                if (msg.hasSessionid()) {
                    session.setSessionId(UUID.fromString(msg.getSessionid()));
                }
				handleStartResult(startSynchroResult);
				break;
                
            case DownloadChangeSet:
                Messages.DownloadChangeSetData downloadChangeSet = Messages.DownloadChangeSetData.parseFrom(msg.getEncodedMessage());
                applyDownloadedChanges(downloadChangeSet);
                break;
                		
			// Other message types are ignored, which also leaves the chain with no next request.
			default:
				break;
		}		
	}

    /**
     * Waits about one second, then sends PollProgress; each progress reply calls back here, so
     * polling repeats once a second until a different reply arrives. An interrupt only shortens
     * the wait.
     */
    private void pollProgress() throws Exception {
        AppLog.logDebug("polling....");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        sendMessage(Messages.SynchMessage.MsgType.PollProgress, ByteString.EMPTY);
    }

	/**
	 * Uploads one pending recipe per READY_FOR_RCP reply, serialized as new when the server's
	 * entries lack its id. Progress runs from 5 to 40: recipe 3 of 10 gives 3/10*35 = 10.5,
	 * rounded to 11, plus 5 = 16.
	 */
	private void sendNextRecipe() throws Exception {
        if (!isCancelled()) {            
            int nbrRecipe = session.getPendingRecipeIds().size();
            UUID entityId = session.nextPendingRecipeId();
            FullRecipe recipe = dataSource.getRecipeByUuid(entityId);
            ByteString encodedRecipe = SynchConverters.RecipeConverter.serializeRecipe(recipe, !session.getServerRecipes().containsKey(recipe.getEntityId()));
            int ndx = session.pendingRecipeIndex+1;
            float percent = (float)ndx/nbrRecipe*35f;
            reportProgress(getString(R.string.synch_sending_recipes) + " (" + ndx + " " + getString(R.string.of) + " " + nbrRecipe + ")", Math.round(percent) + 5);               
            sendMessage(Messages.SynchMessage.MsgType.Recipe, encodedRecipe);                        
        }
    }

	/**
	 * Last step of the chain: pending ids are cleared, the downloaded change set is parsed into
	 * the session and applied to local data through the data source, then completion is published
	 * with changes.
	 */
	private void applyDownloadedChanges(DownloadChangeSetData downloadedChangeSet) throws Exception {
        reportProgress(getString(R.string.synch_receiving_recipe), 50);

        session.clearPendingRecipeIds();
        
        // Requests a garbage collection before the download is parsed into objects.
        System.gc();
        
        session.setChangeSet(new SynchConverters.DownloadChangeSetParser().parse(downloadedChangeSet));

        reportProgress(getString(R.string.synch_receiving_recipe), 50);
        
	    dataSource.applySyncEntity(session);
        reportProgress(getString(R.string.synch_completed), 100);
        publishCompletion(true);
	}
        
    /**
     * Fetches one recipe body by id in its own request on the shared client, outside the callback
     * chain. It needs a session id, which is dereferenced without a check. A reply body under 50
     * bytes makes the handler return null, so the method returns null; a full body is gunzipped
     * and converted to a recipe.
     */
    @Override
    public RecipeDownload fetchRecipeData(UUID recipeId) throws Exception {
        SynchMessage.Builder synchMsg = SynchMessage.newBuilder();
        synchMsg.setType(SynchMessage.MsgType.GetRecipeBody);
        // The recipe id travels as its UTF-8 string form in the encoded field.
        synchMsg.setEncodedMessage(ByteString.copyFromUtf8(recipeId.toString()));
        synchMsg.setSessionid(session.getSessionId().toString());

        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("msgdata", new ByteArrayBody(synchMsg.build().toByteArray(), "application/octet-stream", "msgdata"));
        HttpPost httppost = new HttpPost(AppSettings.serverUrl(SYNCH_URL));
        httppost.setEntity(reqEntity);
        ServerResponse responseData = httpClient.execute(httppost, new ResponseHandler<ServerResponse>() {
            public ServerResponse handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
                ServerResponse serverResponse = null;
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    byte[] data = EntityUtils.toByteArray(entity);
                    if (data.length < 50) {
                        String strdata = new String(data);
                        if (StringUtils.equals(strdata, "NOTFOUND")) {
                        }
                    } else {                                        
                        serverResponse = new ServerResponse(data, 
                                response.getStatusLine().getStatusCode(), 
                                response.getStatusLine().getReasonPhrase());
                    }
                } else {
                    // A reply without a body still reaches the status check and then fails with
                    // the no-data exception.
                    serverResponse = new ServerResponse(null, 
                            response.getStatusLine().getStatusCode(), 
                            response.getStatusLine().getReasonPhrase());
                }
                return serverResponse;
            }
        });
        
        if (responseData == null) {
            return null;
        }

              if (responseData.statusCode != HttpStatus.SC_OK) {
                  throw new Exception("server or network error. " + responseData.statusCode + " " + responseData.statusMsg);
              }

      byte[] data =responseData.data;
      if (data == null || data.length == 0) {
          throw new Exception("server returned no data.");
      }

      byte[] unzipData = GzipUtil.unzip(data);
      RecipeData recipeData = RecipeData.parseFrom(unzipData);
        return SynchConverters.RecipeConverter.toRecipe(recipeData);
    }
    
    /**
     * Downloads the picture URL into the pictures directory under a newly generated file name,
     * then records that bare name with INTERNAL location; if the download throws, the location is
     * left as it was.
     */
    @Override
    public void savePicture(SynchedRecipePicture picToDownload) throws Exception {
        String url = picToDownload.getUrl();
        String fileName = RecipePictureFileServiceImpl.newPictureFileName(picToDownload);
        String fullUri = AppSettings.getPicsDir() + "/" + fileName; //$NON-NLS-1$
        
        // Connection and read timeouts are two minutes each (2*60000 ms).
        FileUtils.copyURLToFile(new URL(url), new File(fullUri), 2*60000, 2*60000);
        
        picToDownload.setFileLocation(fileName, RecipePicture.PictureLocation.INTERNAL);
    }
    
    /**
     * Posts through a client of its own, as cancel() closes the connection of the synch.
     */
    private void killSession() {
        // With no session id the server has nothing to kill, so no request is sent.
        if (session.getSessionId() != null) {
            DefaultHttpClient killClient = new DefaultHttpClient();
            try {
                SynchMessage.Builder synchMsg = SynchMessage.newBuilder();
                synchMsg.setType(SynchMessage.MsgType.KillSession);
                synchMsg.setEncodedMessage(ByteString.EMPTY);
                synchMsg.setSessionid(session.getSessionId().toString());
                MultipartEntity reqEntity = new MultipartEntity();
                reqEntity.addPart("msgdata", new ByteArrayBody(synchMsg.build().toByteArray(), "application/octet-stream", "msgdata"));
                HttpPost killPost = new HttpPost(AppSettings.serverUrl(SYNCH_URL));
                killPost.setEntity(reqEntity);
                // The reply body is consumed but not read, and failures are ignored because this
                // runs during cleanup.
                EntityUtils.consume(killClient.execute(killPost).getEntity());
            } catch (Exception e) {
                // ignore
            } finally {
                // Shut down in every case, so no kill request leaves its connections open.
                killClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Tells the server nothing needs synchronizing; the matching TERMINATED_UNNECESSARY_SYNCH
     * reply publishes completion without changes.
     */
    private void terminateUnnecessarySynch() throws Exception {        
        sendMessage(Messages.SynchMessage.MsgType.TerminateUnnecessarySynch, ByteString.EMPTY);
    }

	/**
	 * Besides returning the flag, each call made while cancelled sends a KillSession request when
	 * a session id exists.
	 */
	@Override
	public boolean isCancelled() {
        if (cancelled) {
            killSession();
        }
		return cancelled;
	}
	
    /**
     * The connection is closed and the server session killed before the event is published; after
     * this the client is null and no further request can be sent.
     */
    public void cancel() {
		// Set first so the events caused by aborting the request are muted.
		cancelled = true;
        
		closeConnection();		
		killSession();

		publishError(SynchResultEvent.SynchError.SYNCH_CANCELLED_BY_USER);
    }
    
	private void closeConnection() {
        try {
            if (currentPost != null) {
                // Aborting makes the execute call waiting on another thread fail, and that
                // thread's error event is muted because the flag is already set.
                currentPost.abort();
            }
        } catch (Exception ex) {
        } finally {
            currentPost = null;
        }        
        
		try {
		    // Shutting down the manager also closes connections that fetchRecipeData uses on this
		    // client.
		    httpClient.getConnectionManager().shutdown();
		} catch (Exception ex) {
		} finally {
            httpClient = null;
		}
	}
    
    @Override
    public void reportProgress(String message, int percent) {
        if (!cancelled) {
            EventBus.getDefault().postSticky(new ProgressEvent(message, percent, false));
        }
    }

    /**
     * Ends the progress display with a sticky final event at 100 with its flag true, then posts
     * the error result as a normal event.
     */
    private void publishError(SynchResultEvent.SynchError error) {
        // if synch was cancelled, only the cancellation itself is sent as an error event
        if (!cancelled || error == SynchResultEvent.SynchError.SYNCH_CANCELLED_BY_USER) {
            EventBus.getDefault().postSticky(new ProgressEvent("", 100, true));
            EventBus.getDefault().post(new SynchResultEvent(error));
        }
    }

    /**
     * changesOccured is true only after downloaded changes were applied; the terminate and
     * session-killed replies pass false.
     */
    private void publishCompletion(boolean changesOccured) {
        // a cancelled synch has already published its end
        if (cancelled) {
            return;
        }
        EventBus.getDefault().postSticky(new ProgressEvent(getString(R.string.synch_completed), 100, true));
        EventBus.getDefault().post(new SynchResultEvent(changesOccured));
    }

    /**
     * Frees the HTTP connection without killing the server session or publishing any event.
     */
    public void release () {
        closeConnection();        
    }

}
