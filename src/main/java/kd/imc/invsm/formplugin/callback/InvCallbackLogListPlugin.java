/*
 * Backs the callback log list: it hides logs whose target system is "originalbill", opens the
 * related invoice when an invoice number link is clicked, and resends the selected logs when
 * "btn_callback" is pressed. A resend reloads the full log rows and drops status "0" rows from
 * three fixed system codes. Error-type logs go to the error task handler, and the rest become
 * CallbackLogVo objects. For those objects, AR-sourced invoices are written back to their source
 * bills before each log is sent as JSON, and then the list is refreshed.
 */
package kd.imc.invsm.formplugin.callback;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * 回传列表
 */
public class InvCallbackLogListPlugin extends AbstractListPlugin {

    private static final Log LOGGER = LogFactory.getLog(InvCallbackLogListPlugin.class);

    @Override
    public void itemClick(ItemClickEvent evt) {
        // The permission check runs before any selected rows are read or sent.
        if (evt.getItemKey().equals("btn_callback")) {
            PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INVSM_CALLBACK);
            ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
            callBack(rows);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> filter = e.getCustomQFilters();
        // Appended to the list's custom filters, so every query of this list excludes logs whose
        // targetsystem is "originalbill".
        QFilter sysFilter = new QFilter("targetsystem", "!=", "originalbill");
        filter.add(sysFilter);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if ("invoiceno".equals(args.getFieldName())) {
            // Cancels the default link handling so that only the invoice dialog opened below is
            // shown.
            args.setCancel(true);
            // Uses the focused row, not the selection, so the clicked row decides which log is
            // loaded.
            Object selId = ((IListView) getView()).getFocusRowPkId();
            DynamicObject callbackObj = BusinessDataServiceHelper.loadSingle("invsm_callback_log",
                    String.join(",", "business_fid", "callbacktype", "invoicecode", "invoiceno", "invoicetype"), new QFilter("id", "=", selId).toArray());
            if (callbackObj == null) {
                return;
            }
            // The all-electronic paper vehicle invoice type is refused with a tip, and no dialog
            // opens.
            if (InvoiceType.ALL_E_VEHICLE_NORMAL.getTypeCode().equals(callbackObj.getString("invoicetype"))) {
                this.getView().showTipNotification(ResManager.loadKDString("机动车销售统一发票（数电纸票）不支持查看。", "InvCallbackLogListPlugin_4", "imc-invsm-formplugin"));
                return;
            }
            // Invoice code plus number identify the invoice; this filter is used only in the
            // "bill" branch.
            QFilter invoiceFilter = new QFilter("invoicecode", "=", callbackObj.getString("invoicecode")).
                    and("invoiceno", "=", callbackObj.getString("invoiceno"));
            Object invoiceId;
            // For "bill" callbacks the invoice id is found by code plus number; when no
            // sim_vatinvoice row matches, the link opens nothing.
            if ("bill".equals(callbackObj.getString("callbacktype"))) {
                DynamicObject obj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", invoiceFilter.toArray());
                if (obj == null) {
                    return;
                }
                // Only the primary key of the matched invoice is needed, so no fields are
                // requested.
                invoiceId = obj.getPkValue();
            } else {
                // For other callback types, business_fid is taken directly as the invoice id, with
                // no lookup.
                invoiceId = callbackObj.get("business_fid");
            }
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            map.put("id", invoiceId);
            // No close callback id is passed, so closing the dialog triggers nothing on this list.
            ViewUtil.openDialog(this, map, "sim_invoice_show", null);
        }
    }

    private void callBack(ListSelectedRowCollection rows) {
        if (rows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据进行操作。", "InvCallbackLogListPlugin_1", "imc-invsm-formplugin"));
            return;
        }

        Object[] callbackPks = rows.getPrimaryKeyValues();
        // All properties are loaded because each row is later mapped whole onto a CallbackLogVo.
        String selFields = PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_log", true);
        QFilter filter = new QFilter("id", "in", callbackPks);
        DynamicObject[] callbackLogs = BusinessDataServiceHelper.load("invsm_callback_log", selFields, filter.toArray());
        // An empty result means the selected rows no longer exist, for example after deletion by
        // another user, so the user is asked to refresh.
        if (null == callbackLogs || callbackLogs.length <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("列表数据已更新，请刷新重试。", "InvCallbackLogListPlugin_2", "imc-invsm-formplugin"), 3000);
            return;
        }

