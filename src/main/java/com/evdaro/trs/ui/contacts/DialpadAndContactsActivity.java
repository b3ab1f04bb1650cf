/*
 * Shows a two-tab screen that pages between a dial pad and a contacts list, with tabs linked to a
 * ViewPager. The toolbar back button finishes the activity. The 911 image button asks the fragment
 * of the currently selected tab to dial "911" through BaseFragment.dialNumber. After the tabs are
 * built, their title text is restyled with the FontManager typeface.
 */
package com.evdaro.trs.ui.contacts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evdaro.trs.R;

import app.contacts.ContactsFragment;
import app.contacts.DialpadFragment;
import app.incomingcall.AppLogger;
import com.evdaro.trs.ui.font.FontManager;
import base.BaseActivity;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DialpadAndContactsActivity extends BaseActivity implements View.OnClickListener {

    private static AppLogger LOG = AppLogger.forClass(DialpadAndContactsActivity.class);

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View backButton;
    private TextView toolbarTitle;
    private ImageView call911Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialpad_and_contacts);
        initDialpadViews();
    }

    /**
     * The order of the addFragment calls fixes the tab positions: 0 is the dial pad and 1 is
     * contacts.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DialpadFragment(), getString(R.string.tab_title_dial));
        adapter.addFragment(new ContactsFragment(), getString(R.string.tab_title_contacts));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    @Override
    public void showErrorMessage(int errorMessage) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.image_view_call_911:
                // The current page index selects the matching entry in the adapter's list. Each
                // fragment added there must extend BaseFragment, or this cast fails.
                final int selectedPage = viewPager.getCurrentItem();
                final TabPagerAdapter pagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
                final BaseFragment currentFragment = (BaseFragment) pagerAdapter.getItem(selectedPage);
                currentFragment.dialNumber("911");
                break;
        }
    }

    /**
     * The adapter must be set before setupWithViewPager so the tabs are built from its titles.
     * styleTabTitles runs last so the tab views already exist.
     */
    private void initDialpadViews() {
        setToolbarVisible(true);
        setBackButtonVisible(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        setTitle(getString(R.string.new_conversation));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        call911Button = findViewById(R.id.image_view_call_911);
        call911Button.setOnClickListener(this);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        styleTabTitles();
    }

    /**
     * Keeps two parallel lists that addFragment grows together, so index i pairs a fragment with
     * its tab title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException for a position at or beyond the count from getCount().
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }

    /**
     * Walks two levels down from the TabLayout's first child, treating its children as tabs and
     * each tab's children as candidate titles. Every TextView found gets the typeface, and null
     * views at either level are skipped.
     */
    private void styleTabTitles() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        if (vg != null) {
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                if (vgTab != null) {
                    int tabChildsCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            Typeface typeface = FontManager.getInstance().getTypeface(this);
                            ((TextView) tabViewChild).setTypeface(typeface);
                        }
                    }
                }
            }
        }
    }
}
