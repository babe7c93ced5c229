// A small working replacement of the swipe-menu list library's SwipeMenuCreator:
// fills the menu that is shown when a row is swiped.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
