/*
 * Runs on the UI thread after an unhide-folder restore. It drops the current pager item from the
 * three parallel Preview lists, then either posts BackPressRunner to leave the empty preview or
 * rebuilds the adapter and selects a valid page.
 */
package fv.foldervault.pro.app.features;

class RemoveItemRunner implements Runnable {
    final DecryptTask task;

    RemoveItemRunner(DecryptTask task) {
        this.task = task;
    }


    public void run() {
        int position = task.listener.preview.pager.getCurrentItem();
        Preview.filePaths.remove(task.listener.preview.pager.getCurrentItem());
        Preview.fileFlags.remove(task.listener.preview.pager.getCurrentItem());
        Preview.rotations.remove(task.listener.preview.pager.getCurrentItem());
        if (Preview.filePaths.size() == 0) {
            task.listener.preview.pagerAdapter.notifyDataSetChanged();
            RemoveItemRunner.this.task.listener.preview.runOnUiThread(new BackPressRunner(this));
        } else {
            task.listener.preview.pagerAdapter.notifyDataSetChanged();
            task.listener.preview.pagerAdapter = task.listener.preview.new
                    PreviewPagerAdapter(Preview.filePaths, task.listener.preview.getApplicationContext());
            task.listener.preview.pager.setAdapter(task.listener.preview.pagerAdapter);
            // When the removed page was last, e.g. position 4 with 4 items left, the pager is set
            // to index 3; otherwise the same index shows the following file.
            if (position != Preview.filePaths.size())
                task.listener.preview.pager.setCurrentItem(position);
            else
                task.listener.preview.pager.setCurrentItem(Preview.filePaths.size() - 1);
        }
    }
}
