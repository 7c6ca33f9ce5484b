/*
 * Checks the income, cost and profit report and its drill-down. setUp builds three assist groups,
 * each pairing a project with a department. It saves gl_balance rows per account and group, which
 * feed the profit report, and gl_voucher entries with business dates, which feed the detail
 * report. The profit report sums balances into income, cost and profit per project and department.
 * Clicking an amount opens the detail report filtered on that row's project, department and fee.
 */
package DravaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.TestData;

/** Income, cost and profit report (jrx_srcblrbb) and the expense detail report it opens (jrx_fymxb). */
class ProfitAndExpenseReportTest {
    private Object period;
    private Object table;
    private Object d1;
    private Object d2;
    private Object p1;
    private Object p2;

    @BeforeEach
    void setUp() {
        Host.reset();
        // Every balance is saved in this period. A test adds 202401 when its date range reaches
        // 2024.
        period = TestData.save("bd_period", "number", "202301");
        table = TestData.save("bd_accounttable", "number", "0001");
        Object otherTable = TestData.save("bd_accounttable", "number", "0002");
        Object income = TestData.save("bd_accountview", "number", "6001", "accounttable", table);
        Object travel = TestData.save("bd_accountview", "number", "500102", "accounttable", table);
        Object outsourced = TestData.save("bd_accountview", "number", "500123", "accounttable", table);
        d1 = TestData.save("bos_adminorg", "name", "D1");
        d2 = TestData.save("bos_adminorg", "name", "D2");
        p1 = TestData.save("jrx_projectinfo", "name", "P1", "number", "XM1", "jrx_class", "A", "jrx_org", d1);
        p2 = TestData.save("jrx_projectinfo", "name", "P2", "number", "XM2", "jrx_class", "A", "jrx_org", d1);
        // Each group stores the project under asstype f000023 and the department under f000009. A
        // balance or voucher is traced back to its project and department through these rows.
        Object g11 = group(p1, d1);
        Object g12 = group(p1, d2);
        Object g21 = group(p2, d1);
        balance(income, g11, 1000, table);
        balance(outsourced, g11, 300, table);
        balance(travel, g11, 100, table);
        // This 50 sits in table 0002 and is left out, so p1 with d1 shows 100 in jrx_clf, not 150.
        balance(travel, g11, 50, otherTable);
        balance(income, g12, 800, table);
        balance(income, g21, 500, table);
        balance(outsourced, g21, 400, table);
        voucher("2024-01-10", income, g11, 1000);
        voucher("2024-01-12", income, g12, 800);
        voucher("2024-02-20", income, g12, 40);
        voucher("2024-01-15", income, g21, 500);
        voucher("2024-01-20", travel, g11, 70);
        voucher("2024-03-05", travel, g11, 80);
        voucher("2024-03-06", outsourced, g11, 90);
        voucher("2024-02-10", travel, g12, 30);
        voucher("2024-02-15", travel, g21, 60);
    }

    @Test
    void profitPerProjectAndDepartmentOrderedByProfit() {
        FormView report = Host.open("jrx_srcblrbb", null);
        assertTrue(report.query());

        List<List<Object>> rows = new ArrayList<>();
        for (DynamicObject r : report.getReportRows()) {
            rows.add(Arrays.asList(r.get("jrx_xmh"), r.get("jrx_ssbm"), r.get("jrx_srhj"), r.get("jrx_wbcb"),
                    r.get("jrx_clf"), r.get("jrx_cbhj"), r.get("jrx_lr"), r.get("jrx_lrlbfb")));
        }
        // Rows come highest profit first. For p1 with d1, cost is 300 + 100 = 400, profit 1000 -
        // 400 = 600, and 600 / 1000 = 60.0%. p1 with d2 has no cost, giving 800 and 100.0%. p2
        // with d1 gives 500 - 400 = 100 and 20.0%.
        assertEquals(Arrays.asList(
                Arrays.asList(p1, d2, 800.0, 0.0, 0.0, 0.0, 800.0, "100.0%"),
                Arrays.asList(p1, d1, 1000.0, 300.0, 100.0, 400.0, 600.0, "60.0%"),
                Arrays.asList(p2, d1, 500.0, 400.0, 0.0, 400.0, 100.0, "20.0%")), rows);
    }

    @Test
    void startAfterEndIsRefusedAndClearsDates() {
        FormView report = Host.open("jrx_srcblrbb", null);
        report.setValue("jrx_startdateselect", TestData.date("2024-03-01"));
        report.setValue("jrx_enddateselect", TestData.date("2024-02-01"));

        // A start date after the end date makes query return false, shows the tip, clears both
        // date fields and produces no rows.
        assertFalse(report.query());
        assertEquals(Collections.singletonList("查询期间截止日期应不早于查询期间开始日期!"), report.getTips());
        assertNull(report.getValue("jrx_startdateselect"));
        assertNull(report.getValue("jrx_enddateselect"));
        assertTrue(report.getReportRows().isEmpty());
    }

