/*
 * Pages full-text search results from the server into a list, groups them under a type header, and
 * opens a detail screen when an entry is tapped. getNextPage sends the search words, page number
 * and chosen category, then parses the JSON into a GridPage. getView draws each SearchIndexDomain
 * through processContent, which builds a small HTML snippet with an icon and the search term
 * marked in red. Both row titles and icons are looked up by name through reflection on the R
 * classes, so server type strings and resource names must match.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.activity.MoodLogActivity;
import com.aldelin.sgcp.android.activity.ServiceRecordActivity;
import com.aldelin.sgcp.android.framework.BaseWebView;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.SearchIndexDomain;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SearchResultAdapter extends
        LoadingBaseAdapter<SearchIndexDomain> {

    /**
     * Category of search; getNextPage maps each value to a string resource that holds the request
     * action.
     */
    public enum SearchParams {
        ALL, POPULATION, HOUSE, ISSUE, SERVICERECORD, MOODLOG
    }

    public SearchParams mSearchParams = SearchParams.ALL;

    /**
     * These five constants are the docBizType values the server returns; the click handler and
     * processContent branch on exact string equality with them.
     */
    private static final String POPULATIONS = "populations";

    private static final String HOUSEINFO = "houseinfo";

    private static final String ISSUESTEPS = "issues";

    private static final String SERVICERECORD = "serviceRecords";

    private static final String PEOPLELOG = "peopleLog";

    /**
     * Term that is sent to the server and highlighted in every rendered field; null or empty makes
     * getNextPage return an empty page without a request.
     */
    private String mSearchWords;

    private GridPage<SearchIndexDomain> mGridPage;

    private Context mContext;

    /**
     * Resolves each img src written by processContent as a drawable resource name. Bounds are set
     * to the intrinsic size because Html draws nothing for a drawable without bounds.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            drawable = mContext.getResources().getDrawable(
                    getImageResByName(source));
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    private class ViewHolder {
        TextView titleView;

        TextView contentView;
    }

    public SearchResultAdapter(PullToRefreshListView listView) {
        super(listView.getRefreshableView());
        mContext = listView.getContext();
    }

    public String getSearchWords() {
        return mSearchWords;
    }

    public void setSearchWords(String mSearchWords) {
        this.mSearchWords = mSearchWords;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchIndexDomain sid = (SearchIndexDomain) getItem(position);
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.search_result_list_item_layout, parent, false);
            vh = new ViewHolder();
            vh.contentView = (TextView) convertView
                    .findViewById(R.id.search_result_item_content);
            vh.titleView = (TextView) convertView
                    .findViewById(R.id.search_result_item_title);
            vh.contentView.setTag(position);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A new listener is attached on every call because a recycled row view must open the item
        // now at this position, not the one it showed before.
        vh.contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                String type = sid.getDocBizType();

                // Issues, mood logs and service records each open their own activity with the
                // record id in "data_id"; a type matching no branch leaves intent null and the tap
                // does nothing.
                if (type.equals(ISSUESTEPS)) {
                    intent = new Intent(mContext, IssueOperateActivity.class);
                    intent.putExtra("data_id", sid.getDataId());
                }

                if (type.equals(PEOPLELOG)) {
                    intent = new Intent(mContext, MoodLogActivity.class);
                    intent.putExtra("data_id", sid.getDataId());
                }

                if (type.equals(SERVICERECORD)) {
                    intent = new Intent(mContext, ServiceRecordActivity.class);
                    intent.putExtra("data_id", sid.getDataId());
                }

                if (type.equals(POPULATIONS)) {
                    intent = new Intent(mContext, BaseWebView.class);
                    String tempType = sid.getType();
                    // Builds a web path such as "/population/<type>/42/view" from the record's
                    // type and id.
                    String dataId = "/" + sid.getDataId();
                    intent.putExtra("path", "/population/" + tempType + dataId
                            + "/view");
                }

                if (type.equals(HOUSEINFO)) {
                    intent = new Intent(mContext, BaseWebView.class);
                    StringBuilder sbPath = new StringBuilder();
                    sbPath.append("/houseManage/");
                    // isRentalHouse 0 selects the actual-house page and any other value the rental
                    // page; id 42 with value 0 gives
                    // "/houseManage/actualHouse/42/view?modleType=actualType".
                    if (sid.getIsRentalHouse() == 0) {
                        sbPath.append("actualHouse/");
                        sbPath.append(sid.getDataId());
                        sbPath.append("/view");
                        sbPath.append("?modleType=actualType");
                    } else {
                        sbPath.append("rentalHouse/");
                        sbPath.append(sid.getDataId());
                        sbPath.append("/view");
                        sbPath.append("?modleType=rentalHouse");
                    }
                    intent.putExtra("path", sbPath.toString());
                }

                if (intent != null) {
                    mContext.startActivity(intent);
                }
            }
        });
        // A type with no matching string resource makes the lookup return 0, which leaves the
        // header text empty.
        int resTitle = getStringResByName(sid.getDocBizType());
        String title = "";
        if (resTitle > 0) {
            title = mContext.getString(resTitle);
        }
        // The header is shown only at the first row of each run of equal docBizType values, so
        // rows of one type sit under one heading; this relies on the request sorting results by
        // docBizType.
        if (position == 0) {
            vh.titleView.setText(title);
            vh.titleView.setVisibility(View.VISIBLE);
            CharSequence cs = processContent(sid);
            vh.contentView.setText(cs);
        } else {
            String lastType = mDataSource.get(position - 1).getDocBizType();
            if (sid.getDocBizType().equals(lastType)) {
                vh.titleView.setVisibility(View.GONE);
            } else {
                vh.titleView.setText(title);
                vh.titleView.setVisibility(View.VISIBLE);
            }
            CharSequence cs = processContent(sid);
            vh.contentView.setText(cs);
        }
        return convertView;
    }

    /**
     * Builds an HTML fragment for one result: an icon chosen by type and subtype, then the
     * type-specific fields run through hightlightStr and separated by line breaks. Html.fromHtml
     * turns it into styled text and loads the icons through imageGetter. A docBizType matching no
     * branch yields an empty body.
     */
    private CharSequence processContent(SearchIndexDomain sid) {
        StringBuilder sb = new StringBuilder("<html><body>");
        String br = "<br>";
        String docType = sid.getDocBizType();
        // sid.getType() gives a subtype name, such as a population category, whose localized label
        // goes in parentheses after the name.
        int temp = getStringResByName(sid.getType());
        String str = "";
        if (temp > 0) {
            str = mContext.getString(temp);
        }

        if (docType.equals(POPULATIONS)) {
            if (sid.getGender().equals("男")) {
                sb.append("<img src='search_result_male_icon'/> ");
            } else {
                sb.append("<img src='search_result_female_icon'/> ");
            }
            sb.append("<big><b>" + hightlightStr(sid.getDataName())
                    + "</b></big><small>" + "(" + str + ")" + "</small>");
            sb.append(br);
            sb.append(hightlightStr(sid.getIdCardNo()));
            sb.append(br);
            sb.append(hightlightStr(sid.getCurrentAddress() == null ?
                    "暂无地址"
                    : sid.getCurrentAddress()));
        }
        if (docType.equals(HOUSEINFO)) {
            if (sid.getIsRentalHouse() == 0) {
                sb.append("<img src='search_result_house_icon'/> ");
            } else {
                sb.append("<img src='search_result_rent_house_icon'/> ");
            }

            sb.append("<big><b>" + hightlightStr(sid.getAddress())
                    + "</b></big>");
            sb.append(br);
            sb.append("房主 : " + hightlightStr(sid.getDataName()));
            sb.append(br);
            // The mobile number is shown when present, otherwise the landline.
            sb.append("房主号码 : "
                    + hightlightStr(sid.getProperTypersonMobile() == null ? sid
                            .getProperTypersonTel() : sid
                            .getProperTypersonMobile()));
        }

        if (docType.equals(ISSUESTEPS)) {
            sb.append("<img src='search_result_issue_icon'/> ");
            sb.append("<big><b>" + hightlightStr(sid.getSubject())
                    + "</b></big>");
            sb.append(br);
            sb.append("事发现场 : " + hightlightStr(sid.getOccurLocation()));
            sb.append(br);
            sb.append("主要当事人 : " + hightlightStr(sid.getMainCharacters()));
        }

        if (docType.equals(PEOPLELOG)) {
            sb.append("<img src='search_result_log_icon'/> ");
            sb.append("<big><b>" + hightlightStr(sid.getTitle()) + "</b></big>");
        }

        if (docType.equals(SERVICERECORD)) {
            sb.append("<img src='search_result_service_icon'/> ");
            sb.append("服务对象 : " + hightlightStr(sid.getServiceObjects()));
            sb.append(br);
            sb.append("发生地点 : " + hightlightStr(sid.getOccurPlace()));
        }

        sb.append("</body></html>");
        return Html.fromHtml(sb.toString(), imageGetter, null);
    }

    /**
     * Wraps only the first occurrence of the search words in a red font tag: with "bc" as the
     * search term, "abcd" becomes "a<font color='red'>bc</font>d". Null or empty input returns an
     * empty string, so missing fields render as nothing.
     */
    private String hightlightStr(String str) {
        if (str == null || str.equals("")) {
            return "";
        }
        StringBuilder tempStr = new StringBuilder();
        int index = str.indexOf(mSearchWords);
        if (index != -1) {
            tempStr.append(str.substring(0, index));
            tempStr.append("<font color='red'>" + mSearchWords + "</font>");
            tempStr.append(str.substring(index + mSearchWords.length(),
                    str.length()));
            str = tempStr.toString();
        }
        return str;
    }

    /**
     * Reads the static int field of R.string whose name equals the argument; any failure,
     * including no such field, is logged and gives 0, which callers treat as "not found".
     */
    private int getStringResByName(String strName) {
        int resInt = 0;
        try {
            Field field = R.string.class.getField(strName);
            resInt = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            Debug.Log(e);
        }
        return resInt;
    }

    /**
     * Same reflective lookup against R.drawable, used for the names written into img tags.
     */
    private int getImageResByName(String imgName) {
        int resInt = 0;
        try {
            Field field = R.drawable.class.getField(imgName);
            resInt = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            Debug.Log(e);
        }
        return resInt;
    }

    /**
     * Runs the search request for the given page number, synchronously on the calling thread.
     */
    @Override
    public GridPage<SearchIndexDomain> getNextPage(int nextPage) {
        if (mSearchWords != null && !mSearchWords.equals("")) {
            int actionRes = -1;
            switch (mSearchParams) {
            case ALL:
                actionRes = R.string.search_all;
                break;
            case POPULATION:
                actionRes = R.string.search_population;
                break;
            case HOUSE:
                actionRes = R.string.search_house;
                break;
            case ISSUE:
                actionRes = R.string.search_issue;
                break;
            case SERVICERECORD:
                actionRes = R.string.search_servicerecord;
                break;
            case MOODLOG:
                actionRes = R.string.search_peopleLog;
                break;
            }

            // Requests 20 rows of the given page, sorted by docBizType in descending order; this
            // sort is what lets getView group rows under headers.
            Map<String, String> map = new HashMap<String, String>();
            map.put("parameter", mSearchWords);
            map.put("page", nextPage + "");
            map.put("sord", "desc");
            map.put("sidx", "docBizType");
            map.put("rows", "20");
            HttpSender httpSender = new HttpSender(mContext, HttpFactory
                    .getInstance().getHttpClient(),
                    mContext.getString(actionRes), HttpUtils.constructParameter(map),
                    false, null, false, true, null, new int[] { -1 });
            String result = httpSender.access();
            try {
                Gson gson = new Gson();
                // If parsing fails, mGridPage keeps the page from the previous call, and that page
                // is returned.
                mGridPage = gson
                        .fromJson(
                                result,
                                new TypeToken<GridPage<SearchIndexDomain>>() {
                                }.getType());
            } catch (JsonSyntaxException ex) {
                Debug.Log(ex);
            }
        } else {
            mGridPage = new GridPage<SearchIndexDomain>();
        }
        return mGridPage;
    }

    public void clearData(){
        mDataSource.clear();
    }
}
