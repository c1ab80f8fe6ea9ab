/*
 * Static helpers that build and show the delete-task, mobile-network and unbind dialogs, with
 * texts taken from string resources.
 */
package unnamed;

import android.app.Activity;

import com.taotao.powersave.R;

public class DialogHelper {

    public static void showDeleteTaskDialog(final Activity activity,
                                            final DownloadTask task,
                                            final DownloadManagerAdapter.DownloadDeleteListener listener) {
        // A non-null listener marks the delete-all case: it picks the all-tasks text and receives
        // the confirmation. Without a listener, the single task is removed directly, with the file
        // flag taken from the checkbox.
        String content = listener != null ? activity.getString(R.string.delete_task_all) : activity
                .getString(R.string.delete_task_item);
        new DeleteTaskDialog(activity, content, new DeleteTaskDialog.DeleteTaskListener() {
            @Override
            public void onConfirm(boolean isDeleteFile) {
                if (listener != null) {
                    listener.onConfirm(isDeleteFile);
                } else {
                    DownloadTaskManager.removeTask(task.getUrl(), isDeleteFile);
                }
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * 显示使用移动网络弹出的对话框
     */
    public static void showMobileNetDialog(final Activity activity,
            String desciption,
            final MobileNetDialog.MobileNetListener listener) {
        // MobileNetDialog renders the description as HTML.
        new MobileNetDialog(activity, desciption, listener).show();
    }

    public static void showUnbundleDialog(final Activity activity, final ConfirmDialog.ConfirmListener listener) {
        String content = activity.getString(R.string.unbundle_tips);
        String title = activity.getString(R.string.unbundle_config);
        String confirm = activity.getString(R.string.unbundle);
        // A null cancel label keeps the layout's default cancel text.
        new ConfirmDialog(activity, title, content, confirm, null, listener).show();
    }

}
