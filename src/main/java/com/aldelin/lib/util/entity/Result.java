package com.aldelin.lib.util.entity;

import com.aldelin.lib.util.Tip;
import com.aldelin.lib.util.Util;
import com.aldelin.lib.util.UtilLibrary;

/**
 * 结果对象，通常用于表单校验
 *
 * @category 结果对象
 */
public class Result {

    private int errorId = -1;

    private String error;

    /**
     * @return true, if no error
     */

    public boolean isLegal() {
        // Legal only while neither a resource-id error nor a string error has been set.
        return errorId == -1 && error == null;
    }

    /**
     * @return error message if having error or null
     */

    public String getError() {
        // A resource-id error wins over a string error when both are set.
        return errorId != -1 ? UtilLibrary.getContext().getString(errorId) : error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setError(int errorId) {
        this.errorId = errorId;
    }

    /**
     * show error with default toast, you can see Tip.show(R.id.xxx)
     */
    public void showError() {
        // Shows the same message that getError returns, whether it came from a resource id or a string.
        String message = getError();
        if (Util.isLegal(message))
            Tip.show(message);
    }
}
