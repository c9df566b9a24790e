/*
 * Collects the ContextHolder and builds a SplitInstallComponentImpl from it.
 */
package splitinstall;

import dagger.internal.Preconditions;

public final class ComponentBuilder {
    private ContextHolder module;

    public final ComponentBuilder withModule(ContextHolder module) {
        this.module = module;
        return this;
    }

    public final SplitInstallComponent build() {
        // Throws unless withModule received a non-null holder before build.
        Preconditions.checkBuilderRequirement(this.module, ContextHolder.class);
        return new SplitInstallComponentImpl(this.module);
    }

    ComponentBuilder() {
    }
}
