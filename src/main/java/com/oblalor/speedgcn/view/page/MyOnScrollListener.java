/*
 * Callback interface that reports the first visible item index when scrolling.
 */
package com.oblalor.speedgcn.view.page;

public interface MyOnScrollListener {
     void onScroll(int firstVisibleItem);
}
