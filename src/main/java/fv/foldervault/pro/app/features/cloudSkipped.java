package fv.foldervault.pro.app.features;

/**
 * Host of a list of vault files the cloud sync skipped (SubGalleryAdapter2): a tap on a row asks
 * it to confirm taking that file off the list.
 */
public interface cloudSkipped {
    void confirmRemoveItem(int position);
}
