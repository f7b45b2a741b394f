/*
 * Binds the fragment's mListViewDriver to the lvQueueList view and clears it on unbind.
 * findRequiredViewAsType fails if the view is absent or is not a ListView. A second unbind throws
 * IllegalStateException because target has already been cleared.
 */
package com.mivitra.mdispatch.client.feature.queue;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class QueueListFragment_ViewBinding implements Unbinder {
  private QueueListFragment target;

  @UiThread
  public QueueListFragment_ViewBinding(QueueListFragment target, View source) {
    this.target = target;

    target.mListViewDriver = Utils.findRequiredViewAsType(source, R.id.lvQueueList, "field 'mListViewDriver'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueueListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewDriver = null;
  }
}
