// Stand-in for the platform's query filter: "=", "!=" and "in", joined left to right.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        joined.add(new Object[]{true, new QFilter(property, cp, value)});
        return this;
    }

    public QFilter or(QFilter filter) {
        joined.add(new Object[]{false, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        boolean result;
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            result = values.stream().anyMatch(item -> same(actual, item));
        } else {
            // Any operator other than "in" and "=" is treated as "!=" here, so ">" or "like" test
            // for not-equal, unlike the platform, which supports them.
            result = same(actual, value) == "=".equals(cp);
        }
        for (Object[] join : joined) {
            boolean next = ((QFilter) join[1]).test(row);
            result = (Boolean) join[0] ? result && next : result || next;
        }
        return result;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }
}
