/*
 * Checks the jrx_xcfylxbb report, which splits a month range's gl_balance amounts into seven fixed
 * cost lines and gives each line's share of the total. Balances are filtered by period, by the
 * department and business type in their assist group, and by accounting table. Which table the
 * construction line uses depends on whether an organisation is chosen. Each test saves balances,
 * sets the range and filters on a newly opened report, and compares "line amount share" strings.
 */
package DravaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

class hnyd_xcfylxbbDataPluginTest {
    private Object feb;
    private Object mar;
    private Object t1;
    private Object t2;
    private Object d1;
    private Object d2;
    private Object listed;
    private Object unlisted;

    @BeforeEach
    void setUp() {
        Host.reset();
        feb = TestData.save("bd_period", "number", "202402");
        mar = TestData.save("bd_period", "number", "202403");
        t1 = TestData.save("bd_accounttable", "number", "0001");
        t2 = TestData.save("bd_accounttable", "number", "0002");
        d1 = TestData.save("bos_adminorg", "number", "D1");
        d2 = TestData.save("bos_adminorg", "number", "D2");
        // A 160401 balance counts on the construction line only with the business type saved here
        // as listed; the unlisted one is ignored.
        listed = TestData.save("bos_assistantdata_detail", "number", "YW004401");
        unlisted = TestData.save("bos_assistantdata_detail", "number", "YW009999");
    }

    /** An assist group with a department and, if given, a business type. */
    private static Object group(Object dept, Object businessType) {
        Object g = TestData.save("gl_assist");
        TestData.save("gl_assist_bd", "hg", g, "asstype", "f000009", "assval", dept);
        if (businessType != null) {
            TestData.save("gl_assist_bd", "hg", g, "asstype", "f000012", "assval", businessType);
        }
        return g;
    }

    private static void balance(String account, Object group, Object period, Object table, double debit, double credit) {
        Object acct = TestData.save("bd_accountview", "number", account);
        TestData.save("gl_balance", "account", acct, "assgrp", group, "period", period,
                "accounttable", table, "debitfor", debit, "creditfor", credit);
    }

    private static DynamicObjectCollection pick(Object pk, String entity) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        c.add(BusinessDataServiceHelper.loadSingle(pk, entity));
        return c;
    }

    private static List<String> rows(FormView rpt) {
        List<String> out = new ArrayList<>();
        for (DynamicObject r : rpt.getReportRows()) {
            out.add(r.getString("jrx_fylx") + " " + r.getString("jrx_je") + " " + r.getString("jrx_zb"));
        }
        return out;
    }

    /**
     * 2024-03-15 to 2024-03-31 lies inside March, so only balances in period 202403 count.
     */
    private FormView query(Object dept, Object org) {
        FormView rpt = Host.open("jrx_xcfylxbb", null);
        rpt.setValue("jrx_beginnyselect", TestData.date("2024-03-15"));
        rpt.setValue("jrx_endnyselect", TestData.date("2024-03-31"));
        rpt.setValue("jrx_bmselect", pick(dept, "bos_adminorg"));
        if (org != null) {
            rpt.setValue("jrx_orgselect", pick(org, "bos_org"));
        }
        rpt.query();
        return rpt;
    }

    @Test
    void sharesOfTheDepartmentsBalancesInThePeriod() {
        Object g1 = group(d1, null);
        // 500101 with debit 300 and credit 100 feeds two lines: the credit 100 goes to 成本, and
        // debit minus credit, 300 - 100 = 200, goes to 在产.
        balance("500101", g1, mar, t1, 300, 100);
        balance("660101", g1, mar, t1, 150, 0);
        balance("660201", g1, mar, t1, 90, 0);
        balance("53010101", g1, mar, t1, 60, 0);
        balance("53010201", g1, mar, t1, 30, 0);
        // without an organisation the construction side takes any accounting table
        balance("160401", group(d1, listed), mar, t2, 270, 0);
        // These four balances are each left out: one for its unlisted business type, one for its
        // February period, one for department d2, and one for a non-construction account in table
        // 0002.
        balance("160401", group(d1, unlisted), mar, t1, 1000, 0);
        balance("500101", g1, feb, t1, 1000, 0);
        balance("660101", group(d2, null), mar, t1, 1000, 0);
        balance("660201", g1, mar, t2, 1000, 0);

        // The total is 100 + 200 + 150 + 90 + 60 + 30 + 270 = 900. Each share is amount over total
        // rounded to two decimals: 100 / 900 gives 11.11% and 270 / 900 gives 30.0%.
        assertEquals(Arrays.asList("成本 100.0 11.11%", "在产 200.0 22.22%", "销售费用 150.0 16.67%",
                "管理费用 90.0 10.0%", "研发-资本化 60.0 6.67%", "研发-费用化 30.0 3.33%", "在建 270.0 30.0%",
                "合计 900.0 100.0%"), rows(query(d1, null)));
    }

    @Test
    void oneOrganisationPicksTheConstructionTableAndNoTotalLeavesSharesBlank() {
        Object org = TestData.save("bos_org", "number", "IAM-0001-XXJS");
        balance("160401", group(d1, listed), mar, t2, 270, 0);
        // With this organisation chosen, the t2 construction balance no longer counts. 500101 with
        // only a credit of 50 gives 成本 50 and 在产 0 - 50 = -50.
        balance("500101", group(d1, null), mar, t1, 0, 50);

        // These amounts sum to zero, so no 合计 row is added and every share is left empty.
        assertEquals(Arrays.asList("成本 50.0 ", "在产 -50.0 ", "销售费用 0.0 ", "管理费用 0.0 ",
                "研发-资本化 0.0 ", "研发-费用化 0.0 ", "在建 0.0 "), rows(query(d1, org)));
    }

    private static FormView months(String begin, String end, String field, Object value) {
        FormView rpt = Host.open("jrx_xcfylxbb", null);
        rpt.setValue("jrx_beginnyselect", TestData.date(begin));
        rpt.setValue("jrx_endnyselect", TestData.date(end));
        rpt.setValue(field, value);
        rpt.query();
        return rpt;
    }

    @Test
    void aClearedDepartmentOrOrganisationChoiceCountsAsNoChoice() {
        balance("660101", group(d1, null), mar, t1, 60, 0);
        balance("660201", group(d2, null), mar, t1, 40, 0);
        List<String> all = Arrays.asList("成本 0.0 0.0%", "在产 0.0 0.0%", "销售费用 60.0 60.0%",
                "管理费用 40.0 40.0%", "研发-资本化 0.0 0.0%", "研发-费用化 0.0 0.0%", "在建 0.0 0.0%",
                "合计 100.0 100.0%");
        // An empty collection acts as no filter, so d1's 60 and d2's 40 both count, for a total of
        // 100.
        assertEquals(all, rows(months("2024-03-01", "2024-03-31", "jrx_bmselect", new DynamicObjectCollection())));
        assertEquals(all, rows(months("2024-03-01", "2024-03-31", "jrx_orgselect", new DynamicObjectCollection())));
    }

    @Test
    void aMonthWithoutAnAccountingPeriodGivesNoRows() {
        balance("660101", group(d1, null), mar, t1, 60, 0);
        // Only the 202402 and 202403 periods exist. A range that starts in January or ends in May
        // reaches a month with no period and yields no rows at all, despite the March balance.
        assertTrue(rows(months("2024-01-01", "2024-03-31", "jrx_bmselect", null)).isEmpty());
        assertTrue(rows(months("2024-03-01", "2024-05-31", "jrx_bmselect", null)).isEmpty());
    }
}
