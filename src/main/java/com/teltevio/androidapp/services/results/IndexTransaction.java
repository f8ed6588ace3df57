/*
 * Write operations on the recipe index. LuceneIndex requires begin first, rejects writes from any
 * thread but the one that called begin, and releases the transaction in end; the boolean on each
 * write asks it to prepare a commit.
 */
package com.teltevio.androidapp.services.results;

import com.teltevio.androidapp.items.FullRecipe;

public interface IndexTransaction {

	public abstract void end() throws SearchException;

	public abstract void addRecipe(FullRecipe recette, boolean flush) throws SearchException;

	public abstract void updateRecipe(FullRecipe recette, boolean flush)
			throws SearchException;

	public abstract void removeRecipe(FullRecipe recette, boolean flush)
			throws SearchException;

	public abstract void removeFolder(int idDossier, boolean flush)
			throws SearchException;

	public abstract void begin() throws SearchException;

	public abstract void rollback() throws SearchException;

	public abstract void commit() throws SearchException;

	public abstract void closeWriter() throws Exception;

}
