/*
 * Single-method callback that hands a HistoryItem to onItemChanged.
 */
package com.ixlatra.welshindonesiantranslator.swipe;

import com.ixlatra.welshindonesiantranslator.data.HistoryItem;

public interface SwipeListener {
    void onItemChanged(HistoryItem item);
}
