// What the data-binding compiler generates per app (in no artifact): the mapper that
// DataBindingUtil builds. It hands on to the app's own generated mapper,
// com.alravik.android.news.DataBinderMapperImpl, loaded by name on first use so that this
// class compiles while that one is still out of the build.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.alravik.android.news");
    }
}
