/*
 * Checks ValidateUtil's rules for ID numbers, mobile numbers, mail, IP addresses, person names and
 * business licence numbers. The boolean forms take a Context and report a failure as a toast,
 * which ShadowToast reads back. The string forms return "" on success and the message otherwise.
 * The result forms return an object with isLegal and getError, and are called after
 * UtilLibrary.init.
 */
package com.aldelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aldelin.lib.util.UtilLibrary;
import com.aldelin.lib.util.ValidateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ValidateUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void idCardChecks() {
        assertTrue(ValidateUtil.validateIDCard(app, "11010519491231002X", false));
        // With the last flag set to true an age limit also applies, which the last case in this
        // test refuses with the age message.
        assertTrue(ValidateUtil.validateIDCard(app, "110105491231002", true)); // 15 digits, born 1949
        // Only the two leading digits differ from the valid number, and that is enough for the
        // region-code error.
        assertFalse(ValidateUtil.validateIDCard(app, "99010519491231002X", false));
        assertEquals("身份证号码的地区编码错误", ShadowToast.getTextOfLatestToast());
        // Month 13 in the birth date gives the date-format error.
        assertFalse(ValidateUtil.validateIDCard(app, "11010519491331002X", false));
        assertEquals("身份证号码中的出生日期格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(ValidateUtil.validateIDCard(app, "110105199912310021", true));
        assertEquals("老年人年龄必须在60岁以上", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sexAndAgeFromIdCard() {
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // In the 18-digit form the sex comes from the digit before the check character: 2 is even,
        // so female.
        assertEquals("女", ValidateUtil.getSexFromID("11010519491231002X")); // 18 digits, check character X
        // In the 15-digit form the last digit decides: 3 is odd, so male, and 2 is even, so
        // female.
        assertEquals("男", ValidateUtil.getSexFromID("110105491231003")); // 15 digits: the last digit
        assertEquals("女", ValidateUtil.getSexFromID("110105491231012"));
        // The age is the current year minus the birth year, so the expected value uses the same
        // calendar year.
        assertEquals(year - 1949, ValidateUtil.getAgeByIdNum("110105491231002"));
        assertEquals(year - 1949, ValidateUtil.getAgeByIdNum("11010519491231002X"));
    }

    @Test
    public void mobileMailIpAndNameChecks() {
        assertTrue(ValidateUtil.validateMobileNumber(app, "13812345678", true));
        assertFalse(ValidateUtil.validateMobileNumber(app, "12812345678", true));
        // With the required flag false, a blank number passes.
        assertTrue(ValidateUtil.validateMobileNumber(app, " ", false));
        assertTrue(ValidateUtil.validateMail(app, "a.b@example.com", true));
        assertFalse(ValidateUtil.validateMail(app, "a.b@", true));
        assertEquals("", ValidateUtil.validateIpAddress(app, "192.168.1.254"));
        // 256 is out of the 0 to 255 octet range.
        assertEquals("IP地址格式不正确", ValidateUtil.validateIpAddress(app, "192.168.1.256"));
        assertTrue(ValidateUtil.validatePersonName(app, "张三"));
        assertFalse(ValidateUtil.validatePersonName(app, "张三3"));
    }

    @Test
    public void resultChecksCarryTheMessage() {
        UtilLibrary.init(app, false);
        assertTrue(ValidateUtil.validateBusinessLicense("AB1234").isLegal());
        assertEquals("工商执照号不合法", ValidateUtil.validateBusinessLicense("AB-1234").getError());
        // The spaces around the single character do not count, so the name is shorter than two
        // characters.
        assertEquals("姓名不能少于2个字", ValidateUtil.validatePersonName(" 张 ").getError());
        assertEquals("号码位数不正确", ValidateUtil.validateMobile("123456").getError());
        assertEquals("", ValidateUtil.validateBusinessLicense(app, "AB12345"));
        // An underscore is refused just like the hyphen above.
        assertEquals("工商执照号不合法", ValidateUtil.validateBusinessLicense(app, "AB_12345"));
    }
}
