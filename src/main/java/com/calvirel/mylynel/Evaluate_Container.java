package com.calvirel.mylynel;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calvirel.mylynel.classes.NsMenuAdapter;
import com.calvirel.mylynel.classes.NsMenuItemModel;

/**
 * Hosts the evaluate fragments in content_frame, with a right-hand drawer whose entries switch
 * between them.
 */
public class Evaluate_Container extends FragmentActivity {

  //  DrawerLayout provides a draw able touch me navigation e.g
  // allowing your application to implement side navigation.
    private DrawerLayout mDrawer;
   // ActionBarDrawerToggle provides a hamburger icon for your DrawerLayout.
   //  expose methods to wire your DrawerLayout and ActionBar together.
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView                    mDrawerList_right;
    private FrameLayout                 rightFrame;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.therapy_container);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        //Customize ActionBar
        ActionBar bar=getActionBar();
        bar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_bg));
        getActionBar().setTitle("Evaluate Live");


        //initialize
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      //Set a Drawable to be used as an internal/external drop shadow for of all child views/main content view with Drawer Layout.
        mDrawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
        rightFrame = (FrameLayout) findViewById(R.id.content_frame1);

        //initialize menu function
        _initMenu_right();

        //DrawerToggle constructor requires a Context for the app,the DrawerLayout being used in the app,
        // a drawable to be used as the toggle,and accessibility string resources
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawer,R.drawable.icon_drawer,R.string.ns_menu_open,R.string.ns_menu_close) {
        };

        // Set the drawer toggle as the DrawerListener
        mDrawer.setDrawerListener(mDrawerToggle);

        // Show the default fragment on first launch
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the fragment
            // that was showing, and replacing it here would discard that state.
            selectItem(0);
        }
    }

    /**
     * The position is ignored; this always shows Count_Mark_Fragment.
     */
    private void selectItem(int position) {
        Count_Mark_Fragment fragment = new Count_Mark_Fragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Adds one drawer entry per evaluate_live string; positions 0 to 2 are the ones the click
     * listener maps to fragments.
     */
    private void _initMenu_right() {

        NsMenuAdapter mAdapter_right = new NsMenuAdapter(this);
        mDrawerList_right            = (ListView) findViewById(R.id.drawer_right);
        String[] right_menu          = getResources().getStringArray(R.array.evaluate_live);
        for (String item : right_menu) {
            NsMenuItemModel mItem = new NsMenuItemModel(item);
            mAdapter_right.addItem(mItem);
        }
        if (mDrawerList_right != null) {
            mDrawerList_right.setAdapter(mAdapter_right);
        }
        // Handle taps on the right drawer entries
        mDrawerList_right.setOnItemClickListener(new DrawerItemClickListener_right());
    }

    private class DrawerItemClickListener_right implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The entry is checked before selectItem runs, so a position with no matching case
            // stays checked while the drawer stays open and the content is unchanged.
            mDrawerList_right.setItemChecked(position, true);
            selectItem(position);
        }


        private void selectItem(int position) {

            // Each case swaps the content fragment and then closes the drawer; the drawer is
            // identified by its view, rightFrame.
            switch (position) {
                case 0:
                {
                    Count_Mark_Fragment fragment = new Count_Mark_Fragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                    mDrawerList_right.setItemChecked(position, true);
                    mDrawer.closeDrawer(rightFrame);
                }
                break;

                case 1:
                {
                    Analyze_Fragment MainPageFragment = new Analyze_Fragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // assigning page acc to the position
                    fragmentManager.beginTransaction().replace(R.id.content_frame, MainPageFragment).commit();
                    mDrawerList_right.setItemChecked(position, true);
                    mDrawer.closeDrawer(rightFrame);

                }
                break;

                case 2:
                {
                    Quest_Fragment MainPageFragment = new Quest_Fragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // assigning page acc to the position
                    fragmentManager.beginTransaction().replace(R.id.content_frame, MainPageFragment).commit();
                    mDrawerList_right.setItemChecked(position, true);
                    mDrawer.closeDrawer(rightFrame);

                }
                break;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //its used to convert xml to java Objects
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.eval_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent homeIntent;
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_homepage:
                //intent to homepage
                homeIntent =new Intent(this,MainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
            // Opens the right drawer when it is closed and closes it when it is open.
            case R.id.action_save:
                boolean rightOpen = mDrawer.isDrawerOpen(rightFrame);
                if (!rightOpen) {
                    mDrawer.openDrawer(rightFrame);
                }
                else {
                    mDrawer.closeDrawer(rightFrame);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
