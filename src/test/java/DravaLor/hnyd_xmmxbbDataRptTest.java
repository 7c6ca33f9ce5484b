/*
 * Checks the jrx_xmmxbb report, which pairs month-range sums of gl_balance debits per project and
 * department with hours from jrx_rtd time reports. setUp saves periods, one account table, two
 * projects of classes A and B, two departments, balances linked to assistance groups, and three
 * time-report bills. report opens the form with begin and end months, and query adds one optional
 * filter and asserts success. rows renders each report row as a pipe-joined key, and expect
 * replaces the P1, P2, D1 and D2 placeholders with the saved ids.
 */
package DravaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.TestData;

class hnyd_xmmxbbDataRptTest {
    private Object p1;
    private Object p2;
    private Object d1;
    private Object d2;

    @BeforeEach
    void setUp() {
        Host.reset();
        // No 202401 or 202405 period is saved; aMonthWithoutAnAccountingPeriodGivesNoRows relies
        // on these gaps.
        TestData.save("bd_period", "number", "202301");
        Object feb = TestData.save("bd_period", "number", "202402");
        Object mar = TestData.save("bd_period", "number", "202403");
        TestData.save("bd_period", "number", "202404");
        Object t1 = TestData.save("bd_accounttable", "number", "0001");
        // This business type is attached to one balance group only.
        Object listed = TestData.save("bos_assistantdata_detail", "number", "YW004401");
        p1 = TestData.save("jrx_projectinfo", "name", "项目一", "jrx_class", "A");
        p2 = TestData.save("jrx_projectinfo", "name", "项目二", "jrx_class", "B");
        d1 = TestData.save("bos_adminorg", "number", "D1");
        d2 = TestData.save("bos_adminorg", "number", "D2");
        Object g1 = group(p1, d1, null);
        balance("500101", g1, mar, t1, 100);
        balance("53010101", g1, mar, t1, 60);
        // Project one's expected 200.0 is 100 + 60 + this 40. The 1000 on the same account below,
        // in a group without this business type, is not in it, and neither is the February 1000.
        balance("160401", group(p1, d1, listed), mar, t1, 40);
        balance("160401", g1, mar, t1, 1000);
        balance("500101", g1, feb, t1, 1000);
        // Expected as the department-one row with project 0 and 80.0; the 30 below becomes the row
        // with an empty name.
        balance("660101", g1, mar, t1, 80);
        balance("660201", g1, mar, t1, 30);
        balance("500101", group(p2, d2, null), mar, t1, 50);
        // Values come in project, jrx_ls, jrx_rt triples. The 2.5 and 1.0 give project one's 3.5,
        // and the 1.5 line shows on the 销售费用 row.
        rtd("C", d1, p1, "研发", 2.5, p1, "销售", 1.5, p1, "研发", 1.0);
        // This bill has status A, and its 100 hours are absent from the expected 3.5.
        rtd("A", d1, p1, "研发", 100.0);
        rtd("C", d2, p2, "研发", 2.0);
    }

    private static Object group(Object project, Object dept, Object businessType) {
        // Each non-null value becomes a gl_assist_bd row, linked to the group through hg and keyed
        // by the asstype code at its position.
        Object g = TestData.save("gl_assist");
        TestData.save("gl_assist_bd", "hg", g, "asstype", "f000023", "assval", project);
        TestData.save("gl_assist_bd", "hg", g, "asstype", "f000009", "assval", dept);
        if (businessType != null) {
            TestData.save("gl_assist_bd", "hg", g, "asstype", "f000012", "assval", businessType);
        }
        return g;
    }

    private static void balance(String account, Object group, Object period, Object table, double debit) {
        // A new account record is saved on every call, so a repeated number gives separate records
        // that share the number.
        Object acct = TestData.save("bd_accountview", "number", account);
        TestData.save("gl_balance", "account", acct, "assgrp", group, "period", period,
                "accounttable", table, "debitfor", debit, "creditfor", 0d);
    }

    /** A time-report bill of March 2024; lines are project, jrx_ls, jrx_rt triples. */
    private static void rtd(String status, Object dept, Object... lines) {
        DynamicObject bill = TestData.record("jrx_rtd", "billstatus", status, "jrx_bm", dept,
                "jrx_ny", TestData.date("2024-03-01"));
        // lines must hold a multiple of three values, otherwise lines[i + 2] runs past the end of
        // the array.
        for (int i = 0; i < lines.length; i += 3) {
            TestData.entry(bill, "entryentity", "jrx_xmh", lines[i], "jrx_ls", lines[i + 1], "jrx_rt", lines[i + 2]);
        }
        TestData.save(bill);
    }

