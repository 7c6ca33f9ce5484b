/*
 * Tests the jrx_rctzzgcy export and its jrx_istz flag. dailyAdjustment builds one audited-or-not
 * voucher V1 and one bill pointing at it by voucher type and number. Around it, it saves balances
 * that must not be picked up: another assistant group, another month and another organisation. The
 * export is expected to take the smaller of the voucher's estimate and the matching balance,
 * negate it, and flag the bill. Bills whose voucher lacks the cost debit line, or is not audited,
 * are expected to stay unexported and unflagged.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import testsupport.TestData;

class Jrx_rctzzgcyListPluginTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    /**
     * Static fields set by dailyAdjustment so the second test can build its own voucher on the
     * same group and voucher type. Each test overwrites them by calling dailyAdjustment first.
     */
    private static Object group;
    private static Object voucherType;

    /** A daily adjustment bill on voucher V1: estimate B 120 on 220201, balance A 80 on 220202 (March, P1's org). */
    private static Object dailyAdjustment(String voucherStatus) {
        VoucherData.Project p = new VoucherData.Project("P1", "A");
        // This audited correspondence record for P1 supplies ZP1, which the export puts in place
        // of EP1 on the first code row.
        TestData.save("jrx_correspondence", "jrx_projectnumber", p.id, "status", "C", "jrx_httype", "A",
                "number", "ZP1", "name", "暂估P1");
        Object type = TestData.save("bos_assistantdata_detail", "number", "YW0328", "name", "生产成本结转服务成本");
        group = VoucherData.group("f000023", p.id, "f000009", p.org, "f000012", type);
        Object x = TestData.save("bos_adminorg", "number", "X");
        // Same project but a different org value, so its 999 balance on 220202 must not be used.
        Object otherDept = VoucherData.group("f000023", p.id, "f000009", x);
        Object march = TestData.save("bd_period", "number", "202403");
        TestData.save("gl_balance", "account", VoucherData.account("220202"), "assgrp", otherDept,
                "period", march, "org", p.org, "endlocal", new BigDecimal("999"));
        // this group's balance in February, and in March of another organisation
        TestData.save("gl_balance", "account", VoucherData.account("220202"), "assgrp", group,
                "period", TestData.save("bd_period", "number", "202402"), "org", p.org, "endlocal", new BigDecimal("50"));
        TestData.save("gl_balance", "account", VoucherData.account("220202"), "assgrp", group,
                "period", march, "org", x, "endlocal", new BigDecimal("60"));
        // Only this 80 matches group, March and P1's org on 220202, so it is the A value.
        TestData.save("gl_balance", "account", VoucherData.account("220202"), "assgrp", group,
                "period", march, "org", p.org, "endlocal", new BigDecimal("80"));
        voucherType = TestData.save("bd_vouchertype", "number", "记");
        // voucherStatus is the voucher's billstatus: C is exported, and A is expected not to be.
        DynamicObject voucher = TestData.record("gl_voucher", "billno", "V1", "vouchertype", voucherType,
                "billstatus", voucherStatus, "bookeddate", TestData.date("2024-03-31"), "org", p.org);
        // The credit of 120 on 220201 for this group is the estimate B.
        TestData.entry(voucher, "entries", "account", VoucherData.account("220201"), "assgrp", group,
                "creditlocal", new BigDecimal("120"), "debitlocal", BigDecimal.ZERO);
        // The 500124 debit line is the cost line. The second test shows that a voucher without
        // such a line is skipped.
        TestData.entry(voucher, "entries", "account", VoucherData.account("500124"),
                "creditlocal", BigDecimal.ZERO, "debitlocal", new BigDecimal("120"));
        TestData.save(voucher);
        // The bill finds V1 by voucher type and number; its date of 2024-03-17 places it in March.
        return TestData.save("jrx_rctzzgcy", "billno", "R1", "jrx_pzlx", voucherType, "jrx_pzno", "V1",
                "jrx_ny", TestData.date("2024-03-17"));
    }

    private static boolean adjusted(Object bill) {
        // Reloads the bill, so the check sees the flag as stored after the export.
        return BusinessDataServiceHelper.loadSingle(bill, "jrx_rctzzgcy").getBoolean("jrx_istz");
    }

    @Test
    void exportsDailyAdjustmentAndFlagsTheBill() throws Exception {
        Object bill = dailyAdjustment("C");

        List<List<String>> rows = VoucherData.export("jrx_rctzzgcy", "toolbarap", "jrx_exportexcel",
                "/rctzzgcypz/日常调整暂估差异凭证.xlsx", bill);

        // the smaller of A (80) and B (120), negated
        assertEquals(Arrays.asList("500124|-80.00|-80.00||", "220202|||-80.00|-80.00"), VoucherData.amounts(rows));
        // Row 2 uses the correspondence number ZP1. Row 3 uses the project number EP1 with
        // 0155200091.
        assertEquals("调整EP1应付账款暂估|DP1|ZP1||YW0328", VoucherData.codes(rows.get(2)));
        assertEquals("调整EP1应付账款暂估|DP1|EP1|0155200091|YW0328", VoucherData.codes(rows.get(3)));
        assertTrue(adjusted(bill));
    }

    @Test
    void voucherWithoutCostDebitLineIsNeitherExportedNorFlagged() throws Exception {
        Object bill = dailyAdjustment("C");
        // V2 has the same estimate credit but debits 6401 instead of 500124.
        DynamicObject voucher = TestData.record("gl_voucher", "billno", "V2", "vouchertype", voucherType,
                "billstatus", "C", "bookeddate", TestData.date("2024-03-31"));
        TestData.entry(voucher, "entries", "account", VoucherData.account("220201"), "assgrp", group,
                "creditlocal", new BigDecimal("120"), "debitlocal", BigDecimal.ZERO);
        TestData.entry(voucher, "entries", "account", VoucherData.account("6401"),
                "creditlocal", BigDecimal.ZERO, "debitlocal", new BigDecimal("120"));
        TestData.save(voucher);
        Object noCostLine = TestData.save("jrx_rctzzgcy", "billno", "R2", "jrx_pzlx", voucherType, "jrx_pzno", "V2",
                "jrx_ny", TestData.date("2024-03-17"));

        // Both bills are exported together, yet only the lines from bill are expected, and only
        // bill gets flagged.
        List<List<String>> rows = VoucherData.export("jrx_rctzzgcy", "toolbarap", "jrx_exportexcel",
                "/rctzzgcypz/日常调整暂估差异凭证.xlsx", noCostLine, bill);

        assertEquals(Arrays.asList("500124|-80.00|-80.00||", "220202|||-80.00|-80.00"), VoucherData.amounts(rows));
        assertFalse(adjusted(noCostLine));
        assertTrue(adjusted(bill));
    }

    @Test
    void unauditedVoucherIsNeitherExportedNorFlagged() {
        Object bill = dailyAdjustment("A");
        FormView list = Host.open("jrx_rctzzgcy", null);
        list.selectRows(bill);
        // With V1 unaudited, the click opens no URL, so no file is produced and the flag stays
        // false.
        list.clickItem("toolbarap", "jrx_exportexcel");

        assertTrue(list.getOpenedUrls().isEmpty());
        assertFalse(adjusted(bill));
    }
}
