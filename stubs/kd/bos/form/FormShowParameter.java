// Stand-in for the platform's parameters of a form to open.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {

    private final String formId;
    private final Map<String, Object> customParams = new HashMap<>();
    private String closeCallBackId;

    public FormShowParameter(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public String getCloseCallBackId() {
        return closeCallBackId;
    }

    public void setCloseCallBackId(String closeCallBackId) {
        this.closeCallBackId = closeCallBackId;
    }
}
