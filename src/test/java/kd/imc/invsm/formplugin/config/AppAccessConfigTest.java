/*
 * Tests the app access config list and its add/edit dialog through button clicks. Each test gets a
 * fresh list with new and modify granted. add fills a new dialog and saves it, and edit selects
 * one row and opens the dialog for it. Both helpers take the list's last child, because a refused
 * save leaves its dialog open and the next one opens on top. Assertions check the stored row, the
 * list rows or the newest notification.
 */
package kd.imc.invsm.formplugin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.invsm.formplugin.FormTestBase;

public class AppAccessConfigTest extends FormTestBase {

    private static final String ENTITY = "invsm_app_access_config";

    private ListView list;

    @Before
    public void openList() {
        grant(ENTITY, "new");
        grant(ENTITY, "modify");
        list = (ListView) FormView.open("invsm_app_access_config_list");
    }

    private FormView add(String code, String type, String key, String... urls) {
        list.click("btn_add");
        // Takes the last child and not the first, because earlier dialogs that failed to save are
        // still open.
        FormView dialog = list.getChildren().get(list.getChildren().size() - 1);
        dialog.edit("code", code);
        dialog.edit("encryption_type", type);
        dialog.edit("aes_pwds", key);
        // URLs map by position to the first, second and third callback fields. Passing more than
        // three fails on the array index.
        for (int i = 0; i < urls.length; i++) {
            dialog.edit(new String[]{"callback_url", "callback_url_two", "callback_url_thr"}[i], urls[i]);
        }
        dialog.click("btn_save");
        return dialog;
    }

    private FormView edit(Object pk) {
        list.select(pk);
        list.click("btn_edit");
        return list.getChildren().get(list.getChildren().size() - 1);
    }

    /**
     * The add dialog opens as invsm_app_acc_config_new with no custom params. Saving closes it,
     * refreshes the list to one row and stores is_valid "1", with creater taken from the context
     * user "1001".
     */
    @Test
    public void addOpensEmptyDialogWhoseSaveCreatesAValidRowAndRefreshesTheList() {
        list.click("btn_add");
        FormView dialog = list.getChildren().get(0);
        assertEquals("invsm_app_acc_config_new", dialog.getFormShowParameter().getFormId());
        assertTrue(dialog.getFormShowParameter().getCustomParams().isEmpty());
        dialog.edit("code", "ERP1");
        dialog.edit("encryption_type", "0");
        dialog.edit("aes_pwds", "abcdEFGH12345678");
        dialog.edit("callback_url", "http://localhost:8080/cb");
        dialog.click("btn_save");

        assertTrue(list.getChildren().isEmpty());
        assertEquals(1, list.getRows().size());
        DynamicObject row = BusinessDataServiceHelper.loadSingle(list.getRows().get(0).getPkValue(), ENTITY);
        assertEquals("ERP1", row.get("code"));
        assertEquals("abcdEFGH12345678", row.get("aes_pwds"));
        assertEquals("1", row.get("is_valid"));
        assertEquals("1001", row.get("creater"));
        assertNotNull(row.get("create_time"));
    }

    @Test
    public void editNeedsExactlyOneRowAndFillsTheDialogWithCodeLocked() {
        Object pk = save(ENTITY, "code", "ERP1", "name", "Old", "encryption_type", "1").getPkValue();
        // Edit with no row selected only gives a tip and opens no dialog.
        list.click("btn_edit");
        assertEquals("tip:请选择1行记录修改", last(list));
        assertTrue(list.getChildren().isEmpty());

        // The edit dialog receives the row key as pkId, loads the stored name and disables code.
        // Because the row's type is "1", the typed key is stored as "".
        FormView dialog = edit(pk);
        assertEquals(pk, dialog.getFormShowParameter().getCustomParams().get("pkId"));
        assertEquals("Old", dialog.getModel().getValue("name"));
        assertFalse(dialog.isEnabled("code"));
        dialog.edit("name", "New");
        dialog.edit("aes_pwds", "abcdEFGH12345678");
        dialog.click("btn_save");

        DynamicObject row = BusinessDataServiceHelper.loadSingle(pk, ENTITY);
        assertEquals("New", row.get("name"));
        assertEquals("", row.get("aes_pwds"));
        assertEquals("1001", row.get("modifier"));
        assertEquals(1, list.getRows().size());
    }

    @Test
    public void refusedPermissionStopsTheHandler() {
        // After the reset the user has neither admin rights nor grants, so the click reports an
        // error and opens no dialog.
        PermissionServiceHelper.reset();
        list.click("btn_add");
        assertTrue(last(list).startsWith("error:"));
        assertTrue(list.getChildren().isEmpty());
    }

    @Test
    public void dialogRefusesBadInput() {
        // Each add hits one check. A type-"0" key that is missing or not 16 letters and digits is
        // refused. URLs are checked per field, with "" in earlier fields so that a later one is
        // reached. KINGDEE_FI is refused as a code. No row is saved in any case.
        assertEquals("error:数据加密策略为AES+BASE64,请输入AES加密秘钥", last(add("A", "0", null)));
        assertEquals("error:AES秘钥只能是16位数字、字母的组合", last(add("A", "0", "short-key")));
        assertEquals("error:请输入正确的回调地址1:http(s)://***", last(add("A", "1", null, "ftp://x")));
        assertEquals("error:请输入正确的回调地址2:http(s)://***", last(add("A", "1", null, "", "localhost")));
        assertEquals("error:请输入正确的回调地址3:http(s)://***", last(add("A", "1", null, "", "", "http://")));
        assertEquals("error:不支持的系统编码", last(add("KINGDEE_FI", "1", null)));
        assertEquals(0, list.getRows().size());
    }

    @Test
    public void duplicateCodeIsRefusedOnAddButNotOnEdit() {
        Object pk = save(ENTITY, "code", "ERP1", "encryption_type", "1").getPkValue();
        // A code that already exists is refused on add. Saving the edit of that same row passes,
        // closes the dialog and stores the new name.
        assertEquals("error:业务系统编码:【ERP1】已存在,请勿重复添加", last(add("ERP1", "1", null)));

        FormView dialog = edit(pk);
        dialog.edit("name", "Renamed");
        dialog.click("btn_save");
        assertFalse(list.getChildren().contains(dialog));
        assertEquals("Renamed", BusinessDataServiceHelper.loadSingle(pk, ENTITY).get("name"));
    }
}
