/*
 * Lists app access configs and opens the add/edit form: "btn_add" opens it with no parameters,
 * while "btn_edit" requires exactly one selected row and passes its primary key as "pkId". When
 * the dialog closes, closedCallBack refreshes the list.
 */
package kd.imc.invsm.formplugin.config;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * 配置列表插件
 *
 */
public class AppAccessConfigListPlugin extends AbstractListPlugin {

    private static final String BTN_ADD = "btn_add";
    private static final String BTN_EDIT = "btn_edit";
    private static final String ADD_NEW_FORM_ID = "invsm_app_acc_config_new";
    private static final String ADD_NEW_FORM_CALLBACK = "invsm_app_acc_config_new_callback";
    private static final String EDIT_CONFIG_CALLBACK = "invsm_app_acc_config_edit_callback";


    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if (BTN_ADD.equals(key)) {
            PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_NEW);
            ViewUtil.openDialog(this, null, ADD_NEW_FORM_ID, ADD_NEW_FORM_CALLBACK);
        }
        if (BTN_EDIT.equals(key)) {
            PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_EDIT);
            ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
            // Exactly one selected row is required; zero or several rows show a tip, and no dialog
            // opens.
            if (1 != rows.size()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择1行记录修改", "AppAccessConfigListPlugin_0", "imc-invsm-formplugin"), 3000);
                return;
            }
            Map<String, Object> map = new HashMap<>();
            // The key "pkId" must match what the form reads to enter edit mode.
            map.put("pkId", rows.get(0).getPrimaryKeyValue());
            ViewUtil.openDialog(this, map, ADD_NEW_FORM_ID, EDIT_CONFIG_CALLBACK);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        IListView listView = (IListView) this.getView();
        listView.refresh();
    }
}
