/*
 * Turns a list of beans into the bytes of an .xlsx workbook, with one row per bean and one cell
 * per named property. toExcel gets a workbook from createWorkbook, either loaded from the
 * configured template or empty, and writes into its first sheet. It puts a header row at the
 * configured offset and then calls createCell for each property of each bean, which reads the
 * value by property name and writes it as text.
 */
package inc.yukawa.chain.base.util.excel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

/**
 * Basic class for Excel conversion.
 */
public abstract class ExcelConverterBase {

    private static final Logger log = LoggerFactory.getLogger(ExcelConverterBase.class);


    /**
     * The value is null when the property is unset, and then createWorkbook builds an empty
     * workbook. Otherwise it is looked up with getClass().getResourceAsStream.
     */
    @Value ("${material.report.excel.template:#{null}}")
    private String template;

    /**
     * This is the zero-based index of the header row. With 2, the header goes to row 2 and the
     * first bean to row 3.
     */
    @Value ("${material.report.excel.rowsOffset:0}")
    private int rowsOffset;

    /**
     * Convert a collection of objects into an Excel file.
     *
     * @return byte array which is the Excel document
     */
    public <T> byte[] toExcel(List<T> objects, List<String> columns, List<String> headers) {
        try (final XSSFWorkbook workbook = createWorkbook();
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            // A template's first sheet is reused, so its existing content stays.
            XSSFSheet sheet = workbook.getNumberOfSheets() > 0 ? workbook.getSheetAt(0) : workbook.createSheet();

            int rowCount = rowsOffset;
            // The header row is created even when headers is null or empty, so data always starts
            // one row below the offset.
            Row headerRow = sheet.createRow(rowCount++);
            if (headers != null && !headers.isEmpty()) {
                // The position comes from indexOf, so a repeated header text is written into the
                // cell of its first occurrence.
                headers.forEach(s -> headerRow.createCell(headers.indexOf(s)).setCellValue(s));
            }

            for (T object : objects) {
                Row row = sheet.createRow(rowCount++);
                // iterate over all attributes and set values
                for (String column : columns) {
                    // A repeated property name likewise overwrites the first matching cell.
                    createCell(row, object, column, columns.indexOf(column));
                }
            }

            workbook.write(bos);

            return bos.toByteArray();
        } catch (IOException e) {
            // An IOException from writing or closing is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }


    protected <T> void createCell(Row row, T object, String columnName, int columnPosition) {
        String res = "";
        try {
            Object value = PropertyUtils.getProperty(object, columnName);
            if (value == null) {
                res = "";
            } else if (value.getClass().isArray()) {
                // Arrays and collections become comma-delimited text, so ["a","b"] gives "a,b".
                res = StringUtils.arrayToCommaDelimitedString((Object[]) value);
            } else if (value instanceof Collection) {
                res = StringUtils.collectionToCommaDelimitedString((Collection<?>) value);
            } else {
                res = String.valueOf(value);
            }
        } catch (Throwable e) {
            // Any failure while reading the property is logged and leaves the cell empty instead
            // of stopping the export.
            log.error("{} while reading attribute '{}' from project with id {}: {}", e.getClass().getSimpleName(),
                    columnName, object, e.getMessage());
        }
        row.createCell(columnPosition).setCellValue(res);
    }

    /**
     * Creates a workbook from template if the template is specified or creates a {@link XSSFWorkbook} from scratch.
     */
    protected XSSFWorkbook createWorkbook() {
        if (template == null) {
            return new XSSFWorkbook();
        }

        try {
            InputStream templateStream = getClass().getResourceAsStream(template);
            if (templateStream == null) {
                // A missing resource becomes an IOException, so it falls back to an empty workbook
                // the same way an unreadable template does.
                throw new FileNotFoundException(template);
            }
            return new XSSFWorkbook(templateStream);
        } catch (IOException e) {
            log.warn("Error while opening template: {}. Returning an empty sheet instead.", e.getMessage());
            return new XSSFWorkbook();
        }
    }

}
