/* Stand-in for LeanCloud's AVUtils (the real SDK is not served): the mobile number check, an
 * 11-digit number starting with 1. */
package com.avos.avoscloud;

public class AVUtils {

    public static boolean checkMobilePhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
