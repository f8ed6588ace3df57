/*
 * Lets the user pick tags from the tag manager's category tree and reports the chosen ids to the
 * host activity, which must implement TagsSelectedListener. The selection starts from the
 * newInstance ids, or from saved state after recreation. It lives in TagTreeAdapter's map, which
 * both the tree checkboxes and the row of TagButtons read and change. Checking a tag also checks
 * its ancestors; unchecking, from a checkbox or a button, removes the tag and all its descendants.
 * The OK button hands the pruned ids to the listener.
 */
package com.teltevio.androidapp.rcpeditor;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.items.TreeNode;
import com.teltevio.androidapp.services.CategoryService;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.widgets.AndroidTreeView;
import com.teltevio.androidapp.widgets.BaseTreeAdapter;
import com.teltevio.androidapp.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagSelectorDialogFragment extends DialogFragment implements View.OnClickListener {

	public interface TagsSelectedListener {
		void onTagsSelected(int [] tagIds);
	}
	/**
	 * Holds one TagButton per checked tag, each tagged with its tag id so findViewWithTag can
	 * locate it.
	 */
	private FlowLayout tagListLayout;	
	private AndroidTreeView treeView;
	private TagTreeAdapter adapter; // keeps track of which tags the user has checked/unchecked
	private Bundle savedState;
	private TagsSelectedListener listener;
	
	/**
	 * These ids are used only on first creation; after recreation the saved checked ids replace
	 * them.
	 */
	public static TagSelectorDialogFragment newInstance (int [] initialTagIds) {
		TagSelectorDialogFragment f = new TagSelectorDialogFragment();
		Bundle args = new Bundle();
		args.putIntArray("initialTagIds", initialTagIds);
		f.setArguments(args);
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return f;
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement TagsSelectedListener.
		listener = (TagsSelectedListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		savedState = savedInstanceState;
		
	    LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(),R.style.Theme_Actionbar_cdr_orange));

	    View rootView = inflater.inflate(R.layout.dlg_tag_selector, null);

        tagListLayout = (FlowLayout) rootView.findViewById(R.id.dlg_tag_selector_taglist);
        treeView = (AndroidTreeView) rootView.findViewById(R.id.dlg_tag_selector_treeview);

		adapter = new TagTreeAdapter();
        // Saved state takes precedence over the arguments, so edits made before recreation
        // survive.
        if (savedState != null) { // restore if instance state is saved
        	adapter.setCheckedTagIds(savedState.getIntArray("checkedtags"));
        	adapter.setExpandedItemIds(savedState.getIntArray("expandedItems"));
        }
        else {
        	int [] initialTagIds = getArguments().getIntArray("initialTagIds");
        	adapter.setCheckedTagIds(initialTagIds);
        }
        treeView.setAdapter(adapter);
        // If the main service is not running yet, the buttons are built later by the
        // ServiceRunningEvent handler; that registration is undone in onDestroyView.
        if (CollectionneurApp.isMainServiceRunning()) 
        	addSelectedTagButtons();
        // register for the event that refreshes the tree and the tag buttons
        EventBus.getDefault().register(this, EventMessages.ServiceRunningEvent.class);
	    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
	    dlgBuilder.setView(rootView);
        dlgBuilder.setPositiveButton(getString(R.string.tag_selector_bt_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// getCheckedTagIds prunes top-level tags before returning, so the listener never
				// receives a top-level id without a checked child.
				listener.onTagsSelected(adapter.getCheckedTagIds());
			}
		});

		 dlgBuilder.setNegativeButton(getString(R.string.tag_selector_cancel), null);
		final AlertDialog dlg = dlgBuilder.create();
        // The dialog's buttons are available only once it is shown, so their colors and typeface
        // are set in onShow.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
            	Resources res = dlg.getContext().getResources();
                Button buttonAccept = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonAccept.setTextColor(res.getColor(R.color.holo_green_dark));
                buttonAccept.setTypeface(null, Typeface.BOLD);
                Button buttonNegative = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonNegative.setTextColor(res.getColor(R.color.holo_red_dark));
            }
        });

		return dlg;
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregister from the event bus
        EventBus.getDefault().unregister(this);
	}

	// refreshes the tree and the tag buttons when the event is posted
	public void onEventMainThread(EventMessages.ServiceRunningEvent event) {
		// EventBus delivers this on the main thread. Repeated events add no duplicate buttons,
		// because addTagButtons skips ids that already have one.
		addSelectedTagButtons();
	};
	

	/**
	 * Reloads the tree root, then builds buttons for every checked id the tag manager resolves;
	 * ids it cannot find get no button but stay checked.
	 */
	private void addSelectedTagButtons() {
		adapter.reload();
		CategoryService tagManager = ServiceRegistry.getTagManager();
		// insert selected tag buttons
		int [] checkedTags = adapter.getCheckedTagIds();
		if (checkedTags.length > 0) {
			List<Tag> tags = new ArrayList<Tag>(checkedTags.length);
			for (int checkedTag : checkedTags) {
				Tag tag = tagManager.getCategory(checkedTag);
				if (tag != null)
					tags.add(tag);
			}
			addTagButtons(tags);
		}
	}
	
	public void addTagButtons(List<Tag> addedTags) {
		for (Tag tag : addedTags) {
			// Tags whose getDepth(false) is 1 never get a button, and an id that already has a
			// button is skipped.
			if (tagListLayout.findViewWithTag(tag.getId()) == null && tag.getDepth(false) != 1) {
				TagButton buttonTag = new TagButton(tag, getActivity());
				buttonTag.setOnClickListener(this);
				tagListLayout.addView(buttonTag);
			}
		}
	}
	
	public void removeTagButton(int tagId) {
		// The lookup uses the autoboxed id, which matches the Integer view tag that TagButton
		// sets.
		TagButton button = (TagButton) tagListLayout.findViewWithTag(tagId);
		if (button != null)
			tagListLayout.removeView(button);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putIntArray("checkedtags", adapter.getCheckedTagIds());
		outState.putIntArray("expandedItems", adapter.getExpandedItemIds());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Flattens the category tree into visible rows, draws each row with a checkbox, and owns the
	 * checked-id map that drives both the rows and the buttons.
	 */
	private class TagTreeAdapter extends BaseTreeAdapter implements CompoundButton.OnCheckedChangeListener {

		private Tag rootTag;
		/**
		 * Used as a set: each key maps to itself, so values() yields the ids back.
		 */
		@SuppressLint("UseSparseArrays")
		private HashMap<Integer, Integer> checkedTagIds = new HashMap<Integer, Integer>(); // tag ids that are checked
		private Context context = getActivity();
		
		public TagTreeAdapter() {
			super(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light));
			reload();
		}
		
		public void reload() {
			rootTag =  ServiceRegistry.getTagManager().getRootCategory();
			notifyTreeChanged();
		}
		
		/**
		 * Returns the checked ids after dropping top-level tags that have no checked direct child;
		 * the drop changes the map itself, not just the result.
		 */
		public int [] getCheckedTagIds() {
			// drop the top level tags that have no checked child
			CategoryService tagManager = ServiceRegistry.getTagManager();
			List<Tag> topLevelTags = tagManager.getRootCategory().getChildren();
			for (Tag topLevelTag : topLevelTags) {
				// With top-level tag 10 and children 11 and 12, the checked set {10, 11} keeps 10,
				// while {10} alone loses it.
				boolean remove = true; // top level tag is removed unless one of its children is checked
				if (checkedTagIds.containsKey(topLevelTag.getId())) {
					for (Tag child : topLevelTag.getChildren()) {
						if (checkedTagIds.containsKey(child.getId())) {
							remove = false;
						}
					}
				}
				if (remove)
					checkedTagIds.remove(topLevelTag.getId());
			}
			
			// Sized after pruning; the order of ids follows HashMap iteration and is unspecified.
			int [] tags = new int [checkedTagIds.size()];
			int i = 0;
			for (Integer tagId : checkedTagIds.values()) {
				tags[i++] = tagId;
			}
			return tags;
		}

		public void setCheckedTagIds(int [] tags) {
			checkedTagIds.clear();
			for (int i = 0; i < tags.length; ++i)
				checkedTagIds.put(tags[i], tags[i]);
			notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			TreeNode item = (TreeNode) getItem(position);
			return item.getNodeId();
		}

		/**
		 * Every click toggles expansion. On a leaf it also toggles the checkbox, which fires
		 * onCheckedChanged, but only if that row is on screen, since the checkbox is found by its
		 * id tag.
		 */
		@Override
		public void onTreeItemClick(int position, long id) {
			Object item = getItem(position);
			TreeNode tvItem = (TreeNode) item;
			toggleExpansion(tvItem);
			if (tvItem.getChildNodes().size() == 0) {
				// leaf node, simulate a check click on box
				Tag tag = (Tag) item;
				CheckBox checkbox = (CheckBox) treeView.findViewWithTag(tag.getId());
				if (checkbox != null)
					checkbox.toggle();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TreeNode item = (TreeNode) getItem(position);
			return createItemView(item, convertView, R.layout.item_tree_view_checkbox);
		}

		@Override
		public void refreshOnScroll() {
		}

		/**
		 * Rebuilds the visible rows from the root's children, leaving the root itself unshown; a
		 * null root gives an empty tree.
		 */
		@Override
		protected void notifyTreeChanged() {
			items.clear();
			if (rootTag != null) {
				for (TreeNode item : rootTag.getChildNodes()) {
					addVisibleItem(item);
				}
			}
			notifyDataSetChanged();
		}
		
		private View createItemView (TreeNode item, View convertView, int layoutId) {
			int tagId = ((Tag) item).getId();
			boolean hasChilds = item.getChildNodes().size() > 0;
			int depth = item.getDepth(true);
			// Indentation is 20 pixels per level below the top: depth 1 gets 0 and depth 3 gets
			// 40.
			int leftPadding = (depth-1) * 20;
			// recreate the convert view if its padding does not match the depth
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				if (holder.label.getPaddingLeft() != leftPadding) {
					convertView = null;
				}
			}
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_tree_view_checkbox, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.item_tree_view_checkbox_text);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_tree_view_checkbox);
				holder.label.setCompoundDrawablePadding(5);			
				holder.label.setPadding(leftPadding, 0, 0, 0)	 ;
				holder.checkBox.setVisibility(depth == 1 ? View.INVISIBLE : View.VISIBLE);
				if (depth == 1) {
					holder.label.setAllCaps(true);
				}
				else {
					convertView.setBackgroundResource(0);
				}
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The text style depends on whether the node has children, which can differ between
			// rows of the same depth, so it is applied on every bind.
			if (hasChilds)
				holder.label.setTextAppearance(context, R.style.tag_item_withchild);
			else
				holder.label.setTextAppearance(context, R.style.tag_item_nochild);
			
			holder.label.setText(item.getName());
			holder.checkBox.setTag(tagId);
			// The listener is detached while the state is set; otherwise binding a recycled row
			// would fire onCheckedChanged and change the map for this tag.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(checkedTagIds.get(tagId) == null ? false : true);
			holder.checkBox.setOnCheckedChangeListener(this);
			// expanded nodes show the expanded arrow
			if (expandedIds.contains(item.getNodeId())) {
				// Collapsed nodes with children show the expandable arrow, and leaves show a
				// spacer so their labels stay aligned.
				holder.label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_arrow_expanded, 0, 0, 0);
			} 
			else {
				holder.label.setCompoundDrawablesWithIntrinsicBounds( 
						hasChilds ? R.drawable.img_arrow_expandable : R.drawable.img_spacer_16, 0, 0, 0);
			}

			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int tagId = (Integer)buttonView.getTag();
			setTagChecked(tagId, isChecked);
		}

		/**
		 * @param tagId id of tag to be set
		 * @param checked set checked or not checked
		 * if checked, also add to taglist as button
		 * if not checked, remove from taglist as button AND REMOVE CHILD_TAGS
		 */
		private void setTagChecked(int tagId, boolean checked) {
			if (checked) {
				checkedTagIds.put(tagId, tagId);
				List<Tag> addedTags  = new ArrayList<Tag>();
				// addAncestorTags inserts each ancestor at index 0, so the list runs from the top
				// down. For tag 7 under 5 under 2, where 2 is at depth 1, it becomes [2, 5, 7];
				// all three ids are checked, but only 5 and 7 get buttons.
				addedTags.add(ServiceRegistry.getTagManager().getCategory(tagId));
				// add the ancestors of the tag as well
				addAncestorTags(tagId, addedTags);
				addTagButtons(addedTags);
			}
			else {
				checkedTagIds.remove(tagId);
				removeTagButton(tagId);
				Tag tag = ServiceRegistry.getTagManager().getCategory(tagId);
				removeChildTags(tag);
			}
			// Redraws the visible rows so that ancestor checkboxes show as checked and removed
			// descendants show as unchecked.
			notifyDataSetChanged();
		}
		
		/**
		 * @param tagId add all ancestors of this tag to checkedIds
		 */
		private void addAncestorTags(int tagId, List<Tag> addedTags) {
			CategoryService tagManager = ServiceRegistry.getTagManager();
			Tag tag = tagManager.getCategory(tagId);
			// Climbs parents until the tag at depth 1, so nothing above that level is added or
			// checked.
			while (tag.getDepth(false) > 1) {
				tag = tag.getParent();
				addedTags.add(0, tag);
				checkedTagIds.put(tag.getId(), tag.getId());
			}
		}
		
		/**
		 * @param tag tag whose children must be removed from checkedIds
		 * 
		 */
		private void removeChildTags(Tag tag) {
			for (Tag childTag : tag.getChildren()) {
				checkedTagIds.remove(childTag.getId());
				removeTagButton(childTag.getId());
				removeChildTags(childTag);
			}
		}

		
	}

	static class ViewHolder {
		TextView label;
		CheckBox checkBox;

	}
	
	/**
	 * A button standing for one checked tag; its view tag is the id used for lookups, while
	 * getTagItem returns the Tag itself.
	 */
	static class TagButton extends Button {
		private Tag tag;
		
		public TagButton(Tag tag, Context context) {
			super(context);
			this.tag = tag;
			setLayoutParams(new FlowLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, 
									ViewGroup.LayoutParams.WRAP_CONTENT));
			setText(tag.getLabel());
			setTag(tag.getId());
		}
		
		public Tag getTagItem() {
			return tag;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Tapping a button unchecks its tag, which also removes its descendants and their buttons.
		TagButton buttonTag = (TagButton) v;
		adapter.setTagChecked(buttonTag.getTagItem().getId(), false);
	}


}
