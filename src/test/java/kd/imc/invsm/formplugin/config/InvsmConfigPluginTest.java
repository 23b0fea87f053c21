/*
 * Tests the API limit settings form, which reads and writes the invsm_apiconfig_setting row with
 * id 1 and, on save, applies the limits to ApiConfig. Opening shows the stored limits. Saving
 * stores blank fields as defaults, 500 for dispose and 50000 for detail. A save without the grant,
 * or with a negative limit, leaves no row.
 */
package kd.imc.invsm.formplugin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.ApiConfig;
import kd.imc.invsm.formplugin.FormTestBase;

public class InvsmConfigPluginTest extends FormTestBase {

    private static final String ENTITY = "invsm_apiconfig_setting";

    @Test
    public void openShowsTheLimitsOfRowOne() {
        // The form reads the row with id 1, so the fixture sets that id explicitly.
        save(ENTITY, "id", 1, "disposelimit", 300, "detaillimit", 4000);
        FormView form = FormView.open(ENTITY);
        assertEquals(300, form.getModel().getValue("disposelimit"));
        assertEquals(4000, form.getModel().getValue("detaillimit"));
    }

    @Test
    public void saveFallsBackToDefaultsForBlankFieldsAndAppliesTheLimits() {
        grant(ENTITY, "save");
        FormView form = FormView.open(ENTITY);
        form.edit("disposelimit", "800");
        form.click("apisave");
        assertEquals("success:保存成功", last(form));
        assertEquals(800, BusinessDataServiceHelper.loadSingle(1L, ENTITY).get("disposelimit"));
        assertEquals(50000, BusinessDataServiceHelper.loadSingle(1L, ENTITY).get("detaillimit"));
        assertEquals(800, ApiConfig.getDisposeLimit());
        assertEquals(50000, ApiConfig.getDetailLimit());

        // Clearing disposelimit stores 500, while the new detail limit of 70 reaches ApiConfig.
        form.edit("disposelimit", null);
        form.edit("detaillimit", "70");
        form.click("apisave");
        assertEquals(500, BusinessDataServiceHelper.loadSingle(1L, ENTITY).get("disposelimit"));
        assertEquals(70, ApiConfig.getDetailLimit());
    }

    @Test
    public void failedSaveRollsBackAndRefusedPermissionSavesNothing() {
        FormView form = FormView.open(ENTITY);
        // Without the save grant the click gives an error and writes nothing.
        form.click("apisave");
        assertEquals("error:", last(form).substring(0, 6));
        assertNull(BusinessDataServiceHelper.loadSingle(1L, ENTITY));

        grant(ENTITY, "save");
        // With the grant, -1 ends in the system-error message, and row 1 is still absent
        // afterwards.
        form.edit("disposelimit", "-1");
        form.click("apisave");
        assertEquals("error:保存失败,系统异常,请重试！", last(form));
        assertNull(BusinessDataServiceHelper.loadSingle(1L, ENTITY));
    }
}
