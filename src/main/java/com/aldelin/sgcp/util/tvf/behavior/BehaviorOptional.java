/*
 * Binds an option-picking behavior to a view for the task view controller: it shows the label of
 * the current value, registers that value as a request parameter, and opens a single-choice dialog
 * on click. dispatchBehavior is the entry point, and it saves the controller and context in fields
 * that the later click handler and HTTP callbacks read, so it must run before any of them. The
 * controller's getData gives two things per attribute: with true the current value, with false the
 * option set, which is either a dictionary name or a list of NameValuePair or PropertyDictSimple
 * items. A dictionary name is resolved from the local store first; when that store has nothing,
 * the dictionary is fetched from the server, saved, and then used to fill the view or build the
 * dialog. Picking an item writes its label to the view and its id (or label) to the request
 * parameters, then notifies the controller's option listener.
 */
package com.aldelin.sgcp.util.tvf.behavior;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.annotation.Type;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.tvf.IViewBehavioralControl;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @description Optional dialog component corresponding with the task view
 *              factory.
 */
@Type(type = "optional")
public class BehaviorOptional implements IViewBehavioralControl {

    /**
     * Controller that supplies data, stores request parameters and holds the option listener;
     * replaced on every dispatchBehavior call and read later by click and HTTP callbacks.
     */
    ViewBehavioralController mFactory;
    /**
     * Context of the most recently dispatched view, used for toasts, string resources, the
     * database and HTTP requests.
     */
    Context mContext;
    /**
     * Sentinel id: an item whose id equals it submits its display text as the value instead of the
     * id, so a pair ("-100", "Other") sends "Other".
     */
    final String TAG_JUST_DESCRIPTION = "-100";
    /**
     * Set in buildOptionalDialog from the first item's type and read again inside the item click
     * handler when the click happens, so it decides how the clicked item is cast; with an empty
     * item list it keeps its earlier value.
     */
    boolean isProperty = false;

    public BehaviorOptional() {}

    @Override
    public void dispatchBehavior(final ViewAttribute attrs, final View view,
            final Object srcData, ViewBehavioralController tvf) {
        // Saved first because the helpers, listeners and HTTP callbacks below all read these
        // fields.
        this.mFactory = tvf;
        this.mContext = view.getContext();

        // With no option set the view is only disabled; its text and click listener are still set
        // below.
        if (mFactory.getData(attrs, false) == null) {
            view.setEnabled(false);
        }

        // true asks for the current value rather than the option set; a null value leaves
        // optionContent null, and that null is what gets written as the view's text.
        Object optionContentObj = mFactory.getData(attrs, true);
        String optionContent = null;
        if (optionContentObj != null) {
            optionContent = getOptionalContent(optionContentObj, attrs, view,
                    srcData);
        }
        // Called before the text is written, the same order the dictionary response callback uses.
        ControllerCore.invokeCustomMethod(attrs, view, srcData);
        // InputView is tried first, then TextView, then any public setText(CharSequence) found by
        // reflection; a view with none of these only logs the exception and keeps its text.
        if (view instanceof InputView) {
            InputView ib = (InputView) view;
            ib.setText(optionContent);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(optionContent);
        } else {
            try {
                Method m = view.getClass().getMethod("setText",
                        CharSequence.class);
                m.invoke(view, optionContent);
            } catch (Exception e) {
                Debug.Log(e);
            }
        }
        // The listener reads the option set when clicked, not now, so the dialog shows whatever
        // set the controller holds at that moment.
        setOnOptionalClickListener(view, attrs);
    }

    // Resolves the text to display for the current value and registers its
    // request parameter.
    private String getOptionalContent(Object data, ViewAttribute attrs,
            View view, Object srcData) {
        // Data of none of the three handled types gives an empty label and a null value, so no
        // request parameter is added.
        String str = "";
        String value = null;
        if (data instanceof PropertyDictSimple) {
            PropertyDictSimple dictSimple = (PropertyDictSimple) data;
            str = dictSimple.getDisplayName();
            value = dictSimple.getId() + "";
            // A blank display name falls back to looking the id up in the option set; that lookup
            // can return "" and fill the view later from a server response.
            if (!Utils.validateString(str)) {
                str = getPropertyNameIfExist(attrs, dictSimple.getId(), view,
                        srcData);
            }
        } else if (data instanceof NameValuePair) {
            NameValuePair nameValue = (NameValuePair) data;
            // E.g. ("-100", "Other") gives value "Other" and label "Other"; ("3", "") gives value
            // "3" and a label from getNameWithID, such as "Red" if the option list holds ("3",
            // "Red").
            if (nameValue.getName().equals(TAG_JUST_DESCRIPTION)) {
                value = nameValue.getValue();
            } else {
                value = nameValue.getName();
            }
            if (Utils.validateString(nameValue.getValue())) {
                str = nameValue.getValue();
            } else {
                str = getNameWithID(attrs, nameValue.getName());
            }
        } else if (data instanceof String) {
            str = data.toString();
            value = str;
        }
        // Registered only when the attribute has a request key, so a preselected value is already
        // in the parameters before any dialog is opened.
        if (Utils.validateString(attrs.requestKey) && value != null) {
            mFactory.addRequestParameter(attrs.requestKey, value);
        }
        return str;
    }

