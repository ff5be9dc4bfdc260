/*
 * Shows a two-tab screen whose title and tab labels come from LabelDatabase keys. setupUi binds
 * the views, builds one fragment per label in setupPager, and then links the TabLayout to the
 * ViewPager so that each tab takes its adapter's page title. The adapter keeps titles and
 * fragments in two parallel lists. Its count comes from the fragment list, while getItem creates
 * pages by position.
 */
package in.gov.daltafen.cscapp.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ui.pager.transform.effect.PageTransformer;

import in.gov.daltafen.cscapp.fragments.MessageCodeFragment;
import in.gov.daltafen.cscapp.fragments.OtpFragment;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    private Context context;
    private TextView titleView;
    private ImageButton backButton;
    private LabelDatabase languageStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);
        setupUi();
    }

    private void setupUi() {
        context = this;

        backButton = findViewById(R.id.im_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.tv_screen_title);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        languageStore = new LabelDatabase(context);
        titleView.setText(languageStore.getLabel("lbl_otp_title"));
        // Passing true reverses the drawing order of pages, as ViewPager.setPageTransformer
        // defines.
        viewPager.setPageTransformer(true, new PageTransformer());

        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add(languageStore.getLabel("btn_otp_otp"));
        tabTitles.add(languageStore.getLabel("btn_otp_secure"));
        setupPager(viewPager, tabTitles);
        // Must follow setupPager, since setupWithViewPager reads the adapter to create one tab per
        // page with that page's title.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupPager(ViewPager viewPager, ArrayList<String> tabTitles) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < tabTitles.size(); i++) {
            Fragment fragment = null;
            // Position 0 gets OtpFragment and every later position gets MessageCodeFragment; each
            // one carries its tab label as the title argument.
            switch (i) {
                case 0:
                    fragment = new OtpFragment();
                    break;
                default:
                    fragment = new MessageCodeFragment();
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putString("title", tabTitles.get(i));
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, tabTitles.get(i));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * titles and fragments stay index-aligned only because addFragment appends to both.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        ArrayList<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment by position rather than reading the fragments list: 0 gives
            // OtpFragment, 1 gives MessageCodeFragment, and any other position returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new OtpFragment();
                    break;
                case 1:
                    fragment = new MessageCodeFragment();
                    break;
            }
            return fragment;
        }

        public void addFragment(Fragment fragment, String title) {
            titles.add(title);
            fragments.add(fragment);
        }
    }
}
