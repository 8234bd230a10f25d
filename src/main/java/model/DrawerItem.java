package model;

/**
 * A row of the navigation drawer: its name and its icon (0 for none).
 */
public class DrawerItem {
    private String itemName;
    private int imgResID;

    public DrawerItem(String itemName, int imgResID) {
        this.itemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImgResID() {
        return imgResID;
    }
}
