/* Replacement of SimpleRecyclerView (not served; see SimpleRecyclerView): the base of a section header provider. */
package com.jaychang.srv.decoration;

public abstract class SimpleSectionHeaderProvider<T> implements SectionHeaderProvider<T> {
}
