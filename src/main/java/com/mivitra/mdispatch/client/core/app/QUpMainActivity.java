/*
 * Hosts a screen with a navigation drawer whose menu entries each swap one fragment into the
 * content frame, and a toolbar toggle that switches between the drawer icon and an up arrow.
 * Drawer clicks, back presses, bus events and intents carrying an "event" extra all end in
 * OnItemClick or updateFragment. Those methods share currentPosition, the drawer row of the
 * fragment on screen, which starts at -1. setUpDrawer must run before any of these, since it sets
 * the adapter and drawerToggle they read. The exit entry sends a logout request, and the reply
 * opens the sign-in screen.
 */
package com.mivitra.mdispatch.client.core.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.TintTypedArray;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.FragmentEvent;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.event.ToolBarNavigationEvent;
import com.mivitra.mdispatch.client.core.menu.MenuAdapter;
import com.mivitra.mdispatch.client.core.model.DispatchInfo;
import com.mivitra.mdispatch.client.core.model.MenuItem;
import com.mivitra.mdispatch.client.feature.about.AboutFragment;
import com.mivitra.mdispatch.client.feature.history.HistoryFragment;
import com.mivitra.mdispatch.client.feature.mybooking.MyBookFragment;
import com.mivitra.mdispatch.client.feature.payment.CardFragment;
import com.mivitra.mdispatch.client.feature.profile.ProfileFragment;
import com.mivitra.mdispatch.client.feature.queue.QueueListFragment;
import com.mivitra.mdispatch.client.feature.report.ReportFragment;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.mivitra.mdispatch.client.feature.trip.NewBookFragment;
import com.mivitra.mdispatch.library.util.KeyboardUtils;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class QUpMainActivity extends DispatchActivity {

    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.left_drawer) ListView mDrawerList;
    /**
     * The panel that onBackPressed checks to tell whether the drawer is open.
     */
    @BindView(R.id.drawer_left) RelativeLayout mDrawerLeft;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Injected through QUpMainActivity$$InjectAdapter; setUpDrawer only touches it when it is
     * non-null.
     */
    @Inject ActionBar supportActionBar;

    // Current fragment
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startServiceIfNotRunning();
        super.onCreate(savedInstanceState);
        // Builds the drawer menu and toggle; it must run after super.onCreate because it uses the
        // bound views and the toolbar.
        setUpDrawer();
        MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
        int newbookPosition = adapter.getPositionById(MenuItem.N_BOOK);
        // Opens the new-booking screen at start: currentPosition is still -1, so OnItemClick never
        // treats this row as already shown and always loads NewBookFragment.
        OnItemClick(newbookPosition);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.main_activity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent whose "event" extra holds a serialized FragmentEvent changes the screen;
        // any other intent leaves it as it is.
        FragmentEvent event = (FragmentEvent) intent.getSerializableExtra("event");
        if (event != null) {
            updateFragment(event);
        }
    }

    /**
     * Action 2 shows new booking and action 3 shows my booking; any other action only closes the
     * drawer. Unlike OnItemClick, this replaces the fragment even when that row is already shown.
     */
    @Subscribe
    public void updateFragment(FragmentEvent fragmentEvent) {
        mDrawerLayout.closeDrawers();
        DispatchFragment fragment = null;
        switch (fragmentEvent.getAction()) {
            case 2:
                MenuAdapter menuAdapter = (MenuAdapter) mDrawerList.getAdapter();
                // The row is looked up by menu id, because the queue entry's presence shifts later
                // rows by one.
                currentPosition = menuAdapter.getPositionById(MenuItem.N_BOOK);
                fragment = new NewBookFragment();
                break;

            case 3:
                MenuAdapter menuMyBook = (MenuAdapter) mDrawerList.getAdapter();
                currentPosition = menuMyBook.getPositionById(MenuItem.M_BOOK);
                fragment = new MyBookFragment();
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            mDrawerList.setSelection(currentPosition);
            mDrawerList.setItemChecked(currentPosition, true);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Rebuilds the whole menu on each call, so the adapter is replaced and positions can change.
     * Entries are added in this order, with the queue entry fourth only when the stored
     * DispatchInfo allows it. For example, my booking is row 4 with the queue entry and row 3
     * without it.
     */
    private void setUpDrawer() {
        // Setup the drawer.
        MenuAdapter menuAdapter = new MenuAdapter(this);
        MenuItem menuItem = new MenuItem(MenuItem.N_BOOK, R.string.menu_book, R.drawable.menu_newbook);
        menuAdapter.add(menuItem);

        menuItem = new MenuItem(MenuItem.PROFILE, R.string.menu_profile, R.drawable.menu_profile);
        menuAdapter.add(menuItem);

        menuItem = new MenuItem(MenuItem.CARD, R.string.menu_card_manager, R.drawable.menu_payment);
        menuAdapter.add(menuItem);

        DispatchInfo dispatchInfo = UserInfoDB.getInstance(this).getDispatchInfo();
        if (dispatchInfo.isQueueList()) {
            menuItem = new MenuItem(MenuItem.QUEUE, R.string.menu_queue, R.drawable.menu_queue);
            menuAdapter.add(menuItem);
        }

        menuItem = new MenuItem(MenuItem.M_BOOK, R.string.menu_my_book, R.drawable.menu_receipt);
        menuAdapter.add(menuItem);

        menuItem = new MenuItem(MenuItem.RECEIPT, R.string.menu_receipt, R.drawable.menu_history);
        menuAdapter.add(menuItem);

        menuItem = new MenuItem(MenuItem.REPORT, R.string.menu_report, R.drawable.menu_report);
        menuAdapter.add(menuItem);

        menuItem = new MenuItem(MenuItem.ABOUT, R.string.menu_about, R.drawable.menu_about);
        menuAdapter.add(menuItem);

        menuItem = new MenuItem(MenuItem.EXIT, R.string.exit, R.drawable.menu_exit);
        menuAdapter.add(menuItem);

        mDrawerList.setAdapter(menuAdapter);

        // Detaching the old toggle first means repeated calls from initDispatchType leave only one
        // toggle listening to the drawer.
        if (drawerToggle != null) {
            mDrawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Hides the soft keyboard whenever the drawer opens, so it does not cover the
                // menu.
                KeyboardUtils.hideKeyboard(QUpMainActivity.this, view);
            }
        };

        // Reuses the toolbar's current navigation icon as the up arrow. If there is none, it falls
        // back to the theme's homeAsUpIndicator, and the styled array is recycled after its one
        // read.
        Drawable drawerArrow = toolbar.getNavigationIcon();
        if (drawerArrow == null) {
            final TintTypedArray themeAttrs = TintTypedArray.obtainStyledAttributes(QUpMainActivity.this, null, new int[]{
                    R.attr.homeAsUpIndicator
            });
            drawerArrow = themeAttrs.getDrawable(0);
            themeAttrs.recycle();
        }
        drawerToggle.setHomeAsUpIndicator(drawerArrow);
        // The toggle routes navigation clicks here only while the drawer indicator is off. The
        // posted action 1 comes back through updateActionBar, which turns the indicator back on.
        drawerToggle.setToolbarNavigationClickListener(view -> onToolbarNavigationClick(view));

        mDrawerLayout.addDrawerListener(drawerToggle);
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void onToolbarNavigationClick(View view) {
        bus.post(new ToolBarNavigationEvent(1));
    }

    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent toolBarNavigationEvent) {
        // Action 1 shows the drawer icon and action 0 shows the up arrow; other values change
        // nothing but still resync.
        switch (toolBarNavigationEvent.getAction()) {
            case 1:
                drawerToggle.setDrawerIndicatorEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                break;

            case 0:
                drawerToggle.setDrawerIndicatorEnabled(false);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                break;
        }
        // Redraws the indicator so it matches the drawer's current open or closed state after the
        // switch.
        drawerToggle.syncState();
    }

    @Subscribe
    public void initDispatchType(DispatchInfo dispatchInfo) {
        try {
            // Read before the menu is rebuilt, because rebuilding can shift positions; its new
            // position is looked up by id below. With currentPosition -1 or past the end, the
            // exception is caught below and nothing changes.
            MenuItem currentMenuItem = (MenuItem)mDrawerList.getAdapter().getItem(currentPosition);
            setUpDrawer();

            // If the queue screen was shown and the posted info turns queue listing off, it falls
            // back to new booking. OnItemClick loads it because its row, 0, differs from the stale
            // queue row still held in currentPosition.
            if (currentMenuItem.getId() == MenuItem.QUEUE &&
                    !dispatchInfo.isQueueList()) {
                MenuAdapter menuAdapter = (MenuAdapter) mDrawerList.getAdapter();
                int newbookPosition = menuAdapter.getPositionById(MenuItem.N_BOOK);
                OnItemClick(newbookPosition);
            } else {
                mDrawerLayout.closeDrawers();
                // The same screen stays and only the highlight moves. For example, with my booking
                // shown at row 4 and the queue entry gone, currentPosition becomes 3.
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(currentMenuItem.getId());
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
            drawerToggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnItemClick(R.id.left_drawer)
    void OnItemClick(int position) {
        mDrawerLayout.closeDrawers();
        if (position != currentPosition) {
            MenuItem menuItem = (MenuItem) mDrawerList.getAdapter().getItem(position);
            DispatchFragment fragment = null;
            switch (menuItem.getId()) {
                case MenuItem.N_BOOK:
                    fragment = new NewBookFragment();
                    break;

                case MenuItem.PROFILE:
                    fragment = new ProfileFragment();
                    break;

                case MenuItem.CARD:
                    fragment = new CardFragment();
                    break;

                case MenuItem.QUEUE:
                    fragment = new QueueListFragment();
                    break;

                case MenuItem.M_BOOK:
                    fragment = new MyBookFragment();
                    break;

                case MenuItem.RECEIPT:
                    fragment = new HistoryFragment();
                    break;

                case MenuItem.REPORT:
                    fragment = new ReportFragment();
                    break;

                case MenuItem.ABOUT:
                    fragment = new AboutFragment();
                    break;

                case MenuItem.EXIT:
                    RequestEvent requestEvent = new RequestEvent("logout", this);
                    requestEvent.setMode(5);
                    callSocket(requestEvent);
                    break;
            }
            if (fragment != null) {
                currentPosition = position;
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
            // This runs even when no fragment was made, so after an exit click the highlight
            // returns to the row of the screen still shown.
            mDrawerList.setSelection(currentPosition);
            mDrawerList.setItemChecked(currentPosition, true);
        }
    }

    @Override
    public void onSocketResponse(String event, Object obj) {
        super.onSocketResponse(event, obj);
        // The superclass handles the response first; here only the logout reply acts, by opening
        // sign-in with the back stack cleared and finishing this activity.
        switch (event) {
            case "logout":
                startActivityClearTop(SignInActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after state restore makes the icon match whether the drawer came back open or
        // closed.
        drawerToggle.syncState();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes configuration changes to the toggle so its icon is redrawn for the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise, back from any screen but new booking
        // returns to new booking, and only back on new booking reaches super.onBackPressed.
        if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
            mDrawerLayout.closeDrawers();
        } else {
            MenuItem menuItem = (MenuItem) mDrawerList.getAdapter().getItem(currentPosition);
            if (menuItem.getId() == MenuItem.N_BOOK) {
                super.onBackPressed();
            } else {
                MenuAdapter menuAdapter = (MenuAdapter) mDrawerList.getAdapter();
                int position = menuAdapter.getPositionById(MenuItem.N_BOOK);
                OnItemClick(position);
            }
        }
    }
}
