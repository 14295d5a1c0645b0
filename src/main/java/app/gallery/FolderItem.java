package app.gallery;

/**
 * One entry of the add-files sheet of a vault folder (SubGallery_new): an icon and its label.
 */
public class FolderItem {

    private final int iconRes;
    private final String label;

    public FolderItem(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
