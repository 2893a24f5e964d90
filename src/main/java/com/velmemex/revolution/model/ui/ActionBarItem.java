/*
 * Menu entry model holding a name, an icon and an optional callback for item and action clicks.
 * Each instance gets a random UUID string as its id when built, and equality and hashing use only
 * that id, so two items with the same name and icon are still distinct.
 */
package com.velmemex.revolution.model.ui;

import android.graphics.drawable.Drawable;

import java.util.Objects;
import java.util.UUID;

public class ActionBarItem {
    public  interface ActionHandler{
        void onItemActionClicked(ActionBarItem item);
        void onItemClicked(ActionBarItem item);
    }

    public String name;
    public Drawable icon;
    public String id;

    public ActionHandler actionHandler;



    public ActionBarItem(){
        // The other two constructors call this() first, so every item receives an id.
        id = UUID.randomUUID().toString();
    }

    public ActionBarItem(String name, Drawable drawable){
        this();
        this.name = name;
        this.icon = drawable;
    }

    public ActionBarItem(String name, Drawable drawable, ActionHandler actionHandler){
        this();
        this.name = name;
        this.icon = drawable;
        this.actionHandler = actionHandler;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof ActionBarItem)) return false;
        ActionBarItem item = (ActionBarItem) obj;
        return Objects.equals(id, item.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
