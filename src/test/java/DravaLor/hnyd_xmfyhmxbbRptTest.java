/*
 * Checks that the report forms jrx_xmfyhmxbb and jrx_xmzgmxbb give the same per-project, per-fee
 * sums from jrx_xmcbfp allocation entries. setUp resets the Host and saves two projects and two
 * fees. It also saves a March record whose four entries share one category, and a May record with
 * another category. Each test opens a form, sets a date or category filter and calls query. It
 * then compares the rows, flattened by rows into "project fee amount" strings, with expected.
 */
package DravaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.TestData;

/** Both report forms run the same allocation sums; each gets one query. */
class hnyd_xmfyhmxbbRptTest {
    /**
     * Kept as fields because the expected strings embed these saved ids.
     */
    private Object f1;
    private Object f2;

    @BeforeEach
    void setUp() {
        // Clears saved data so records from an earlier test never add to the sums.
        Host.reset();
        Object p1 = TestData.save("jrx_projectinfo", "name", "项目一");
        Object p2 = TestData.save("jrx_projectinfo", "name", "项目二");
        f1 = TestData.save("jrx_fee", "name", "差旅");
        f2 = TestData.save("jrx_fee", "name", "材料");
        DynamicObject march = TestData.record("jrx_xmcbfp", "jrx_ny", TestData.date("2024-03-01"));
        TestData.entry(march, "entryentity", "jrx_xm1", p1, "jrx_fyx", f1, "jrx_je", 100, "jrx_fyleix", "科研类资本化");
        // This is the second project-one, fee-one entry; with the 100 above it gives the single
        // 150 row in expected.
        TestData.entry(march, "entryentity", "jrx_xm1", p1, "jrx_fyx", f1, "jrx_je", 50, "jrx_fyleix", "科研类资本化");
        TestData.entry(march, "entryentity", "jrx_xm1", p1, "jrx_fyx", f2, "jrx_je", 30, "jrx_fyleix", "科研类资本化");
        TestData.entry(march, "entryentity", "jrx_xm1", p2, "jrx_fyx", f1, "jrx_je", 20, "jrx_fyleix", "科研类资本化");
        TestData.save(march);
        DynamicObject may = TestData.record("jrx_xmcbfp", "jrx_ny", TestData.date("2024-05-01"));
        // This entry has amount 999 and a different category, so any report row showing it means
        // the date or category filter was ignored.
        TestData.save(TestData.entry(may, "entryentity", "jrx_xm1", p1, "jrx_fyx", f1, "jrx_je", 999, "jrx_fyleix", "销售"));
    }

    private Set<String> expected() {
        return new HashSet<>(Arrays.asList("项目一 " + f1 + " 150", "项目一 " + f2 + " 30", "项目二 " + f1 + " 20"));
    }

    private static Set<String> rows(FormView rpt) {
        Set<String> out = new HashSet<>();
        for (DynamicObject r : rpt.getReportRows()) {
            // Each row must carry the March 1 month of the record it came from.
            assertEquals(TestData.date("2024-03-01"), r.getDate("jrx_xmjsrq"));
            // intValue drops any fraction, so the key compares whole amounts only.
            out.add(r.getString("jrx_xmmc") + " " + r.getString("jrx_fyx") + " " + r.getBigDecimal("jrx_je").intValue());
        }
        return out;
    }

    @Test
    void costSummaryFormSumsEntriesPerProjectAndFeeWithinTheDates() {
        FormView rpt = Host.open("jrx_xmfyhmxbb", null);
        rpt.setValue("jrx_startdateselect", TestData.date("2024-03-01"));
        // The range ends on April 30, which leaves out the May record.
        rpt.setValue("jrx_enddateselect", TestData.date("2024-04-30"));
        rpt.query();
        assertEquals(expected(), rows(rpt));
    }

    @Test
    void estimateFormSumsEntriesPerProjectAndFeeOfTheCategory() {
        FormView rpt = Host.open("jrx_xmzgmxbb", null);
        // Only the category is set, so the May entry is kept out by its category alone.
        rpt.setValue("jrx_xmlbselect", "科研类资本化");
        rpt.query();
        assertEquals(expected(), rows(rpt));
    }

    @Test
    void bothFormsKeepOnlyTheInvestmentCategoryWhenItIsChosen() {
        Object p3 = TestData.save("jrx_projectinfo", "name", "项目三");
        DynamicObject june = TestData.record("jrx_xmcbfp", "jrx_ny", TestData.date("2024-06-01"));
        // A June entry of a third project in the investment category; both forms must return only
        // this row and none of the March entries.
        TestData.save(TestData.entry(june, "entryentity", "jrx_xm1", p3, "jrx_fyx", f2, "jrx_je", 70, "jrx_fyleix", "投资类资本化"));
        for (String form : Arrays.asList("jrx_xmfyhmxbb", "jrx_xmzgmxbb")) {
            FormView rpt = Host.open(form, null);
            rpt.setValue("jrx_xmlbselect", "投资类资本化");
            rpt.query();
            Set<String> out = new HashSet<>();
            for (DynamicObject r : rpt.getReportRows()) {
                out.add(r.getString("jrx_xmmc") + " " + r.getString("jrx_fyx") + " " + r.getBigDecimal("jrx_je").intValue());
            }
            // The form id is the failure message, so a failure names the form that gave the wrong
            // rows.
            assertEquals(new HashSet<>(Arrays.asList("项目三 " + f2 + " 70")), out, form);
        }
    }
}
