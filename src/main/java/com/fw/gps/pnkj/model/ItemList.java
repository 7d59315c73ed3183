/*
 * Wraps a list of DeviceInfo items and returns the same list reference it was given.
 */
package com.fw.gps.pnkj.model;

import com.fw.gps.pnkj.bean.DeviceInfo;

import java.util.List;

public class ItemList {
    private List<DeviceInfo> items;
    public ItemList (List<DeviceInfo> items){
        this.items = items;
    }

    public List<DeviceInfo> getItems(){
        return this.items;
    }
}
