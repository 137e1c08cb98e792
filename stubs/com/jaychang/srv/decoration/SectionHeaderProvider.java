/* Replacement of SimpleRecyclerView (not served; see SimpleRecyclerView): tells where sections start and their headers. */
package com.jaychang.srv.decoration;

import android.view.View;

public interface SectionHeaderProvider<T> {

    View getSectionHeaderView(T item, int sectionIndex);

    boolean isSameSection(T item, T nextItem);

    boolean isSticky();
}
