/*
 * Tests the Spring-registered Excel converter by building it in a fresh context with given
 * properties, converting the two sample items, and reading the workbook back as text. Each row
 * becomes sheet name, slash, row number, colon, then every cell's string value followed by a bar,
 * so one string comparison checks layout, values and empty cells.
 */
package inc.yukawa.chain.base.util.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class ExcelConverterBaseTest {

    private static String convert(Map<String, Object> properties, List<String> columns, List<String> headers)
            throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // Added first so these test properties outrank any other source the environment holds.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
            context.register(ExcelConverterExample.Converter.class);
            context.refresh();
            byte[] excel = context.getBean(ExcelConverterBase.class)
                    .toExcel(ExcelConverterExample.ITEMS, columns, headers);
            StringBuilder text = new StringBuilder();
            // Row and cell iteration skip rows and cells never created, so a missing row leaves no
            // line and an empty header row prints only its prefix.
            new XSSFWorkbook(new ByteArrayInputStream(excel)).forEach(sheet -> sheet.forEach(row -> {
                text.append(sheet.getSheetName() + "/" + row.getRowNum() + ":");
                row.forEach(cell -> text.append(cell.getStringCellValue()).append('|'));
                text.append('\n');
            }));
            return text.toString();
        }
    }

    @Test
    void writesHeadersAndOneRowPerBean() throws Exception {
        List<String> columns = List.of("address.city", "tags", "sizes", "name");
        assertEquals("Sheet0/0:address.city|tags|sizes|name|\nSheet0/1:Bern|metal,alloy|10,20|Steel|\nSheet0/2:Basel||5|Oak|\n",
                convert(Map.of(), columns, columns));
    }

    @Test
    void fillsTemplateAtRowsOffset() throws Exception {
        // With rowsOffset 2 the header lands on row 2 and the items on rows 3 and 4, while row 1
        // is absent in the template.
        assertEquals("Template/0:Material report|\nTemplate/2:Name|\nTemplate/3:Steel|\nTemplate/4:Oak|\n",
                convert(Map.of("material.report.excel.template", "/template.xlsx",
                        "material.report.excel.rowsOffset", "2"), List.of("name"), List.of("Name")));
        assertEquals("Sheet0/0:\nSheet0/1:Steel|\nSheet0/2:Oak|\n",
                convert(Map.of("material.report.excel.template", "/missing.xlsx"), List.of("name"), null));
    }

    @Test
    void unknownColumnAndMissingHeadersLeaveEmptyCells() throws Exception {
        assertEquals("Sheet0/0:\nSheet0/1:Steel||Bern|\nSheet0/2:Oak||Basel|\n",
                convert(Map.of(), List.of("name", "missing", "address.city"), null));
    }
}
