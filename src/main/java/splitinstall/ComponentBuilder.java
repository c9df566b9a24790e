package splitinstall;

import q8.i1_2;

public final class ComponentBuilder {
    private ContextHolder module;

    /**
     * Call this before build; the component passes the holder to every provider that needs a
     * context.
     */
    public final ComponentBuilder withModule(ContextHolder module) {
        this.module = module;
        return this;
    }

    public final SplitInstallComponent build() {
        i1_2.b(this.module, ContextHolder.class);
        return new SplitInstallComponentImpl(this.module);
    }

    ComponentBuilder() {
    }
}
