package testsupport;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Puts records in through the stand-in's save service, and reads exported files back.
 */
public final class TestData {

    private TestData() {
    }

    /** A new, unsaved record of the entity with the given property, value pairs. */
    public static DynamicObject record(String entity, Object... pairs) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), pairs);
    }

    /** Adds an entry row with the given pairs to the record's entry collection; returns the record. */
    public static DynamicObject entry(DynamicObject record, String entryName, Object... pairs) {
        fill(record.getDynamicObjectCollection(entryName).addNew(), pairs);
        return record;
    }

    /** Saves the record and returns its pk. */
    public static Object save(DynamicObject record) {
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record.getPkValue();
    }

    /** Saves a new record of the entity with the given pairs and returns its pk. */
    public static Object save(String entity, Object... pairs) {
        return save(record(entity, pairs));
    }

    public static Date date(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The cells, as text, of the first sheet of the xlsx file stored under the URL's path parameter. */
    public static List<List<String>> xlsxRows(String downloadUrl) throws Exception {
        String path = downloadUrl.substring(downloadUrl.indexOf("path=") + 5);
        List<List<String>> rows = new ArrayList<>();
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path);
             XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    Cell cell = row.getCell(i);
                    cells.add(cell == null ? "" : cell.toString());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    private static DynamicObject fill(DynamicObject object, Object[] pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            object.set((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }
}
