/*
 * After the result dialog closes on a successful restore, updates the folder cover and drops the
 * current item from the three parallel Preview lists. It then either leaves an empty preview or
 * rebuilds the pager adapter.
 */
package fv.foldervault.pro.app.features;

import android.content.DialogInterface;

class DismissRefreshListener implements DialogInterface.OnDismissListener {
    final ResultDialogRunner task;

    DismissRefreshListener(ResultDialogRunner task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (task.success) {
            task.task.listener.preview.updateFolderCover(Preview.filePaths.get(task.task.listener.index));
            int position = task.task.listener.preview.pager.getCurrentItem();
            // All three lists lose the same pager position, which keeps them aligned index for
            // index.
            Preview.filePaths.remove(task.task.listener.preview.pager.getCurrentItem());
            Preview.fileFlags.remove(task.task.listener.preview.pager.getCurrentItem());
            Preview.rotations.remove(task.task.listener.preview.pager.getCurrentItem());
            if (Preview.filePaths.size() == 0) {
                task.task.listener.preview.pagerAdapter.notifyDataSetChanged();
                task.task.listener.preview.onBackPressed();
            } else {
                task.task.listener.preview.pagerAdapter.notifyDataSetChanged();
                task.task.listener.preview.pagerAdapter = task.task.listener.preview.new
                        PreviewPagerAdapter(Preview.filePaths, task.task.listener.preview.getApplicationContext());
                task.task.listener.preview.pager.setAdapter(task.task.listener.preview.pagerAdapter);
                // If the removed page was the last one, e.g. position 3 with 3 items left, the
                // pager moves to index 2; otherwise the same index now shows the next file.
                if (position != Preview.filePaths.size())
                    task.task.listener.preview.pager.setCurrentItem(position);
                else
                    task.task.listener.preview.pager.setCurrentItem(Preview.filePaths.size() - 1);
            }
        }
    }

}
