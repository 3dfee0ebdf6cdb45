// Replacement (written from its callers): describes one page of an ArrayPagerAdapter by fragment tag and title.
package com.commonsware.cwac.pager;

public interface PageDescriptor {

    String getFragmentTag();

    String getTitle();
}
