/*
 * Checks the guards of the voucher export buttons on several carry-over lists. A click with no
 * selection, or with audited and saved bills selected together, must open no file. The tests also
 * record which lists show a tip.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import testsupport.TestData;

class VoucherExportRulesTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    /**
     * Saves one unaudited bill so the list is not empty, then clicks without selecting anything.
     * It asserts that no URL was opened and returns the view so callers can read its tips.
     */
    private static FormView clickWithoutSelection(String entity, String toolbar, String item) {
        TestData.save(entity, "billno", "X1", "billstatus", "A");
        FormView list = Host.open(entity, null);
        list.clickItem(toolbar, item);
        assertTrue(list.getOpenedUrls().isEmpty(), entity);
        return list;
    }

    @Test
    void exportWithoutSelectedBillWritesNothing() {
        String tip = "请选择要执行导出的单据！";
        assertEquals(Collections.singletonList(tip), clickWithoutSelection("jrx_jzqtxmcb", "tbmian", "jrx_export").getTips());
        assertEquals(Collections.singletonList(tip), clickWithoutSelection("jrx_jshtzzzzgcy", "tbmian", "jrx_export").getTips());
        // These two lists refuse silently: no file and no tip.
        assertTrue(clickWithoutSelection("jrx_zdjzwbwgcb", "tbmian", "jrx_wbexport").getTips().isEmpty());
        assertTrue(clickWithoutSelection("jrx_rctzzgcy", "toolbarap", "jrx_exportexcel").getTips().isEmpty());
    }

    private static FormView exportWithUnauditedBill(String entity) {
        // Both bills share one project and one month, so they differ only in billstatus, C against
        // A. It is this mixed selection that gets the tip.
        Object project = new VoucherData.Project(entity, "B").id;
        Object audited = TestData.save(entity, "billno", "X1", "billstatus", "C", "jrx_project", project,
                "jrx_yearmon", TestData.date("2024-03-15"));
        Object saved = TestData.save(entity, "billno", "X2", "billstatus", "A", "jrx_project", project,
                "jrx_yearmon", TestData.date("2024-03-15"));
        FormView list = Host.open(entity, null);
        list.selectRows(audited, saved);
        list.clickItem("tbmian", "jrx_export");
        assertTrue(list.getOpenedUrls().isEmpty(), entity);
        return list;
    }

    @Test
    void exportWithUnauditedBillShowsTipAndWritesNothing() {
        String tip = "选择的单据数据不对，请重新选择！";
        assertEquals(Collections.singletonList(tip), exportWithUnauditedBill("jrx_jzqtxmcb").getTips());
        assertEquals(Collections.singletonList(tip), exportWithUnauditedBill("jrx_jshtzzzzgcy").getTips());
    }
}
