package com.elvano.android.framework;

/**
 * Stand-in for the maker's framework HTTP helper. ReportHandler creates one as a sign that it has
 * started; none of its members is called, so it has none.
 */
public class HttpUtils {
}