    @Test
    void clickOnIncomeOpensDetailOfThatProjectAndDepartmentInTheReportsDates() {
        TestData.save("bd_period", "number", "202401");
        FormView report = Host.open("jrx_srcblrbb", null);
        report.setValue("jrx_startdateselect", TestData.date("2023-01-01"));
        report.setValue("jrx_enddateselect", TestData.date("2024-01-31"));
        report.query();
        // Row 0 is p1 with d2, and a click on its income amount opens jrx_fymxb.
        report.clickHyperLink("jrx_srhj", 0);

        FormView detail = report.getShownForms().get(0);
        assertEquals("jrx_fymxb", detail.getFormShowParameter().getFormId());
        // Only d2's 800 voucher of 2024-01-12 falls within the report's range ending 2024-01-31.
        // The 40 of 2024-02-20 for the same group is outside it, and the 1000 belongs to d1.
        assertEquals(Collections.singletonList(Arrays.asList(p1, 800.0, "2024-01")), detailRows(detail));
        assertEquals("收入", detail.getColumnCaptions().get("jrx_dtl"));
    }

    @Test
    void secondClickHandsOnItsOwnRowAndLeavesTheReportsFilterAsItWas() {
        FormView report = Host.open("jrx_srcblrbb", null);
        report.query();
        report.clickHyperLink("jrx_srhj", 0);
        // Row 2 is p2 with d1; clicking its jrx_clf amount passes the fee name 差旅费.
        report.clickHyperLink("jrx_clf", 2);

        FilterInfo second = ((ReportShowParameter) report.getShownForms().get(1).getFormShowParameter()).getQueryParam().getFilter();
        assertEquals(p2, second.getValue("jrx_xmhselect"));
        assertEquals(d1, second.getValue("jrx_bmselect"));
        assertEquals("差旅费", second.getValue("jrx_fymcselect"));
        // Each click builds its own filter for the detail form, and the report list's filter stays
        // empty after both clicks.
        assertTrue(report.<ReportList>getControl("reportlistap").getQueryParam().getFilter().getFilterItems().isEmpty());
    }

    @Test
    void expenseDetailWithoutFeeNameShowsNoRows() {
        FormView detail = Host.open("jrx_fymxb", null);
        // With no fee name, the query still succeeds but returns no rows.
        assertTrue(detail.query());
        assertTrue(detail.getReportRows().isEmpty());
    }

    @Test
    void expenseDetailHasNoRowsForProjectOrDepartmentWithoutAssistRows() {
        TestData.save("jrx_projectinfo", "name", "P3", "number", "XM3", "jrx_class", "A", "jrx_org", d1);
        FormView detail = Host.open("jrx_fymxb", null);
        detail.setValue("jrx_fymcselect", "收入");
        detail.query();
        // With only the fee name set, all four income vouchers appear across both departments. P3
        // has no assist rows and contributes nothing.
        assertEquals(Arrays.asList(Arrays.asList(p1, 1000.0, "2024-01"), Arrays.asList(p1, 800.0, "2024-01"),
                Arrays.asList(p1, 40.0, "2024-02"), Arrays.asList(p2, 500.0, "2024-01")), detailRows(detail));

        detail.setValue("jrx_xmhselect", BusinessDataServiceHelper.loadSingle(p1, "jrx_projectinfo"));
        // D3 has no gl_assist_bd rows, so no group pairs p1 with D3 and the detail is empty.
        detail.setValue("jrx_bmselect", BusinessDataServiceHelper.loadSingle(TestData.save("bos_adminorg", "name", "D3"), "bos_adminorg"));
        detail.query();
        assertTrue(detail.getReportRows().isEmpty());
    }

    @Test
    void expenseDetailOfFeeInPeriodCaptionedWithFeeName() {
        FormView detail = Host.open("jrx_fymxb", null);
        detail.setValue("jrx_xmhselect", BusinessDataServiceHelper.loadSingle(p1, "jrx_projectinfo"));
        detail.setValue("jrx_fymcselect", "差旅费");
        detail.setValue("jrx_startdateselect", TestData.date("2024-02-01"));
        detail.setValue("jrx_enddateselect", TestData.date("2024-03-31"));
        detail.query();

        // p1's travel vouchers from February to March, across both departments: 30 from d2 on
        // 2024-02-10 and 80 from d1 on 2024-03-05. The January 70 and the outsourced 90 are left
        // out.
        assertEquals(Arrays.asList(Arrays.asList(p1, 30.0, "2024-02"), Arrays.asList(p1, 80.0, "2024-03")), detailRows(detail));
        assertEquals("差旅费", detail.getColumnCaptions().get("jrx_dtl"));
    }

    private static List<List<Object>> detailRows(FormView detail) {
        List<List<Object>> rows = new ArrayList<>();
        for (DynamicObject r : detail.getReportRows()) {
            rows.add(Arrays.asList(r.get("jrx_xmh"), r.get("jrx_dtl"), r.get("jrx_ny")));
        }
        return rows;
    }

    private static Object group(Object project, Object dept) {
        Object g = TestData.save("gl_assist");
        TestData.save("gl_assist_bd", "hg", g, "asstype", "f000023", "assval", project);
        TestData.save("gl_assist_bd", "hg", g, "asstype", "f000009", "assval", dept);
        return g;
    }

    /**
     * Each balance has a zero debit, the given credit, and period 202301.
     */
    private void balance(Object account, Object group, double credit, Object accountTable) {
        TestData.save("gl_balance", "account", account, "assgrp", group, "debitfor", 0, "creditfor", credit,
                "period", period, "accounttable", accountTable);
    }

    /**
     * Each voucher holds one entry whose local credit is the amount, dated by the business date.
     */
    private static void voucher(String date, Object account, Object group, double credit) {
        TestData.save(TestData.entry(TestData.record("gl_voucher", "bizdate", TestData.date(date)),
                "entries", "account", account, "assgrp", group, "creditlocal", credit));
    }
}
