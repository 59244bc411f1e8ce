package com.r2f.ww.pick.views;

//Interface for adapter that provides data to wheel
public interface WheelAdapter {

    // Returns items count
    public int getItemsCount();

    // Returns label by item index
    //@param index item index
    // @return label by item index
    public String getItem(int index);

    //Returns the longest length in string between each items
    //@return the length
    public int getMaximumLength();
}
