// Stand-in for the synch host (POST /webapi/synchMessageV1, picture files at /webapi/pics/{uuid}): a per-account store with server stamps.
package com.teltevio.stubs.server;

import com.google.protobuf.ByteString;
import com.teltevio.server.synch.protobuf241.Messages.ChangeSetData;
import com.teltevio.server.synch.protobuf241.Messages.DownloadChangeSetData;
import com.teltevio.server.synch.protobuf241.Messages.FolderData;
import com.teltevio.server.synch.protobuf241.Messages.FolderTagData;
import com.teltevio.server.synch.protobuf241.Messages.MenuData;
import com.teltevio.server.synch.protobuf241.Messages.MergedEntityData;
import com.teltevio.server.synch.protobuf241.Messages.PictureData;
import com.teltevio.server.synch.protobuf241.Messages.PictureDownloadData;
import com.teltevio.server.synch.protobuf241.Messages.PictureUploadData;
import com.teltevio.server.synch.protobuf241.Messages.RecipeData;
import com.teltevio.server.synch.protobuf241.Messages.RecipeServerEntryData;
import com.teltevio.server.synch.protobuf241.Messages.StartSynchro;
import com.teltevio.server.synch.protobuf241.Messages.StartSynchroResult;
import com.teltevio.server.synch.protobuf241.Messages.SynchMessage;
import com.teltevio.server.synch.protobuf241.Messages.SynchedFieldsData;
import com.teltevio.server.synch.protobuf241.Messages.TagData;
import com.teltevio.server.synch.protobuf241.Messages.UploadChangeSetData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts are keyed by email; the first StartSynchro of an email registers its access code, a later one with
 * another code gets AUTHENTIFICATION_EXCEPTION. One session per account holds the lock (SYNCH_LOCK_EXCEPTION for
 * others) until the download is sent, the synch is terminated or killed, or it stays idle 2 minutes.
 * Replies are "STR_MSG:..." texts or gzip bytes (no Content-Encoding), as SynchManager reads them.
 */
class SynchHost {
	static final int FOLDER = 0, TAG = 1, RECIPE = 2, PICTURE = 3, MENU = 4;
	private static final long SESSION_TIMEOUT = 120000;

	/** A stored entity (or, in Account.deleted, a tombstone whose data is its table number). */
	static class Row {
		String id, by;
		long ins, upd;
		Object data;
		byte[] image;
	}

	static class Account {
		String accessCode;
		long lastUpdate;
		Session lock;
		List<Map<String, Row>> tables = new ArrayList<Map<String, Row>>();
		List<Row> deleted = new ArrayList<Row>();
	}

	static class Session {
		String id;
		Account account;
		long clientTimestamp, touched;
		UploadChangeSetData upload;
		List<RecipeData> recipes = new ArrayList<RecipeData>();
		DownloadChangeSetData download;
	}

	private final StandInServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private long clock;

	SynchHost(StandInServer server) {
		this.server = server;
	}

