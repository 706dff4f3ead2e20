/*
 * Shows a three-page onboarding walkthrough in a ViewPager inside an alert-mode dialog.
 * createContentView reads the stored "role" preference and hands it to OnboardingPagerAdapter,
 * which picks each page's image, title and message by position and role. The Next button advances
 * one page and dismisses the dialog on the last one. Each page change relabels that button and
 * checks the matching indicator dot, so the adapter's page count drives both.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldevex.BaseApplication;
import com.aldevex.R;

public class OnboardingTutorialFragment extends BaseDialogFragment {

    public static final String TAG = OnboardingTutorialFragment.class.getSimpleName();

    ViewPager viewPager;

    TextView nextButton;
    RadioGroup indicatorContainer;

    PagerAdapter pagerAdapter;

    public static OnboardingTutorialFragment newInstance() {
        OnboardingTutorialFragment fragment = new OnboardingTutorialFragment();
        // Alert mode is set on the new instance before the caller shows it.
        fragment.setAlertMode(true);
        return fragment;
    }

    @Override
    public int getToolbarTitle() {
        return 0;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_tutorial_overlay, container, false);
        if (view!=null) {

            // A missing role reads as "", which the adapter treats like any unknown role.
            String userRole = BaseApplication.getSharedPrefs().getString("role", "");
            nextButton = view.findViewById(R.id.btn_next);
            indicatorContainer = view.findViewById(R.id.indicator_container);
            viewPager = view.findViewById(R.id.view_pager);
            pagerAdapter = new OnboardingPagerAdapter(userRole);

            if (nextButton!=null) {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example with 3 pages: at position 1, 1 < 2, so the pager moves to
                        // position 2; pressed again at position 2, the dialog is dismissed.
                        if (viewPager!=null) {
                            int pos = viewPager.getCurrentItem();
                            if (pos<pagerAdapter.getCount()-1) {
                                viewPager.setCurrentItem(pos+1);
                            } else {
                                dismissDialog();
                            }
                        }
                    }
                });
            }

            if (viewPager!=null) {
                // Registered before setAdapter; only page selection is handled, and the scroll
                // callbacks stay empty.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateNextButtonText(position);
                        checkIndicator(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                viewPager.setAdapter(pagerAdapter);
            }
        }
        return view;
    }

    /**
     * Positions 0 to 2 map to dot_1 to dot_3. For any other position the id stays 0, which marks
     * no match, and the current check is left unchanged.
     */
    void checkIndicator(int position) {
        if (indicatorContainer!=null) {
            int indicatorId = 0;
            if (position==0) {
                indicatorId = R.id.dot_1;
            } else if (position==1) {
                indicatorId = R.id.dot_2;
            } else if (position==2) {
                indicatorId = R.id.dot_3;
            }
            if (indicatorId!=0) {
                indicatorContainer.check(indicatorId);
            }
        }
    }

    /**
     * The last page (position 2 of 3) shows the start_searching label; earlier pages show next.
     */
    void updateNextButtonText(int page) {
        if (nextButton!=null && pagerAdapter!=null) {
            if (page<pagerAdapter.getCount()-1) {
                nextButton.setText(R.string.next);
            } else {
                nextButton.setText(R.string.start_searching);
            }
        }
    }

    class OnboardingPagerAdapter extends PagerAdapter {

        /**
         * Read in instantiateItem to vary the content of pages two and three.
         */
        int pageRole = -1;

        /**
         * Inflated page views keyed by position. Entries are added in instantiateItem and dropped
         * in destroyItem, so the map holds only the pages currently attached.
         */
        SparseArray<View> pageViews;

        /**
         * Roles map as agent to 0, idxMember to 1, listHubMember to 2; any other or empty role
         * keeps -1, which shows the consumer pages.
         */
        public OnboardingPagerAdapter(String userRole) {
            super();
            if ("agent".equals(userRole)) {
                pageRole = 0;
            } else if ("idxMember".equals(userRole)) {
                pageRole = 1;
            } else if ("listHubMember".equals(userRole)) {
                pageRole = 2;
            }
            pageViews = new SparseArray<>();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes both the view and its map entry, undoing instantiateItem.
            container.removeView((View) object);
            pageViews.remove(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View pageLayout = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.view_onboarding_tutorial_overlay_page, container, false);

            int image, heading, message;
            // Page 0 is the same for every role.
            if (position==0) {
                image = R.drawable.bg_tutorial_overlay_image_navigate;
                heading = R.string.page_one_title;
                message = R.string.page_one_message;
            } else if (position==1) {
                // Page 1 swaps the image and title only for role 2, and the message only for role
                // 0. An agent therefore gets the default image and title with the agent message.
                if (pageRole==2) {
                    image = R.drawable.bg_tutorial_overlay_image_listhub_your_menu;
                    heading = R.string.page_two_listhub_title;
                } else {
                    image = R.drawable.bg_tutorial_overlay_image_profile;
                    heading = R.string.page_two_title;
                }
                if (pageRole==0) {
                    message = R.string.page_two_agent_message;
                } else {
                    message = R.string.page_two_message;
                }
            } else {
                // Third page, initialize for consumer
                image = R.drawable.bg_tutorial_overlay_image_search_homes;
                heading = R.string.page_three_consumer_title;
                message = R.string.page_three_listhub_message;
                // Trace for "idxMember": pageRole 1 keeps the consumer title and gets the idx
                // message. Role 0 replaces both title and message, and role 2 sets the same
                // listhub message as the default.
                if (pageRole==0) {
                    heading = R.string.page_three_agent_title;
                    message = R.string.page_three_agent_message;
                } else if (pageRole==1) {
                    message = R.string.page_three_idx_message;
                } else if (pageRole==2) {
                    message = R.string.page_three_listhub_message;
                }
            }

            TextView title = pageLayout.findViewById(R.id.title);
            if (title != null) {
                title.setText(heading);
            }
            ImageView hintImage = pageLayout.findViewById(R.id.hint_image);
            if (hintImage != null) {
                hintImage.setImageResource(image);
            }
            TextView desc = pageLayout.findViewById(R.id.message);
            if (desc != null) {
                desc.setText(message);
            }
            // PagerAdapter expects instantiateItem to add the page to the container. The returned
            // view also serves as the key object that isViewFromObject compares.
            container.addView(pageLayout);
            pageViews.put(position, pageLayout);

            return pageLayout;
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the three indicator dots and the last-page checks in the
            // fragment.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // An identity check works because instantiateItem returns the page view itself as the
            // key.
            return view==object;
        }
    }

}
