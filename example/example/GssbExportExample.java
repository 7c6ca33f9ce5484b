/*
 * Runs one jrx_gssb export from start to finish and prints what it produced. It saves a user and a
 * bill with one entry, then opens the jrx_gssb list, selects that bill and clicks jrx_export on
 * the tbmian toolbar. It then takes the download URL the view opened, cuts out the file path, and
 * reads that file back from the attachment file service. Each row of the first sheet is printed as
 * its cells joined by " | ".
 */
package example;

import java.io.InputStream;
import java.sql.Timestamp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Does the host's part for one job: a person selects a tax-declaration bill in the jrx_gssb list and
 * clicks jrx_export; prints the URL the view opened and the rows of the stored xlsx file.
 */
public class GssbExportExample {

    public static void main(String[] args) throws Exception {
        Host.reset();
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("number", "E001");
        user.set("name", "张三");
        SaveServiceHelper.save(new DynamicObject[]{user});

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("jrx_gssb");
        bill.set("jrx_ny", Timestamp.valueOf("2024-03-01 00:00:00"));
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        // The same user pk fills both jrx_gh and jrx_xm. Jrx_gssbListPluginTest expects the export
        // to turn these into the user's number and name columns.
        entry.set("jrx_gh", user.getPkValue());
        entry.set("jrx_xm", user.getPkValue());
        entry.set("jrx_zzhm", "110101199001011234");
        entry.set("jrx_bqsr", 12000);
        entry.set("jrx_zfgjj", 1200);
        SaveServiceHelper.save(new DynamicObject[]{bill});

        FormView list = Host.open("jrx_gssb", null);
        list.selectRows(bill.getPkValue());
        list.clickItem("tbmian", "jrx_export");

        // Only the first opened URL is read; after one successful export the tests expect exactly
        // one.
        String url = list.getOpenedUrls().get(0);
        System.out.println("opened: " + url);
        // 5 is the length of "path=". For .../download.do?path=/gssbpz/个税申报凭证.xlsx this leaves
        // /gssbpz/个税申报凭证.xlsx, the key the attachment service is read with.
        String path = url.substring(url.indexOf("path=") + 5);
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path);
             XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            for (Row row : workbook.getSheetAt(0)) {
                StringBuilder line = new StringBuilder();
                // getLastCellNum is one past the last cell index, so every column up to the last
                // filled one is visited. Gaps print as empty text between separators.
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    line.append(i == 0 ? "" : " | ").append(row.getCell(i) == null ? "" : row.getCell(i).toString());
                }
                System.out.println(line);
            }
        }
    }
}
