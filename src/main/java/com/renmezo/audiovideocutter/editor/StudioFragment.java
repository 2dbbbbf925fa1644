/*
 * Shows the studio screen: a toolbar above two swipeable pages holding the audio list and the
 * video list, both created in studio mode. The toolbar's select-all and delete act on the page now
 * on screen, while search text filters both pages. Pages are looked up in the child fragment
 * manager by the tag that FragmentPagerAdapter gives them, so a page that has not been created yet
 * is skipped. setSelectionCount is the one place where toolbar state changes, and the child list
 * fragments call it as their selection changes. onViewCreated reads the "current_page" argument,
 * so the fragment must be built through newInstance.
 */
package com.renmezo.audiovideocutter.editor;

import androidx.core.view.MenuItemCompat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.satella.videoaudiocutandmerge.R;

public class StudioFragment extends Fragment {

  /**
   * Page indices. They are also the suffix of each page's tag and the value passed to newInstance
   * to choose the starting page.
   */
  public static final int TAB_AUDIO = 0;
  public static final int TAB_VIDEO = 1;
  public static final int TAB_COUNT = 2;
  private ViewPager viewPager;
  private Toolbar toolbar;
  private Menu menu;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_studio, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initToolbar(view);

    TabLayout tabLayout = view.findViewById(R.id.tab_layout);
    viewPager = view.findViewById(R.id.view_pager);

    StudioPagerAdapter adapter = new StudioPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(adapter);

    tabLayout.setupWithViewPager(viewPager);

    // Bundle.getInt returns 0 for a missing key, so a missing page index opens the audio tab.
    int current = getArguments().getInt("current_page");
    viewPager.setCurrentItem(current);
    // The listener is added after setCurrentItem, so choosing the starting page does not clear any
    // selection.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // leave selection mode on the page that was left
        int other = position == TAB_VIDEO ? TAB_AUDIO : TAB_VIDEO;
        BaseListFragment fragment = getPageFragment(other);
        if (fragment != null) {
          fragment.handleBackPress();
          // The toolbar only shows the visible page's selection, so the count is reset once the
          // other page has been told to leave selection mode.
          setSelectionCount(0);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void initToolbar(View view) {
    toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.studio);
    toolbar.setNavigationIcon(R.drawable.ic_back);
    // The back arrow follows the same path as the activity's back handling, through handleBack.
    toolbar.setNavigationOnClickListener(v -> handleBack());
    toolbar.inflateMenu(R.menu.menu_studio);
    toolbar.setOnMenuItemClickListener(item -> {
      switch (item.getItemId()) {
        case R.id.action_select_all:
          BaseListFragment fragment = getPageFragment(viewPager.getCurrentItem());
          if (fragment != null) {
            // The count returned by toggleSelectAll becomes the toolbar's selection count.
            setSelectionCount(fragment.toggleSelectAll());
          }
          break;
        case R.id.action_delete:
          showDeleteConfirm();
          break;
      }
      return false;
    });
    // The menu must be stored before setSelectionCount runs, because that method reads it.
    menu = toolbar.getMenu();
    // Starts with the selection group hidden, search visible and the plain title.
    setSelectionCount(0);

    // The search field is the action view of the search menu item.
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String s) {
        // Both a submitted query and every text change filter the pages, and returning true marks
        // the event as handled.
        filterPages(s);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String s) {
        filterPages(s);
        return true;
      }
    });
  }

  /**
   * Nothing is deleted unless OK is pressed. The page is looked up when OK is clicked, not when
   * the dialog opens.
   */
  private void showDeleteConfirm() {
    new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
        .setTitle(R.string.delete)
        .setMessage(R.string.confirm_delete_files)
        .setPositiveButton(R.string.ok, (dialog, which) -> {
          BaseListFragment fragment = getPageFragment(viewPager.getCurrentItem());
          if (fragment != null) {
            fragment.deleteSelected();
          }
          // The toolbar goes back to its normal state even if no page was found.
          setSelectionCount(0);
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }

  /**
   * Stores the starting page index under the "current_page" key that onViewCreated reads.
   */
  public static StudioFragment newInstance(int current) {
    StudioFragment fragment = new StudioFragment();
    Bundle args = new Bundle();
    args.putInt("current_page", current);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The first back press clears selection when the visible page reports that it handled the press.
   * Otherwise the activity finishes and the host, which must be a BaseActivity for this cast, is
   * asked to show its ad.
   */
  public void handleBack() {
    BaseListFragment fragment = getPageFragment(viewPager.getCurrentItem());
    if (fragment != null && fragment.handleBackPress()) {
      setSelectionCount(0);
    } else {
      requireActivity().finish();
      ((BaseActivity)requireActivity()).showFullScreenAd();
    }
  }

  /**
   * FragmentPagerAdapter keeps the pages it creates in the child fragment manager under the tag
   * "android:switcher:<pager id>:<position>", which getPageFragment depends on.
   */
  private class StudioPagerAdapter extends FragmentPagerAdapter {

    StudioPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case TAB_AUDIO:
          return getString(R.string.audio);
        case TAB_VIDEO:
          return getString(R.string.video);
      }
      // Positions other than the two tabs fall back to the default title.
      return super.getPageTitle(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case TAB_AUDIO:
          // Both pages are created with studio mode on (true).
          return MediaListFragment.newInstance(true);
        case TAB_VIDEO:
          return VideoListFragment.newInstance(true);
      }
      return null;
    }
  }

  /**
   * A positive count shows the selection group, hides search and makes the title the count, so 3
   * shows "3". Zero or less restores search and the "studio" title.
   */
  void setSelectionCount(int count) {
    if (count > 0) {
      menu.setGroupVisible(R.id.group_select, true);
      menu.findItem(R.id.action_search).setVisible(false);
      toolbar.setTitle(String.valueOf(count));
    } else {
      menu.setGroupVisible(R.id.group_select, false);
      menu.findItem(R.id.action_search).setVisible(true);
      toolbar.setTitle(R.string.studio);
    }
  }

  /**
   * Returns null when the page at that index has not been created yet or is not a
   * BaseListFragment.
   */
  private BaseListFragment getPageFragment(int index) {
    // the pager adapter tags its pages with this name
    Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
    if (fragment instanceof BaseListFragment) {
      return (BaseListFragment) fragment;
    }
    return null;
  }

  /**
   * Filtering both pages keeps the same query in force when the user switches tabs.
   */
  private void filterPages(String s) {
    BaseListFragment fragment = getPageFragment(TAB_AUDIO);
    if (fragment != null) {
      fragment.filterItems(s);
    }
    fragment = getPageFragment(TAB_VIDEO);
    if (fragment != null) {
      fragment.filterItems(s);
    }
  }
}
