// Stands in for androidx.databinding:databinding-runtime (not served here): the per-app component interface
// that generated bindings take; this app declares no component-scoped binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
