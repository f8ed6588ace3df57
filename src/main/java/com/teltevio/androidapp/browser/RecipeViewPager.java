/*
 * ViewPager showing one fragment per recipe snapshot. initAdapter must run before setRecipes,
 * because setRecipes forwards to the adapter that initAdapter creates. The adapter holds the
 * current snapshot list and turns positions into page fragments. Each page fragment carries only a
 * recipe id in its arguments and builds a RecipePage for it when its view is created.
 */
package com.teltevio.androidapp.browser;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.items.RecipeSnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecipeViewPager extends ViewPager {

    private RecipePagerAdapter adapter;

    public RecipeViewPager(Context context) {
        super(context);
    }

    public RecipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initAdapter(FragmentManager fm){
        adapter = new RecipePagerAdapter(fm);
        setAdapter(adapter);
    }

    public void setRecipes(List<RecipeSnapshot> recipes){
        adapter.setRecipes(recipes);
    }

    public static class RecipePagerAdapter extends FragmentStatePagerAdapter {

        private List<RecipeSnapshot> recipes;
        private List<WeakReference<Fragment>> fragments;

        public RecipePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list, before the first setRecipes, counts as zero pages.
            return recipes==null ? 0 : recipes.size();
        }

        @Override
        public int getItemPosition(Object object) {
            //find out page position based on fragment list, POSITION_NONE when not found
            int pos = fragments.indexOf(object);

            // Returns POSITION_NONE for fragments not in the list; fragments is cleared on each setRecipes
            // and never filled here, so after the first setRecipes every page gets POSITION_NONE.
            return pos == -1 ? POSITION_NONE : pos;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions come from the pager, which keeps them below getCount, so rcp is used
            // directly.
            RecipeSnapshot rcp =getRecipe(position);
            // The title is passed along, but newInstance stores only the id.
            return RecipePageFragment.newInstance(rcp.getRecipeId(), rcp.getTitle());
        }

        /**
         * Must be given a non-null list, because its size is read. Clearing fragments and then
         * calling notifyDataSetChanged() makes every page be rebuilt.
         */
        protected void setRecipes(List<RecipeSnapshot> list){
            recipes =list;

            //reset the fragments list and refresh list
            if (fragments!=null)
                fragments.clear();

            // Capacity is sized to the new list; nothing in this class adds to it afterwards.
            fragments = new ArrayList<WeakReference<Fragment>>(recipes.size());
            notifyDataSetChanged();
        }

        public RecipeSnapshot getRecipe(int position) {
            // Negative positions are not checked; null is returned only when there is no list or
            // the position is at or past its size.
            return recipes == null || position >= recipes.size() ? null : recipes.get(position);
        }

        public int findRecipePosition(int id){
            if (recipes!=null){
                for (int i=0; i<recipes.size(); i++){
                    // Linear search that returns the first match, so with duplicate ids the
                    // earliest position wins; -1 when there is no list or no match.
                    if (id==recipes.get(i).getRecipeId())
                        return i;
                }
            }

            return -1;
        }

        public boolean hasRecipes(){
            // True once any list has been set, even an empty one.
            return recipes!=null;
        }
    }

    public static class RecipePageFragment extends Fragment{

        private int recipeId;

        static RecipePageFragment newInstance(int id, String title) {
            RecipePageFragment f = new RecipePageFragment();

            // Supply recipe id as an argument
            Bundle args = new Bundle();
            args.putInt("recipeId", id);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to -1 when the fragment was created without arguments, for example not
            // through newInstance.
            recipeId = getArguments() != null ? getArguments().getInt("recipeId") : -1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The page is built on the application context, not on the inflater or container, and
            // is then loaded for recipeId.
            RecipePage pageView = new RecipePage(CollectionneurApp.getInstance());
            pageView.setRecipe(recipeId);

            return pageView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }
}
