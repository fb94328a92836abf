/*
 * Feeds the navigation drawer list. Position 0 is a header greeting the stored user name, and
 * positions 1 and up show a title and icon from two parallel arrays, offset by one. Tapping a row
 * closes the drawer, clears the fragment back stack and swaps the matching screen into the
 * fragment container; position 7 logs out instead. The context passed in must be the MainActivity,
 * because the click and logout code cast it to that type.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.tiseno.oasisdomain.LoginActivity;
import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.fragments.BookmarkFragment;
import com.project.tiseno.oasisdomain.fragments.DownloadCenterFragment;
import com.project.tiseno.oasisdomain.fragments.OptionsFragment;
import com.project.tiseno.oasisdomain.fragments.TestHistoryFragment;
import com.project.tiseno.oasisdomain.fragments.WorkBookFragment;
import com.project.tiseno.oasisdomain.fragments.store_fragment;
import com.project.tiseno.oasisdomain.functions.FontUtil;

public class DrawerRecyclerViewAdapter extends RecyclerView.Adapter<DrawerRecyclerViewAdapter.ViewHolder>{

    /**
     * Indexed with position-1; its length alone sets the item count.
     */
    String titles[];

    /**
     * Resource ids are read at the same position-1 index as titles, so it needs at least as many
     * entries as titles.
     */
    android.content.res.TypedArray icons;

    /**
     * Cast to MainActivity in onClick and performLogout, so any other context type fails with a
     * ClassCastException there.
     */
    Context context;

    public DrawerRecyclerViewAdapter(String[] titles, TypedArray icons, Context context){
        super();
        this.titles = titles;
        this.icons = icons;

        this.context = context;

    }

    /**
     * Each ViewHolder constructor overwrites this field, so it only ever holds the most recently
     * created item view.
     */
    View mydrawerItem;

    @Override
    public DrawerRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder vhItem = null;

        // Both layouts are inflated with a null root, so layout_* attributes on each layout's root
        // element are not applied against the RecyclerView.
        LayoutInflater myInflator = (LayoutInflater)parent.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        // getItemViewType yields only 0 for the header or 1 for a row, so one of these branches
        // always runs.
        if (viewType == 1)
        {
            View vItem=null;
            vItem = myInflator.inflate(R.layout.drawer_item_layout,null);
            vhItem = new ViewHolder(vItem,viewType,context);
        }
        else if (viewType == 0)
        {
            View vItemHeader=null;
            vItemHeader = myInflator.inflate(R.layout.drawer_header_layout,null);
            TextView username = (TextView) vItemHeader.findViewById(R.id.usernameText);

            // The greeting is built once, when the header holder is created; onBindViewHolder
            // never touches position 0, so a later name change is not shown. A missing name shows
            // as an empty bold line.
            SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for private mode
            String userName = pref.getString("userName", "");
            username.setText(Html.fromHtml("<font size='3'  color='#737373'>Welcome</font>" + "<br><font color='black'><b>" + userName + "</b></font>"));


            vhItem = new ViewHolder(vItemHeader,viewType,context);

        }
        return vhItem;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The header holder leaves navTitle and navIcon null, so position 0 must be skipped. Rows
        // shift by one: position 3 shows titles[2] and icons entry 2.
        if (position != 0)
        {
            holder.navTitle.setText(titles[position-1]);
            // -1 is returned when the entry has no resource id.
            holder.navIcon.setImageResource(icons.getResourceId(position-1, -1));
        }

    }

    @Override
    public int getItemCount() {

        // One extra slot for the header: with 7 titles there are 8 items at positions 0 to 7,
        // which line up with switch cases 1 to 7 in onClick.
        return titles.length+1;
    }

    /**
     * Non-static inner class, so it can write the adapter's mydrawerItem field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        Context context;
        LinearLayout topLayout;
        TextView navTitle;
        ImageView navIcon;


        /**
         * Only type 1 looks up child views; a header holder keeps all three view fields null.
         */
        public ViewHolder(View itemView,int ViewType, Context c) {
            super(itemView);

            mydrawerItem = itemView;
            context = c;

            // The header gets the listener too; its position 0 matches no case, so tapping it only
            // closes the drawer.
            itemView.setOnClickListener(this);

            if (ViewType == 1)
            {
                navTitle = (TextView) itemView.findViewById(R.id.tv_NavTitle);
                navIcon = (ImageView)  itemView.findViewById((R.id.iv_NavIcon));
                topLayout = (LinearLayout) itemView.findViewById(R.id.topLayout);
                navTitle.setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.AVENIR_BLACK_FONT));
            }

        }


        @Override
        public void onClick(View v) {

            MainActivity main = ((MainActivity) context);
            // Drawer is a static field on MainActivity and is closed for every tap, before the
            // position is handled.
            MainActivity.Drawer.closeDrawers();
            Fragment fragment;
            FragmentManager fragmentManager;
            FragmentTransaction transaction;

            switch (getPosition())
            {

                case 1:
                    Log.i("MainActivity", "DrawerLayout Item #1 Selected");

                    fragment = new WorkBookFragment();
                    fragmentManager = main.getFragmentManager();
                    // Pops every back stack entry, so the new screen replaces the root and Back
                    // does not return to earlier screens. The pop is queued, not run immediately,
                    // and the queued commit below follows it.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The tag lets other code find this fragment with findFragmentByTag. The
                    // transaction is not added to the back stack.
                    transaction.replace(R.id.fragmentContainer, fragment, "WorkBookFragment");
                    transaction.commit();


                    break;

                case 2:
                    Log.i("MainActivity", "Download Center Selected");

                    fragment = new DownloadCenterFragment();

                    fragmentManager = main.getFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.fragmentContainer, fragment, "DownloadCenterFragment");
                    transaction.commit();

                    break;


                case 3:
                    //Test History
                    Log.i("MainActivity", "Test History Selected");
                    fragment = new TestHistoryFragment();
                    fragmentManager = main.getFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.fragmentContainer, fragment, "TestHistoryFragment");
                    transaction.commit();
                    break;

                case 4:
                    Log.i("MainActivity", "DrawerLayout Item #4 Selected");

                    // The static flag is reset so BookmarkFragment opens in its drawer mode rather
                    // than study mode.
                    MainActivity.fromBookmarkStudyModeFragment = false;
                    fragment = new BookmarkFragment();

                    fragmentManager = main.getFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.fragmentContainer, fragment, "BookmarkFragment");
                    transaction.commit();

                    break;

                case 5:

                    Log.i("MainActivity", "Options Selected");
                    fragment = new OptionsFragment();
                    fragmentManager = main.getFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.fragmentContainer, fragment, "OptionsFragment");
                    transaction.commit();

                    break;

                case 6:
                    Log.i("MainActivity", "Go To Store");
                    fragment = new store_fragment();
                    fragmentManager = main.getFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.fragmentContainer, fragment, "store_fragment");
                    transaction.commit();
                    break;

                case 7:
                    Log.i("MainActivity", "Logout");

                    // Clears the stored login and replaces MainActivity with LoginActivity.
                    performLogout();
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every other position is a normal row.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * userID and udid are overwritten with empty strings rather than removed, and userName is left
     * as it was.
     */
    private void performLogout() {
        MainActivity main = ((MainActivity) context);
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userID", "");
        editor.putString("udid" , "");
        // commit writes synchronously before the Toast and the activity switch; its boolean result
        // is not checked.
        editor.commit(); // commit changes
        Toast.makeText(context, "Logged Out!", Toast.LENGTH_SHORT).show();

        Intent i = new Intent(context , LoginActivity.class);
        // finish only marks the activity to close, so the startActivity call on the next line
        // still runs from it.
        main.finish();
        main.startActivity(i);

    }
}
