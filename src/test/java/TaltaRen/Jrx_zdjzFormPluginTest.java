/*
 * Drives the jrx_zdjz carry-over dialog from four lists, with one test per jzcblx branch plus a
 * shared no-data case. carryOver opens a list, clicks its toolbar item and takes the first shown
 * form. It then sets that form's month to 2024-03-18 and presses btnok. assertCarried checks the
 * closed dialog, its returned count, and the parent's message and rows. Fixture helpers save
 * periods, projects, assistance groups, balances, contracts, approvals and vouchers. rows and k
 * turn saved bills into sets of normalized keys, so expected and stored values compare as text.
 */
package TaltaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import testsupport.TestData;

/** Carry-over dialog jrx_zdjz opened from the four carry-over lists, one branch per jzcblx. */
class Jrx_zdjzFormPluginTest {

    /**
     * Holds account records by number, so every use of one number within a test shares a record;
     * setUp clears it because Host.reset drops the saved records.
     */
    private final Map<String, Object> accounts = new HashMap<>();
    /**
     * The single account table that every balance row points to.
     */
    private Object table;

    @BeforeEach
    void setUp() {
        Host.reset();
        accounts.clear();
        table = TestData.save("bd_accounttable", "number", "0001");
    }

    @Test
    void jzcblx1SavesOneBillPerClassAProjectWithRevenueAndCostEntries() {
        Object mar = period("202403");
        Object feb = period("202402");
        Object p = project("P1", "A", null);
        Object d1 = TestData.save("bos_adminorg", "name", "一部");
        Object d2 = TestData.save("bos_adminorg", "name", "二部");
        Object t1 = TestData.save("bos_assistantdata_detail", "name", "原材料");
        Object g1 = assist(p, d1, t1);
        balance(mar, "600101", g1, 0, 100);
        // The two March credits on one group add up to the single 150 entry.
        balance(mar, "600101", g1, 0, 50);
        // No business type is given here, so the entry's jrx_ywlx is expected to be empty.
        balance(mar, "600102", assist(p, d2, null), 0, 30);
        balance(feb, "600101", g1, 0, 1000);
        // This is revenue of a class B project; only the class A project gets a bill, hence the
        // count of 1.
        balance(mar, "600101", assist(project("Q1", "B", null), d1, t1), 0, 70);
        // February rows stay out, so of the 500101 debits only March's 30 is expected.
        balance(feb, "500101", g1, 80, 0);
        balance(mar, "500101", g1, 30, 0);
        // This 999 on 500123 has no entry in the expected set.
        balance(mar, "500123", g1, 999, 0);

        FormView dialog = carryOver("jrx_jzqtxmcb", "tbmian", "jrx_jzqtxmcb");

        assertCarried(dialog, 1, "生成结转其他项目成本单据: '1'张，结转外包外购成本成功！");
        // The entries carry 2024-03-01 even though the dialog date was March 18.
        assertEquals(set(k(p, "2024-03-01", acc("600101"), d1, t1, 150), k(p, "2024-03-01", acc("600102"), d2, "", 30),
                k(p, "2024-03-01", acc("500101"), d1, t1, 30)),
                rows("jrx_jzqtxmcb", "jrx_project,jrx_yearmon,entryentity.jrx_account,entryentity.jrx_dept,"
                        + "entryentity.jrx_ywlx,entryentity.jrx_amount"));
    }

    @Test
    void jzcblx1ProjectNettingWithinACentGetsNoBillAndDialogStaysOpen() {
        Object mar = period("202403");
        Object g = assist(project("P1", "A", null), TestData.save("bos_adminorg", "name", "一部"), null);
        balance(mar, "600101", g, 0, 100);
        // 100 minus 99.996 leaves 0.004, which is under one cent, so the project nets to nothing.
        balance(mar, "600101", g, 0, -99.996);

        FormView dialog = carryOver("jrx_jzqtxmcb", "tbmian", "jrx_jzqtxmcb");

        assertFalse(dialog.isClosed());
        assertEquals(Collections.emptyList(), dialog.getTips());
        assertEquals(Collections.emptyList(), dialog.getParent().getSuccessMessages());
        // No bill is saved, and no tip or success message is shown.
        assertEquals(0, QueryServiceHelper.query("jrx_jzqtxmcb", "id", null).size());
    }

