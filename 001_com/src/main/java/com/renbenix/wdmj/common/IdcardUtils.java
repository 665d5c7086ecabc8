package com.renbenix.wdmj.common;

import java.util.Calendar;

/**
 * Birth date and age from a resident ID card number (18 digits, or the old 15-digit form).
 */
public class IdcardUtils {

    /** yyyyMMdd, or null when the number is not 15 or 18 characters long. */
    public static String getBirthByIdCard(String idCard) {
        if (idCard == null) {
            return null;
        }
        idCard = idCard.trim();
        if (idCard.length() == 18) {
            return idCard.substring(6, 14);
        }
        if (idCard.length() == 15) {
            return "19" + idCard.substring(6, 12);
        }
        return null;
    }

    /** Full years since birth (yyyyMMdd); 0 when birth is missing or not a date. */
    public static int getAgeByBirthDay(String birth) {
        if (birth == null || !birth.matches("\\d{8}")) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
        int monthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        if (monthDay < Integer.parseInt(birth.substring(4))) {
            age--;
        }
        return Math.max(age, 0);
    }
}
