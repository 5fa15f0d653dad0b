/*
 * Holds one page of results: the items on that page and a total count, both public and mutable.
 */
package com.zenrimex.cyvabex.util;

import java.util.List;

public final class Pagination {
    public static final class Page<T> {
        public List<T> items;
        public int total;

        public Page(List<T> items, int total) {
            this.items = items;
            this.total = total;
        }
    }
}
