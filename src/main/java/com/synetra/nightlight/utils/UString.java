/*
 * Null-tolerant string helpers for presence checks, case-insensitive comparison, default values
 * and currency symbols.
 */
package com.synetra.nightlight.utils;

import java.util.Currency;

public class UString
{

    public static boolean stringExists(String string)
    {
        return (string != null && !string.isEmpty());
    }

    /**
     * True only if every argument is non-null and non-empty; with no arguments it returns true.
     */
    public static boolean stringsExist(String... strings)
    {
        boolean exist = false;

        for (String string : strings)
        {
            if(string == null || string.isEmpty())
                return exist;
        }

        exist = true;

        return exist;
    }

    /**
     * Two nulls count as equal and a single null as unequal; otherwise the strings are compared
     * ignoring case, so "abc" matches "ABC".
     */
    public static boolean stringsEqual(String one, String two)
    {
        boolean equals = true;

        if(one != null || two != null)
        {
            if(one != null && two != null)
                equals = (one.compareToIgnoreCase(two) == 0);
            else
                equals = false;
        }

        return equals;
    }

    public static String getString(String string)
    {
        return (string == null) ? "" : string;
    }

    public static String getString(String string, String _default)
    {
        return (string != null) ? string : _default;
    }

    /*
    Si el código es incorrecto devuelve el propio código, si es correcto no
    */
    public static String getCurrencySymbol(String currencyCode)
    {
        // Starts as the code, so a null or unknown code comes back unchanged; a valid code gives
        // its symbol for the default locale.
        String symbol = currencyCode;

        try
        {
            if(currencyCode != null)
            {
                Currency currency = Currency.getInstance(currencyCode);
                symbol = currency.getSymbol();
            }
        }
        catch (IllegalArgumentException e){}

        return symbol;
    }
}
