// Replacement (written from its callers): a working PagerAdapter of framework Fragments, one page per
// PageDescriptor; a page's fragment is found again by its tag (attach/detach), else made by createFragment.
package com.commonsware.cwac.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This stub has no getPageTitle override, so descriptor titles never reach a title strip; the
 * library adapter returns each page's descriptor title.
 */
public abstract class ArrayPagerAdapter<T extends Fragment> extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<PageDescriptor> mDescriptors;
    private FragmentTransaction mTransaction;
    private Fragment mPrimary;

    public ArrayPagerAdapter(FragmentManager fragmentManager, List<PageDescriptor> descriptors) {
        Set<String> tags = new HashSet<String>();
        for (PageDescriptor descriptor : descriptors) {
            if (!tags.add(descriptor.getFragmentTag())) {
                throw new IllegalArgumentException("Duplicate page tag: " + descriptor.getFragmentTag());
            }
        }
        mFragmentManager = fragmentManager;
        mDescriptors = new ArrayList<PageDescriptor>(descriptors);
    }

    protected abstract T createFragment(PageDescriptor descriptor);

    /**
     * Pages stay fixed as passed to the constructor, since this stub has no add, insert, remove or
     * move methods, which the library adapter offers.
     */
    @Override
    public int getCount() {
        return mDescriptors.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) mTransaction = mFragmentManager.beginTransaction();
        PageDescriptor descriptor = mDescriptors.get(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(descriptor.getFragmentTag());
        if (fragment != null) {
            mTransaction.attach(fragment);
        } else {
            fragment = createFragment(descriptor);
            mTransaction.add(container.getId(), fragment, descriptor.getFragmentTag());
        }
        if (fragment != mPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) mTransaction = mFragmentManager.beginTransaction();
        mTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mPrimary) {
            if (mPrimary != null) {
                mPrimary.setMenuVisibility(false);
                mPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
