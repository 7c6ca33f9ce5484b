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
        assertTrue(clickWithoutSelection("jrx_zdjzwbwgcb", "tbmian", "jrx_wbexport").getTips().isEmpty());
        assertTrue(clickWithoutSelection("jrx_rctzzgcy", "toolbarap", "jrx_exportexcel").getTips().isEmpty());
    }
}
