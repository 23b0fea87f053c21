// Stand-in for the library's permission items.
package kd.imc.bdm.common.constant;

public enum ImcPermItemEnum {
    ITEM_NEW("new"), ITEM_EDIT("modify"), ITEM_SAVE("save"), IMC_INVSM_CALLBACK("callback"), IMC_INIT("init");

    private final String permItem;

    ImcPermItemEnum(String permItem) {
        this.permItem = permItem;
    }

    public String getPermItem() {
        return permItem;
    }
}
