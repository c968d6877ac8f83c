package cyvodor.webschool.utils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fragments with their tab titles. Every page is rebuilt on notifyDataSetChanged(), so a
 * fragment whose data arrived later shows it; a page's id is its fragment's, so a new adapter's new
 * fragments are shown rather than the old ones the FragmentManager still holds for those positions.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        // Only the visible page is resumed, so work done in onResume runs just for the current
        // tab.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * fragments and titles stay the same length: position i pairs fragment i with title i.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // Keyed by the fragment object rather than its position, so a replaced fragment never
        // reuses an old page.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes every page be rebuilt on notifyDataSetChanged().
        return POSITION_NONE;
    }
}
