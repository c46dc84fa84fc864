/*
 * Each database row becomes an IssueCheck whose own id and nested Issue are filled in here, and
 * the list goes to DraftIssueAdapter. The drafts are read again every time the view is created, so
 * coming back to this page shows what IssueEditFragment saved or deleted in the meantime.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.DraftIssueAdapter;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * 事件草稿箱：列出 IssueEditFragment 存入数据库的草稿（DatabaseOperate.getIssue）。每条草稿的 id 是它的
 * 数据库行号；草稿内容（issueNew）也作为事件（issue）交给 IssueEditFragment，使它能填回表单，并按这个 id
 * 更新或在提交后删除草稿。
 */
public class MyIssueDraftFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_issue_draft, container, false);
		((ListView) view.findViewById(R.id.draft_list)).setAdapter(new DraftIssueAdapter(getActivity(), loadDrafts()));
		return view;
	}

	/**
	 * The result's order is the order in which getIssue's map hands out its entries. An empty map
	 * gives an empty list, and the page then shows no rows.
	 */
	private ArrayList<IssueCheck> loadDrafts() {
		Gson gson = new Gson();
		ArrayList<IssueCheck> drafts = new ArrayList<IssueCheck>();
		for (Map.Entry<Integer, String> row : new DatabaseOperate(getActivity()).getIssue().entrySet()) {
			// The draft is parsed from the JSON kept in the row. Its id is not taken from that
			// JSON but is set next from the row key.
			IssueCheck draft = gson.fromJson(row.getValue(), IssueCheck.class);
			// The key becomes a string once and is shared by both objects; row key 7 gives the id
			// "7" on the draft and on its issue.
			String id = String.valueOf(row.getKey());
			draft.setId(id);
			// issueNew is turned into an Issue by writing it as a Gson JSON tree and reading that
			// tree back as Issue. Fields with matching names carry over, and fields Issue lacks
			// are dropped.
			Issue issue = gson.fromJson(gson.toJsonTree(draft.getIssueNew()), Issue.class);
			issue.setId(id);
			draft.setIssue(issue);
			drafts.add(draft);
		}
		return drafts;
	}
}
