/*
 * Builds a MaterialDrawer navigation drawer for a FragmentActivity, with an account header and
 * items for more apps, rating, recommending, settings, about and removing ads. The constructor
 * does all construction, attaching the drawer to the activity's toolbar and registering this
 * object as the item click listener. onItemClick forwards the clicked position to selectItem,
 * which dispatches on that position rather than on the item identifiers. About and remove ads need
 * setAboutActivity and setBillingActivity to have been called first, or their clicks do nothing.
 */
package com.ixranix.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

public class NavDrawerExt implements Drawer.OnDrawerItemClickListener {
    static final String TAG = "NavDrawerExt";
    // Atributos de tipo class para about y tutorial
    private Class aboutActivityClass = null;
    // Billing class
    private BillingInterface billingClass;
    /**
     * Host activity; its layout must contain a view with id toolbar, which the constructor looks
     * up to attach the drawer.
     */
    private final FragmentActivity context;
    // Drawer interno
    private Drawer drawer = null;

    public NavDrawerExt(FragmentActivity activity) {
        context = activity;
        // Identifiers 1 to 6 are set here but selectItem never reads them; it uses list positions,
        // so remove ads has identifier 6 yet is handled as position 7. Every item is
        // non-selectable, so a click does not leave it highlighted.
        PrimaryDrawerItem itemRemoveAds = new PrimaryDrawerItem().withName(R.string.title_removeads).withIdentifier(6).withDescription(R.string.menu_removeads).withIcon(R.drawable.ic_monetization_on_black_24dp).withSelectable(false);
        PrimaryDrawerItem itemMoreApps = new PrimaryDrawerItem().withName(R.string.title_masapp).withIdentifier(1).withDescription(R.string.menu_masapp).withIcon(R.drawable.ic_apps_black_24dp).withSelectable(false);
        PrimaryDrawerItem itemRate = new PrimaryDrawerItem().withName(R.string.title_votar).withIdentifier(2).withDescription(R.string.menu_votar).withIcon(R.drawable.ic_star_black_24dp).withSelectable(false);
        PrimaryDrawerItem itemRecommend = new PrimaryDrawerItem().withName(R.string.title_recomendar).withIdentifier(3).withDescription(R.string.menu_recomendar).withIcon(R.drawable.ic_people_black_24dp).withSelectable(false);
        PrimaryDrawerItem itemSettings = new PrimaryDrawerItem().withName(R.string.title_settings).withIdentifier(4).withDescription(R.string.menu_settings).withIcon(R.drawable.ic_settings_black_24dp).withSelectable(false);
        PrimaryDrawerItem itemAbout = new PrimaryDrawerItem().withName(R.string.title_about).withIdentifier(5).withDescription(R.string.menu_about).withIcon(R.drawable.ic_info_black_24dp).withSelectable(false);

        // Create the AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(activity)
                .withHeaderBackground(R.drawable.company_back)
                .addProfiles(
                        new ProfileDrawerItem().withName("AppStudio").withEmail("support@apps.example").withIcon(context.getResources().getDrawable(R.drawable.company_icon))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        // Clicking the header profile starts a feedback message to the email shown
                        // on that profile.
                        ShareUtils.sendFeedback(context, profile.getEmail().toString());
                        return false;
                    }
                })
                .build();

        // Toolbar
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);

        //Now create your drawer and pass the AccountHeader.Result
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .withSelectedItem(-1)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        itemMoreApps,
                        itemRate,
                        itemRecommend,
                        itemSettings,
                        itemAbout,
                        new DividerDrawerItem(),
                        itemRemoveAds
                )
                .withOnDrawerItemClickListener(this)
                .build();
    }
    /**
     * Exposes the drawer built in the constructor; the field is set there and not replaced.
     */
    public Drawer getDrawer() { return drawer; }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        selectItem(position);
        // Returning true marks the click as handled, so each branch of selectItem closes the
        // drawer itself; branches that return early, and positions with no branch, leave it open.
        return true;
    }
    /**
     * Both setters may be called any time after construction, because the fields are read only
     * when an item is clicked.
     */
    public void setAboutActivity(Class context) { aboutActivityClass=context; }
    public void setBillingActivity(BillingInterface context) { billingClass=context; }

    /**
     * Positions follow the order the items were added: more apps 1, rate 2, recommend 3, settings
     * 4, about 5, the divider 6 with no branch, and remove ads 7. Adding or reordering items means
     * renumbering these branches.
     */
    private void selectItem(int position) {
        Crashlytics.log(Log.DEBUG, TAG,"selectItem");
        if (position == 1) {
            Crashlytics.log(Log.DEBUG, TAG,"selectItem: drawer_moreapps");
            new PromotedAppDialog(context).show();
            drawer.closeDrawer();
        } else if (position == 2) {
            Crashlytics.log(Log.DEBUG, TAG,"selectItem: drawer_rate");
            ShareUtils.vote(context);
            drawer.closeDrawer();
        } else if (position == 3) {
            Crashlytics.log(Log.DEBUG, TAG,"selectItem: drawer_recommend");
            ShareUtils.publishFacebook(context);
            drawer.closeDrawer();
        } else if (position == 4) {
            Crashlytics.log(Log.DEBUG,TAG,"selectItem: drawer_settings");
            Answers.getInstance().logCustom(new CustomEvent("Settings"));
            Intent myIntent = new Intent(context, SimpleSettingsActivity.class);
            context.startActivity(myIntent);
            drawer.closeDrawer();
        } else if (position == 5) {
            // With no about class set, the click is ignored and the drawer stays open.
            if (aboutActivityClass == null) return;
            Crashlytics.log(Log.DEBUG, TAG, "onOptionsItemSelected: menu_about");
            Answers.getInstance().logCustom(new CustomEvent("About"));
            Intent myIntent = new Intent(context, aboutActivityClass);
            context.startActivity(myIntent);
            drawer.closeDrawer();
        } else if (position == 7) {
            // Remove ads is delegated to the BillingInterface; without one the click is ignored
            // the same way.
            if (billingClass == null) return;
            Crashlytics.log(Log.DEBUG, TAG,"onOptionsItemSelected: menu_removeads");
            billingClass.removeAds();
            drawer.closeDrawer();
        }
    }

}
