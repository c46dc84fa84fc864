package com.aldelin.lib.util.constant;

import android.util.SparseArray;

/**
 * Patterns and tables ValidateUtil checks against.
 */
public class ValidateConstant {

    /** Mainland mobile number: 11 digits starting with 13 to 19. */
    public static final String REGEX_MOBILE_NUMBER = "^1[3-9]\\d{9}$";

    /** Digits only, at least one. */
    public static final String REGEX_NUMBER = "^[0-9]+$";

    /** A date yyyy-MM-dd with month 01-12 and day 01-31. */
    public static final String REGEX_DATE = "^\\d{4}-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])$";

    /** Any character that may not appear in a person's name (searched for, not matched whole). */
    public static final String REGEX_PERSON_NAME =
            "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？0-9]";

    public static final String REGEX_MAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    /** Dotted IPv4 address, each part 0-255. */
    public static final String REGEX_IP_ADDRESS =
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$";

    /** A business license number this pattern matches is rejected: it holds a character other than letters and digits. */
    public static final String REGEX_BUSINESS_LICENSE = ".*[^A-Za-z0-9].*";

    /** First two digits of an identity card number: the province-level area code. */
    public static final SparseArray<String> S_CODE_SPARSE_ARRAY = new SparseArray<>();

    static {
        String[] codes = {"11北京", "12天津", "13河北", "14山西", "15内蒙古", "21辽宁", "22吉林", "23黑龙江",
                "31上海", "32江苏", "33浙江", "34安徽", "35福建", "36江西", "37山东", "41河南", "42湖北",
                "43湖南", "44广东", "45广西", "46海南", "50重庆", "51四川", "52贵州", "53云南", "54西藏",
                "61陕西", "62甘肃", "63青海", "64宁夏", "65新疆", "71台湾", "81香港", "82澳门"};
        for (String c : codes) {
            S_CODE_SPARSE_ARRAY.put(Integer.parseInt(c.substring(0, 2)), c.substring(2));
        }
    }
}
