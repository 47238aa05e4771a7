/*
 * Adds selection state to a list entry. Each new item starts unchecked, with its selected key set
 * to the default "-1".
 */
package app.cyrozo.callback;

import com.bridetra.dev.data.db.MyCyrozoListInfo;

public class SelectableCyrozoItem extends MyCyrozoListInfo {


    public SelectableCyrozoItem( String id , String linneId , String name , int kinds , String certaintyFactor , String imageId , String location , String dateTime ) {
        super( id , linneId , name , kinds , certaintyFactor , imageId , location , dateTime );
        this.selectedKey = DEFAULT_SELECTED_KEY;
        this.checked = false;
    }

    /**
     * Copies every field of an existing item into a new selectable one; the item must not be null.
     */
    public SelectableCyrozoItem( MyCyrozoListInfo item ) {
        super( item.id , item.linneId , item.name , item.kinds , item.certaintyFactor , item.imageId , item.location , item.dateTime );
        this.selectedKey = DEFAULT_SELECTED_KEY;
        this.checked = false;
    }

    /**
     * 選択状態可否
     */
    public boolean checked;

    /**
     * 選択キー
     */
    public String selectedKey;

    /**
     * A selected key equal to this value marks an item that has no selection key assigned yet.
     */
    private static final String DEFAULT_SELECTED_KEY = "-1";

}
