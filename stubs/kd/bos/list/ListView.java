// Stand-in for the platform's list view: loads the entity's rows through the plug-in's filters.
package kd.bos.list;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.Metadata;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    private final List<Object> selected = new ArrayList<>();
    private Object focusRowPkId;
    private List<DynamicObject> rows;

    public ListView(FormShowParameter parameter, JSONObject metadata, FormView parent) {
        super(parameter, metadata, parent);
        listen(metadata.getJSONObject("toolbars").keySet().toArray(new String[0]));
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection collection = new ListSelectedRowCollection();
        selected.forEach(pk -> collection.add(new ListSelectedRow(pk)));
        return collection;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public void clearSelection() {
        selected.clear();
    }

    @Override
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent();
        ((AbstractListPlugin) plugin).setFilter(event);
        rows = Store.query(getEntityId(), String.join(",", Metadata.fields(getEntityId())),
                event.getCustomQFilters().toArray(new QFilter[0]));
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public void select(Object... pks) {
        selected.clear();
        selected.addAll(Arrays.asList(pks));
    }

    public void clickLink(String fieldName, Object pk) {
        focusRowPkId = pk;
        fire(() -> ((AbstractListPlugin) plugin).billListHyperLinkClick(new HyperLinkClickArgs(fieldName)));
    }
}
