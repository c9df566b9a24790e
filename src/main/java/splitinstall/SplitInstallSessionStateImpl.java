/*
 * Holds one snapshot of an install session as nine final fields, read through short-named
 * accessors. equals, hashCode and toString cover all nine fields. equals reads any d_2 through
 * those same accessors, so another d_2 with equal values also matches.
 */
package splitinstall;

import android.app.PendingIntent;

import java.util.List;

final class SplitInstallSessionStateImpl extends d_2 {
    private final int sessionId;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final List moduleNames;
    private final List languages;
    private final PendingIntent resolutionIntent;
    private final List splitFileIntents;

    @Override
    public final boolean equals(Object object) {
        // Identity returns true at once; null and anything that is not a d_2 are unequal.
        if (object == this) {
            return true;
        } else if (!(object instanceof d_2)) {
            return false;
        } else {
            d_2 state = (d_2) object;
            // The primitives are compared first, through h, i, c, a and j, which here return
            // sessionId, status, errorCode, bytesDownloaded and totalBytesToDownload.
            if (this.sessionId == state.h() && this.status == state.i() && this.errorCode == state.c() && this.bytesDownloaded == state.a() && this.totalBytesToDownload == state.j()) {
                List list = this.moduleNames;
                // Each nullable field matches when both sides are null or when equals holds, and
                // lists compare element by element in order.
                if (list == null ? state.l() == null : list.equals(state.l())) {
                    list = this.languages;
                    if (list == null ? state.k() == null : list.equals(state.k())) {
                        PendingIntent intent = this.resolutionIntent;
                        if (intent == null ? state.g() == null : intent.equals(state.g())) {
                            list = this.splitFileIntents;
                            if (list == null ? state.m() == null : list.equals(state.m())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = this.sessionId;
        int j = this.status;
        int k = this.errorCode;
        long l = this.bytesDownloaded;
        long m = this.totalBytesToDownload;
        List list = this.moduleNames;
        // Fields are combined by XOR and then multiplied by 1000003, in the same order equals
        // uses. Each long folds its high 32 bits into its low 32 bits before the int cast, and a
        // null reference contributes 0. The final field is XORed in without a trailing multiply.
        int n = ((((((i ^ 1000003) * 1000003 ^ j) * 1000003 ^ k) * 1000003 ^ (int)(l ^ l >>> 32)) * 1000003 ^ (int)(m >>> 32 ^ m)) * 1000003 ^ (list == null ? 0 : list.hashCode())) * 1000003;
        list = this.languages;
        n = (n ^ (list == null ? 0 : list.hashCode())) * 1000003;
        PendingIntent intent = this.resolutionIntent;
        n = (n ^ (intent == null ? 0 : intent.hashCode())) * 1000003;
        list = this.splitFileIntents;
        return n ^ (list == null ? 0 : list.hashCode());
    }

    @Override
    public final String toString() {
        int i = this.sessionId;
        int j = this.status;
        int k = this.errorCode;
        long l = this.bytesDownloaded;
        long m = this.totalBytesToDownload;
        // String.valueOf turns null references into the text null, so toString does not fail on
        // absent fields.
        String moduleNames = String.valueOf(this.moduleNames);
        String languages = String.valueOf(this.languages);
        String resolution = String.valueOf(this.resolutionIntent);
        String filenames = String.valueOf(this.splitFileIntents);
        // The capacity is only a size hint built from the variable strings' lengths plus a fixed
        // amount; StringBuilder grows if the numbers need more room.
        return new StringBuilder(moduleNames.length()  + 251 + languages.length() + resolution.length() + filenames.length())
                .append("SplitInstallSessionState{sessionId=")
                .append(i).append(", status=")
                .append(j).append(", errorCode=")
                .append(k).append(", bytesDownloaded=")
                .append(l).append(", totalBytesToDownload=")
                .append(m).append(", moduleNamesNullable=")
                .append(moduleNames).append(", languagesNullable=")
                .append(languages).append(", resolutionIntent=")
                .append(resolution).append(", splitFileIntents=")
                .append(filenames).append("}").toString();
    }

    /**
     * The lists and the intent are stored as given, without copying, so later changes the caller
     * makes to them show through this state.
     */
    SplitInstallSessionStateImpl(int sessionId, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, List modulesName, List languages, PendingIntent resolutionIntent, List splitFileIntents) {
        this.sessionId = sessionId;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = modulesName;
        this.languages = languages;
        this.resolutionIntent = resolutionIntent;
        this.splitFileIntents = splitFileIntents;
    }

    public final long a() {
        return this.bytesDownloaded;
    }

    public final int c() {
        return this.errorCode;
    }

    /**
     * Deprecated but still returned here; equals, hashCode and toString read the field directly.
     */
    @Deprecated
    public final PendingIntent g() {
        return this.resolutionIntent;
    }

    public final int h() {
        return this.sessionId;
    }

    public final int i() {
        return this.status;
    }

    public final long j() {
        return this.totalBytesToDownload;
    }

    /**
     * These package-private accessors return languages, moduleNames and splitFileIntents, and each
     * may be null.
     */
    final List k() {
        return this.languages;
    }

    final List l() {
        return this.moduleNames;
    }

    final List m() {
        return this.splitFileIntents;
    }
}
