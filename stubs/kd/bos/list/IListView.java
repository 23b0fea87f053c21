// Stand-in for the platform's list view type.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public interface IListView {

    ListSelectedRowCollection getSelectedRows();

    Object getFocusRowPkId();

    void clearSelection();

    void refresh();
}
