/*
 * Plain data holder for one category: ID, display name, image as URL or Base64 text, sort order
 * and parent category ID.
 */
package com.jalroza.trueiptv;

public class Category {
    public int ID;
    public String Name;
    public String Image;
    public int Order;
    public int Parent;

    public Category(){

    }
    public Category(int ID, String Name, String Image, int Order, int Parent){
        this.ID = ID;
        this.Name = Name;
        this.Image = Image;
        this.Order = Order;
        this.Parent = Parent;
    }
}
