package com.yz.swipemenulist;

/**
 * Menu creator, used to add menu items when a menu is showing.
 * 
 */
public interface SwipeMenuCreator {

	/**
	 * Receives the menu to fill; add items to it, nothing is returned.
	 */
	public void create(SwipeMenu menu);

}
