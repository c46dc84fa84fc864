/*
 * Checks form input such as names, phone numbers, licence numbers, mail and IP addresses, and 15-
 * or 18-character identity numbers, and reads sex, birthday and age from those numbers. Methods
 * report in one of three ways: a Result whose error is set on failure, a boolean with a toast
 * through ToastUtils, or a String that is empty on success and holds a message otherwise. Identity
 * checks turn a 15-character number into the 18-character layout by inserting 19 after the
 * six-character area code.
 */
package com.aldelin.lib.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.aldelin.lib.util.constant.ValidateConstant;
import com.aldelin.lib.util.entity.Result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {

    /**
     * Fails when the name is null, empty or under two characters after trimming. Otherwise it
     * fails if any one character of the class below occurs anywhere in the name, because find is
     * used rather than matches.
     */
    public static Result validatePersonName(String name) {
        Result resultId = new Result();
        if (TextUtils.isEmpty(name) || name.trim().length() < 2) {
            resultId.setError(R.string.name_illegal);
        } else {

            Pattern pattern = Pattern
                    .compile("[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
            Matcher validate = pattern.matcher(name);
            if (validate.find()) {
                resultId.setError(R.string.name_specialCharacteriLlegal);
            }
        }
        return resultId;
    }

    public static Result validateSpecialChar(String validateString) {
        Result resultId = new Result();
        Pattern pattern = Pattern
                .compile("[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
        // validateString must not be null, because Pattern.matcher throws on null input.
        Matcher validate = pattern.matcher(validateString);
        if (validate.find()) {
            resultId.setError(R.string.specialCharacterIllegal);
        }
        return resultId;
    }

    /**
     * Null or empty input passes. Otherwise only the length is checked, so 7, 8, 11 or 12
     * characters pass and, say, 10 fails, whatever the characters are.
     */
    public static Result validateMobile(String mobile) {
        Result resultId = new Result();
        if (!TextUtils.isEmpty(mobile)) {
            int mobileLength = mobile.length();
            if ((mobileLength != 11) && (mobileLength != 7) && (mobileLength != 8) && (mobileLength != 12)) {
                resultId.setError(R.string.number_illegal);
            }
        }
        return resultId;
    }

    public static Result validateTelephone(String phone) {
        Result resultId = new Result();
        // Needs at least 8 characters after trimming; null or empty input fails.
        if ((TextUtils.isEmpty(phone)) || (phone.trim().length() < 8)) {
            resultId.setError(R.string.phone_illegal);
        }
        return resultId;
    }

    public static Result validateBusinessLicense(String busLicense) {
        Result resultId = new Result();
        if (!TextUtils.isEmpty(busLicense)) {
            // The length guard uses the trimmed text but the pattern uses the raw text. A trimmed
            // length of 6 to 19 passes the guard, and then every character must be a letter or
            // digit, so " AB12345" fails on its leading space.
            int numLength = busLicense.trim().length();
            Pattern pattern = Pattern.compile("[A-Za-z0-9]*");
            Matcher validate = pattern.matcher(busLicense);
            if (numLength < 20 && numLength > 5) {
                if (!validate.matches()) {
                    resultId.setError(R.string.business_license_illegal);
                }
            } else {
                resultId.setError(R.string.business_license_illegal);
            }
        } else {
            // Empty input gets literal message text rather than a resource id.
            resultId.setError("工商执照号不能为空");
        }
        return resultId;
    }

    /**
     * findRegex hits on any matching substring, while matchesRegex needs the whole input to match.
     */
    private static boolean findRegex(String regex, CharSequence input) {
        return Pattern.compile(regex).matcher(input).find();
    }

    private static boolean matchesRegex(String regex, CharSequence input) {
        return Pattern.matches(regex, input);
    }

    /**
     * 验证字符串是否为空
     *
     * @param src
     */
    public static boolean validateString(String src) {
        // A string of only whitespace counts as empty.
        return src != null && src.trim().length() != 0;
    }

    /**
     * 验证手机号码，不合法时弹出提示
     *
     * @param context
     * @param mobile
     * @param isRequired                             是否必填
     */
    public static boolean validateMobileNumber(Context context, String mobile,
                                               boolean isRequired) {
        // Returns true only in two cases: the number is blank and not required, or it matches
        // REGEX_MOBILE_NUMBER, starts with 1 and is 11 characters after trimming. Each failure
        // shows its own toast.
        boolean flag = false;
        if (!validateString(mobile)) {
            if (isRequired) {
                ToastUtils.showToast(context, "手机号码为空");
            } else {
                flag = true;
            }
        } else {
            boolean regex = matchesRegex(ValidateConstant.REGEX_MOBILE_NUMBER, mobile);
            if (!regex) {
                String result = ResourceUtils.getString(context, R.string.error_mobile);
                ToastUtils.showToast(context, result);
            } else {
                if (mobile.startsWith("1") && mobile.trim().length() == 11) {
                    flag = true;
                } else {
                    String result = ResourceUtils.getString(context,
                            R.string.mobile_illegal);
                    ToastUtils.showToast(context, result);
                }
            }
        }
        return flag;
    }

    /**
     * 从身份证号码中获得性别<br/>
     * 1.将性别位（18位取倒数第二位，15位取最后一位）的字符转换成数字，确定它是偶数还是奇数<br/>
     * a.偶数，代表女<br/>
     * b.奇数，代表男<br/>
     * 2.15位号码如果最后一位是X或E，代表男<br/>
     *
     * @param idNumber
     */
    public static String getSexFromID(String idNumber) {
        if (!validateString(idNumber)) {
            return "";
        }
        // Only the trimmed number is used from here on; any length other than 15 or 18 gives an
        // empty string.
        idNumber = idNumber.trim();
        if (idNumber.length() != 15 && idNumber.length() != 18) {
            return "";
        }
        String result;
        String last = idNumber.substring(idNumber.length() - 1, idNumber.length());
        // A 15-character number ending in x or e, in either case, is taken as male without
        // parsing.
        if (idNumber.length() == 15
                && (last.trim().toLowerCase().equals("x") || last.trim().toLowerCase().equals("e"))) {
            result = "男";
        } else {
            // The sex digit is at index 16 for 18 characters and index 14 for 15. A 3 there is
            // odd, so the result is male; a non-digit there makes parseInt throw
            // NumberFormatException.
            int sexIndex = idNumber.length() == 18 ? idNumber.length() - 2 : idNumber.length() - 1;
            CharSequence sex = idNumber.subSequence(sexIndex, sexIndex + 1);
            int temp = (Integer.parseInt(sex.toString())) % 2;
            result = temp == 0 ? "女" : "男";
        }
        return result;
    }

    public static String getBirthdayFromIDCard(String id) {
        // Null input gives null, and a trimmed length other than 15 or 18 gives an empty string.
        String result = null;
        if (id != null) {
            id = id.trim();
            String year = null;
            String month = null;
            String day = null;
            if (id.length() == 18) {
                // In an 18-character number the digits at offsets 6 to 13 read as YYYYMMDD and
                // come out as YYYY-MM-DD.
                year = id.substring(6, 10);
                month = id.substring(10, 12);
                day = id.substring(12, 14);
            } else if (id.length() == 15) {
                // A 15-character number has a two-digit year at offsets 6 to 7, and 19 is put in
                // front of it.
                year = id.substring(6, 8);
                month = id.substring(8, 10);
                day = id.substring(10, 12);
                year = "19" + year;
            } else {
                return "";
            }
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }
            result = year + "-" + month + "-" + day;
        }
        return result;

    }

    public static int getAgeByIdNum(String idNO) {
        // Age is the current year minus the birth year, ignoring month and day. For 18 characters
        // the year comes from offsets 6 to 9; for any other length of at least 9, it is 19 plus
        // offsets 6 to 7. Shorter input leaves the year empty, so parseInt fails and 0 is
        // returned; null input throws.
        int age = 0;
        String date = "";
        final int IDNUMBERLENGTH_18 = 18;
        final int IDNUMBERLENGTH_9 = 9;
        int idnumberlength = idNO.length();
        if (idnumberlength == IDNUMBERLENGTH_18) {
            date = idNO.substring(6, 10);
        } else if (idnumberlength >= IDNUMBERLENGTH_9) {
            date = "19" + idNO.substring(6, 8);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy",
                Locale.CHINA);
        String nowDate = formatter.format(new Date());
        try {
            age = Integer.parseInt(nowDate) - Integer.parseInt(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * 验证身份证
     *
     * @param context
     * @param idCard
     * @param isElderly 是否是老人
     */
    public static boolean validateIDCard(Context context, String idCard,
                                         boolean isElderly) {
        // 验证空字符串
        if (!validateString(idCard)) {
            String result = ResourceUtils.getString(context, R.string.idcard_empty);
            ToastUtils.showToast(context, result);
            return false;
        }
        // Checks run in a fixed order: length, digits, last character, date format, date range,
        // month, day, area code, then the elderly age limit. The first failure shows a toast and
        // returns false.
        idCard = idCard.trim();
        // 验证位数
        if (idCard.length() != 15 && idCard.length() != 18) {
            String result = ResourceUtils.getString(context, R.string.idcard_length);
            ToastUtils.showToast(context, result);
            return false;
        }
        // 验证数字
        String lastNum = idCard.substring(idCard.length() - 1);

        // For 18 characters, temp is the 17 characters before the check character. For 15
        // characters, it is the area code, then 19, then the other nine characters, also 17 in
        // all. Both layouts put the birth date at offsets 6 to 13.
        String temp = "";
        if (idCard.length() == 18) {
            temp = idCard.substring(0, 17);
        } else if (idCard.length() == 15) {
            temp = idCard.substring(0, 6) + "19" + idCard.substring(6, 15);
        }

        boolean isNumeric = validateNumeric(temp);
        if (!isNumeric) {
            String result = ResourceUtils.getString(context,
                    R.string.idcard_length_with_number);
            ToastUtils.showToast(context, result);
            return false;
        }

        // For an 18-character number, uppercase X is the only non-digit allowed as the last
        // character. A 15-character number skips this check, because its last character is already
        // inside temp.
        if (!lastNum.equals("X")) {
            if (idCard.length() == 18) {
                isNumeric = validateNumeric(lastNum);
                if (!isNumeric) {
                    String result = ResourceUtils.getString(context,
                            R.string.idcard_lastnum_wrong);
                    ToastUtils.showToast(context, result);
                    return false;
                }
            }
        }

        // 验证出生日期正确性
        String strYear = temp.substring(6, 10);// 年份
        String strMonth = temp.substring(10, 12);// 月份
        String strDay = temp.substring(12, 14);// 日

        // 将出生日期拼接成规定格式以备调用工具类的正则表达式进行验证
        String strBitrhday = strYear + "-" + strMonth + "-" + strDay;
        // 正则验证日期格式是否正确
        boolean dateFormatBool = validateDate(strBitrhday);
        // The yyyy-MM-dd string must match REGEX_DATE before it is parsed below.
        if (!dateFormatBool) {
            String result = ResourceUtils.getString(context,
                    R.string.idcard_birthday_error);
            ToastUtils.showToast(context, result);
            return false;
        }
        // 出生年限判断
        GregorianCalendar curDay = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // Rejects a birth year more than 150 years back or a date after now, then a month
            // outside 1 to 12, then a day outside 1 to 31. Days are not checked against the
            // month's length, and a parse or number error is printed while the checks go on.
            if ((curDay.get(Calendar.YEAR) - Integer.parseInt(strYear) > 150)
                    || (((curDay.getTime().getTime() - sdf.parse(strBitrhday)
                    .getTime()) < 0))) {
                String result = ResourceUtils.getString(context,
                        R.string.idcard_birthday_illegal);
                ToastUtils.showToast(context, result);
                return false;
            } else if (Integer.parseInt(strMonth) > 12
                    || Integer.parseInt(strMonth) == 0) {
                String result = ResourceUtils.getString(context,
                        R.string.idcard_month_illegal);
                ToastUtils.showToast(context, result);
                return false;
            } else if (Integer.parseInt(strDay) > 31
                    || Integer.parseInt(strDay) == 0) {
                String result = ResourceUtils.getString(context,
                        R.string.idcard_day_illegal);
                ToastUtils.showToast(context, result);
                return false;
            }
        } catch (NumberFormatException | ParseException e) {
            e.printStackTrace();
        }

        // 判断省份代码是否合法
        try {
            SparseArray<String> provinceIndexMap = ValidateConstant.S_CODE_SPARSE_ARRAY;
            // The first two digits are looked up as an int key in
            // ValidateConstant.S_CODE_SPARSE_ARRAY. A missing key gives null and shows the
            // area-code toast.
            String codeAndCityValue = provinceIndexMap.get(Integer.parseInt(temp
                    .substring(0, 2)));
            if (codeAndCityValue == null) {
                String result = ResourceUtils.getString(context,
                        R.string.idcard_area_code_error);
                ToastUtils.showToast(context, result);
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (isElderly) {
                // Only years are compared, so a person turning 60 later in the current year
                // already passes.
                if (curDay.get(Calendar.YEAR) - Integer.parseInt(strYear) < 60) {
                    String result = ResourceUtils.getString(context,
                            R.string.idcard_eldly_above_sixty);
                    ToastUtils.showToast(context, result);
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return true;
    }


    public static boolean validateNurturesWomen(Context context, String idCard) {
        // Needs an untrimmed 15- or 18-character number, because any other length leaves temp
        // empty and substring throws. It passes when the current year minus the birth year is 15
        // to 49, so a difference of 50 fails with a toast.
        boolean flag = true;
        GregorianCalendar curDay = new GregorianCalendar();
        String temp = "";
        if (idCard.length() == 18) {
            temp = idCard.substring(0, 17);
        } else if (idCard.length() == 15) {
            temp = idCard.substring(0, 6) + "19" + idCard.substring(6, 15);
        }
        String strYear = temp.substring(6, 10);// 年份
        if (curDay.get(Calendar.YEAR) - Integer.parseInt(strYear) < 15
                || curDay.get(Calendar.YEAR) - Integer.parseInt(strYear) > 49) {
            String result = "育龄妇女年龄必须是15-49岁之间！";
            ToastUtils.showToast(context, result);
            flag = false;
        }
        return flag;
    }

    private static boolean validateNumeric(String numericStr) {
        // Pattern.matches must match the whole string, not just a part of it.
        final String matches = ValidateConstant.REGEX_NUMBER;
        return matchesRegex(matches, numericStr);
    }

    public static boolean validateDate(String dateStr) {
        final String matches = ValidateConstant.REGEX_DATE;
        return matchesRegex(matches, dateStr);
    }

    public static boolean validatePersonName(Context context, String name) {
        boolean flag = false;
        // Only a non-blank name shorter than two characters after trimming gets the length toast.
        // Every other name goes on to REGEX_PERSON_NAME, where any hit fails.
        if (validateString(name) && name.trim().length() < 2) {
            String result = ResourceUtils.getString(context, R.string.name_illegal);
            ToastUtils.showToast(context, result);
        } else {
            String regular = ValidateConstant.REGEX_PERSON_NAME;
            if (findRegex(regular, name)) {
                String result = ResourceUtils.getString(context,
                        R.string.name_person_specialCharacteriLlegal);
                ToastUtils.showToast(context, result);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean validateMail(Context context, String mail,
                                       boolean isRequired) {
        boolean flag = false;
        // A blank mail passes only when it is not required. A non-blank mail must match REGEX_MAIL
        // as a whole.
        if (!validateString(mail)) {
            if (isRequired) {
                ToastUtils.showToast(context, "邮箱为空");
            } else {
                flag = true;
            }
        } else {
            String regularMail = ValidateConstant.REGEX_MAIL;
            boolean regex = matchesRegex(regularMail, mail);
            if (!regex) {
                String result = ResourceUtils.getString(context, R.string.mail_illegal);
                ToastUtils.showToast(context, result);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    public static String validateIpAddress(Context context, String ipAddress) {
        // Returns an empty string when the address matches REGEX_IP_ADDRESS as a whole, and the
        // error_ip text otherwise.
        String result = "";
        String regularIp = ValidateConstant.REGEX_IP_ADDRESS;
        boolean regex = matchesRegex(regularIp, ipAddress);
        if (!regex) {
            result = ResourceUtils.getString(context, R.string.error_ip);
        }
        return result;
    }

    public static String validateBusinessLicense(Context context, String busLicense) {
        String result = "";
        // A blank licence returns an empty string, so it counts as no error here.
        if (!validateString(busLicense)) {
            return result;
        }
        int numLength = busLicense.trim().length();
        int length = numLength;
        for (int i = 0; i <= length; i++) {
            // A trimmed length outside 7 to 19, such as 6, sets the illegal-licence message.
            // Inside that range the result depends on REGEX_BUSINESS_LICENSE matched against the
            // untrimmed text.
            if (numLength < 20 && numLength > 6) {
                String regularBusLicense = ValidateConstant.REGEX_BUSINESS_LICENSE;
                boolean regex = matchesRegex(regularBusLicense, busLicense);
                if (regex) {
                    result = ResourceUtils.getString(context,
                            R.string.business_license_illegal);
                }
            } else {
                result = ResourceUtils.getString(context, R.string.business_license_illegal);
            }
        }
        return result;
    }


}
