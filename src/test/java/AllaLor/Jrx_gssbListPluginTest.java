/*
 * Tests the jrx_gssb list's export item on the tbmian toolbar. One bill holds two entries: a full
 * one for E001 and one for E002 with income only. A second, unselected bill is also saved. The
 * export is expected to open one download URL, built from the client URL, whose workbook holds a
 * title row and one row per entry of the selected bill. A second test checks that the export
 * refuses both no selection and two selected bills.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.TestData.entry;
import static testsupport.TestData.record;
import static testsupport.TestData.save;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.TestData;

class Jrx_gssbListPluginTest {

    private Object zhang;
    private Object li;

    @BeforeEach
    void setUp() {
        Host.reset();
        zhang = save("bos_user", "number", "E001", "name", "张三");
        li = save("bos_user", "number", "E002", "name", "李四");
    }

    /**
     * Saves a bill with one entry whose number and name both come from the given user.
     */
    private Object bill(Object user, String idCard, int income) {
        DynamicObject bill = record("jrx_gssb");
        entry(bill, "entryentity", "jrx_gh", user, "jrx_xm", user, "jrx_zzhm", idCard, "jrx_bqsr", income);
        return save(bill);
    }

    @Test
    void exportWritesTheSelectedBillsEntriesAndOpensTheDownloadUrl() throws Exception {
        DynamicObject bill = record("jrx_gssb");
        entry(bill, "entryentity", "jrx_gh", zhang, "jrx_xm", zhang, "jrx_zzhm", "110101199001011234",
                "jrx_bqsr", 10000, "jrx_jbylbx", 800, "jrx_jbylbx1", 200, "jrx_sybxf", 50,
                "jrx_gsbxf", 30, "jrx_sybxf1", 20, "jrx_zfgjj", 1200);
        entry(bill, "entryentity", "jrx_gh", li, "jrx_xm", li, "jrx_zzhm", "110101199202025678", "jrx_bqsr", 8000);
        Object pk = save(bill);
        // This other bill for li is never selected; its entry must not reach the file, as the row
        // count of 3 confirms.
        bill(li, "other", 1);
        // The client URL becomes the prefix of the download URL checked below.
        Host.setClientUrl("http://localhost:9090/app");

        FormView list = Host.open("jrx_gssb", null);
        list.selectRows(pk);
        list.clickItem("tbmian", "jrx_export");

        assertEquals(Arrays.asList("http://localhost:9090/app/attachment/download.do?path=/gssbpz/个税申报凭证.xlsx"),
                list.getOpenedUrls());
        List<List<String>> rows = TestData.xlsxRows(list.getOpenedUrls().get(0));
        // Three rows: the title row plus the two entries of the selected bill.
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList("工号", "姓名", "证照类型", "证照号码", "本期收入", "本期免税收入", "基本养老保险费",
                "基本医疗保险费", "失业保险费", "工伤保险费", "生育保险费", "住房公积金"), rows.get(0).subList(0, 12));
        // The title row runs to at least index 23, with the remark column there.
        assertEquals("备注", rows.get(0).get(23));
        // Whole amounts print without decimals, and the id type column is filled for every row
        // though no entry field sets it.
        assertEquals(Arrays.asList("E001", "张三", "身份证", "110101199001011234", "10000", "", "800", "200",
                "50", "30", "20", "1200"), rows.get(1).subList(0, 12));
        // Amounts not set on the entry come out as empty cells.
        assertEquals(Arrays.asList("E002", "李四", "身份证", "110101199202025678", "8000", "", "", "", "", "", "", ""),
                rows.get(2).subList(0, 12));
    }

    @Test
    void exportNeedsExactlyOneSelectedBill() {
        Object first = bill(zhang, "a", 1);
        Object second = bill(li, "b", 2);
        FormView list = Host.open("jrx_gssb", null);

        // With nothing selected and then with two bills selected, each click adds one tip and
        // opens no URL.
        list.clickItem("tbmian", "jrx_export");
        list.selectRows(first, second);
        list.clickItem("tbmian", "jrx_export");

        assertEquals(Arrays.asList("请选择一条数据!", "只能选择一张个税申报单据导出!"), list.getTips());
        assertTrue(list.getOpenedUrls().isEmpty());
    }
}
