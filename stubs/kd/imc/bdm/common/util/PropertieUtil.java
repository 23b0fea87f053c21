// Stand-in for the library's field list of an entity, from its metadata.
package kd.imc.bdm.common.util;

import kd.bos.metadata.Metadata;

public class PropertieUtil {

    public static String getAllPropertiesSplitByComma(String entity) {
        return String.join(",", Metadata.fields(entity));
    }

    public static String getAllPropertiesSplitByComma(String entity, boolean withId) {
        return withId ? "id," + getAllPropertiesSplitByComma(entity) : getAllPropertiesSplitByComma(entity);
    }
}
