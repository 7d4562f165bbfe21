/*
 * Reads the "localProperties" list from a config map, turns each entry map into a
 * LocalPropertyImpl, and indexes the results by site id in a SparseArray. getLocalPropertyById
 * looks a property up by that site id. getLocalProperties flattens the array into a list in
 * ascending site-id order, as SparseArray keeps its keys sorted. Before transform has run the
 * array is null: getLocalProperties then returns an empty list, but getLocalPropertyById throws
 * NullPointerException.
 */
package com.alravik.android.news.impl.appconfig;

import android.util.SparseArray;

import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalPropertiesConfigurationImpl extends LocalPropertiesConfiguration implements Transformer<Map<String, Object>, LocalPropertiesConfigurationImpl> {

    private static final long serialVersionUID = 8332045556311066815L;

    private SparseArray<? extends LocalProperty> localProperties;

    @Override
    public List<? extends LocalProperty> getLocalProperties() {
        return asList(localProperties);
    }

    @Override
    public LocalProperty getLocalPropertyById(int key){ return localProperties.get(key);}

    @Override
    public LocalPropertiesConfigurationImpl transform(Map<String, Object> source) throws InvalidEntityException {
        try{
            List<Map<String, Object>> localPropertiesSource = (List) source.get("localProperties");
            SparseArray<LocalPropertyImpl> localPropertyArray = new SparseArray<LocalPropertyImpl>();
            if(localPropertiesSource != null){
                for (Map<String, Object> ls : localPropertiesSource) {
                    LocalPropertyImpl lp = new LocalPropertyImpl().transform(ls);
                    // Entries that share a site id overwrite each other, so the last one in the
                    // list wins.
                    localPropertyArray.put(lp.getSiteId(), lp);
                }

            }
            // The old array is replaced only after every entry has been built. A
            // ClassCastException part way through therefore leaves the previous properties in
            // place.
            this.localProperties = localPropertyArray;
        }catch (ClassCastException e){
            throw new InvalidEntityException("Element is wrong type",e);
        }
        return this;
    }

    /**
     * Copies the values in index order, which is ascending key order. For example, keys 7, 2 and 5
     * come out as the values for 2, 5 and 7. A null array gives an empty list rather than null.
     */
    public static <C> List<C> asList(SparseArray<C> sparseArray) {
        if (sparseArray == null) return new ArrayList<C>(0);
        List<C> arrayList = new ArrayList<C>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++)
            arrayList.add(sparseArray.valueAt(i));
        return arrayList;
    }

}
