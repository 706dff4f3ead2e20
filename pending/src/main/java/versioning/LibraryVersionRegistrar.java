/*
 * Builds components that each add one LibraryInfo to the container's LibraryInfo set. The name and
 * version come either from fixed strings or from a version computed from the Android Context when
 * the container builds the component.
 */
package versioning;

import android.content.Context;

import components.ComponentBuilder;
import components.ComponentContainer;
import components.Dependency;

public class LibraryVersionRegistrar {
    /**
     * Turns a value, here a Context, into a version string.
     */
    public interface  ValueExtractor<T> {
        String extract(T value);
    }

    public static ComponentBuilder<?> createLibraryComponent(String libraryName, String version) {
        // The LibraryInfo is created once, here, and every factory call returns that same
        // instance.
        LibraryInfo info = LibraryInfo.create(libraryName, version);
        return ComponentBuilder.intoSetBuilder(LibraryInfo.class)
                .factory(container -> info)
                .build();
    }

    public static ComponentBuilder<?> createComponentWithContext(String libraryName,
                                                                 ValueExtractor<Context> extractor) {
        return ComponentBuilder.intoSetBuilder(LibraryInfo.class)
                .add(Dependency.required(Context.class))
                .factory(container -> LibraryVersionRegistrar.createWithContext(libraryName, extractor, container))
                .build();
    }

    private static LibraryInfo createWithContext(String libraryName,
                                                 ValueExtractor extractor,
                                                 ComponentContainer container) {
        // The Context is looked up only when the factory runs, which is why it is declared as a
        // required dependency above.
        Context context = (Context) container.get(Context.class);
        return LibraryInfo.create(libraryName, extractor.extract(context));
    }
}
