/*
 * A node in a tree of tags, linked to its parent both by object and by int id, with a child list
 * created lazily. addChild is the only place that sets a parent object, updating the child's
 * parent, parentId and depth cache. Once a parent object is set, getParentId and getParentEntityId
 * take their values from it, and setParentEntityId throws.
 */
package com.teltevio.androidapp.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tag extends IdentifiedEntity implements TreeNode {

	public static int TAG_TYPE = 9874;

	private int id;
	private String label;
	private transient int parentId = -1;
	private int cachedDepth = -1;
	private List<Tag> children;
	private transient String alternateKeywords;
	private Tag parent;

	public Tag() {
	}

	public Tag(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Tag getParent() {
		return parent;
	}

	@Override
	public UUID getParentEntityId() {
		// With a parent set, the id always follows the parent entity id and overrides any
		// value set before.
		if (parent != null)
			parentEntityId = parent.getEntityId(); 
		return parentEntityId;
	}

	public void setParentEntityId(UUID parentEntityId) {
		if (parent != null)
			throw new RuntimeException("parentEntityId ne peut être modifié quand le tag contient déjà une instance de son parent.");
		this.parentEntityId = parentEntityId;
	}

	public List<Tag> getChildren() {
		if (children == null)
			children = new ArrayList<Tag>();
		return children;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void addChild(Tag tag) {
		if (children == null)
			children = new ArrayList<Tag>();
		children.add(tag);
		tag.setParent(this);
	}

	private void setParent(Tag newParent) {
		parent = newParent;
		if (parent != null)
			parentId = parent.getId();
		else
			parentId = -1;
		cachedDepth = -1;
	}

	public String getAlternateKeywords() {
		return alternateKeywords;
	}

	public void setAlternateKeywords(String alternateKeywords) {
		this.alternateKeywords = alternateKeywords;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setParentId(int idParent) {
		this.parentId = idParent;
	}

	/**
	 * Without a parent object, returns whatever setParentId stored, which is -1 by default.
	 */
	public int getParentId() {
		if (parent != null)
			parentId = parent.getId();
		return parentId;
	}

	/**
	 * Lists this tag's ancestors from the top down, followed by the tag itself, and leaves out the
	 * root. For root R above A above B, B gives [A, B], and R gives [R].
	 */
	public List<Tag> getPath() {
		List<Tag> path = new ArrayList<Tag>();
		path.add(0, this);
		Tag ancestor = parent;
		while (ancestor != null) {
			if (ancestor.getParent() != null)
				path.add(0, ancestor);
			ancestor = ancestor.getParent();
		}
		return path;
	}

	/**
	 * Matches by id rather than by object, and removes only the first match; the removed tag keeps
	 * its parent link.
	 */
	public void removeChild(Tag tag) {
		int index = -1;
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).getId() == tag.getId()) {
				index = i;
				break;
			}
		}
		// nothing to remove when the tag is not one of the children
		if (index != -1)
			children.remove(index);
	}

	/**
	 * Counts ancestors and caches the result. setParent resets only this tag's cache, so
	 * descendants of a moved tag keep their old depth until called with recount true.
	 */
	@Override
	public int getDepth(boolean recount) {

		if ((this.cachedDepth == -1)||(recount)) {
			int count = 0;
			Tag ancestor = getParent();
			while (ancestor != null) {
				count++;
				ancestor = ancestor.getParent();
			}
			this.cachedDepth = count;
		}
		return this.cachedDepth;
	}

	/**
	 * Assigns a random UUID on first read, so a child's getParentEntityId never gets null from a
	 * parent object.
	 */
	@Override
	public UUID getEntityId() {
		if (super.getEntityId() ==  null)
			super.setEntityId(UUID.randomUUID());
		return super.getEntityId();
	}

	@Override
	public int getNodeId() {
		return this.id;
	}

	@Override
	public List<? extends TreeNode> getChildNodes() {
		return getChildren();
	}

	@Override
	public String getName() {
		return label;
	}

	@Override
	public int getType() {
		return TAG_TYPE;
	}
}