        List<DynamicObject> callbackDyList = new ArrayList<>();
        for (DynamicObject callbackLog : callbackLogs) {
            // Rows with status "0" are skipped when their system code is KINGDEE_FI, AR_FINARBILL
            // or AR_BUSBILL. For example, status "0" with "AR_BUSBILL" is dropped, while status
            // "1" with "AR_BUSBILL" is kept.
            if ("0".equals(callbackLog.getString("callback_status"))) {
                ImmutableSet<String> set = ImmutableSet.of("KINGDEE_FI", "AR_FINARBILL", "AR_BUSBILL");
                if (!set.contains(callbackLog.getString("business_system_code"))) {
                    callbackDyList.add(callbackLog);
                }
            } else {
                callbackDyList.add(callbackLog);
            }
        }

        List<CallbackLogVo> callbackLogList = new ArrayList<>(callbackDyList.size());
        for (DynamicObject callBackLogDynamicObject : callbackDyList) {
            // invoiceError and billError logs are handed to SendCallBackHelper only; they are
            // neither written back nor sent by the loop below.
            if (CallBackLogTypeEnum.invoiceError.getValue().equals(callBackLogDynamicObject.getString("callbacktype"))
                    || CallBackLogTypeEnum.billError.getValue().equals(callBackLogDynamicObject.getString("callbacktype"))) {
                SendCallBackHelper.handlerErrorCallBackTask(callBackLogDynamicObject);
            } else {
                CallbackLogVo callbackVo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callBackLogDynamicObject);
                callbackLogList.add(callbackVo);
            }
        }
        // 先回写源单，再回传
        if (callbackLogList.size() > 0) {
            // The write-back runs before any send, and writeBack2Original catches its own
            // exceptions, so a write-back failure never stops the sends.
            writeBack2Original(callbackLogList);
            callbackLogList.forEach(callbackLog -> {
                // Each VO is serialized to JSON and passed with the mode argument 2, one call per
                // log.
                CallbackHelperUtil.callbackHandler(JSON.toJSONString(callbackLog), 2);
            });
        }
        // 发送成功后刷新界面
        this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "InvCallbackLogListPlugin_3", "imc-invsm-formplugin"), 3000);
        IListView listView = (IListView) getView();
        // Clearing the selection before refreshing stops stale selections from being resent.
        listView.clearSelection();
        listView.refresh();
    }


    /**
     * Builds one filter over the invoices of the logs whose system code BotpHelper treats as AR.
     * It loads those sim_vatinvoice rows and, for each one, invokes the issue write-back and/or
     * the cancel write-back services. Any exception is logged and swallowed.
     */
    private void writeBack2Original(List<CallbackLogVo> callbackLogList) {
        try {
            QFilter filter = null;
            for (CallbackLogVo vo : callbackLogList) {
                if (BotpHelper.isFromAr(vo.getBusinessSystemCode())) {
                    String invoiceCode = vo.getInvoiceCode();
                    String invoiceNo = vo.getInvoiceNo();
                    // The first AR log's condition always includes invoicecode. Later logs add
                    // invoicecode only when it is non-blank, so an invoice without a code matches
                    // by number alone.
                    if (null == filter) {
                        filter = new QFilter("invoiceno", "=", invoiceNo);
                        filter = filter.and("invoicecode", "=", invoiceCode);
                    } else {
                        QFilter invoiceNoFilter = new QFilter("invoiceno", "=", invoiceNo);
                        if (StringUtils.isNotBlank(invoiceCode)) {
                            invoiceNoFilter = invoiceNoFilter.and("invoicecode", "=", invoiceCode);
                        }
                        filter.or(invoiceNoFilter);
                    }
                }
            }

            // A null filter means no AR logs were present, so no invoices are loaded.
            if (filter == null) {
                return;
            }

            // 下面将发票源单回写回传数据合起来处理
            String fields = String.join(",", "issuewritebackstatus", "abolishwritebackstatus", "invoicestatus");
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", fields, filter.toArray());
            for (DynamicObject invoice : invoices) {
                // Issue write-back is invoked only when issuewritebackstatus is exactly "0".
                if ("0".equals(invoice.getString("issuewritebackstatus"))) {
                    DispatchServiceHelper.invokeBizService("imc", "sim", "InvoiceWriteBack2OriginalBillServiceImpl",
                            "writeBack", new Object[]{invoice.getPkValue()});
                }
                String abolishWriteBackStatus = invoice.getString("abolishwritebackstatus");
                String invoiceStatus = invoice.getString("invoicestatus");
                // 发票作废后回写源单
                if ("6".equals(invoiceStatus) && "2".equals(abolishWriteBackStatus)) {
                    DispatchServiceHelper.invokeBizService("imc", "sim", "InvoiceCancelWriteBack2OriginalBillServiceImpl",
                            "writeBack", new Object[]{invoice.getPkValue()});
                }
            }
        } catch (Exception e) {
            // Logging instead of rethrowing lets callBack go on to send the logs after a
            // write-back failure.
            LOGGER.error("writeBackOriginalBillError:" + e.getMessage(), e);
        }
    }


}
