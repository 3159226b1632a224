package com.rentelix.garvatia.view.swipemenulistview;

/**
 * Creates the items of a swipe menu.
 * 
 */
public interface SwipeMenuCreator {

    /**
     * Called to fill the given menu with its items.
     */
    void create(SwipeMenu menu);

}