    @Test
    void jzcblx0SavesOutsourcedAndPurchasedCarryOverFromContractsBudgetAndHistory() {
        Object mar = period("202403");
        Object feb = period("202402");
        Object p = project("P1", "A", null);
        Object g = assist(p, null, null);
        balance(mar, "600101", g, 0, 10000);
        balance(feb, "600103", g, 0, 20000);
        balance(feb, "500123", g, 0, 2000);
        balance(feb, "500124", g, 0, 1000);
        // This balance belongs to a class B project and adds nothing to the expected amounts.
        balance(mar, "600101", assist(project("Q1", "B", null), null, null), 0, 500);
        TestData.save("jrx_financialhistorydata", "jrx_project", p, "jrx_beforeyearwgamount", 5000.0,
                "jrx_beforeyearwbamount", 30000.0, "jrx_forwardwbamount", 3000.0, "jrx_forwardwgamount", 0.0);
        Object v13 = TestData.save("bd_taxrate", "number", "V13");
        Object v6 = TestData.save("bd_taxrate", "number", "V6");
        DynamicObject contract = TestData.record("jrx_contractinfo", "number", "HT1",
                "jrx_csort", TestData.save("jrx_contractsort", "number", "01"), "jrx_projectno", p);
        TestData.entry(contract, "jrx_contracttax", "jrx_taxrate", v13, "jrx_sumnotax", 60000.0);
        // Two tax lines on one contract give two entry rows, and the header amounts repeat on each
        // queried row.
        TestData.save(TestData.entry(contract, "jrx_contracttax", "jrx_taxrate", v6, "jrx_sumnotax", 100000.0));
        Object wb = TestData.save("jrx_subject", "name", "外包成本");
        Object wg = TestData.save("jrx_subject", "name", "商品成本（含外购材料费）");
        approval(true, wb, wg, 40000.0, 24000.0);
        // This approval is not the newest, and its costs of 1 are not used: the expected figures
        // use 40000 and 24000.
        approval(false, wb, wg, 1.0, 1.0);

        FormView dialog = carryOver("jrx_zdjzwbwgcb", "tbmian", "jrx_autocarryover");

        assertCarried(dialog, 1, "生成结转外包外购成本单据: '1'张，结转外包外购成本成功！");
        // outsourced 50000 / 100000 * 40000 - 5000; purchased 15000 / 60000 * 24000 - 1000
        assertEquals(set(k(p, "2024-03-01", 15000, 5000, "HT1", 60000, v13), k(p, "2024-03-01", 15000, 5000, "HT1", 100000, v6)),
                rows("jrx_zdjzwbwgcb", "jrx_xm,jrx_ny,jrx_bqjzwbcb,jrx_bqjzwgcb,"
                        + "jrx_entryentity1.jrx_htno,jrx_entryentity1.jrx_htje,jrx_entryentity1.jrx_sl"));
    }

    @Test
    void jzcblx3SavesUnionOfPayableAndCostRowsForProjectsSettledInTheMonth() {
        // Settled on March 31, inside the chosen month; late is settled on April 1 and gets no
        // bill.
        Object p = project("P1", "A", TestData.date("2024-03-31"));
        Object late = project("P2", "A", TestData.date("2024-04-01"));
        Object payableOnly = project("P3", "A", TestData.date("2024-03-10"));
        Object d1 = TestData.save("bos_adminorg", "name", "一部");
        Object d2 = TestData.save("bos_adminorg", "name", "二部");
        Object t1 = TestData.save("bos_assistantdata_detail", "name", "原材料");
        Object other = TestData.save("bos_assistantdata_detail", "name", "管理费");
        // These balances carry no period, and no period is saved in this test.
        balance(null, "22020101", assist(p, d1, t1), 0, 300);
        // This 220201 row of the same project, with another business type, is not among the
        // expected entries, and neither are the rows of late or payableOnly.
        balance(null, "220201", assist(p, d1, other), 0, 999);
        balance(null, "500123", assist(p, d2, null), 0, 120);
        balance(null, "220201", assist(late, d1, t1), 0, 40);
        balance(null, "500124", assist(late, d1, t1), 0, 40);
        balance(null, "220201", assist(payableOnly, d1, t1), 0, 60);

        FormView dialog = carryOver("jrx_jshtzzzzgcy", "tbmian", "jrx_tzzzzgcy");

        assertCarried(dialog, 1, "生成决算后调整最终暂估差异单据: '1'张，决算后调整最终暂估差异计算成功！");
        assertEquals(set(k(p, "2024-03-01", acc("22020101"), d1, t1, 300), k(p, "2024-03-01", acc("500123"), d2, "", 120)),
                rows("jrx_jshtzzzzgcy", "jrx_project,jrx_ny,jrx_entryentity.jrx_account,jrx_entryentity.jrx_dept,"
                        + "jrx_entryentity.jrx_ywlx,jrx_entryentity.jrx_amount"));
    }