    // id should be same as PropertyDictSimple's id.
    private String getPropertyNameIfExist(ViewAttribute config, String id,
            View view, final Object srcData) {
        // Finds the display name for id in the option set. A dictionary name is searched in the
        // local store; when that store is empty the dictionary is requested and "" is returned at
        // once, with the view's text and click listener set later by the response callback. A list
        // option set is searched directly, and any miss returns "".
        Debug.Log("looking for the property name");
        Object obj = mFactory.getData(config, false);
        if (obj instanceof String) {
            final String dictName = obj.toString();
            List<PropertyDict> list = Utils.getDicts(dictName);
            if (list.size() > 0) {
                // Only the first element's type is checked before the whole list is iterated as
                // PropertyDictSimple.
                if (list.get(0) instanceof PropertyDictSimple) {
                    // A local list without a match falls through to the List check below, which a
                    // String never passes, and so ends with "".
                    for (PropertyDictSimple p : list) {
                        if (TextUtils.equals(p.getId(), id)) {
                            return p.getDisplayName();
                        }
                    }
                }
            } else {
                // Same request as in showOptionalDialog: the dictionary name is sent as domainName
                // to the action_dicts endpoint.
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("domainName", dictName));
                HttpSender sender = new HttpSender(mContext, HttpFactory
                        .getInstance().getHttpClient(), mContext
                        .getString(R.string.action_dicts), params, null, false,
                        true, new HttpCallback() {
                            @Override
                            public void onReceive(String result, int... tags) {
                                // Any parse, storage or matching exception only shows the
                                // conversion-error toast; onFail is empty, so a failed request
                                // leaves the view text at "".
                                try {
                                    List<Object> items = new ArrayList<Object>();
                                    List<PropertyDict> dicts = new Gson()
                                            .fromJson(
                                                    result,
                                                    new TypeToken<List<PropertyDict>>() {
                                                    }.getType());
                                    if (dicts != null) {
                                        items.addAll(dicts);
                                    }
                                    if (items.size() > 0) {
                                        DatabaseOperate dbo = new DatabaseOperate(
                                                mContext);
                                        // The fetched dictionary is saved under its name before
                                        // the id is matched.
                                        dbo.addDictionary(dicts, dictName);
                                        if (dicts.size() > 0) {
                                            for (PropertyDictSimple p : dicts) {
                                                if (TextUtils.equals(p.getId(), id)) {
                                                    String optionContent = p
                                                            .getDisplayName();
                                                    // Repeats dispatchBehavior's custom-method, set-text
                                                    // and listener steps for the matched item, because
                                                    // the text returned synchronously was "".
                                                    ControllerCore
                                                            .invokeCustomMethod(
                                                                    config,
                                                                    view,
                                                                    srcData);
                                                    if (view instanceof InputView) {
                                                        InputView ib = (InputView) view;
                                                        ib.setText(optionContent);
                                                    } else if (view instanceof TextView) {
                                                        ((TextView) view)
                                                                .setText(optionContent);
                                                    } else {
                                                        try {
                                                            Method m = view
                                                                    .getClass()
                                                                    .getMethod(
                                                                            "setText",
                                                                            CharSequence.class);
                                                            m.invoke(view,
                                                                    optionContent);
                                                        } catch (Exception e) {
                                                            Debug.Log(e);
                                                        }
                                                    }
                                                    // Registers the same kind of click listener that
                                                    // dispatchBehavior already set on this view.
                                                    setOnOptionalClickListener(
                                                            view, config);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(
                                            mContext,
                                            mContext.getString(R.string.dict_convert_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(String result, int... tags) {

                            }
                        }, new int[] { 0 });
                // The request runs with a progress indicator; its callback fires after this method
                // has already returned "".
                HttpFactory.getDialogInstance(mContext)
                        .execRequestShowProgress(sender);
                return "";
            }
        }
        // A list option set is searched only when its first element is PropertyDictSimple; a
        // NameValuePair list yields "".
        if (obj != null && obj instanceof List<?>) {
            List<?> list = (List<?>) obj;
            if (list.size() > 0) {
                if (list.get(0) instanceof PropertyDictSimple) {
                    for (PropertyDictSimple p : (List<PropertyDictSimple>) obj) {
                        if (TextUtils.equals(p.getId(), id)) {
                            return p.getDisplayName();
                        }
                    }
                }
            }
        }
        return "";
    }

    private String getNameWithID(ViewAttribute attr, String id) {
        // A null id returns "" without reading the option set.
        if (id == null) {
            return "";
        }
        Object obj = mFactory.getData(attr, false);
        if (obj != null && obj instanceof List<?>) {
            List<?> list = (List<?>) obj;
            if (list.size() > 0) {
                // Matches the pair name and returns the pair value, e.g. id "3" in [("2","Blue"),
                // ("3","Red")] returns "Red"; only the first element's type is checked.
                if (list.get(0) instanceof NameValuePair) {
                    List<NameValuePair> nvps = (List<NameValuePair>) obj;
                    for (NameValuePair nvp : nvps) {
                        if (id.equals(nvp.getName())) {
                            return nvp.getValue();
                        }
                    }
                }
            }
        }
        return "";
    }

    // show the optional dialog when the view is clicked
    private void setOnOptionalClickListener(final View view,
            final ViewAttribute config) {

        // Replaces any click listener the view already had.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionalDialog(config, v);
            }
        });
    }

    private void showOptionalDialog(ViewAttribute config, View view) {
        // Read at click time, so the dialog reflects the controller's current option set.
        Object dataSet = mFactory.getData(config, false);
        if (dataSet == null) {
            Toast.makeText(mContext,
                    "Can not find data set for the optional dialog",
                    Toast.LENGTH_SHORT).show();
        } else {
            List<Object> items = new ArrayList<Object>();
            // Dictionary path: a non-empty local copy is used directly; otherwise the method
            // returns after starting a request whose callback saves the result and opens the
            // dialog itself.
            if (dataSet instanceof String) {
                final String dictName = dataSet.toString();
                items.addAll(Utils.getDicts(dictName));
                if (items.size() <= 0) {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("domainName", dictName));
                    HttpSender sender = new HttpSender(mContext, HttpFactory
                            .getInstance().getHttpClient(), mContext
                            .getString(R.string.action_dicts), params, null,
                            false, true, new HttpCallback() {
                                @Override
                                public void onReceive(String result, int... tags) {
                                    try {
                                        List<Object> items = new ArrayList<Object>();
                                        List<PropertyDict> dicts = new Gson()
                                                .fromJson(
                                                        result,
                                                        new TypeToken<List<PropertyDict>>() {
                                                        }.getType());
                                        // A null parse result makes addAll throw, which reaches
                                        // the catch and shows the conversion-error toast just as
                                        // malformed JSON does.
                                        items.addAll(dicts);
                                        // An empty response opens no dialog and shows no message.
                                        if (items.size() > 0) {
                                            DatabaseOperate dbo = new DatabaseOperate(
                                                    mContext);
                                            dbo.addDictionary(dicts, dictName);
                                            buildOptionalDialog(
                                                    items,
                                                    config,
                                                    view,
                                                    mContext.getString(R.string.please_selecter));
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(
                                                mContext,
                                                mContext.getString(R.string.dict_convert_error),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(String result, int... tags) {

                                }
                            }, new int[] { 0 });
                    HttpFactory.getDialogInstance(mContext)
                            .execRequestShowProgress(sender);
                    return;
                }
            } else {
                // Anything other than a dictionary name is treated as a list; a non-list fails the
                // cast, shows the toast and opens no dialog, while element types are checked later
                // in buildOptionalDialog.
                try {
                    items = (List<Object>) dataSet;
                } catch (Exception e) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.dict_convert_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            buildOptionalDialog(items, config, view,
                    mContext.getString(R.string.please_selecter));
        }
    }

    private void buildOptionalDialog(final List<Object> items,
            final ViewAttribute config, final View view, String title) {
        // Copied into finals for the click handler: requestKey names the parameter written on
        // selection, key is passed to the option listener.
        final String requestKey = config.requestKey;
        final String key = config.key;
        // Only the first item decides the type; the format helpers then cast every item to it, so
        // a mixed list throws ClassCastException there.
        if (items.size() > 0) {
            if (items.get(0) instanceof PropertyDictSimple) {
                isProperty = true;
            } else if (items.get(0) instanceof NameValuePair) {
                isProperty = false;
            } else {
                throw new IllegalArgumentException(
                        "The optional dialog only support NameValuePair and PropertyDictSimple object");
            }
        }
        String[] options = null;
        if (isProperty) {
            options = formatProperties(items);
        } else {
            options = formatList(items);
        }
        // An empty option set opens no dialog.
        if (options.length == 0) {
            return;
        }
        // config.addClearSelection is passed along with the labels; a click reported with
        // isClearSelection true is handled as clearing the choice.
        new BaseDialog.Builder(mContext).setTitle(title).addCloseIcon()
                .setItems(options, config.addClearSelection,
                        new BaseDialog.Builder.OnDialogItemClickListener() {

                            @Override
                            public boolean onDialogItemClick(
                                    AdapterView<?> adapterView, View v,
                                    int position, boolean isClearSelection) {
                                // Defaults for a clear-selection click: the view text becomes "",
                                // the request parameter is set to "", and the listener receives a
                                // null id.
                                String id = null;
                                String name = "";
                                String value = "";
                                if (!isClearSelection) {
                                    // position indexes items directly because the labels were
                                    // built from items in the same order.
                                    Object item = items.get(position);
                                    if (!isProperty) {
                                        id = ((NameValuePair) item).getName();
                                    } else {
                                        id = ((PropertyDictSimple) item).getId()
                                                + "";
                                    }
                                    if (!isProperty) {
                                        name = ((NameValuePair) item)
                                                .getValue();
                                    } else {
                                        name = ((PropertyDictSimple) item)
                                                .getDisplayName();
                                    }
                                    // E.g. id "-100" with name "Other" sends "Other"; id "7" with
                                    // name "Large" sends "7".
                                    if (id.equals(TAG_JUST_DESCRIPTION)) {
                                        value = name;
                                    } else {
                                        value = id;
                                    }
                                }
                                // Unlike dispatchBehavior there is no InputView case here; a
                                // non-TextView needs a public setText(CharSequence) or a declared
                                // setText(String), made accessible, and without either the click
                                // throws a RuntimeException.
                                if (view instanceof TextView) {
                                    ((TextView) view).setText(name);
                                } else {
                                    try {
                                        Method m;
                                        try {
                                            m = view.getClass().getMethod(
                                                    "setText", CharSequence.class);
                                        } catch (NoSuchMethodException nsme) {
                                            m = view.getClass()
                                                    .getDeclaredMethod("setText",
                                                            String.class);
                                        }
                                        m.setAccessible(true);
                                        m.invoke(view, name);
                                    } catch (Exception e) {
                                        throw new RuntimeException(
                                                "The custom view must implement the setText(String text) method");
                                    }
                                }
                                // Written whatever requestKey holds, unlike getOptionalContent,
                                // which skips an invalid key.
                                mFactory.addRequestParameter(requestKey, value);
                                // The listener gets config.key as doName, the clicked position,
                                // and the id and label chosen above.
                                if (mFactory.getOnOptionClickListener() != null) {
                                    mFactory.getOnOptionClickListener()
                                            .onOptionClick(key, position, id,
                                                    name);
                                }
                                return false;
                            }

                        }).show();

    }

    // 将一组 NameValuePairs 转成一组 String
    private String[] formatList(List<Object> items) {
        // Labels are the pair values in list order, so an array index equals the item's position;
        // a non-NameValuePair item throws ClassCastException.
        String[] results = new String[items.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = ((NameValuePair) items.get(i)).getValue();
        }
        return results;
    }

    // 将一组 PropertyDictSimple 转成一组 String
    public String[] formatProperties(List<Object> p) {
        // Same as formatList but using each item's display name; a non-PropertyDictSimple item
        // throws ClassCastException.
        String[] results = new String[p.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = ((PropertyDictSimple) p.get(i)).getDisplayName();
        }
        return results;
    }

    /**
     * Callback fetched from the controller through getOnOptionClickListener and called after the
     * view text and request parameter have been updated.
     */
    public interface OnOptionClickListener {

        public void onOptionClick(String doName, int position, String id,
                String name);

    }

}
