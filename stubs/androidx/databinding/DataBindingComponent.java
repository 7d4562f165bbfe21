// What the data-binding compiler generates per app (in no artifact): the component that hands
// instance binding adapters to the bindings. This app has none, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
