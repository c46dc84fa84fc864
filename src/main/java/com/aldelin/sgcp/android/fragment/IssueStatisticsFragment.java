/*
 * Shows issue statistics as a percentage breakdown inside a StatisticsView, turning a JSON
 * statistics string into parallel arrays of slice percentages and slice keys plus a total count.
 * onCreate parses the "statistics" argument before onCreateView builds the view from those arrays.
 * Later, date or category changes reported by the view go through requestData, whose reply is
 * parsed again by initData and pushed into the view. The state field chooses both which JSON shape
 * initData expects and which action string is requested. The action is first set in onCreateView,
 * so requests depend on the view having been created.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.IssueStatistic;
import com.aldelin.sgcp.bean.NewIssueStatistic;
import com.aldelin.sgcp.bean.StatisticsViewState;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.statistics.OnDateChangedLinstener;
import com.aldelin.sgcp.widget.statistics.StatisticsView;

import java.util.Calendar;
import java.util.HashMap;

public class IssueStatisticsFragment extends Fragment implements OnDateChangedLinstener {

    /**
     * Sum of the raw counts, used as the divisor for every percentage; set to 0 when parsing
     * fails.
     */
    private int total;
    /**
     * Percent per slice after compaction: non-zero values first, then zero padding, so the length
     * stays 6 or 7.
     */
    private float items[];
    /**
     * Keys parallel to items; positions after the last non-zero slice hold null.
     */
    private String[] type;
    private StatisticsView mView;
    /**
     * Request action resource string; onClassChanged swaps it to match the selected state.
     */
    private String action = null;
    /**
     * Raw JSON that initData parses; replaced by each successful response.
     */
    private String mStatistics;
    private StatisticsViewState state=StatisticsViewState.classify_this_month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mStatistics = b.getString("statistics");
            // The parse runs while state still holds its classify_this_month default. With no
            // arguments, items and type stay null and total stays 0.
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Receives whatever initData produced, possibly null arrays or a zero total.
        mView = new StatisticsView(this, items, total,
                type, StatisticsViewState.classify_this_month);
        mView.setStatisticsViewState(StatisticsViewState.classify_this_month);
        mView.setCurrDate(year, month);
        mView.setCustomState(false);
        mView.setDateChangedListener(this);
        action = getActivity().getString(R.string.action_getissueclassify_statistics);
        return mView;
    }

    /**
     * Parses mStatistics using the branch for the current state. If total is not positive, items
     * and type keep their previous contents. This covers an empty first load and an earlier
     * successful parse.
     */
    private void initData() {

        try {
            GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy-MM-dd");
            Gson gson = builder.create();
            if (state == StatisticsViewState.classify_this_month) {
                NewIssueStatistic statisticsData = gson.fromJson(mStatistics,
                        NewIssueStatistic.class);
                // Six counts are summed. Example: contractTodo 3 and contractDone 1, with the rest
                // 0, gives total 4.
                total = statisticsData.getContractTodo() + statisticsData.getSecurityTodo()
                        + statisticsData.getPeopleliveTodo() + statisticsData.getContractDone()
                        + statisticsData.getPeopleliveDone() + statisticsData.getSecurityDone();
                // Skipping a zero total avoids dividing by zero in the percentage lines below.
                if (total > 0) {
                    items = new float[6];
                    type = new String[6];
                    // Each slice is count * 100 / total. With the numbers above, items becomes
                    // [75, 0, 0, 25, 0, 0].
                    items[0] = statisticsData.getContractTodo() * 100f
                            / total;
                    items[1] = statisticsData.getSecurityTodo() * 100f
                            / total;
                    items[2] = statisticsData.getPeopleliveTodo() * 100f
                            / total;
                    items[3] = statisticsData.getContractDone() * 100f
                            / total;
                    items[4] = statisticsData.getPeopleliveDone() * 100f
                            / total;
                    items[5] = statisticsData.getSecurityDone() * 100f
                            / total;

                    type[0] = "contractTodo";
                    type[1] = "securityTodo";
                    type[2] = "peopleliveTodo";
                    type[3] = "contractDone";
                    type[4] = "peopleliveDone";
                    type[5] = "securityDone";
                    // Compaction moves non-zero slices forward in their original order. [75, 0, 0,
                    // 25, 0, 0] becomes [75, 25, 0, 0, 0, 0], and type becomes [contractTodo,
                    // contractDone, null, null, null, null].
                    float[] tempItems = new float[6];
                    String[] tempType = new String[6];
                    int j = 0;
                    for (int i = 0; i < items.length; i++) {
                        if (items[i] != 0) {
                            tempItems[j] = items[i];
                            tempType[j] = type[i];
                            j++;
                        }
                    }
                    items = tempItems;
                    type = tempType;
                }
            } else if (state == StatisticsViewState.composite_this_month) {
                IssueStatistic statisticData = gson.fromJson(mStatistics,
                        IssueStatistic.class);
                // Each value's string form is cut at its first '.' and parsed as an integer, so
                // 12.0 contributes 12. Any exception here, or in parsing, goes to the catch below.
                total = Integer
                        .valueOf(String.valueOf(statisticData.getAssistclose()).substring(
                                0,
                                String.valueOf(statisticData.getAssistclose()).indexOf(".")))
                        + Integer
                                .valueOf(String.valueOf(statisticData.getAssisthandle())
                                        .substring(
                                                0,
                                                String.valueOf(statisticData.getAssisthandle())
                                                        .indexOf(".")))
                        + Integer
                                .valueOf(String.valueOf(statisticData.getCompleted())
                                        .substring(
                                                0,
                                                String.valueOf(statisticData.getCompleted())
                                                        .indexOf(".")))
                        + Integer
                                .valueOf(String.valueOf(statisticData.getIssueadd())
                                        .substring(
                                                0,
                                                String.valueOf(statisticData.getIssueadd())
                                                        .indexOf(".")))
                        + Integer
                                .valueOf(String.valueOf(statisticData.getScore()).substring(
                                        0,
                                        String.valueOf(statisticData.getScore()).indexOf(".")))
                        + Integer
                                .valueOf(String.valueOf(statisticData.getMonthlegacy())
                                        .substring(
                                                0,
                                                String.valueOf(statisticData.getMonthlegacy())
                                                        .indexOf(".")))
                        + Integer
                                .valueOf(String.valueOf(statisticData.getSupervise()).substring(
                                        0,
                                        String.valueOf(statisticData.getSupervise()).indexOf(".")));
                if (total > 0) {
                    items = new float[7];
                    type = new String[7];
                    // Slices here use the full values, while total uses the integer parts. The
                    // slice order (issueadd first, score last) also differs from the summing order
                    // above.
                    items[0] = (float) (statisticData.getIssueadd() * 100f / total);
                    type[0] = "issueadd";
                    items[1] = (float) (statisticData.getCompleted() * 100f / total);
                    type[1] = "completed";
                    items[2] = (float) (statisticData.getAssisthandle() * 100f / total);
                    type[2] = "assisthandle";
                    items[3] = (float) (statisticData.getAssistclose() * 100f / total);
                    type[3] = "assistclose";
                    items[4] = (float) (statisticData.getMonthlegacy() * 100f / total);
                    type[4] = "monthlegacy";
                    items[5] = (float) (statisticData.getSupervise() * 100f / total);
                    type[5] = "supervise";
                    items[6] = (float) (statisticData.getScore() * 100f / total);
                    type[6] = "score";
                    // Same compaction as the classify branch, over seven slots.
                    float[] tempItems = new float[7];
                    String[] tempType = new String[7];
                    int j = 0;
                    for (int i = 0; i < items.length; i++) {
                        if (items[i] != 0) {
                            tempItems[j] = items[i];
                            tempType[j] = type[i];
                            j++;
                        }
                    }
                    items = tempItems;
                    type = tempType;

                }
            }

        } catch (Exception e) {
            // Any failure, such as malformed JSON or a null parse result, leaves total at 0 while
            // items and type keep their earlier values.
            e.printStackTrace();
            total = 0;
        }

    }

    /**
     * Sends params to the current action and refreshes the view from the reply. The progress
     * dialog is dismissed on the success path, the failure path and the callback error path. The
     * caller's map is modified by the orgId entry.
     */
    public void requestData(final HashMap<String, String> params, final Context context) {
            // Every request carries the id of the organization currently selected in
            // CommonVariable.
            params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()+"");
            //显示菊花稍后关闭
        final Dialog mDialog = Utils.showNativeProgressDialog(getActivity());
        HttpFactory.getDialogInstance(context).execRequest(new HttpSender(context, HttpFactory
                .getInstance().getHttpClient(),
                action,
                HttpUtils.constructParameter(params), null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String result, int... tags) {
                        try {
                            // Storing the reply first lets initData parse it with whatever state
                            // onClassChanged last set.
                            mStatistics = result;
                            initData();
                            // All three values are passed because initData may have replaced the
                            // arrays. freshView is called after them so the redraw sees the new
                            // data.
                            mView.setItems(items);
                            mView.setTotal(total);
                            mView.setType(type);
                            mView.freshView();
                        } catch (Exception e) {
                            mView.setTotal(0);
                            mView.freshView();
                        }finally {
                            // Placed in finally so the dialog closes even if the fallback redraw
                            // throws.
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(String result, int... tags) {
                        // A failed request shows an empty chart. items and type are left as they
                        // were.
                        mView.setTotal(0);
                        mView.freshView();
                        mDialog.dismiss();
                    }
                }));
    }

    /**
     * Only the date changes here; the current action and state are reused. The year and month
     * strings are forwarded exactly as the view supplies them.
     */
    @Override
    public void onDateChanged(String year, String month) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("issueStatistic.year", year);
        params.put("issueStatistic.month", month);
        requestData(params, getActivity());

    }

    @Override
    public void onClassChanged(StatisticsViewState state, int year, int month) {
        // State must be updated before the request, so that the reply's initData call picks the
        // branch matching the new action.
        this.state=state;
        // Clears the view's total while the new category loads.
        mView.relaseTotal();
        if (state == StatisticsViewState.classify_this_month) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("issueStatistic.year", year + "");
            params.put("issueStatistic.month", month + "");
            // Each branch sets action before calling requestData, because requestData reads the
            // field when the request is built.
            action = getActivity().getString(R.string.action_getissueclassify_statistics);
            requestData(params, getActivity());

        } else if (state == StatisticsViewState.composite_this_month) {
            HashMap<String, String> params = new HashMap<String, String>();
            action = getActivity().getString(R.string.action_getissuecomposite_statistics);
            params.put("issueStatistic.year", year + "");
            params.put("issueStatistic.month", month + "");
            requestData(params, getActivity());
        }

    }

}
