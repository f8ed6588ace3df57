/*
 * Converts a recipe into the Lucene document that LuceneIndex writes, and turns search hits back
 * into cached recipes for one page. The rcpId field is the key in both directions: it is stored
 * and left unanalyzed so writes can update or delete by it, and its FieldCache values map hit
 * document numbers back to recipe ids. Folder paths and tag labels are looked up through the
 * registry's managers while the document is built.
 */
package com.teltevio.androidapp.services.results;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.search.FieldCache;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;

import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.services.CategoryService;
import com.teltevio.androidapp.services.FolderManager;
import com.teltevio.androidapp.services.RecipeService;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.util.NumericChecks;
import com.teltevio.androidapp.util.TextNormalizer;

public class RecipeDocuments {

	public static Document toDocument(FullRecipe rcp) {
		CategoryService tagManager = ServiceRegistry.getTagManager();
		FolderManager folderManager = ServiceRegistry.getFolderManager();


		Document docRecette = new Document();

		// recette Id
		Field fIdRecette = new Field("rcpId", String.valueOf(rcp.getId()),
				Field.Store.YES, Field.Index.NOT_ANALYZED);
		docRecette.add(fIdRecette);

		// dossier Id
		StringBuffer dirFolderBuf = new StringBuffer();
		// The field holds the id of each folder in getPathToRoot, space-separated, and the
		// whitespace analyzer keeps each id as one term.
		Folder f = folderManager.getFolder(rcp.getPosition());
		List<Folder> dirFolders = f.getPathToRoot();
		for (Folder folder : dirFolders) {
			dirFolderBuf.append(folder.getId()).append(" ");
		}
		Field fIdDossier = new Field("folderId", dirFolderBuf.toString().trim(), Field.Store.NO,
				Field.Index.ANALYZED);
		docRecette.add(fIdDossier);

		// trier par ordre
		String titleForSort = rcp.getDescription();
		// A 150-character description keeps its first 99 characters; the sort key is one
		// unanalyzed term.
		if (titleForSort.length() > 100) {
			titleForSort = titleForSort.substring(0, 99);
		}
		Field fSortTitle = new Field("sorttitle", TextNormalizer.normalize(titleForSort.toLowerCase()), Field.Store.NO,
				Field.Index.NOT_ANALYZED);
		docRecette.add(fSortTitle);

		// Titre
		Field fDescription = new Field("title", rcp.getDescription().toLowerCase(),
				Field.Store.NO, Field.Index.ANALYZED);
		// A boost of 2 raises the score of hits in the title over those in content.
		fDescription.setBoost(2);
		docRecette.add(fDescription);

		// contenu
		StringBuffer bufContenu = new StringBuffer();
		bufContenu.append(rcp.getDescription()).append(" ");
		bufContenu.append(rcp.getName()).append(" ");
		bufContenu.append(rcp.getIngredients()).append(" ");
		bufContenu.append(rcp.getInstructions());
		bufContenu.append(" ").append(rcp.getFreeTags());
		Field fContenu = new Field("content", bufContenu.toString().toLowerCase(),
				Field.Store.NO, Field.Index.ANALYZED);
		docRecette.add(fContenu);

		// mots clés
		StringBuffer bufTags = new StringBuffer();
		// Keeps the raw tokens too, then adds the lowercased label and any alternate keywords of
		// each numeric token that names a known tag; non-numeric tokens and unknown ids add
		// nothing more.
		bufTags.append(rcp.getTagsString()).append(" ");
		StringTokenizer token = new StringTokenizer(rcp.getTagsString(), " ");
		while (token.hasMoreTokens()) {
			String idTag = token.nextToken();
			if (NumericChecks.isNumeric(idTag)) {
				Tag cat = tagManager.getCategory(Integer.parseInt(idTag));
				if (cat != null) {
					bufTags.append(cat.getLabel().toLowerCase()).append(" ");
					if (cat.getAlternateKeywords() != null) {
						bufTags.append(cat.getAlternateKeywords().toLowerCase()).append(" ");
					}
				}
			}
		}

		Field fTags = new Field("tags", bufTags.toString().trim(), Field.Store.NO,
				Field.Index.ANALYZED);
		docRecette.add(fTags);

		// favoris
		Field fFav = new Field("fav", rcp.isChecked() ? "1" : "0", Field.Store.NO,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		docRecette.add(fFav);

		// a tester
		Field fTested = new Field("tried", rcp.isArchived() ? "1" : "0", Field.Store.NO,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		docRecette.add(fTested);

		// dans le blog
		Field fBlog = new Field("blogged", rcp.isBlogged() ? "1" : "0", Field.Store.NO,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		docRecette.add(fBlog);

		// has pics
		Field fPics = new Field("pics", rcp.getPictures().size() > 0 ? "1" : "0",
				Field.Store.NO, Field.Index.NOT_ANALYZED_NO_NORMS);
		docRecette.add(fPics);

		// Minutes since the epoch as a decimal string: 7200000 ms gives 120.
		int minutes = (int)(rcp.getCreationDate().getTime()/1000/60);
		String date = String.valueOf(minutes);
		Field fCreationDate = new Field("creationDate", date,
				Field.Store.NO, Field.Index.NOT_ANALYZED_NO_NORMS);
		docRecette.add(fCreationDate);
		
		// All
		Field fAll = new Field("all", "all", Field.Store.NO,
				Field.Index.NOT_ANALYZED);
		docRecette.add(fAll);

		return docRecette;
	}

	public static List<RecipeSnapshot> toRecipeList(TopDocs hits, RecipeQuery query, IndexSearcher searcher) throws Exception {

		List<RecipeSnapshot> recipes;
		if (hits.totalHits == 0) {
			// aucun doc trouvé
			recipes = new ArrayList<RecipeSnapshot>();
		} else {
			// pagination
			int page = query.getPage();
			int nbrPerPage = query.getPageSize();
			// Page 0, the RecipeQuery default, and negative pages read as page 1.
			if (page < 1) {
				page = 1;
			}
			// Example: page 3 with 20 per page gives hits 40 to 59, clipped to the hits read
			// (totalHits may count more than were read).
			int beginIndex = (page - 1) * nbrPerPage;
			int endIndex = beginIndex + nbrPerPage;
			// A page that starts past the end leaves beginIndex above endIndex, so the loop runs
			// no times and the list is empty.
			if (endIndex > hits.scoreDocs.length) {
				endIndex = hits.scoreDocs.length;
			}

			// chargement des recettes
			String[] ids = FieldCache.DEFAULT.getStrings(searcher.getIndexReader(), "rcpId");
			RecipeService rcpManager = ServiceRegistry.getRecipeManager();
			recipes = new ArrayList<RecipeSnapshot>(200);
			for (int i = beginIndex; i < endIndex; i++) {
				int idRecipe = Integer.parseInt(ids[hits.scoreDocs[i].doc]);
				RecipeSnapshot rcp = rcpManager.getCachedRecipe(idRecipe);
				// Recipes missing from the cache are skipped, so a page can hold fewer than
				// pageSize entries.
				if (rcp != null) {
					recipes.add(rcp);
				}
			}
		}
		return recipes;

	}


}