    private static FormView report(String begin, String end) {
        FormView rpt = Host.open("jrx_xmmxbb", null);
        // A null month leaves the field empty, which bothMonthsAreRequiredAndInOrder needs.
        rpt.setValue("jrx_beginnyselect", begin == null ? null : TestData.date(begin));
        rpt.setValue("jrx_endnyselect", end == null ? null : TestData.date(end));
        return rpt;
    }

    private static Set<String> rows(FormView rpt) {
        Set<String> out = new HashSet<>();
        for (DynamicObject r : rpt.getReportRows()) {
            // getLong turns an absent project into 0, which is why the expense rows read 0.
            out.add(r.getLong("jrx_xmh") + "|" + r.getString("jrx_xmmc") + "|" + r.getLong("jrx_ssbm") + "|"
                    + r.getString("jrx_classs") + "|" + r.getString("jrx_rt") + "|" + r.getString("jrx_fpcb"));
        }
        return out;
    }

    private static DynamicObjectCollection pick(Object pk, String entity) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        // Wraps one loaded record as the multi-select value of a project or department filter.
        c.add(BusinessDataServiceHelper.loadSingle(pk, entity));
        return c;
    }

    private static Set<String> query(String field, Object value) {
        // Every filtered query covers March and April 2024.
        FormView rpt = report("2024-03-01", "2024-04-30");
        if (field != null) {
            rpt.setValue(field, value);
        }
        assertTrue(rpt.query());
        return rows(rpt);
    }

    private Set<String> expect(String... rows) {
        Set<String> out = new HashSet<>();
        for (String r : rows) {
            // The placeholders let the expected keys be written before the ids are known.
            out.add(r.replace("P1", String.valueOf(p1)).replace("P2", String.valueOf(p2))
                    .replace("D1", String.valueOf(d1)).replace("D2", String.valueOf(d2)));
        }
        return out;
    }

    @Test
    void projectSalesAndManagementRowsOfTheMonths() {
        assertEquals(expect("P1|项目一|D1|A|3.5|200.0", "0|销售费用|D1||1.5|80.0", "0||D1||0.0|30.0",
                "P2|项目二|D2|B|2.0|50.0"), query(null, null));
    }

    @Test
    void classProjectAndDepartmentChoicesFilterTheRows() {
        // The project filter drops the department-level expense rows, while the department filter
        // keeps every D1 row.
        assertEquals(expect("P2|项目二|D2|B|2.0|50.0"), query("jrx_classselect", "B"));
        assertEquals(expect("P1|项目一|D1|A|3.5|200.0"), query("jrx_xmhselect", pick(p1, "jrx_projectinfo")));
        assertEquals(expect("P1|项目一|D1|A|3.5|200.0", "0|销售费用|D1||1.5|80.0", "0||D1||0.0|30.0"),
                query("jrx_bmselect", pick(d1, "bos_adminorg")));
    }

    @Test
    void bothMonthsAreRequiredAndInOrder() {
        FormView rpt = report("2024-03-01", null);
        assertFalse(rpt.query());
        // A missing month stops the query with a single tip and no rows.
        assertEquals(Collections.singletonList("开始年月和结束年月必填"), rpt.getTips());
        assertTrue(rpt.getReportRows().isEmpty());

        rpt = report("2024-04-01", "2024-03-31");
        assertFalse(rpt.query());
        assertEquals(Collections.singletonList("结束年月应不早于开始年月"), rpt.getTips());
        // Both months are cleared when the end month comes before the begin month.
        assertNull(rpt.getValue("jrx_beginnyselect"));
        assertNull(rpt.getValue("jrx_endnyselect"));
        assertTrue(rpt.getReportRows().isEmpty());
    }

    @Test
    void aClearedProjectOrDepartmentChoiceCountsAsNoChoice() {
        Set<String> all = query(null, null);
        // An empty selection must give the same rows as no selection at all.
        assertEquals(all, query("jrx_xmhselect", new DynamicObjectCollection()));
        assertEquals(all, query("jrx_bmselect", new DynamicObjectCollection()));
    }

    @Test
    void aMonthWithoutAnAccountingPeriodGivesNoRows() {
        FormView rpt = report("2024-01-01", "2024-03-31");
        // query still succeeds, but a range touching January or May 2024, which have no periods,
        // yields no rows.
        assertTrue(rpt.query());
        assertTrue(rpt.getReportRows().isEmpty());
        rpt = report("2024-03-01", "2024-05-31");
        assertTrue(rpt.query());
        assertTrue(rpt.getReportRows().isEmpty());
    }
}
