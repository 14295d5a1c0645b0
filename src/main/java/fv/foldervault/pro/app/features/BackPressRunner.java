/*
 * Closes the preview screen by calling its back-press handler, reached through the removal
 * runner's task chain.
 */
package fv.foldervault.pro.app.features;

class BackPressRunner implements Runnable {
    final RemoveItemRunner task;

    BackPressRunner(RemoveItemRunner task) {
        this.task = task;
    }

    public void run() {
        task.task.listener.preview.onBackPressed();
    }
}
