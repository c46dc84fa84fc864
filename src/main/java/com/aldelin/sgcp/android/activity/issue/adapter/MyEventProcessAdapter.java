/*
 * Shows the processing history of an issue in a RecyclerView, one row per IssueLogNew entry. Each
 * row shows who handled the issue and when as HTML-formatted text, plus optional message content
 * and an optional comma-joined list of attachment names. Tapping the attachment names opens a
 * non-cancelable dialog that shows those files through a DiscoverIssueAttachmentView whose upload
 * controls are disabled.
 */
package com.aldelin.sgcp.android.activity.issue.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.aldelin.lib.recycler.adapter.BaseRecyclerVewAdapter;
import com.aldelin.lib.recycler.adapter.BaseViewHolder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.widget.attachments.DiscoverIssueAttachmentView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.List;

public class MyEventProcessAdapter extends BaseRecyclerVewAdapter<IssueLogNew, BaseViewHolder> {

    public MyEventProcessAdapter(@Nullable List<IssueLogNew> data) {
        super(R.layout.item_my_event_process, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final IssueLogNew item) {
        // The text passes through CommonUtils.fromHtml, so markup in the handler name, time or
        // description is rendered instead of shown literally.
        helper.setText(R.id.tv_info, CommonUtils.fromHtml(String.format("由%s于%s处理：%s", item.getDealUserName(), item.getDealTime(), item.getDealDescription())));
        // Null or empty content hides the message line instead of showing only its label.
        if (TextUtils.isEmpty(item.getContent())) {
            helper.setVisible(R.id.tv_message, false);
        } else {
            helper.setVisible(R.id.tv_message, true);
            helper.setText(R.id.tv_message, String.format("内容：%s", item.getContent()));
        }
        final List<AttachFile> issueLogAttachFiles = item.getThisIssueLogAttachFiles();
        if (issueLogAttachFiles != null && issueLogAttachFiles.size() > 0) {
            helper.setVisible(R.id.ll_attach, true);
            StringBuilder stringBuilder = new StringBuilder();
            // Each name gets a trailing comma and the substring below drops the last one, so
            // ["a.jpg", "b.amr"] becomes "a.jpg,b.amr". The size check above guarantees there is
            // at least one comma to remove.
            for (int i = 0; i < issueLogAttachFiles.size(); i++) {
                stringBuilder.append(issueLogAttachFiles.get(i).getFileName() + ",");
            }
            String name = stringBuilder.substring(0, stringBuilder.length() - 1);
            helper.setText(R.id.tv_attach, name);
            // The listener captures this row's list, so the dialog shows the attachments of the
            // log entry bound here.
            helper.getView(R.id.tv_attach).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachFileDialog(issueLogAttachFiles);
                }
            });
        } else {
            helper.setVisible(R.id.ll_attach, false);
        }
    }

    private void showAttachFileDialog(List<AttachFile> attachFileList) {
        View mIssueFlowDialogContentView = LayoutInflater.from(mContext)
                .inflate(R.layout.issue_flow_dialog_layout, null);
        DiscoverIssueAttachmentView attachmentView = (DiscoverIssueAttachmentView) mIssueFlowDialogContentView
                .findViewById(R.id.discover_issue_flow_dialog_attachment_viewId);
        // The controls are disabled and the button layout hidden, so the dialog only displays the
        // files. The same list is passed both as attachments and as recordings.
        attachmentView.disableAttachmentBtns();
        attachmentView.setButtonLayoutVisible(View.GONE);
        attachmentView.convertFileToAttachments(attachFileList);
        attachmentView.covertRecordLancherFile(attachFileList);

        BaseDialog.Builder dialog = new BaseDialog.Builder(mContext);
        // The dialog cannot be dismissed with back or an outside touch; the added close icon
        // closes it.
        dialog.setDialogContentView(mIssueFlowDialogContentView)
                .setContentPadding((int) mContext.getResources().getDimension(R.dimen.widget_medium))
                .addCloseIcon()
                .setTitle(mContext.getString(R.string.attachment))
                .setCancelable(false)
                .create();
        dialog.show();
    }

}
