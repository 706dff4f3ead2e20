/*
 * Builds one space-separated version string for a set of libraries. The factory from component()
 * reads every LibraryInfo contributed to the container plus the LibraryInfoSource singleton. The
 * constructor renders the injected set once, and getVersion appends whatever the source returns at
 * call time.
 */
package versioning;

import components.ComponentBuilder;
import components.ComponentContainer;
import components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionImpl implements LibraryVersion {
    // 由所有库的 名称/版本 拼接成的一串字符串
    private final String libraryVersions;
    private final LibraryInfoSource versionSource;

    /**
     * Declares a dependency on the whole set of LibraryInfo entries, so createInstance can fetch
     * them with getSet.
     */
    public static ComponentBuilder<LibraryVersion> component() {
        return ComponentBuilder.builder(LibraryVersion.class)
                .add(Dependency.setOf(LibraryInfo.class))
                .factory(LibraryVersionImpl::createInstance)
                .build();
    }

    private static LibraryVersion createInstance(ComponentContainer componentContainer) {
        Set<LibraryInfo> versions = componentContainer.getSet(LibraryInfo.class);
        LibraryInfoSource info = LibraryInfoSource.getInstance();
        return new LibraryVersionImpl(versions, info);
    }

    LibraryVersionImpl(Set<LibraryInfo> versions, LibraryInfoSource versionSource) {
        this.libraryVersions = buildVersionString(versions);
        this.versionSource = versionSource;
    }

    private static String buildVersionString(Set<LibraryInfo> versions) {
        // 最后得到String的格式是
        // name1/version1 name2/version2 ...
        StringBuilder sb = new StringBuilder();
        // An explicit iterator lets hasNext decide whether a separator follows, so no trailing
        // space is written; an empty set yields an empty string, and entry order follows the set's
        // iteration order.
        for (Iterator<LibraryInfo> it = versions.iterator(); it.hasNext();) {
            LibraryInfo lib = it.next();
            sb.append(lib.getLibraryName());
            sb.append('/');
            sb.append(lib.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getVersion() {
        // Registered versions are re-read on every call instead of being rendered once in the
        // constructor.
        if (versionSource.getRegisteredVersions().isEmpty()) {
            return libraryVersions;
        }
        return libraryVersions + " " + buildVersionString(versionSource.getRegisteredVersions());
    }
}
