/*
 * A request naming modules and locales. Builder accumulates the names, and the constructor copies
 * both builder lists, so later builder changes do not reach a request that was already built.
 */
package splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitInstallRequest {

    private final List moduleNames;
    private final List languages;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return String.format("SplitInstallRequest{modulesNames=%s,languages=%s}", moduleNames, languages);
    }

    public List<Locale> getLanguages() {
        return this.languages;
    }

    public List<String> getModuleNames() {
        return this.moduleNames;
    }

    SplitInstallRequest(Builder builder) {
        this.moduleNames = new ArrayList(Builder.getModuleNamesOf(builder));
        this.languages = new ArrayList(Builder.getLanguagesOf(builder));
    }

    public static class Builder {

        private final List moduleNames = new ArrayList();
        /**
         * Nothing in Builder adds to languages; package code can still reach the list through
         * getLanguagesOf.
         */
        private final List languages = new ArrayList();

        Builder() {
        }

        public Builder addModule(String name) {
            moduleNames.add(name);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(this);
        }

        static List getLanguagesOf(Builder builder) {
            return builder.languages;
        }

        /**
         * These accessors return the builder's live lists, not copies, so the constructor performs
         * the copying.
         */
        static List getModuleNamesOf(Builder builder) {
            return builder.moduleNames;
        }
    }
}
