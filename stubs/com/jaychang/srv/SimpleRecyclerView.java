/*
 * Replacement of SimpleRecyclerView (not served): a vertical RecyclerView of cells. Each cell's layout is inflated,
 * then the cell makes and binds its holder with this view's own context. A section header provider's header view
 * is drawn above the first cell of each section by an item decoration, so cell positions stay item positions; a
 * sticky header stays at the top while its section scrolls.
 */
package com.jaychang.srv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaychang.srv.decoration.SectionHeaderProvider;

import java.util.ArrayList;
import java.util.List;

public class SimpleRecyclerView extends RecyclerView {

    private final List<SimpleCell> cells = new ArrayList<>();

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout manager here is always vertical linear and the attributes are passed only to
        // the superclass, unlike the library, which reads its srv_layoutMode attribute to pick a
        // linear or grid layout.
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new CellAdapter());
    }

    public void addCells(List<? extends SimpleCell> newCells) {
        int start = cells.size();
        cells.addAll(newCells);
        getAdapter().notifyItemRangeInserted(start, newCells.size());
    }

    public void setSectionHeader(SectionHeaderProvider<?> provider) {
        addItemDecoration(new SectionHeaderDecoration(provider));
    }

    private class CellAdapter extends Adapter<SimpleViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return cells.get(position).getLayoutRes();
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            for (SimpleCell cell : cells) {
                if (cell.getLayoutRes() == viewType) {
                    return cell.onCreateViewHolder(parent, cellView);
                }
            }
            throw new IllegalStateException("No cell has the layout " + viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            cells.get(position).onBindViewHolder(holder, position, SimpleRecyclerView.this.getContext(), null);
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class SectionHeaderDecoration extends ItemDecoration {

        private final SectionHeaderProvider provider;
        /** Header views by the position of the first cell of their section. */
        private final SparseArray<View> headers = new SparseArray<>();

        SectionHeaderDecoration(SectionHeaderProvider provider) {
            this.provider = provider;
        }

        private boolean startsSection(int position) {
            return position == 0 || !provider.isSameSection(cells.get(position - 1).getItem(), cells.get(position).getItem());
        }

        private int sectionStart(int position) {
            while (!startsSection(position)) {
                position--;
            }
            return position;
        }

        private View header(int start, RecyclerView parent) {
            View header = headers.get(start);
            if (header == null) {
                int sectionIndex = 0;
                for (int i = 1; i <= start; i++) {
                    if (startsSection(i)) {
                        sectionIndex++;
                    }
                }
                header = provider.getSectionHeaderView(cells.get(start).getItem(), sectionIndex);
                headers.put(start, header);
            }
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            return header;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != NO_POSITION && position < cells.size() && startsSection(position)) {
                outRect.top = header(position, parent).getHeight();
            }
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
            int stickyBottomLimit = Integer.MAX_VALUE;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == NO_POSITION || position >= cells.size() || !startsSection(position)) {
                    continue;
                }
                View header = header(position, parent);
                int top = child.getTop() - header.getHeight();
                draw(canvas, header, parent.getPaddingLeft(), top);
                if (top > 0) {
                    stickyBottomLimit = Math.min(stickyBottomLimit, top);
                }
            }
            if (provider.isSticky() && parent.getChildCount() > 0) {
                int first = parent.getChildAdapterPosition(parent.getChildAt(0));
                if (first != NO_POSITION && first < cells.size()) {
                    View header = header(sectionStart(first), parent);
                    int top = Math.min(0, stickyBottomLimit - header.getHeight());
                    draw(canvas, header, parent.getPaddingLeft(), top);
                }
            }
        }

        private void draw(Canvas canvas, View header, int left, int top) {
            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
