// Stand-in for com.facebook.LoggingBehavior (Facebook Android SDK): kinds of SDK logging.
package com.facebook;

public enum LoggingBehavior {
    DEVELOPER_ERRORS,
    GRAPH_API_DEBUG_INFO
}
