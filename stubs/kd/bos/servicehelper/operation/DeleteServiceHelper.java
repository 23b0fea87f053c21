// Stand-in for the platform's delete operation over the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static void delete(String entity, QFilter[] filters) {
        Store.delete(entity, filters);
    }
}
