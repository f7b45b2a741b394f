/*
 * A ListView that, when given a SelectionAdapter, adds that adapter's floating section header on
 * top of itself inside its FrameLayout parent. Each later setAdapter call removes the previous
 * header first, and fading edges are switched off in every constructor.
 */
package com.mivitra.mdispatch.client.core.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SectionListView extends ListView {

	private View sectionView;
	
	public SectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SectionListView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Called from all three constructors, so fading edges stay off however the view is created.
	 */
	protected final void initView() {
		setVerticalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// The parent is checked after super.setAdapter, so calling this before the view sits in a
		// FrameLayout throws with the adapter already set.
		ViewParent parent = getParent();
		if (!(parent instanceof FrameLayout))
			throw new IllegalStateException("Section List should have FrameLayout as parent!");

		// Removing the old header keeps repeated setAdapter calls from stacking headers in the
		// parent.
		if (sectionView != null)
			((FrameLayout)parent).removeView(sectionView);
		
		if (adapter instanceof SelectionAdapter) {
			sectionView = ((SelectionAdapter)adapter).getTransparentSectionView();
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			((FrameLayout)parent).addView(sectionView, params);
			
			// With no items there is no section to show, so the header starts hidden.
			if (adapter.isEmpty()) {
				sectionView.setVisibility(INVISIBLE);
			}
		}
	}	
}
