/*
 * Wraps another BaseAdapter and inserts date header rows into its list. Each Book item is dated by
 * its pick-up time and each Receipt by its completion time, and a header is inserted before each
 * item whose date differs from the last header's. updateSections rebuilds two position maps
 * whenever the wrapped adapter reports a change: one from list positions to header names, one from
 * list positions to wrapped indexes. Every per-position method routes through these maps. Rendered
 * header views are remembered so that makeSectionInvisibleIfFirstInList can hide the inline header
 * that the floating transparent header covers.
 */
package com.mivitra.mdispatch.client.core.selection;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.Receipt;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.utils.DateUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, ListAdapter
{
    private BaseAdapter wrappedAdapter;

    private LayoutInflater inflater;
    /**
     * Keys are list positions of header rows, inserted in ascending order;
     * makeSectionInvisibleIfFirstInList relies on that order to stop early.
     */
    private Map<Integer, String> sectionNames = new LinkedHashMap<>();
    /**
     * Keys are list positions of item rows, and values are the matching indexes in the wrapped
     * adapter.
     */
    private Map<Integer, Integer> sectionPositions = new LinkedHashMap<>();
    /**
     * Maps each rendered header view to the name it shows, with one entry per view.
     */
    private Map<View, String> viewSectionNames = new HashMap<>();
    private AdapterView.OnItemClickListener itemClickListener;
    private View transparentSectionView;
    /**
     * One more than the wrapped adapter's count; the extra type, viewTypeCount - 1, is reserved
     * for header rows.
     */
    private int viewTypeCount;

    @SuppressWarnings("ConstantConditions")
	public SelectionAdapter(LayoutInflater inflater, BaseAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        this.inflater = inflater;
        // Keeps both maps in step with the wrapped data, so counts and positions stay consistent
        // after each change.
        this.wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateSections();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updateSections();
            }
        });
        updateSections();
    }

    /**
     * If position is a header, hides one remembered view showing that name and makes every other
     * view visible. If position is not a header, the name is null and all views become visible.
     * The floating header then shows the last header at or before position: with headers {0:A,
     * 3:B}, position 4 shows B.
     */
    public void makeSectionInvisibleIfFirstInList(int position) {
        String sectionName = getSectionName(position);
        boolean hidden = false;
        // HashMap order is unspecified, so with duplicate names the view that gets hidden is
        // picked by hash order, not screen order.
        for (Map.Entry<View, String> entry : viewSectionNames.entrySet()) {
            if (entry.getValue().equals(sectionName) && !hidden) {
                entry.getKey().setVisibility(View.INVISIBLE);
                hidden = true;
            } else {
                entry.getKey().setVisibility(View.VISIBLE);
            }
        }
        for (Map.Entry<Integer, String> entry : sectionNames.entrySet()) {
            if (entry.getKey() > position) {
                break;
            }
            setSectionText(entry.getValue(), getTransparentSectionView());
        }
    }

    /**
     * Worked example, wrapped dates A, A, B: A gives header 0 and item 1→0; A gives item 2→1; B
     * gives header 3 and item 4→2. getCount is then 2 + 3 = 5.
     */
    private synchronized void updateSections() {
        sectionNames.clear();
        sectionPositions.clear();
        viewTypeCount = wrappedAdapter.getViewTypeCount() + 1;

        String previousSection = null;
        String currentSection;
        int sectionPosition = 0;
        int wrapperPosition = 0;

        for (int i = 0, size = wrappedAdapter.getCount(); i < size; i++) {
            Object object = wrappedAdapter.getItem(i);
            // Items that are neither Book nor Receipt keep an empty date, never start a header,
            // and fall into the section before them.
            String sectionDate = "";
            if (object instanceof Book) {
                Book book = (Book) object;
                sectionDate = DateUtils.formatDateYY(book.getPickUpTime());
            } else if (object instanceof Receipt) {
                Receipt receipt = (Receipt) object;
                sectionDate = DateUtils.formatDateYY(receipt.getCompletedTime());
            }

            currentSection = sectionDate;
            // Only the last header's name is compared, so a date that returns after a different
            // date gets a second header.
            if (!currentSection.equals("") && !isSameSection(previousSection, currentSection)) {
                sectionNames.put(sectionPosition, currentSection);
                previousSection = currentSection;
                sectionPosition++;
            }

            // Every wrapped item gets exactly one row, so headers exist only when items do.
            sectionPositions.put(sectionPosition, wrapperPosition);
            sectionPosition++;
            wrapperPosition++;
        }
    }

    /**
     * previousSection is null until the first header, so the first non-empty date always opens a
     * section.
     */
    private boolean isSameSection(String previousSection, String currentSection) {
        if (previousSection == null) {
            return currentSection == null;
        }
        return previousSection.equals(currentSection);
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapter's observer rebuilds the maps.
        wrappedAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged(); 
    }

    @Override
    public synchronized int getCount() {
        // Total rows are header rows plus one row per wrapped item.
        return (sectionNames.size() + sectionPositions.size());
    }

    @Override
    public int getItemViewType(int position) {
        return (isSection(position) ? viewTypeCount - 1 : wrappedAdapter.getItemViewType(getWrappedPosition(position)));
    }

    @Override
    public int getViewTypeCount() {
        return (viewTypeCount);
    }

    @Override
    public boolean hasStableIds() {
        return (wrappedAdapter.hasStableIds());
    }

    @Override
    public boolean isEmpty() {
        // Reflects only the wrapped adapter, which matches this adapter because headers never
        // appear without items.
        return (wrappedAdapter.isEmpty());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // List observers attach straight to the wrapped adapter, so they get the same events that
        // trigger the rebuild.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return (wrappedAdapter.areAllItemsEnabled());
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers count as enabled, so they receive clicks, which onItemClick routes to
        // onSectionClick.
        return (isSection(position) || wrappedAdapter.isEnabled(getWrappedPosition(position)));
    }

    @Override
    public synchronized Object getItem(int position) {
        if (isSection(position)) {
            return (sectionNames.get(position));
        }
        return (wrappedAdapter.getItem(getWrappedPosition(position)));
    }

    protected Integer getWrappedPosition(int position) {
        // Returns -1 for header rows and for positions outside the list.
        return (sectionPositions.get(position) != null ? sectionPositions.get(position) : -1);
    }

    public synchronized boolean isSection(int position) {
        return (sectionNames.containsKey(position));
    }

    @Override
    public long getItemId(int position) {
        // A header's id is its name's hash, so two headers with the same name share an id.
        return (isSection(position) ? sectionNames.get(position).hashCode() : wrappedAdapter.getItemId(getWrappedPosition(position)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return (isSection(position) ? getSectionView(convertView, parent, sectionNames.get(position)) : wrappedAdapter.getView(getWrappedPosition(position), convertView, parent));
    }

    private View getSectionView(View convertView, ViewGroup parent, String sectionName) {
        // A recycled view here is a header view, because getItemViewType gives headers their own
        // type.
        convertView = (convertView != null ? convertView : createSectionView(parent));
        setSectionText(sectionName, convertView);
        rememberSectionView(sectionName, convertView);
        return (convertView);
    }

    private View createSectionView(ViewGroup parent) {
        return inflater.inflate(R.layout.selection_view, parent, false);
    }

    /**
     * The view must contain a TextView with id tvSelection; both inflated and transparent headers
     * use the same layout.
     */
    protected void setSectionText(String sectionName, View sectionView) {
        ((TextView) sectionView.findViewById(R.id.tvSelection)).setText(sectionName);
    }

    /**
     * A recycled view is re-keyed to its new name, so stale names never linger for a reused view.
     */
    protected synchronized void rememberSectionView(String sectionName, View sectionView) {
        if (viewSectionNames.containsKey(sectionView)) {
            viewSectionNames.remove(sectionView);
        }
        viewSectionNames.put(sectionView, sectionName);
    }

    /**
     * Created lazily with a null parent, so no parent layout params apply; SectionListView
     * supplies its own when it adds the view.
     */
    public synchronized View getTransparentSectionView() {
        if (transparentSectionView == null) {
            transparentSectionView = createSectionView(null);
        }
        return (transparentSectionView);
    }

    public synchronized String getSectionName(int position) {
        return (isSection(position) ? sectionNames.get(position) : null);
    }

    /**
     * Hook for subclasses; header clicks do nothing by default.
     */
    protected void onSectionClick() {
        //empty
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSection(position)) {
            onSectionClick();
        } else if (itemClickListener != null) {
            // Converts to the wrapped index so the listener can index the wrapped adapter
            // directly; the id is passed through unchanged.
            itemClickListener.onItemClick(parent, view, getWrappedPosition(position), id);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