    @Test
    void jzcblx2SavesOneBillPerAuditedVoucherWithCostDebit() {
        Object type = TestData.save("gl_vouchertype", "number", "记");
        // V1 credits 220201 and debits 500123 on a status C voucher booked in March, which gives
        // one of the two bills.
        voucher("V1", type, "C", "2024-03-05", "220201", 500, "500123");
        // V2 debits 6601, V3 has status A and V4 is booked in April; none of them yields a bill.
        voucher("V2", type, "C", "2024-03-06", "220201", 70, "6601");
        voucher("V3", type, "A", "2024-03-07", "220201", 90, "1403");
        voucher("V4", type, "C", "2024-04-01", "220201", 80, "500124");
        DynamicObject v5 = TestData.record("gl_voucher", "billno", "V5", "vouchertype", type, "billstatus", "C",
                "bookeddate", TestData.date("2024-03-08"));
        TestData.entry(v5, "entries", "account", acc("220201"), "creditlocal", 400.0, "debitlocal", 0.0);
        TestData.entry(v5, "entries", "account", acc("220201"), "creditlocal", 0.0, "debitlocal", 100.0);
        // V5 credits 400 and debits 100 on 220201, plus 300 on 500123; its expected jrx_tzje is
        // the 400 credit.
        TestData.save(TestData.entry(v5, "entries", "account", acc("500123"), "creditlocal", 0.0, "debitlocal", 300.0));

        FormView dialog = carryOver("jrx_rctzzgcy", "toolbarap", "jrx_rctz");

        assertCarried(dialog, 2, "生成日常调整暂估差异单据: '2'张！");
        // Both bills show month 2024-03-01 and jrx_istz false.
        assertEquals(set(k("V1", type, 500, "2024-03-01", false), k("V5", type, 400, "2024-03-01", false)),
                rows("jrx_rctzzgcy", "jrx_pzno,jrx_pzlx,jrx_tzje,jrx_ny,jrx_istz"));
    }

    @ParameterizedTest
    @CsvSource({
        "jrx_jzqtxmcb, tbmian, jrx_jzqtxmcb, 当月不存在主营业务收入科目贷方发生额凭证数据，请确认！",
        "jrx_zdjzwbwgcb, tbmian, jrx_autocarryover, 当月不存在主营业务收入科目贷方发生额凭证数据，请确认！",
        "jrx_jshtzzzzgcy, tbmian, jrx_tzzzzgcy, 当月不存在已决算项目数据，请确认！",
        "jrx_rctzzgcy, toolbarap, jrx_rctz, 选择月份不存在贷方科目为应付账款-已确认的凭证数据，请确认！"})
    void monthWithoutDataTipsAndSavesNothing(String list, String toolbar, String item, String tip) {
        // Every balance, settlement date and voucher falls in February, so March has a period but
        // no data for any branch.
        period("202403");
        Object feb = period("202402");
        Object g = assist(project("P1", "A", TestData.date("2024-02-10")), TestData.save("bos_adminorg", "name", "一部"),
                TestData.save("bos_assistantdata_detail", "name", "原材料"));
        balance(feb, "600101", g, 0, 100);
        balance(feb, "220201", g, 0, 50);
        balance(feb, "500123", g, 0, 50);
        voucher("V1", TestData.save("gl_vouchertype", "number", "记"), "C", "2024-02-05", "220201", 50, "500123");

        FormView dialog = carryOver(list, toolbar, item);

        assertEquals(Collections.singletonList(tip), dialog.getTips());
        assertFalse(dialog.isClosed());
        assertEquals(0, QueryServiceHelper.query(list, "id", null).size());
    }

    // ---- a person's steps and what they see

    private static FormView carryOver(String list, String toolbar, String item) {
        FormView view = Host.open(list, null);
        view.clickItem(toolbar, item);
        // The dialog must be the first form the list shows.
        FormView dialog = view.getShownForms().get(0);
        assertEquals("jrx_zdjz", dialog.getFormShowParameter().getFormId());
        // Any March day works here, because the saved bills hold the start of the month.
        dialog.setValue("jrx_ny", TestData.date("2024-03-18"));
        dialog.click("btnok");
        return dialog;
    }

