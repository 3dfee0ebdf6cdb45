package com.synetra.nightlight.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.commonsware.cwac.pager.ArrayPagerAdapter;
import com.commonsware.cwac.pager.PageDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for the sequential activity Tutorial
 */
public class AdapterHelp extends ArrayPagerAdapter<Fragment> {

    /**
     * Must be set through setData before the pager requests pages, because createFragment iterates
     * it.
     */
    private List<Fragment> mPages;

    public AdapterHelp(FragmentManager fm, ArrayList<PageDescriptor> pageDescriptors) {
        super(fm, pageDescriptors);
    }

    @Override
    protected Fragment createFragment(PageDescriptor pageDescriptor) {
        // Returns the existing instance, not a new one. Returns null when no page's simple name
        // matches the tag.
        for (Fragment frag : mPages) {
            // Pages are matched by their class simple name, which is used as the fragment tag
            if (frag.getClass().getSimpleName().equals(pageDescriptor.getFragmentTag())) {
                return frag;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public void setData(List<Fragment> pages) {
        mPages = pages;
    }
}
