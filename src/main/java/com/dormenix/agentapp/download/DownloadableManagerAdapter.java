/*
 * Binds download tasks to list rows, showing each task's name, icon, status and progress, and
 * turns the row buttons into DownloadManager commands. getView first sets the row to match the
 * task's current status. It then attaches a DownloadCallback to the task so later progress and
 * results update that row's views directly. The action button picks pause, resume, retry or
 * install by status. The delete button confirms, then removes the task through DownloadManager and
 * from the adapter's own list. showProgress switches a row between the progress view and the
 * status view.
 */
package com.dormenix.agentapp.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormenix.agentapp.R;
import com.dormenix.agentapp.utils.ViewHolder;

import java.io.File;
import java.util.List;

public class DownloadableManagerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so a delete here also shrinks the caller's list.
     */
    private List<Downloadable> listOfDownloadables;

    public DownloadableManagerAdapter(Context context, List<Downloadable> list) {
        this.context = context;
        listOfDownloadables = list;
    }

    @Override
    public int getCount() {
        return listOfDownloadables.size();
    }

    @Override
    public Downloadable getItem(int position) {
        return listOfDownloadables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids shift whenever an item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Every label, visibility and listener below is set again on each call,
        // because a reused row still holds another task's state.
        if (null == convertView)
            convertView = View.inflate(context, R.layout.item_list_downloadable_manager, null);

        ImageView icon = ViewHolder.get(convertView, R.id.downloadable_icon_image_view);
        TextView name = ViewHolder.get(convertView, R.id.downloadable_name_text_view);
        ImageButton deleteAction = ViewHolder.get(convertView, R.id.downloadable_delete_image_button);
        final TextView progress = ViewHolder.get(convertView, R.id.downloadable_progress_text_view);
        final TextView status = ViewHolder.get(convertView, R.id.downloadable_status_text_view);
        final Button action = ViewHolder.get(convertView, R.id.downloadable_action_button);
        final NumberProgressBar progressBar = ViewHolder.get(convertView, R.id.dialog_update_progress_bar);

        // 获得任务体对象
        final Downloadable downloadable = this.getItem(position);
        name.setText(downloadable.getName());

        // 加载图片
        ImageLoader.getInstance().displayImage(downloadable.getIcon(), icon);

        // 判断状态
        switch (downloadable.getStatus()) {
            // Each status fixes the action label and status text. Example: a paused task (2) shows
            // the start label with the paused text, and the progress views are hidden.
            case 2:
                this.showProgress(false, "开始", "已暂停", action, status, progress, progressBar);
                break;
            // The bar restarts at 0 on every rebind and catches up only when the callback next
            // reports progress.
            case 1:
                this.showProgress(true, "暂停", "", action, status, progress, progressBar);
                progressBar.setProgress(0);
                break;
            case 0:
                this.showProgress(false, "暂停", "等待中", action, status, progress, progressBar);
                break;
            case 4:
                this.showProgress(false, "重试", "下载失败", action, status, progress, progressBar);
                break;
            case 3:
                this.showProgress(false, "安装", "已下载", action, status, progress, progressBar);
                break;
            default:
                break;
        }

        // The name view's tag remembers the task this row last showed. That task's callback is
        // cleared so it stops writing into a row that now belongs to another task.
        Downloadable d = (Downloadable) name.getTag();
        if (d != null) {
            d.setDownloadCallback(null);
        }
        name.setTag(downloadable);
        // Replaces any earlier callback on this task, so only the row bound most recently receives
        // its updates.
        downloadable.setDownloadCallback(new DownloadCallback() {
            @Override
            public void onStart() {
                // 开始下载需要显示进度条
                DownloadableManagerAdapter.this.showProgress(true, "暂停", "", action, status, progress, progressBar);
            }

            @Override
            public void onProgress(long completedSize, long totalSize) {
                // Example: completedSize 5,242,880 and totalSize 10,485,760 display "5.00M/10.00M"
                // and set the bar to 50.
                progress.setText(String.format("%.2fM/%.2fM", completedSize * 1f / 1024 / 1024, totalSize * 1f / 1024 / 1024));
                progressBar.setProgress((int) ((completedSize * 1.00 / totalSize) * 100));
            }

            @Override
            public void onFailure() {
                // 下载失败需要显示下载失败，以及重新下载
                DownloadableManagerAdapter.this.showProgress(false, "重试", "下载失败", action, status, progress, progressBar);
            }

            @Override
            public void onSuccess() {
                // 下载成功需要可以安装
                DownloadableManagerAdapter.this.showProgress(false, "安装", "已下载", action, status, progress, progressBar);
            }
        });

        // 下载的业务逻辑
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read when the button is clicked, not when the row was bound, so
                // the action follows this object's status at that moment.
                switch (downloadable.getStatus()) {
                    case 2:
                        DownloadManager.getInstance().resume(downloadable.getId());
                        DownloadableManagerAdapter.this.notifyDataSetChanged();
                        // notifyDataSetChanged only schedules a rebind, so the waiting labels set
                        // here appear at once until that rebind runs.
                        DownloadableManagerAdapter.this.showProgress(false, "暂停", "等待中", action, status, progress, progressBar);
                        break;
                    case 0:
                    case 1:
                        // Both waiting and downloading tasks are paused, and the row switches to
                        // the paused labels at once.
                        DownloadManager.getInstance().pause(downloadable.getId());
                        DownloadableManagerAdapter.this.showProgress(false, "开始", "已暂停", action, status, progress, progressBar);
                        break;
                    case 3:
                        // 安装更新
                        File file = new File(downloadable.getPath());
                        // Opens the package installer on the saved file. From Android N a
                        // FileProvider content Uri replaces the file Uri, using the same authority
                        // pattern as DownloadService.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        context.startActivity(intent);
                        break;
                    case 4:
                        // A failed task is retried through resume rather than start, so it keeps
                        // its id and its stored row.
                        DownloadManager.getInstance().resume(downloadable.getId());
                        DownloadableManagerAdapter.this.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("你确定要删除吗？")
                        .setTitle("提示");
                builder.setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The service handles the command later, deleting the file and the
                                // row. The local list is trimmed right away so the row disappears
                                // without waiting.
                                DownloadManager.getInstance().remove(downloadable.getId());
                                DownloadableManagerAdapter.this.listOfDownloadables.remove(downloadable);
                                DownloadableManagerAdapter.this.notifyDataSetChanged();
                            }
                        }
                );
                // A null listener just closes the dialog.
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });

        return convertView;
    }

    /**
     * 显示进度条
     *
     * @param downloading             true: 示下载需要暂停按钮，同时显示进度条
     *                                false：示下载结果，不需要进度条，显示操作（安装或重试）
     * @param actionButtonTitle       操作按钮的名称
     * @param statusTextViewTitle     文本框提示状态
     * @param actionButton            依赖的按钮
     * @param statusTextView          依赖的文本框
     * @param progressTextView        依赖的数码进度
     * @param downloadProgressBar     依赖的进度条
     */
    public void showProgress(boolean downloading, String actionButtonTitle, String statusTextViewTitle, Button actionButton, TextView statusTextView, TextView progressTextView, NumberProgressBar downloadProgressBar) {
        // Both branches set the same labels; only visibility differs. While downloading, the
        // status text is hidden and the numbers and bar are shown; otherwise it is the reverse.
        if (downloading) {
            actionButton.setText(actionButtonTitle);
            statusTextView.setText(statusTextViewTitle);
            statusTextView.setVisibility(View.GONE);
            progressTextView.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
        } else {
            actionButton.setText(actionButtonTitle);
            statusTextView.setText(statusTextViewTitle);
            statusTextView.setVisibility(View.VISIBLE);
            progressTextView.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.GONE);
        }
    }
}
