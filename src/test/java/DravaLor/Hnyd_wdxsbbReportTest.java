/*
 * Checks the project document report jrx_wdxsbb. setUp saves two jrx_xmwd documents whose entries
 * carry a project root, a requirement name and sometimes an attachment. Each test sets one filter
 * field and queries. It then reads one report row per matching entry, with that entry's attachment
 * url copied onto the row.
 */
package DravaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.TestData;

class Hnyd_wdxsbbReportTest {
    private Object p1;
    private Object typeB;
    private Object r1;
    private Object wdyq;

    @BeforeEach
    void setUp() {
        Host.reset();
        Object typeA = TestData.save("jrx_projecttype", "name", "A");
        typeB = TestData.save("jrx_projecttype", "name", "B");
        r1 = TestData.save("jrx_projectroot", "name", "R1");
        Object r2 = TestData.save("jrx_projectroot", "name", "R2");
        p1 = TestData.save("jrx_projectinfo", "name", "P1");
        Object p2 = TestData.save("jrx_projectinfo", "name", "P2");
        Object att1 = TestData.save("bd_attachment", "url", "/doc/plan.pdf");
        Object att2 = TestData.save("bd_attachment", "url", "/doc/check.pdf");
        // doc1 belongs to p1 with type A and has two entries. One is root r1 requiring plan, with
        // att1; the other is root r2 requiring check, with no attachment.
        DynamicObject doc1 = TestData.record("jrx_xmwd", "jrx_project", p1, "jrx_type", typeA);
        TestData.entry(doc1, "jrx_entryentity", "jrx_proroot", r1, "jrx_require", "plan");
        TestData.entry(doc1, "jrx_entryentity", "jrx_proroot", r2, "jrx_require", "check");
        TestData.entry(doc1.getDynamicObjectCollection("jrx_entryentity").get(0), "jrx_attachment", "fbasedataId", att1);
        TestData.save(doc1);
        // doc2 belongs to p2 with type B and has a single entry: root r1 requiring check, with
        // att2.
        DynamicObject doc2 = TestData.record("jrx_xmwd", "jrx_project", p2, "jrx_type", typeB);
        TestData.entry(doc2, "jrx_entryentity", "jrx_proroot", r1, "jrx_require", "check");
        TestData.entry(doc2.getDynamicObjectCollection("jrx_entryentity").get(0), "jrx_attachment", "fbasedataId", att2);
        TestData.save(doc2);
        // A jrx_wdyq record named check, the same text as the requirement, used as the requirement
        // filter.
        wdyq = TestData.save("jrx_wdyq", "name", "check");
    }

    @Test
    void projectDocumentsWithAttachmentUrlAndClickOpensFile() {
        FormView report = Host.open("jrx_wdxsbb", null);
        report.setValue("jrx_xm", BusinessDataServiceHelper.loadSingle(p1, "jrx_projectinfo"));
        report.query();

        List<DynamicObject> rows = report.getReportRows();
        // Filtering on p1 yields both of doc1's entries and nothing from doc2.
        assertEquals(2, rows.size());
        DynamicObject first = rows.get(0);
        assertEquals(Arrays.asList(p1, "P1", "plan", "/doc/plan.pdf"), Arrays.asList(first.get("jrx_projectno"),
                first.get("jrx_projectname"), first.get("jrx_require"), first.get("jrx_attachment")));
        assertEquals(r1, first.get("jrx_projectroot"));
        // the entry without attachment stays, with no url
        assertEquals(Arrays.asList("check", null), Arrays.asList(rows.get(1).get("jrx_require"), rows.get(1).get("jrx_attachment")));

        System.setProperty("attachment.fileserver", "https://localhost:8100/fs");
        report.clickHyperLink("jrx_attachment", 0);
        assertEquals(Collections.singletonList("localhost:8100/fs/doc/plan.pdf"), report.getOpenedUrls());
    }

    @Test
    void typeRootAndRequirementFiltersKeepMatchingEntries() {
        // Type B matches only doc2. Root r1 matches doc1's first entry and doc2's entry.
        // Requirement check matches doc1's second entry, with a null attachment, and doc2's entry.
        assertEquals(Arrays.asList("check:/doc/check.pdf"), requires("jrx_xmlx", typeB, "jrx_projecttype"));
        assertEquals(Arrays.asList("plan:/doc/plan.pdf", "check:/doc/check.pdf"), requires("jrx_xmjd", r1, "jrx_projectroot"));
        assertEquals(Arrays.asList("check:null", "check:/doc/check.pdf"), requires("jrx_wdyq", wdyq, "jrx_wdyq"));
    }

    private static List<String> requires(String field, Object pk, String entity) {
        FormView report = Host.open("jrx_wdxsbb", null);
        report.setValue(field, BusinessDataServiceHelper.loadSingle(pk, entity));
        report.query();
        List<String> out = new ArrayList<>();
        for (DynamicObject row : report.getReportRows()) {
            out.add(row.get("jrx_require") + ":" + row.get("jrx_attachment"));
        }
        return out;
    }
}
