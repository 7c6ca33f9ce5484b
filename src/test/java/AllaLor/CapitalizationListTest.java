/*
 * Tests the cost-split flow: a month dialog that opens the jrx_costsplit list, the list's
 * filtering by month, and the split toolbar item. The fixture saves three projects, each with a
 * jrx_capitalization record carrying its completion date and capitalized month. It then saves
 * seven splits that vary in month, person status, work type and project. The fields a, b and april
 * keep the pks the assertions look for; the other splits exist only to be left out.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.TestData.date;
import static testsupport.TestData.entry;
import static testsupport.TestData.record;
import static testsupport.TestData.save;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CapitalizationListTest {
    /**
     * a and b are both May splits of P1 with status C; they differ only in work type.
     */
    private Object a;
    private Object b;
    private Object april;

    @BeforeEach
    void data() {
        Host.reset();
        Object p1 = project("P1", "2023-05-10", "2023-05");
        Object p2 = project("P2", "2023-04-28", "2023-05");
        // The 2023-05 list is expected to keep only a, b and april. The splits for P2 and P3, the
        // one with status B and the one with work type A are all left out.
        Object p3 = project("P3", "2023-05-03", "2023-06");
        a = split("2023-05", "C", "C", p1);
        b = split("2023-05", "C", "D", p1);
        split("2023-05", "C", "D", p2);
        split("2023-05", "C", "D", p3);
        split("2023-05", "B", "C", p1);
        split("2023-05", "C", "A", p1);
        // april is in month 2023-04, yet list("2023-05") is expected to include it. The dialog's
        // list for the same month is not.
        april = split("2023-04", "C", "C", p1);
    }

    private static Object project(String number, String completed, String capitalizedMonth) {
        // The project and its capitalization record get the same completion date.
        Object p = save("jrx_projectinfo", "number", number, "jrx_succestime", date(completed));
        save("jrx_capitalization", "jrx_project", p, "jrx_accomplishtime", date(completed),
                "jrx_accomplishtimechina", capitalizedMonth);
        return p;
    }

    private static Object split(String month, String status, String work, Object project) {
        // Each split is one jrx_costsplit record with a single entryentity row naming the work
        // type and project.
        return save(entry(record("jrx_costsplit", "jrx_yearschina", month, "jrx_personstatus", status),
                "entryentity", "jrx_typeofwork", work, "jrx_projectnumber", project));
    }

    private static FormView list(String month) {
        // Passes the month under the custom param key yeartimechines, the same key the dialog is
        // checked to set.
        return Host.open("jrx_costsplit", Collections.<String, Object>singletonMap("yeartimechines", month));
    }

    private static List<Object> pks(FormView list) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : list.getListRows()) {
            pks.add(row.getPkValue());
        }
        return pks;
    }

    @Test
    void monthDialogOpensCostSplitListOfThatMonth() {
        FormView dialog = Host.open("jrx_capitalizationdynamic", null);
        // A date of 2023-05-20 is expected to yield the month text "2023-05".
        dialog.setValue("jrx_yeartime", date("2023-05-20"));
        assertEquals("2023-05", dialog.getValue("jrx_yeartimechines"));

        dialog.doOperation("confirm");
        FormView shown = dialog.getShownForms().get(0);
        ListShowParameter p = (ListShowParameter) shown.getFormShowParameter();
        assertEquals("jrx_costsplit", p.getBillFormId());
        assertEquals("2023-05", p.getCustomParam("yeartimechines"));
        // Only a and b here, unlike the direct list open, which also returns april.
        assertEquals(Arrays.asList(a, b), pks(shown));
    }

    @Test
    void costSplitListKeepsProjectsCompletedInTheMonth() {
        assertEquals(Arrays.asList(a, b, april), pks(list("2023-05")));
        // A month with no matching splits gives an empty list.
        assertEquals(Collections.emptyList(), pks(list("2023-07")));
    }

    @Test
    void splitItemOpensNewBillForExactlyOneSelectedRow() {
        FormView list = list("2023-05");
        // The first click has nothing selected and the second has two rows. Each adds one tip, and
        // neither shows a form.
        list.clickItem("tbmain", "jrx_baritemap");
        list.selectRows(a, b);
        list.clickItem("tbmain", "jrx_baritemap");
        assertEquals(Arrays.asList("请选择一张单据拆分", "只能选择一张单据拆分"), list.getTips());
        assertEquals(0, list.getShownForms().size());

        list.selectRows(b);
        list.clickItem("tbmain", "jrx_baritemap");
        BillShowParameter p = (BillShowParameter) list.getShownForms().get(0).getFormShowParameter();
        assertEquals("jrx_costsplit", p.getFormId());
        assertEquals(OperationStatus.ADDNEW, p.getStatus());
        // The new bill opens in ADDNEW status but carries the selected row's pk b.
        assertEquals(b, p.getPkId());
    }
}
