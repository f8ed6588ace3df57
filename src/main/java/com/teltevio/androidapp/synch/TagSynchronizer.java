package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.data.SynchPendingSource;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.services.CategoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TagSynchronizer extends BaseSynchHandler {
	
	public TagSynchronizer(CategoryService tagManager, SynchPendingSource deletedEntitiesDAO)
	{
		super(deletedEntitiesDAO);
		this.tagManager = tagManager;
	}

	private CategoryService tagManager;
	
	/**
	 * Stores new entity id assigned to locally added tags
	 * and update last sync stamps 
	 */
	public void applyMergedChanges(SynchSession session) throws Exception{
		for (IdMapping mergedTag : session.getChangeSet().getMergedTags())
			tagManager.syncCategory(mergedTag);
	}
	
	public void collectLocalChanges(ClientChangeSet changeSet, SynchSession session) throws Exception{
		List<Tag> tags = tagManager.getAllCategories();
		changeSet.setTags(tags);
	}
	
	public void applyServerChanges(SynchSession session) throws Exception{


		ServerChangeSet changeSet = session.getChangeSet();
		List<Tag> serverTags = changeSet.getTags();

		Map<UUID, Tag> lookupLocalTags = mapLocalTagsById();
		
		// First pass gives known server tags their local id so the second pass acts on local rows.
		for (Tag t : serverTags)
		{
			Tag localVersion = lookupLocalTags.get(t.getEntityId());
			
			if (localVersion!=null)  // the entity is already known locally
				t.setId(localVersion.getId());  // assign the local id
		}
		
		// Server tags new to this device are added; tags already known locally are passed to
		// replaceCategory.
		for (Tag t : serverTags) 
		{
			if (lookupLocalTags.get(t.getEntityId()) == null)
			{
				tagManager.addCategory(t);  // new category
			}
			else
			{
				tagManager.replaceCategory(t);
			}
		}

		tagManager.clearCategories();
	}

	/**
	 * Removes all deleted categories from the local database Uses the list in
	 * the session's change set
	 */
	public void deleteRemovedEntities(SynchSession session) throws Exception{
		
		for (SynchEntityRef entity : session.getChangeSet().getDeletedEntities(SynchEntityRef.TableType.TAGS))
			tagManager.deleteCategoryByUuid(entity.getEntityId());
	}
	
	
	private Map<UUID,Tag> mapLocalTagsById() throws Exception {

		Map<UUID, Tag> lookupByEntityId = new HashMap<UUID, Tag>();
		List<Tag> allTags = tagManager.getAllCategories();
		
		for (Tag tag : allTags) 
		{
			// Tags with id -1 are left out of the lookup, so server tags matching them are treated
			// as new.
			if (tag.getId() != -1) // skip tags whose id is -1
				lookupByEntityId.put(tag.getEntityId(), tag);
		}

		return lookupByEntityId;
	}
	
}
