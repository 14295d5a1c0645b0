package fv.foldervault.pro.app.features;

import com.google.api.client.http.HttpResponseException;

import org.json.JSONException;
import org.json.JSONObject;

class ShowErrorRunnable implements Runnable {
    final DriveSyncTask task;
    final Exception error;

    ShowErrorRunnable(DriveSyncTask task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        task.activity.failedCount++;
        task.status = "1";
        try {
            JSONObject errorObj = new JSONObject(String.valueOf(error instanceof HttpResponseException ? ((HttpResponseException) error).getContent() : error.getMessage()));
            task.activity.failedCountText.setText(task.activity.failedCount + "(" + errorObj.getString("message") + ")");
        } catch (JSONException e) {
            e.printStackTrace();
            task.activity.failedCountText.setText("" + task.activity.failedCount);
        }
    }
}
