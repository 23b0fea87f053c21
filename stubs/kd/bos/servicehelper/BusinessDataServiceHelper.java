// Stand-in for the platform's data loading over the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * A bare object of the entity name with no metadata defaults, unlike the platform, which
     * builds it from the entity's metadata.
     */
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        List<DynamicObject> rows = Store.query(entity, null, new QFilter("id", "=", pk).toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Store.query(entity, fields, filters).toArray(new DynamicObject[0]);
    }
}
