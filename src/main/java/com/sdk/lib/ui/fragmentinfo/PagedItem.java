package com.sdk.lib.ui.fragmentinfo;

import com.sdk.lib.ui.abs.model.ListItem;

/**
 * Paging state of a list: the page loaded last and the number of pages.
 */
public class PagedItem extends ListItem {

    public int currentPage;
    public int totalPages;
    public int pageSize = 20;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageCount() {
        return totalPages;
    }
}
