/*
 * Contract for the handling fragments: validate the form, then collect its request parameters.
 */
package com.aldelin.sgcp.android.activity.issue.fragment;

import java.util.HashMap;

public interface IClosingAuditHandleContract {

    boolean checkRequiredInput();
    HashMap<String, String> getAllInputParams();
}
