package com.r2f.ww.pick.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
* Wheel view adapter interface
 */
public interface WheelViewAdapter {
    // Gets items count
    int getItemsCount();
    
    // Gets a view item
    //@param index the item index
    //@param convertView the old view to reuse if possible
    //@param parent the parent that this view will eventually be attached to
    // @return the wheel item view
    View getItem(int index, View convertView, ViewGroup parent);
    
    // Gets an empty view item
    //@param convertView the old view to reuse if possible
    //@param parent the parent that this view will eventually be attached to
     //@return the empty item view
    View getEmptyItem(View convertView, ViewGroup parent);
    
    // Register an observer that is called when changes happen to the data used by this adapter.
    // @param observer the object that gets notifications
    void registerDataSetObserver(DataSetObserver observer);
    
    //Unregister an observer that has previously been registered with this adapter via { @link # registerDataSetObserver}.
    // @param observer the object to unregister
    void unregisterDataSetObserver(DataSetObserver observer);
}
