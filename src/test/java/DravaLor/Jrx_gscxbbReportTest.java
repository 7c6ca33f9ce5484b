/*
 * Checks the jrx_gscxbb report over jrx_gssb bills. A start month, an end month and a chosen set
 * of departments keep only matching entries. Each row shows the month as yyyy-MM text, the
 * department, and the income as a double.
 */
package DravaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.TestData;

class Jrx_gscxbbReportTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void monthRangeAndChosenDepartmentEntriesWithMonthText() {
        Object d1 = TestData.save("bos_adminorg", "name", "D1");
        Object d2 = TestData.save("bos_adminorg", "name", "D2");
        // Saves d1 bills for January through April; February also holds a d2 entry of 250.
        bill("2024-01-01", d1, 100);
        DynamicObject feb = TestData.record("jrx_gssb", "jrx_ny", TestData.date("2024-02-01"));
        TestData.entry(feb, "entryentity", "jrx_gh", "001", "jrx_bm", d1, "jrx_bqsr", 200);
        TestData.entry(feb, "entryentity", "jrx_gh", "002", "jrx_bm", d2, "jrx_bqsr", 250);
        TestData.save(feb);
        bill("2024-03-01", d1, 300);
        bill("2024-04-01", d1, 400);

        FormView report = Host.open("jrx_gscxbb", null);
        report.setValue("jrx_ksny", TestData.date("2024-02-01"));
        report.setValue("jrx_jsny", TestData.date("2024-03-01"));
        DynamicObjectCollection depts = new DynamicObjectCollection();
        depts.add(BusinessDataServiceHelper.loadSingle(d1, "bos_adminorg"));
        // The department filter takes a collection, here holding only d1.
        report.setValue("jrx_bm", depts);
        report.query();

        List<List<Object>> rows = new ArrayList<>();
        for (DynamicObject row : report.getReportRows()) {
            rows.add(Arrays.asList(row.get("jrx_ny"), row.get("jrx_dept"), row.get("jrx_bqsr")));
        }
        // February to March with d1 keeps 200 and 300. January, April and the February d2 entry of
        // 250 are dropped, so both ends of the range count.
        assertEquals(Arrays.asList(Arrays.asList("2024-02", d1, 200.0), Arrays.asList("2024-03", d1, 300.0)), rows);
    }

    /**
     * Saves one bill for the month with a single entry under jrx_gh 001.
     */
    private static void bill(String month, Object dept, double income) {
        TestData.save(TestData.entry(TestData.record("jrx_gssb", "jrx_ny", TestData.date(month)),
                "entryentity", "jrx_gh", "001", "jrx_bm", dept, "jrx_bqsr", income));
    }
}
