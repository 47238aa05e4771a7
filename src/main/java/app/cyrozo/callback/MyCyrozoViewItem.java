/*
 * A plain mutable holder of one list entry's fields. All the fields are public and filled in by
 * callers. toString prints most of them in a fixed order.
 */
package app.cyrozo.callback;

/**
 * Item holder used by MyCyrozoListItemClickListener mode 0. A new instance has null strings, kinds
 * 0 and checked false.
 */
public class MyCyrozoViewItem {
    public String linneId;
    public String dateTime;
    public String certaintyFactor;
    public String imageId;
    public String image;
    public String id;
    public String name;
    public int kinds;
    public String location;
    public boolean checked;

    public MyCyrozoViewItem() {
        // Sets imageId to null, which is already its default value.
        this.imageId = null;
    }

    @Override
    public String toString() {
        // The text lists id, linne_id, name, kinds, certainty_factor, image_id, location and
        // date_time. image and checked are not included.
        return "MyCyrozoViewItem {" +
                "id='" + id + '\'' +
                "linne_id=" + linneId + '\'' +
                "name='" + name + '\'' +
                "kinds='" + kinds + '\'' +
                "certainty_factor='" + certaintyFactor + '\'' +
                "image_id='" + imageId + '\'' +
                "location='" + location + '\'' +
                "date_time='" + dateTime + '\'';
    }
}
