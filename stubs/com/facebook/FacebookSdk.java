// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK): keeps the logging behaviours switched on.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() { }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) { loggingBehaviors.add(behavior); }
    }
}
