// Stands in for the mapper that the databinding compiler generates into androidx.databinding for an app (the
// runtime that loads it is not served here): it merges the app's own mapper, com.aldevex.DataBinderMapperImpl,
// which it finds by name as the generated one does by reference; while that mapper is not in the build, no
// layout has a binding.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName("com.aldevex.DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            // the app mapper is not in the build yet
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the app DataBinderMapperImpl", e);
        }
    }
}