    private static void assertCarried(FormView dialog, int n, String message) {
        assertTrue(dialog.isClosed());
        // num is compared as an Integer, so a returned count of another numeric type fails.
        assertEquals(n, ((Map<?, ?>) dialog.getReturnedData()).get("num"));
        assertEquals(Collections.singletonList(message), dialog.getParent().getSuccessMessages());
        // The parent list must then show one row per saved bill.
        assertEquals(n, dialog.getParent().getListRows().size());
    }

    /** The saved rows of the entity, one per entry row, each as the text of the selected fields. */
    private static Set<String> rows(String entity, String select) {
        Set<String> keys = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, select, null)) {
            // Dotted names such as entryentity.jrx_amount read entry fields, so each entry row
            // gives its own key.
            Object[] values = Arrays.stream(select.split(",")).map(row::get).toArray();
            keys.add(k(values));
        }
        return keys;
    }

    private static String k(Object... values) {
        StringBuilder b = new StringBuilder();
        for (Object v : values) {
            if (v instanceof Date) {
                // Dates are cut down to the day.
                v = new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
            } else if (v instanceof Number) {
                // Numbers become two-decimal text through double, so 150 and 150.0 both give
                // 150.00 however the field stores them.
                v = BigDecimal.valueOf(((Number) v).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
                // Numeric strings, such as ids, are normalized the same way, so an id matches
                // whether it is stored as a number or as text; HT1 or an empty string stays as it
                // is.
                v = new BigDecimal((String) v).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            // null shows as empty, and every value ends with '|'.
            b.append(v == null ? "" : v).append('|');
        }
        return b.toString();
    }

    private static Set<String> set(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    // ---- ledger records

    private Object acc(String number) {
        // Saves the account only the first time its number is requested.
        return accounts.computeIfAbsent(number, n -> TestData.save("bd_accountview", "number", n));
    }

    private static Object period(String yyyyMM) {
        return TestData.save("bd_period", "number", yyyyMM);
    }

    private static Object project(String number, String cls, Date settled) {
        // settled is null for projects that were never settled.
        return TestData.save("jrx_projectinfo", "number", number, "jrx_class", cls, "jrx_juesuantime", settled);
    }

    /** An assistance group with the given project, department and business type values (null: none). */
    private static Object assist(Object project, Object dept, Object type) {
        Object g = TestData.save("gl_assist");
        String[] types = {"f000023", "f000009", "f000012"};
        Object[] values = {project, dept, type};
        for (int i = 0; i < types.length; i++) {
            if (values[i] != null) {
                // assval holds the id as text, under the asstype code at the same position.
                TestData.save("gl_assist_bd", "hg", g, "asstype", types[i], "assval", String.valueOf(values[i]));
            }
        }
        return g;
    }

    private void balance(Object period, String account, Object assgrp, double debit, double credit) {
        // period may be null, as in the jzcblx3 test.
        TestData.save("gl_balance", "period", period, "account", acc(account), "accounttable", table,
                "assgrp", assgrp, "debitfor", debit, "creditfor", credit);
    }

    private static void approval(boolean newest, Object wb, Object wg, double wbCost, double wgCost) {
        // Refers to the project by its number "P1" and saves the bill with status C and the given
        // jrx_newest.
        DynamicObject bill = TestData.record("jrx_projectapproval", "jrx_projectno", "P1", "billstatus", "C",
                "jrx_newest", newest);
        TestData.entry(bill, "jrx_projectbudget", "jrx_subject", wb, "jrx_salescost", wbCost);
        TestData.save(TestData.entry(bill, "jrx_projectbudget", "jrx_subject", wg, "jrx_salescost", wgCost));
    }

    /** A voucher with a credit line and a matching debit line on the second account. */
    private void voucher(String billno, Object type, String status, String day, String creditAccount, double amount,
            String debitAccount) {
        DynamicObject v = TestData.record("gl_voucher", "billno", billno, "vouchertype", type, "billstatus", status,
                "bookeddate", TestData.date(day));
        // Both lines use the same amount, so the voucher balances.
        TestData.entry(v, "entries", "account", acc(creditAccount), "creditlocal", amount, "debitlocal", 0.0);
        TestData.save(TestData.entry(v, "entries", "account", acc(debitAccount), "creditlocal", 0.0, "debitlocal", amount));
    }
}
