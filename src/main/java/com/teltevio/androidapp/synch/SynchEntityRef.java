/*
 * Identifies one entity by UUID and table type; the synchronizers take these from the server
 * change set, filtered by type, to delete recipes, pictures and tags locally.
 */
package com.teltevio.androidapp.synch;

import java.util.UUID;

public class SynchEntityRef
{
	private UUID entityId;
	private TableType type;
	
	/**
	 * Leaves both fields null until the setters are called.
	 */
	public SynchEntityRef(){ }
	
    public SynchEntityRef(UUID id, TableType type)
    {
        this.entityId = id;
        this.type = type;
    }

    public static enum TableType { FOLDERS, TAGS, RECIPES, MENU, RECIPE_PICTURES }
    
    public UUID getEntityId() {
    	return entityId;
    }
	
    public void setEntityId(UUID entityId)
	{
    	this.entityId = entityId;
	}
    
    public TableType getType() {
    	return type;
    }
    
    /**
     * Matching ignores case, so "Recipes" and "RECIPES" both give RECIPES; any other name throws a
     * RuntimeException and leaves the type unchanged, and a null name throws from toLowerCase.
     */
    public void setTypeFromTableName(String tableName) {
    	if (tableName.toLowerCase().equals("folders"))
    		type = TableType.FOLDERS;
    	else if (tableName.toLowerCase().equals("tags"))
    		type = TableType.TAGS;
    	else if (tableName.toLowerCase().equals("recipes"))
    		type = TableType.RECIPES;
    	else if (tableName.toLowerCase().equals("recipe_pictures"))
    		type = TableType.RECIPE_PICTURES;
    	else if (tableName.toLowerCase().equals("menu"))
    		type = TableType.MENU;
    	else
    		throw new RuntimeException("unexpected table name");
    }
    
}
