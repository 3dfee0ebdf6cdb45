/*
 * Version-check endpoint constants for pre-production and production; the request here uses only
 * the production one.
 */
package com.synetra.nightlight.versionchecker;

class WSUrlsVersionChecker
{
    public static final String VERSION_CHECKER_PREPROD = "http://test.updates.example/api/updateapp.php";
    public static final String VERSION_CHECKER_PROD = "http://updates.example/api/updateapp.php";
}
