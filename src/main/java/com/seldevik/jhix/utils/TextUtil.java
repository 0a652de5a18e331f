/*
 * Provides static string helpers and EditText input setup. The character-set constants list the
 * characters each kind of field accepts. Each setEditText method installs a DigitsKeyListener
 * built from one of those sets, and most also set a keyboard type and the Done action. The
 * capitalisation helpers lowercase the whole string first, then uppercase the first letter and the
 * letters next to word breaks. capitalizeEveryWord is driven by Delimiter objects whose Behavior
 * decides whether the letter before the delimiter, the letter after it, or both are raised.
 */
package com.seldevik.jhix.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TextUtil {
    /**
     * The same set as TEXT_OPEN plus a newline, so multi-line text passes the filter.
     */
    public static String TEXT_OPEN_WITH_CRLF = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
            "ÁÉÍÓÚáéíóúÀÈÌÒÙàèìòùÂÊÎÔÛãõÂÊÎÔÛâêîôûÇçÜü" +
            "(\n ,^^`´.-_@=?!+*:;/|[]{})";

    public static String TEXT_OPEN      = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
            "ÁÉÍÓÚáéíóúÀÈÌÒÙàèìòùÂÊÎÔÛãõÂÊÎÔÛâêîôûÇçÜü" +
            "( ,^^`´.-_@=?!+*:;/|[]{})";

    public static String TEXT_EMAIL     = "0123456789@ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
            "( ,^^`´.-_@#$&=?!+*:;/|[]{})";

    public static String TEXT_PASSWD    = "0123456789@ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
            ".-_!@#$&!+";

    public static String TEXT_ONLY_NUMBERS = "0123456789";
    /**
     * A comma is the decimal separator and there is no period, so a dot cannot be typed.
     */
    public static String TEXT_ONLY_DOUBLES = "0123456789,";
    public static String TEXT_ONLY_DATA = "0123456789/";

    /**
     * Counts exact matches of one character by scanning every position; a null string throws.
     */
    public static int countChar(String sStr, char cDelimitador){
        int iCount = 0;
        for (int i=0; i < sStr.length(); i++)
            if (sStr.charAt(i) == cDelimitador)
                iCount = iCount + 1;

        return iCount;
    }

    /**
     * Skips leading characters for which Character.isWhitespace is true; an all-whitespace string
     * gives an empty result.
     */
    public static String Ltrim(String source) {
        int i = 0;
        while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
            i++;
        }
        return source.substring(i);
    }

    public static String Rtrim(String source) {
        // Walks back from the last index; for an empty or all-whitespace string i ends at -1 and
        // substring(0, 0) returns an empty string.
        int i = source.length() - 1;
        while (i >= 0 && Character.isWhitespace(source.charAt(i))) {
            i--;
        }
        return source.substring(0, i + 1);
    }

    public static String capitalizeString(String string) {
        // Lowercases everything first, so "McDONALD" becomes "Mcdonald"; only letters that start a
        // word are raised again.
        char[] chars = string.toLowerCase().toCharArray();
        // found is true while inside a word whose first letter is already raised. A digit does not
        // reset it, so "2nd place" becomes "2Nd Place".
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Capitalize all words that contains a whitespace as delimiter.
     * Works also with String containing also multiple spaces.
     */
    public static String capitalizeEveryWord(String str) {
        return capitalizeEveryWord(str, (List<Delimiter>) null, (Locale) null);
    }

    /**
     * Capitalize all words that contains a whitespace as delimiter.
     * Works also with String containing also multiple spaces.
     * You can pass one instance of locale with default locale <code>Locale.getDefault()</code>
     */
    public static String capitalizeEveryWord(String str, Locale locale) {
        return capitalizeEveryWord(str,(List<Delimiter>) null, locale);
    }

    /**
     * Capitalize all words. Use an empty String List or null String List meens that this strategy works with the default whitespace delimiter
     * If no STrategy are set the default strategy is used which capitalize first letter of word and the letter after a whitespace.
     * Only the first delimiter matching a character is applied.
     */
    public static String capitalizeEveryWord(String str, List<Delimiter> delimiters, Locale locale) {
        // A null or empty delimiter list falls back to a single space that raises the letter after
        // it.
        if(delimiters == null || delimiters.size() == 0) {
            delimiters = TextUtil.getDefaultDelimiters();
        }

        char[] chars = null;

        // Without a locale, toLowerCase uses the default locale.
        if(locale != null) {
            chars = str.toLowerCase(locale).toCharArray();
        }else {
            chars = str.toLowerCase().toCharArray();
        }

        // The first character is raised separately because no delimiter precedes it. Surrogate
        // halves are never changed, so supplementary characters keep their pairs intact.
        if(chars.length > 0 && Character.isLetter(chars[0]) && !TextUtil.isSurrogate(chars[0])) {
            chars[0] = Character.toUpperCase(chars[0]);
        }

        Delimiter delim = null;
        for (int i = 0; i < chars.length; i++) {
            // Letters and surrogates are never matched as delimiters. With the default list,
            // "hELLO  world" lowercases to "hello  world"; the first space is followed by another
            // space and changes nothing, the second raises the w, giving "Hello  World".
            if(TextUtil.isSurrogate(chars[i]) || Character.isLetter(chars[i])) {
                continue;
            }

            Iterator<Delimiter> iter = delimiters.iterator();
            while(iter.hasNext()) {
                delim = iter.next();
                if(delim.getDelimiter() == chars[i]) {
                    // Only a letter directly next to the delimiter changes; the i > 0 and i <
                    // length - 1 checks keep the neighbour index inside the array.
                    if(delim.capitalizeBefore() && i > 0 && Character.isLetter(chars[i - 1]) && !isSurrogate(chars[i - 1])) {
                        chars[i - 1] = Character.toUpperCase(chars[i - 1]);
                    }

                    if(delim.capitalizeAfter() && i < (chars.length - 1) && Character.isLetter(chars[i + 1]) && !isSurrogate(chars[i + 1])) {
                        chars[i + 1] = Character.toUpperCase(chars[i + 1]);
                    }
                    break;
                }
            }
        }

        return String.valueOf(chars);
    }

    private static boolean isSurrogate(char c) {
        return Character.isHighSurrogate(c) || Character.isLowSurrogate(c);
    }

    private static List<Delimiter> getDefaultDelimiters() {
        List<Delimiter> delims = new ArrayList<Delimiter>();

        delims.add(new Delimiter(Behavior.CAPITALIZE_AFTER_MARKER, ' '));

        return delims;
    }

    public static class Delimiter {
        private Behavior behavior;
        private char delimiter;

        public Delimiter(Behavior behavior, char delimiter) {
            this.behavior = behavior;
            this.delimiter = delimiter;
        }

        public boolean capitalizeBefore() {
            // CAPITALIZE_BEFORE_AND_AFTER_MARKER satisfies both capitalizeBefore and
            // capitalizeAfter.
            return this.behavior.equals(Behavior.CAPITALIZE_BEFORE_MARKER) || this.behavior.equals(Behavior.CAPITALIZE_BEFORE_AND_AFTER_MARKER);
        }

        public boolean capitalizeAfter() {
            return this.behavior.equals(Behavior.CAPITALIZE_AFTER_MARKER) || this.behavior.equals(Behavior.CAPITALIZE_BEFORE_AND_AFTER_MARKER);
        }

        public char getDelimiter() {
            return this.delimiter;
        }
    }

    public static enum Behavior {
        CAPITALIZE_AFTER_MARKER(0),
        CAPITALIZE_BEFORE_MARKER(1),
        CAPITALIZE_BEFORE_AND_AFTER_MARKER(2);

        private int value;

        private Behavior(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    @SuppressLint("NewApi")
    public static void disableSoftInputFromAppearing(EditText editText) {
        // On API 11 and above the field stays selectable text; on older versions its raw type is
        // TYPE_NULL and it stays focusable. The final setInputType(TYPE_NULL) runs on both paths.
        if (Build.VERSION.SDK_INT >= 11) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
        editText.setLongClickable(false);
        editText.setInputType(InputType.TYPE_NULL);
    }

    public static void setEditText_TEXT_ONLY_NUMBERS(EditText editText){
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(TextUtil.TEXT_ONLY_NUMBERS);
        // setRawInputType comes after setKeyListener because setKeyListener resets the input type
        // from the listener; the raw call then picks the numeric keyboard while leaving the digit
        // filter in place.
        editText.setKeyListener(digitsKeyListener);
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);

    }

    public static void setEditText_TEXT_ONLY_DOUBLES(EditText editText){
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(TextUtil.TEXT_ONLY_DOUBLES);
        editText.setKeyListener(digitsKeyListener);
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public static void setEditText_TEXT_ONLY_DATA(EditText editText){
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // No raw input type is set here, so the keyboard type stays the one the listener gives for
        // digits and a slash.
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(TextUtil.TEXT_ONLY_DATA);
        editText.setKeyListener(digitsKeyListener);
    }

    public static void setEditText_TEXT_EMAIL(EditText editText){
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(TextUtil.TEXT_EMAIL);
        editText.setKeyListener(digitsKeyListener);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public static void setEditText_TEXT_PASSWD(EditText editText){
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(TextUtil.TEXT_PASSWD);
        editText.setKeyListener(digitsKeyListener);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public static void setEditText_TEXT_OPEN(EditText editText){
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(TextUtil.TEXT_OPEN);
        editText.setKeyListener(digitsKeyListener);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
    }

    public static void setEditText_TEXT_OPEN_WITH_CRLF(EditText editText){
        // Unlike the other setters, this one leaves the IME action unchanged, and its character
        // set accepts a newline.
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(TextUtil.TEXT_OPEN_WITH_CRLF);
        editText.setKeyListener(digitsKeyListener);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
    }

}
