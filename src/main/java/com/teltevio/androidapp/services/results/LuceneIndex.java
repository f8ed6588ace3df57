/*
 * Serializes writes to the on-disk Lucene index. begin takes a lock and records the caller's
 * ThreadId number, and every write, commit and rollback checks that the same thread still owns it;
 * end closes the writer and frees the lock. The IndexWriter is opened lazily by the first write
 * and shared by every call until end. IO failures are logged and rethrown as SearchException.
 */
package com.teltevio.androidapp.services.results;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.services.ServiceRegistry;

/**
 * Writes to the Lucene index inside a transaction owned by a single thread.
 */
public class LuceneIndex implements IndexTransaction {

	private IndexWriter writer;
	private ReentrantLock writeLock = new ReentrantLock();
	/**
	 * -1 means no owner; ThreadId numbers count up from 0, so they never equal it.
	 */
	private int ownerThreadId = -1;

	private FSDirectory openDirectory() throws IOException {
		return FSDirectory.open(AppSettings.getNdxDir());
	}

	/**
	 * Opened on first use with the per-field analyzer, elision on; later calls get the same writer
	 * until end or closeWriter clears it.
	 */
	public IndexWriter getWriter() throws SearchException, IOException {
		checkOwnership();
		if (writer == null) {
			IndexWriterConfig indexConfig = new IndexWriterConfig(
					Version.LUCENE_35,
					AnalyzerFactory
					.createAnalyzer(true));
			writer = new IndexWriter(openDirectory(), indexConfig);
		}
		return writer;
	}


	@Override
	public void addRecipe(FullRecipe recipe, boolean prepareCommit) throws SearchException {
		Document doc = RecipeDocuments.toDocument(recipe);
		addDocument(doc, prepareCommit);
	}

	@Override
	public void updateRecipe(FullRecipe recette, boolean prepareCommit) throws SearchException {
		Document doc = RecipeDocuments.toDocument(recette);
		updateDocument(recette.getId(),doc, prepareCommit);
	}

	@Override
	public void removeRecipe(FullRecipe recette, boolean prepareCommit) throws SearchException {
		deleteDocuments(recette.getId(),prepareCommit);
	}


	@Override
	public void removeFolder(int idDossier, boolean prepareCommit) throws SearchException {
		try {
			IndexWriter indexWriter = getWriter();
			// folderId holds each id returned by getPathToRoot for the recipe's folder, split on
			// whitespace, so this deletes every recipe whose list includes this id.
			Term term = new Term("folderId", String.valueOf(idDossier));
			indexWriter.deleteDocuments(term);
			if (prepareCommit) {
				// First phase of Lucene's two-phase commit; commit or rollback finishes it.
				indexWriter.prepareCommit();
			}
		} catch (IOException ioe) {
			AppLog.logError("Failed to remove documents from the lucene index.", ioe);
			throw new SearchException(ioe.getMessage(), ioe);
		}

	}

	@Override
	public void begin() throws SearchException {
		// ReentrantLock would let the owning thread lock again, so a second begin from the same
		// thread is refused here instead of nesting.
		if ((ownerThreadId != -1) && (ownerThreadId == ThreadId.currentId())) {
			throw new SearchException(
					"Transaction d'indexation déjà en cours pour ce thread.");
		}
		writeLock.lock();
		ownerThreadId = ThreadId.currentId();
	}

	private void checkOwnership() throws SearchException {

		// The lock proves this thread called begin, and the id ties the transaction to the
		// ThreadId number it had then.
		boolean valid = writeLock.isHeldByCurrentThread()
				&& (ownerThreadId == ThreadId.currentId());
		if (!valid) {
			throw new SearchException(
					"Doesn't own the indexation transaction."); // NOI18N
		}
	}

	@Override
	public void rollback() throws SearchException {
		checkOwnership();
		if (writer != null) {
			try {
				writer.rollback();
			} catch (Exception e) {
				AppLog.logError("Could not rollback lucene transaction.", e);
			}

		}
	}

	@Override
	public void commit() throws SearchException {
		checkOwnership();
		if (writer != null) {
			try {
				writer.commit();
				// Runs only after a successful commit, so searches are not reopened on a failed
				// one.
				ServiceRegistry.getSearchEngine().refresh();
			} catch (Exception e) {
				AppLog.logError(e.getMessage(), e);
				throw new SearchException(e);
			}
		}

	}


	@Override
	public void end() throws SearchException {
		checkOwnership();
		// Ownership is given up before close, so a failing close still leaves no owner; releaseId
		// makes this thread draw a new number next time.
		ownerThreadId = -1;
		ThreadId.releaseId();
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (Exception e) {
			AppLog.logError(e.getMessage(), e);
			throw new SearchException(e);
		} finally {
			// Runs even if close fails: the writer is forgotten, a leftover directory lock is
			// cleared and the lock is freed, so the next begin starts fresh.
			writer = null;
			unlockIfLocked();
			writeLock.unlock();
		}
	}

	private void unlockIfLocked() {
		try {
			Directory dir = openDirectory();
			if (IndexWriter.isLocked(dir)) {
				IndexWriter.unlock(dir);
			}
		} catch (Exception e) {
			AppLog.logError(e.getMessage(), e);
		}
	}


	// /////////////////////////////////
	// Indexation (mise à jour de l'index Lucene)
	// /////////////////////////////////

	/** Ajouter un document dans l'index Lucene. */
	private void addDocument(Document doc, boolean prepareCommit) throws SearchException {
		try {
			IndexWriter indexWriter = getWriter();
			indexWriter.addDocument(doc);
			if (prepareCommit) {
				indexWriter.prepareCommit();
			}
		} catch (IOException ioe) {
			AppLog.logError("Failed to add a document to the lucene index.", ioe);
			throw new SearchException(ioe.getMessage(), ioe);
		}
	}

	/** Mettre à jour un document dans l'index Lucene. */
	private void updateDocument(int idRecipe, Document doc, boolean prepareCommit) throws SearchException {
		try {
			IndexWriter indexWriter = getWriter();
			Term term = new Term("rcpId", String.valueOf(idRecipe));
			// Deletes any document with this rcpId, then adds the new one, so updating an
			// unindexed recipe just adds it.
			indexWriter.updateDocument(term, doc);
			if (prepareCommit) {
				indexWriter.prepareCommit();
			}
		} catch (IOException ioe) {
			AppLog.logError("Failed to add a document to the lucene index.", ioe);
			throw new SearchException(ioe.getMessage(), ioe);
		}
	}

	/** Supprimer un document de l'index Lucene. */
	private void deleteDocuments(int idRecipe, boolean prepareCommit) throws SearchException {
		try {
			IndexWriter indexWriter = getWriter();
			Term term = new Term("rcpId", String.valueOf(idRecipe));
			indexWriter.deleteDocuments(term);
			if (prepareCommit) {
				indexWriter.prepareCommit();
			}
		} catch (IOException ioe) {
			AppLog.logError("Failed to remove a document to the lucene index.", ioe);
			throw new SearchException(ioe.getMessage(), ioe);
		}

	}

	@Override
	public void closeWriter() throws Exception {
		// getWriter checks ownership and opens a writer if none exists, so with no open writer
		// this opens one only to close it.
		getWriter().close();
		writer = null;

	}

}