	/** The body of the single part of a multipart/form-data request. */
	static byte[] part(byte[] body, String contentType) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		return Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start));
	}

	private long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	private static byte[] text(String msg) {
		return ("STR_MSG:" + msg).getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] envelope(SynchMessage.MsgType type, String sessionId, ByteString payload) throws IOException {
		SynchMessage.Builder msg = SynchMessage.newBuilder().setType(type).setEncodedMessage(payload);
		if (sessionId != null) {
			msg.setSessionid(sessionId);
		}
		return StandInServer.gzip(msg.build().toByteArray());
	}

	/** @return the reply body, or null when the message names no live session */
	synchronized byte[] message(byte[] data) throws IOException {
		SynchMessage msg = SynchMessage.parseFrom(data);
		long now = tick();
		if (msg.getType() == SynchMessage.MsgType.StartSynchro) {
			return start(StartSynchro.parseFrom(msg.getEncodedMessage()), now);
		}
		Session s = sessions.get(msg.getSessionid());
		if (s == null) {
			return null;
		}
		s.touched = now;
		switch (msg.getType()) {
		case TerminateUnnecessarySynch:
			end(s);
			return text("TERMINATED_UNNECESSARY_SYNCH");
		case KillSession:
			end(s);
			return text("SESSION_KILLED");
		case UploadChangeSet:
			s.upload = UploadChangeSetData.parseFrom(msg.getEncodedMessage());
			return received(s);
		case Recipe:
			s.recipes.add(RecipeData.parseFrom(msg.getEncodedMessage()));
			return received(s);
		case PollProgress:
			if (s.download == null) {
				return text("SYNCH_PROGRESS:" + 100f * s.recipes.size() / Math.max(1, s.upload == null ? 0 : s.upload.getNbrRecipeToFollow()));
			}
			// the session stays valid for GetRecipeBody
			s.account.lock = null;
			return envelope(SynchMessage.MsgType.DownloadChangeSet, s.id, s.download.toByteString());
		case GetRecipeBody:
			return recipeBody(s.account, msg.getEncodedMessage().toStringUtf8());
		default:
			return null;
		}
	}

	private void end(Session s) {
		sessions.remove(s.id);
		if (s.account.lock == s) {
			s.account.lock = null;
		}
	}

	private byte[] start(StartSynchro start, long now) throws IOException {
		sessions.values().removeIf(s -> now - s.touched > SESSION_TIMEOUT);
		StartSynchroResult.Builder result = StartSynchroResult.newBuilder();
		Account a = accounts.get(start.getEmail());
		if (a == null && !start.getEmail().isEmpty() && !start.getAccessCode().isEmpty()) {
			a = new Account();
			a.accessCode = start.getAccessCode();
			for (int i = 0; i < 5; i++) {
				a.tables.add(new LinkedHashMap<String, Row>());
			}
			accounts.put(start.getEmail(), a);
		}
		if (a == null || !a.accessCode.equals(start.getAccessCode())) {
			result.setException(StartSynchroResult.ExceptionType.AUTHENTIFICATION_EXCEPTION);
			return envelope(SynchMessage.MsgType.StartSynchroResult, null, result.build().toByteString());
		}
		if (a.lock != null && sessions.containsValue(a.lock)) {
			result.setException(StartSynchroResult.ExceptionType.SYNCH_LOCK_EXCEPTION);
			return envelope(SynchMessage.MsgType.StartSynchroResult, null, result.build().toByteString());
		}
		Session s = new Session();
		s.id = UUID.randomUUID().toString();
		s.account = a;
		s.clientTimestamp = start.getLastServerSynchDataTimestamp();
		s.touched = now;
		sessions.put(s.id, s);
		a.lock = s;
		for (Row recipe : a.tables.get(RECIPE).values()) {
			RecipeServerEntryData.Builder entry = RecipeServerEntryData.newBuilder().setRcpEntry(fields(recipe));
			for (Row pic : pictures(a, recipe.id)) {
				entry.addPictureEntry(fields(pic));
			}
			result.addRecipeServerEntry(entry);
		}
		for (Row tomb : a.deleted) {
			if (tomb.data.equals(RECIPE) && tomb.upd > s.clientTimestamp) {
				result.addDeletedRecipesSinceLastSynch(tomb.id);
			}
		}
		result.setLastDataUpdateTimeOnServer(a.lastUpdate);
		return envelope(SynchMessage.MsgType.StartSynchroResult, s.id, result.build().toByteString());
	}

	/** Asks for the next recipe until all announced ones came, then applies the change set. */
	private byte[] received(Session s) {
		if (s.recipes.size() < s.upload.getNbrRecipeToFollow()) {
			return text("READY_FOR_RCP");
		}
		s.download = apply(s);
		return text("SERVER_SYNCH_STARTED");
	}

	private static SynchedFieldsData fields(Row row) {
		return SynchedFieldsData.newBuilder().setEntityId(row.id).setServerInsertTime(row.ins).setServerUpdateTime(row.upd).build();
	}

	private static MergedEntityData merged(String previousId, Row row) {
		return MergedEntityData.newBuilder().setPreviousId(previousId).setNewId(row.id).setServerInsertTime(row.ins)
				.setServerUpdateTime(row.upd).build();
	}

	private static List<Row> pictures(Account a, String recipeId) {
		List<Row> pics = new ArrayList<Row>();
		for (Row pic : a.tables.get(PICTURE).values()) {
			if (((PictureData) pic.data).getRecipeEntityId().equals(recipeId)) {
				pics.add(pic);
			}
		}
		return pics;
	}

	/** Inserts or updates a row written by session s; a re-inserted id loses its tombstone. */
	private static Row put(Session s, int table, String id, Object data, long now) {
		Row row = s.account.tables.get(table).get(id);
		if (row == null) {
			row = new Row();
			row.id = id;
			row.ins = now;
			s.account.tables.get(table).put(id, row);
		}
		row.upd = now;
		row.by = s.id;
		row.data = data;
		s.account.deleted.removeIf(tomb -> tomb.id.equals(id));
		return row;
	}

	/**
	 * Client folders/tags: a known id is updated only when updatedOnClient; an id new to the server that has the
	 * title and parent of a stored one is mapped onto it; one deleted on the server (and not new) stays deleted.
	 */
	private boolean mergeFolderTag(Session s, int table, SynchedFieldsData f, FolderTagData ft, Map<String, String> ids,
			List<MergedEntityData> mergedList, long now) {
		String id = f.getEntityId();
		Row row = s.account.tables.get(table).get(id);
		if (row == null && f.getServerInsertTime() != 0) {
			for (Row tomb : s.account.deleted) {
				if (tomb.id.equals(id)) {
					return false;
				}
			}
		}
		if (row == null && f.getServerInsertTime() == 0) {
			String parent = ids.getOrDefault(ft.getEntityIdParent(), ft.getEntityIdParent());
			for (Row other : s.account.tables.get(table).values()) {
				FolderTagData otherFields = (FolderTagData) other.data;
				if (otherFields.getTitle().equals(ft.getTitle()) && otherFields.getEntityIdParent().equals(parent)) {
					ids.put(id, other.id);
					mergedList.add(merged(id, other));
					return false;
				}
			}
		}
		if (row != null && !ft.getUpdatedOnClient()) {
			return false;
		}
		put(s, table, id, ft.toBuilder().clearUpdatedOnClient().build(), now);
		return true;
	}

	private static String map(Map<String, String> ids, String id) {
		return ids.getOrDefault(id, id);
	}

	/** Applies the uploaded change set and recipes and builds the download for this session. */
	private DownloadChangeSetData apply(Session s) {
		Account a = s.account;
		long now = tick();
		ChangeSetData cs = s.upload.getCsData();
		DownloadChangeSetData.Builder download = DownloadChangeSetData.newBuilder();
		Map<String, String> ids = new HashMap<String, String>();
		List<MergedEntityData> mergedFolders = new ArrayList<MergedEntityData>(), mergedTags = new ArrayList<MergedEntityData>();
		boolean changed = false;
		for (FolderData f : cs.getFolderList()) {
			changed |= mergeFolderTag(s, FOLDER, f.getSynchedFields(), f.getFolderTagFields(), ids, mergedFolders, now);
		}
		for (TagData t : cs.getTagList()) {
			changed |= mergeFolderTag(s, TAG, t.getSynchedFields(), t.getFolderTagFields(), ids, mergedTags, now);
		}
		download.addAllMergedFolders(mergedFolders).addAllMergedTags(mergedTags);
		for (int table = FOLDER; table <= TAG; table++) {
			for (Row row : a.tables.get(table).values()) {
				FolderTagData ft = (FolderTagData) row.data;
				if (ids.containsKey(ft.getEntityIdParent())) {
					row.data = ft.toBuilder().setEntityIdParent(ids.get(ft.getEntityIdParent())).build();
				}
			}
		}
		for (MenuData menu : cs.getMenuList()) {
			String id = menu.getSynchedFields().getEntityId();
			// a new menu day for a recipe and day already stored is mapped onto the stored one
			Row same = null;
			for (Row other : a.tables.get(MENU).values()) {
				MenuData day = (MenuData) other.data;
				if (day.getRecipeEntityId().equals(menu.getRecipeEntityId()) && day.getYear() == menu.getYear()
						&& day.getMonth() == menu.getMonth() && day.getDay() == menu.getDay()) {
					same = other;
				}
			}
			if (a.tables.get(MENU).containsKey(id)) {
				same = null;
			}
			if (same != null) {
				download.addMergedMenuDays(merged(id, same));
			} else {
				put(s, MENU, id, menu.toBuilder().clearSynchedFields().build(), now);
				changed = true;
			}
		}
		List<List<String>> deletions = Arrays.asList(cs.getDeletedFolderList(), cs.getDeletedTagList(),
				cs.getDeletedRecipesList(), cs.getDeletedRecipePicturesList(), cs.getDeletedMenuList());
		for (int table = FOLDER; table <= MENU; table++) {
			for (String id : deletions.get(table)) {
				if (a.tables.get(table).remove(id) != null) {
					Row tomb = new Row();
					tomb.id = id;
					tomb.upd = now;
					tomb.by = s.id;
					tomb.data = table;
					a.deleted.add(tomb);
					changed = true;
					if (table == RECIPE) {
						a.tables.get(PICTURE).values().removeAll(pictures(a, id));
					}
				}
			}
		}
		for (RecipeData recipe : s.recipes) {
			String id = recipe.getSynchedFields().getEntityId();
			List<String> tags = new ArrayList<String>();
			for (String tag : recipe.getTags().split(" ")) {
				if (!tag.isEmpty()) {
					tags.add(map(ids, tag));
				}
			}
			Row row = put(s, RECIPE, id, recipe.toBuilder().clearSynchedFields().clearPictureUpload()
					.setEntityIdFolder(map(ids, recipe.getEntityIdFolder())).setTags(String.join(" ", tags)).build(), now);
			download.addMergedRecipes(merged(id, row));
			for (PictureUploadData upload : recipe.getPictureUploadList()) {
				PictureData pic = upload.getPicdata().toBuilder().setRecipeEntityId(id).build();
				Row picRow = put(s, PICTURE, pic.getEntityId(), pic, now);
				picRow.image = upload.getImage().toByteArray();
				download.addMergedRecipePics(merged(pic.getEntityId(), picRow));
			}
			changed = true;
		}
		if (changed) {
			a.lastUpdate = now;
		}

		ChangeSetData.Builder out = ChangeSetData.newBuilder();
		for (Row row : parentsFirst(a.tables.get(FOLDER))) {
			out.addFolder(FolderData.newBuilder().setSynchedFields(fields(row)).setFolderTagFields((FolderTagData) row.data));
		}
		for (Row row : parentsFirst(a.tables.get(TAG))) {
			out.addTag(TagData.newBuilder().setSynchedFields(fields(row)).setFolderTagFields((FolderTagData) row.data));
		}
		// menu days and deletions written by other sessions since the client's last synch
		for (Row row : a.tables.get(MENU).values()) {
			if (row.upd > s.clientTimestamp && !s.id.equals(row.by)) {
				out.addMenu(((MenuData) row.data).toBuilder().setSynchedFields(fields(row)));
			}
		}
		for (Row tomb : a.deleted) {
			if (tomb.upd > s.clientTimestamp && !s.id.equals(tomb.by)) {
				switch ((Integer) tomb.data) {
				case FOLDER: out.addDeletedFolder(tomb.id); break;
				case TAG: out.addDeletedTag(tomb.id); break;
				case RECIPE: out.addDeletedRecipes(tomb.id); break;
				case PICTURE: out.addDeletedRecipePictures(tomb.id); break;
				default: out.addDeletedMenu(tomb.id); break;
				}
			}
		}
		return download.setCsData(out).setCurrentSynchTimetamp(now).setServerLastDataUpdateTimestamp(a.lastUpdate).build();
	}

	private static List<Row> parentsFirst(Map<String, Row> table) {
		List<Row> ordered = new ArrayList<Row>();
		Set<String> done = new HashSet<String>();
		for (int before = -1; before != ordered.size(); ) {
			before = ordered.size();
			for (Row row : table.values()) {
				String parent = ((FolderTagData) row.data).getEntityIdParent();
				if (!done.contains(row.id) && (done.contains(parent) || !table.containsKey(parent))) {
					ordered.add(row);
					done.add(row.id);
				}
			}
		}
		return ordered;
	}

	private byte[] recipeBody(Account a, String id) throws IOException {
		Row row = a.tables.get(RECIPE).get(id);
		if (row == null) {
			return "NOTFOUND".getBytes(StandardCharsets.US_ASCII);
		}
		RecipeData.Builder recipe = ((RecipeData) row.data).toBuilder().setSynchedFields(fields(row));
		for (Row pic : pictures(a, id)) {
			recipe.addPictureDownload(PictureDownloadData.newBuilder().setPicdata((PictureData) pic.data)
					.setUrlfile(server.baseUrl() + "/webapi/pics/" + pic.id).setServerInsertTime(pic.ins).setServerUpdateTime(pic.upd));
		}
		return StandInServer.gzip(recipe.build().toByteArray());
	}

	/** The image bytes of a stored picture, or null. */
	synchronized byte[] picture(String id) {
		for (Account a : accounts.values()) {
			Row pic = a.tables.get(PICTURE).get(id);
			if (pic != null) {
				return pic.image;
			}
		}
		return null;
	}
}
