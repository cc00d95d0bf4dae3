/*
 * Converts strings to pinyin with pinyin4j, either as full readings or as initials. Both methods
 * copy characters with value up to 128 unchanged and look up the others in upper case without
 * tones, using only the first reading of a character with several.
 */
package com.evralin.pulltorefreshex.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    /**
     * Gives one upper-case initial per Han character, keeps ASCII as is and drops other characters
     * with no reading, then removes every non-word character. inputString must not be null.
     */
    public static String getInitials(String inputString) {
        StringBuffer pybf = new StringBuffer();
        char[] input = inputString.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < input.length; i++) {
            if (input[i] > 128) {

                try {
                    String[] output = PinyinHelper.toHanyuPinyinStringArray(input[i], defaultFormat);
                    if (output != null) {
                        pybf.append(output[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e1) {
                    e1.printStackTrace();
                }

            } else {
                pybf.append(input[i]);
            }
        }
        // \W matches anything outside letters, digits and underscore, so "A-b c" becomes "Abc".
        return pybf.toString().replaceAll("\\W", "").trim();
    }

    /**
     * Unlike getInitials, keeps the whole reading and strips no spaces or punctuation, so ASCII
     * input comes back unchanged.
     */
    public static String toPinyin(String input) {
        StringBuffer pinyinBuffer = new StringBuffer();
        char[] inputChars = input.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < inputChars.length; i++) {
            if (inputChars[i] > 128) {

                try {
                    // 对于多音字，只用第一个拼音
                    String[] output = PinyinHelper.toHanyuPinyinStringArray(inputChars[i], defaultFormat);
                    // A null result means the character has no Han reading; it is then left out of
                    // the output.
                    if (output != null) {
                        pinyinBuffer.append(output[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A format exception is only printed, and that character is skipped.
                    e.printStackTrace();
                }

            } else {
                pinyinBuffer.append(inputChars[i]);
            }
        }

        return pinyinBuffer.toString();
    }
}
