/*
 * Concrete LiveData, built with no argument or an initial value.
 */
package androidx.lifecycle;

public final class MutableLiveData extends LiveData {
    public MutableLiveData() {
        super();
    }

    public MutableLiveData(Object value) {
        super(value);
    }
}
