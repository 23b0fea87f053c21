// Stand-in for the library's dialog and confirm helpers.
package kd.imc.bdm.common.util;

import java.util.Map;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ViewUtil {

    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> params, String formId, String callBackId) {
        FormShowParameter parameter = new FormShowParameter(formId);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        parameter.setCloseCallBackId(callBackId);
        plugin.getView().showForm(parameter);
    }

    public static void openNormalConfirm(AbstractFormPlugin plugin, String message, String callBackId) {
        plugin.getView().showConfirm(message, "", MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener(callBackId), null);
    }
}
