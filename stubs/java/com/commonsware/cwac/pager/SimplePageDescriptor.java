// Replacement (written from its callers): a PageDescriptor holding a fixed tag and title.
package com.commonsware.cwac.pager;

public class SimplePageDescriptor implements PageDescriptor {

    private final String mTag;
    private final String mTitle;

    public SimplePageDescriptor(String tag, String title) {
        mTag = tag;
        mTitle = title;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }
}
