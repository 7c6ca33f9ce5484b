/*
 * Checks the carry-over voucher export of jrx_zdjzwbwgcb. Bills are saved with their project,
 * approvals and contracts, then selected together in the list and exported through jrx_wbexport.
 * The xlsx rows are compared account by account. Each selected bill adds its own block of rows in
 * selection order, and a zero amount adds no rows for that cost kind.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;
import testsupport.TestData;

class Jrx_zdjzwbwgcbListPluginTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void exportsOutsourcedAndPurchasedCostVouchers() throws Exception {
        VoucherData.Project p = new VoucherData.Project("P1", "A");
        // only the audited approval names the client
        TestData.save("jrx_projectapproval", "jrx_projectno", "P1", "jrx_projectname", "项目P1",
                "billstatus", "A", "jrx_clientname", "乙方");
        TestData.save("jrx_projectapproval", "jrx_projectno", "P1", "jrx_projectname", "项目P1",
                "billstatus", "C", "jrx_clientname", "甲方");
        TestData.save("jrx_contractinfo", "number", "HT1", "jrx_ismyproduct", true);
        Object outsourced = TestData.save("jrx_zdjzwbwgcb", "billno", "W1", "jrx_xm", p.id,
                "jrx_bqjzwbcb", new BigDecimal("100.5"), "jrx_bqjzwgcb", BigDecimal.ZERO);
        DynamicObject purchased = TestData.record("jrx_zdjzwbwgcb", "billno", "W2", "jrx_xm", p.id,
                "jrx_bqjzwbcb", BigDecimal.ZERO, "jrx_bqjzwgcb", new BigDecimal("200"));
        // This contract entry links W2 to HT1, which is saved with jrx_ismyproduct true, and W2's
        // purchased cost then lands on 640101.
        TestData.entry(purchased, "jrx_entryentity1", "jrx_htno", "HT1");

        List<List<String>> rows = VoucherData.export("jrx_zdjzwbwgcb", "tbmian", "jrx_wbexport",
                "/jzwbwgcbpz/结转外包外购成本凭证.xlsx", outsourced, TestData.save(purchased));

        // W1's 100.5 outsourced cost gives four rows, written with two decimals as 100.50. Its
        // zero purchased cost adds nothing. W2's 200 gives the six rows after that, so there are
        // 10 voucher rows below the two header rows.
        assertEquals(Arrays.asList(
                "500123|||100.50|100.50", "220202|100.50|100.50||", "640103|||100.50|100.50", "500123|100.50|100.50||",
                "1403|||200.00|200.00", "220202|200.00|200.00||", "500124|||200.00|200.00", "1403|200.00|200.00||",
                "640101|||200.00|200.00", "500124|200.00|200.00||"), VoucherData.amounts(rows));
        // rows.get(2) is the first voucher row. The summary joins the audited client name with the
        // project correspondence number EP1, the department column holds DP1 and the supplier is
        // empty.
        assertEquals("结转甲方项目成本EP1|DP1|EP1||YW0281", VoucherData.codes(rows.get(2)));
        assertEquals("结转甲方项目成本EP1|DP1|EP1|0155200091|YW0328", VoucherData.codes(rows.get(3)));
        assertEquals("结转甲方项目成本EP1|DP1|EP1||YW0664", VoucherData.codes(rows.get(10)));
    }

    @Test
    void purchasedCostWithoutMatchingContractGoesTo640102() throws Exception {
        VoucherData.Project p = new VoucherData.Project("P1", "A");
        Object noEntries = TestData.save("jrx_zdjzwbwgcb", "billno", "W1", "jrx_xm", p.id,
                "jrx_bqjzwbcb", BigDecimal.ZERO, "jrx_bqjzwgcb", new BigDecimal("200"));
        DynamicObject unknownContract = TestData.record("jrx_zdjzwbwgcb", "billno", "W2", "jrx_xm", p.id,
                "jrx_bqjzwbcb", BigDecimal.ZERO, "jrx_bqjzwgcb", new BigDecimal("300"));
        TestData.entry(unknownContract, "jrx_entryentity1", "jrx_htno", "HT9");

        List<List<String>> rows = VoucherData.export("jrx_zdjzwbwgcb", "tbmian", "jrx_wbexport",
                "/jzwbwgcbpz/结转外包外购成本凭证.xlsx", noEntries, TestData.save(unknownContract));

        // Two header rows plus six rows per purchased bill, and neither bill has outsourced cost:
        // 2 + 6 + 6 = 14.
        assertEquals(14, rows.size());
        // Index 4 is the fifth row of W1's block. With no contract entry, as here, or with HT9,
        // which has no jrx_contractinfo record, the account is 640102.
        assertEquals("640102|||200.00|200.00", VoucherData.amounts(rows).get(4));
        assertEquals("640102|||300.00|300.00", VoucherData.amounts(rows).get(10));
    }
}
