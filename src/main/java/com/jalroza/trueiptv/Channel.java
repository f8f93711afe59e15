/*
 * Plain data holder for one channel: ID, name, stream address, image, category ID, sort order and
 * an active flag.
 */
package com.jalroza.trueiptv;

public class Channel {
    public int ID;
    public String Name;
    public String Stream;
    public String Image;
    public int Category;
    public int Order;
    public int Active;
    public Channel(){

    }
    /**
     * Arguments come in the order ID, Name, Image, Category, Stream, Order, Active, which differs
     * from the field order; callers must match this order.
     */
    public Channel(int ID, String Name, String Image, int Category, String Stream, int Order, int Active){
        this.ID = ID;
        this.Name = Name;
        this.Stream = Stream;
        this.Image = Image;
        this.Category = Category;
        this.Order = Order;
        this.Active = Active;
    }

}
