// Stand-in for the platform's database: rows kept in memory per entity, with preset rows at start.
package kd.bos.orm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.Metadata;
import kd.bos.orm.query.QFilter;

public class Store {

    private static Map<String, List<DynamicObject>> tables;
    private static long nextId;

    static {
        reset();
    }

    public static synchronized void reset() {
        tables = new HashMap<>();
        nextId = 1;
        JSONObject preset = JSON.parseObject(Metadata.read("data/preset.json"));
        for (String entity : preset.keySet()) {
            JSONArray rows = preset.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = new DynamicObject(entity);
                rows.getJSONObject(i).forEach(row::set);
                save(row);
            }
        }
    }

    public static synchronized List<DynamicObject> query(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            if (matches(row, filters)) {
                result.add(fields == null ? copy(row) : pick(row, fields));
            }
        }
        return result;
    }

    private static DynamicObject pick(DynamicObject row, String fields) {
        DynamicObject copy = new DynamicObject(row.getEntityName());
        copy.set("id", row.getPkValue());
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (!name.isEmpty()) {
                copy.set(name, row.get(name));
            }
        }
        return copy;
    }

    public static synchronized void save(DynamicObject object) {
        Object id = object.getPkValue();
        if (id == null) {
            object.set("id", nextId++);
        } else {
            object.set("id", ((Number) id).longValue());
            nextId = Math.max(nextId, ((Number) id).longValue() + 1);
        }
        DynamicObject copy = copy(object);
        List<DynamicObject> table = table(object.getEntityName());
        table.removeIf(row -> row.getPkValue().equals(copy.getPkValue()));
        table.add(copy);
    }

    public static synchronized void delete(String entity, QFilter[] filters) {
        table(entity).removeIf(row -> matches(row, filters));
    }

    public static synchronized Object snapshot() {
        Map<String, List<DynamicObject>> copy = new HashMap<>();
        tables.forEach((entity, rows) -> {
            List<DynamicObject> list = new ArrayList<>();
            rows.forEach(row -> list.add(copy(row)));
            copy.put(entity, list);
        });
        return new Object[]{copy, nextId};
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, List<DynamicObject>>) ((Object[]) snapshot)[0];
        nextId = (Long) ((Object[]) snapshot)[1];
    }

    private static List<DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static DynamicObject copy(DynamicObject object) {
        DynamicObject copy = new DynamicObject(object.getEntityName());
        object.getPropertyNames().forEach(name -> copy.set(name, object.get(name)));
        return copy;
    }
}
