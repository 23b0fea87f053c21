// Stand-in for the library's save helper.
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ImcSaveServiceHelper {

    public static void save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
    }

    public static void save(List<DynamicObject> objects) {
        SaveServiceHelper.save(objects.toArray(new DynamicObject[0]));
    }
}
