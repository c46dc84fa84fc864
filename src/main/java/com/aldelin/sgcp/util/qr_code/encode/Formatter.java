package com.aldelin.sgcp.util.qr_code.encode;

/**
 * 用于在内容中添加一些标识
 */
interface Formatter {

    /**
     * 对内容加上标识，返回加上标识后的内容
     */
    CharSequence format(CharSequence data, int size);
}
