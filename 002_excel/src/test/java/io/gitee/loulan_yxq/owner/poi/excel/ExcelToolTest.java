/*
 * Round-trip tests for the Excel module. Data is exported to an in-memory .xls or .xlsx, read back
 * with one of ExcelTool.read's forms (whole first sheet, by index or name, with an
 * ExcelImportConfiguration built in code, or with an XML configuration), and checked cell by cell.
 * A read yields rows of maps from a column key to an ExcelImportCellDescription holding the cell
 * text, a validation message and its Position. Other tests cover header aliases, builder-based
 * export with merged titles and data handlers, adding a sheet to an existing workbook, and the
 * messages for bad input.
 */
package io.gitee.loulan_yxq.owner.poi.excel;

import io.gitee.loulan_yxq.owner.core.exception.IORuntimeException;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelExportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelHeaderConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellDescription;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellValidatorRegex;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.enums.ExcelTypeEnum;
import io.gitee.loulan_yxq.owner.poi.excel.exception.ExcelException;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelHWriter;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelWriter;
import io.gitee.loulan_yxq.owner.poi.excel.tool.ExcelXWriter;
import io.gitee.loulan_yxq.owner.poi.excel.validate.ExcelImportNumberValidator;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

class ExcelToolTest {

    /**
     * Supplies an inherited private field with a default value of 7, so bean export is checked for
     * superclass fields.
     */
    static class Base {
        private String id = "7";
    }

    /**
     * The static IGNORED field must not become a column; the expected bean columns are name, age,
     * then the inherited id.
     */
    static class Person extends Base {
        private static final int IGNORED = 0;
        private String name;
        private int age;

        Person(String name, int age) {
            this.name = name;
            this.age = age;
        }
    }

    /**
     * LinkedHashMap fixes the exported column order as name, then age.
     */
    private static Map<String, Object> row(String name, Object age) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("age", age);
        return map;
    }

    /**
     * The second row has an empty name and a non-numeric age, so it fails both the notEmpty and
     * the number validators used below.
     */
    private static final List<Map<String, Object>> DATA = Arrays.asList(row("a", 1), row("", "x"));

    /**
     * Exports to sheet "s" in memory; a null type yields .xls, as exportsMapsAndBeansDirectly
     * checks.
     */
    private static byte[] export(List<?> data, ExcelTypeEnum type) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ExcelTool.export(os, "s", data, type);
        return os.toByteArray();
    }

    private static InputStream in(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Looks a cell up by read-row index and column key; without configuration the keys are the
     * column indices as strings.
     */
    private static String cell(List<Map<String, ExcelImportCellDescription>> rows, int row, String key) {
        return rows.get(row).get(key).getFieldValue();
    }

    private static String message(List<Map<String, ExcelImportCellDescription>> rows, int row, String key) {
        return rows.get(row).get(key).getValidateMessage();
    }

    private static Workbook workbook(byte[] bytes) throws IOException {
        return WorkbookFactory.create(in(bytes));
    }

    @Test
    void readsAWholeSheetByIndexOrName() throws IOException {
        for (ExcelTypeEnum type : ExcelTypeEnum.values()) {
            byte[] bytes = export(DATA, type);
            List<Map<String, ExcelImportCellDescription>> rows = ExcelTool.read(in(bytes)).getDatas();
            // Three rows: without configuration the exported header row is read as data, ahead of
            // the two data rows.
            assertEquals(3, rows.size());
            assertEquals(Arrays.asList("0", "1"), Arrays.asList(rows.get(0).keySet().toArray()));
            assertEquals("name", cell(rows, 0, "0"));
            assertEquals("1", cell(rows, 1, "1"));
            // Position uses sheet rows from zero, so the third read row reports start row 2.
            assertEquals(2, rows.get(2).get("1").getPosition().getStartRow());
            // Index 0 and name "s" select the same sheet; each read gets a new stream over the
            // same bytes.
            assertEquals("x", cell(ExcelTool.read(in(bytes), 0).getDatas(), 2, "1"));
            assertEquals("x", cell(ExcelTool.read(in(bytes), "s").getDatas(), 2, "1"));
        }
    }

    @Test
    void readsAbsentRowsAndCellsAndNumbers() throws IOException {
        // false builds an HSSF (.xls) workbook, true an XSSF (.xlsx) one.
        for (boolean xssf : new boolean[]{false, true}) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try (Workbook workbook = WorkbookFactory.create(xssf)) {
                Sheet sheet = workbook.createSheet("s");
                // Sheet row 1 is never created and row 2 has no cell 0, so the reader meets both
                // an absent row and an absent cell.
                sheet.createRow(0).createCell(0).setCellValue("top");
                Row bottom = sheet.createRow(2);
                bottom.createCell(1).setCellValue(12);
                bottom.createCell(2).setCellValue("bottom");
                workbook.write(os);
            }
            List<Map<String, ExcelImportCellDescription>> rows = ExcelTool.read(in(os.toByteArray())).getDatas();
            // The absent sheet row is skipped, giving two read rows, while the absent cell inside
            // a present row reads as an empty string.
            assertEquals(2, rows.size());
            // The numeric 12 must come back as "12", without a decimal part.
            assertEquals(Arrays.asList("", "12", "bottom"), Arrays.asList(cell(rows, 1, "0"), cell(rows, 1, "1"), cell(rows, 1, "2")));
            // Configured keys replace the index keys, and the same absent cell and number read the
            // same under k and n.
            ExcelImportConfiguration configuration = new ExcelImportConfiguration();
            configuration.getDataTitleConfig().put(0, "k");
            configuration.getDataTitleConfig().put(1, "n");
            rows = ExcelTool.read(in(os.toByteArray()), 0, configuration).getDatas();
            assertEquals("", cell(rows, 1, "k"));
            assertEquals("12", cell(rows, 1, "n"));
        }
    }

    @Test
    void readsWithAConfigurationBuiltInCode() throws IOException {
        // Row regex [0-9]+ together with column regex 1 selects column 1 in each data row, as the
        // messages checked below show.
        ExcelImportCellValidatorRegex regex = new ExcelImportCellValidatorRegex();
        regex.setRowRegex("[0-9]+");
        regex.setColRegex("1");
        regex.getValidatorList().add(new ExcelImportNumberValidator());
        ExcelImportConfiguration configuration = new ExcelImportConfiguration();
        // Data starts at sheet row 1, skipping the exported header, and only column 1 is read,
        // under the key age.
        configuration.setDataStartRow(1);
        configuration.getDataTitleConfig().put(1, "age");
        configuration.getCellRegexValidator().add(regex);
        for (ExcelTypeEnum type : ExcelTypeEnum.values()) {
            List<Map<String, ExcelImportCellDescription>> rows = ExcelTool.read(in(export(DATA, type)), "s", configuration).getDatas();
            assertEquals(2, rows.size());
            // Only configured columns appear in a row map.
            assertEquals(Collections.singleton("age"), rows.get(0).keySet());
            assertEquals("1", cell(rows, 0, "age"));
            // A passing cell has a null message; the text "x" gets the number validator's message.
            assertNull(message(rows, 0, "age"));
            assertEquals("单元格数据不是数字", message(rows, 1, "age"));
        }
    }

    /**
     * Builds an import XML: data-config starts data at row 1 and maps columns 0 and 1 to name and
     * age, validators declares named validator classes, and cell-validators attaches them by name
     * to row and column patterns.
     */
    private static InputStream xml(String validators, String cellValidators) {
        String xml = "<excel><sheet>"
                + "<data-config start=\"1\"><column col=\"0\" key=\"name\"/><column col=\"1\" key=\"age\"/></data-config>"
                + "<validators>" + validators + "</validators>"
                + "<cell-validators>" + cellValidators + "</cell-validators>"
                + "</sheet></excel>";
        return in(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each validator is declared by a name and the fully qualified class to instantiate.
     */
    private static final String VALIDATORS = "<validator name=\"notEmpty\" value=\"io.gitee.loulan_yxq.owner.poi.excel.validate.ExcelImportNotEmptyValidator\"/>"
            + "<validator name=\"number\" value=\"io.gitee.loulan_yxq.owner.poi.excel.validate.ExcelImportNumberValidator\"/>";

    /**
     * Row pattern .* matches every row: notEmpty checks column 0 and number checks column 1.
     */
    private static final String CELL_VALIDATORS = "<cell-validator row=\".*\" col=\"0\"><validator name=\"notEmpty\"/></cell-validator>"
            + "<cell-validator row=\".*\" col=\"1\"><validator name=\"number\"/></cell-validator>";

    @Test
    void readsWithAnXmlConfiguration() throws Exception {
        byte[] bytes = export(DATA, ExcelTypeEnum.XLSX);
        List<Map<String, ExcelImportCellDescription>> rows = ExcelTool.read(xml(VALIDATORS, CELL_VALIDATORS), in(bytes), "s").getDatas();
        assertEquals(2, rows.size());
        assertEquals("a", cell(rows, 0, "name"));
        assertNull(message(rows, 0, "name"));
        assertNull(message(rows, 0, "age"));
        // The second data row fails both: the empty name and the text age each get their
        // validator's message.
        assertEquals("单元格数据为空", message(rows, 1, "name"));
        assertEquals("单元格数据不是数字", message(rows, 1, "age"));

        // The same XML also drives an .xls read that selects the sheet by index.
        rows = ExcelTool.read(xml(VALIDATORS, CELL_VALIDATORS), in(export(DATA, ExcelTypeEnum.XLS)), 0).getDatas();
        assertEquals("单元格数据为空", message(rows, 1, "name"));
    }

    @Test
    void wrongXmlEntriesFailWithTheirMessage() {
        // StringBuilder is a real class but not a validator, so parsing fails with the
        // validator-configuration message.
        String notAValidator = "<validator name=\"number\" value=\"java.lang.StringBuilder\"/>";
        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
                () -> ExcelXmlParseTool.parseExcelIMportXml(xml(notAValidator, "")));
        assertEquals("校验器配置错误，请检查", ex.getMessage());

        // A cell-validator naming a validator that was never declared fails with the
        // cell-validator message.
        String undeclared = "<cell-validator row=\".*\" col=\"0\"><validator name=\"missing\"/></cell-validator>";
        ex = assertThrows(IllegalArgumentException.class,
                () -> ExcelXmlParseTool.parseExcelIMportXml(xml(VALIDATORS, undeclared)));
        assertEquals("单元格校验器配置错误，请检查", ex.getMessage());

        // A non-numeric col attribute makes data-config parsing fail.
        String badColumn = "<excel><sheet><data-config><column col=\"A\" key=\"name\"/></data-config></sheet></excel>";
        ex = assertThrows(IllegalArgumentException.class,
                () -> ExcelXmlParseTool.parseExcelIMportXml(in(badColumn.getBytes(StandardCharsets.UTF_8))));
        assertEquals("data-config配置错误，请检查", ex.getMessage());
    }

    @Test
    void refusesWhatIsNotAnExcelWorkbook() {
        // Plain text bytes are refused with an IOException carrying the file-type message.
        IOException io = assertThrows(IOException.class,
                () -> ExcelTool.read(in("this is plain text, not a workbook".getBytes(StandardCharsets.UTF_8))));
        assertEquals("文件类型错误", io.getMessage());
        // A null stream fails fast with NullPointerException; in the XML form the message names
        // the excel stream.
        NullPointerException npe = assertThrows(NullPointerException.class, () -> ExcelTool.read((InputStream) null));
        assertEquals("输入流不能为空", npe.getMessage());
        npe = assertThrows(NullPointerException.class, () -> ExcelTool.read(xml(VALIDATORS, ""), null, "s"));
        assertEquals("excel输入流不能为空", npe.getMessage());
    }

    @Test
    void exportsMapsAndBeansDirectly() throws IOException {
        // A null type produces .xls, checked by its OLE2 signature rather than by reading.
        byte[] xls = export(Arrays.asList(new Person("a", 3)), null);
        assertEquals(FileMagic.OLE2, FileMagic.valueOf(FileMagic.prepareToCheckMagic(in(xls))));
        List<Map<String, ExcelImportCellDescription>> rows = ExcelTool.read(in(xls)).getDatas();
        // Subclass fields come first, then the inherited id, the same order ReflectTool.getFields
        // returns.
        assertEquals(Arrays.asList("name", "age", "id"), Arrays.asList(cell(rows, 0, "0"), cell(rows, 0, "1"), cell(rows, 0, "2")));
        assertEquals(Arrays.asList("a", "3", "7"), Arrays.asList(cell(rows, 1, "0"), cell(rows, 1, "1"), cell(rows, 1, "2")));

        byte[] xlsx = export(Arrays.asList(row("b", null)), ExcelTypeEnum.XLSX);
        assertEquals(FileMagic.OOXML, FileMagic.valueOf(FileMagic.prepareToCheckMagic(in(xlsx))));
        rows = ExcelTool.read(in(xlsx)).getDatas();
        assertEquals("age", cell(rows, 0, "1"));
        // A null map value is written as a cell that reads back as an empty string.
        assertEquals("", cell(rows, 1, "1"));
    }

    @Test
    void exportRefusesMoreColumnsThanTheFormatHolds() throws IOException {
        Map<String, Object> wide = new LinkedHashMap<>();
        // 257 columns is one more than the 256 an .xls sheet holds.
        for (int i = 0; i < 257; i++) {
            wide.put("c" + i, i);
        }
        List<Map<String, Object>> data = Collections.singletonList(wide);
        ExcelException ex = assertThrows(ExcelException.class, () -> export(data, ExcelTypeEnum.XLS));
        // The .xls export is refused with ExcelException, while .xlsx takes the same data: one
        // header row plus one data row.
        assertEquals("The maximum number of columns in excel has been exceeded", ex.getMessage());
        try (Workbook workbook = workbook(export(data, ExcelTypeEnum.XLSX))) {
            assertEquals(2, workbook.getSheetAt(0).getPhysicalNumberOfRows());
        }
    }

    @Test
    void exportsWithAHeaderAlias() throws IOException {
        // The alias map sets both the header text and which keys are exported, in its own order,
        // so age comes first. The key " name " with spaces still matches the name field, so keys
        // are expected to be trimmed.
        Map<String, String> alias = new LinkedHashMap<>();
        alias.put("age", "年龄");
        alias.put(" name ", "姓名");
        for (ExcelTypeEnum type : ExcelTypeEnum.values()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Maps and beans can be mixed in one data list.
            ExcelTool.export(os, alias, "s", Arrays.asList(row("a", 1), new Person("b", 2)), type);
            List<Map<String, ExcelImportCellDescription>> rows = ExcelTool.read(in(os.toByteArray())).getDatas();
            assertEquals(Arrays.asList("年龄", "姓名"), Arrays.asList(cell(rows, 0, "0"), cell(rows, 0, "1")));
            assertEquals(Arrays.asList("1", "a"), Arrays.asList(cell(rows, 1, "0"), cell(rows, 1, "1")));
            assertEquals(Arrays.asList("2", "b"), Arrays.asList(cell(rows, 2, "0"), cell(rows, 2, "1")));

            os = new ByteArrayOutputStream();
            // With null data only the header row is written.
            ExcelTool.export(os, alias, "s", null, type);
            rows = ExcelTool.read(in(os.toByteArray())).getDatas();
            assertEquals(1, rows.size());
            assertEquals("姓名", cell(rows, 0, "1"));
        }
    }

    @Test
    void exportsByConfiguration() throws IOException {
        for (ExcelTypeEnum type : ExcelTypeEnum.values()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // years is a per-column handler for age, and the export-wide handler wraps values in
            // brackets. The read-back shows age gets only "1岁", while name, which has no column
            // handler, gets "[a]".
            Function<Object, String> years = o -> o + "岁";
            ExcelTool.export(ExcelExportConfiguration.Builder.builder()
                    .sheetName("s").outputStream(os)
                    .addHeader(ExcelHeaderConfiguration.Builder.builder().name("人员").position(0, 1, 0, 1)
                            .font((short) 14, true).alignment(HorizontalAlignment.CENTER, VerticalAlignment.CENTER).build())
                    .addHeader(ExcelHeaderConfiguration.Builder.builder().name("姓名").key("name").position(2, 0).width(20).build())
                    .addHeader(ExcelHeaderConfiguration.Builder.builder().name("年龄").key("age").position(2, 1).dataHandler(years).build())
                    .data(Arrays.asList(row("a", 1), new Person("b", 2)))
                    .dataHandler(o -> "[" + o + "]")
                    .build(), type);
            List<Map<String, ExcelImportCellDescription>> rows = ExcelTool.read(in(os.toByteArray())).getDatas();
            // Four rows come back: the title, the header row and two data rows. Sheet row 1, lying
            // inside the merge, gives no read row, so read row 1 is sheet row 2.
            assertEquals(4, rows.size());
            assertEquals("人员", cell(rows, 0, "0"));
            assertEquals("年龄", cell(rows, 1, "1"));
            assertEquals(Arrays.asList("[a]", "1岁"), Arrays.asList(cell(rows, 2, "0"), cell(rows, 2, "1")));
            assertEquals(Arrays.asList("[b]", "2岁"), Arrays.asList(cell(rows, 3, "0"), cell(rows, 3, "1")));
            try (Workbook workbook = workbook(os.toByteArray())) {
                Sheet sheet = workbook.getSheet("s");
                assertEquals("A1:B2", sheet.getMergedRegion(0).formatAsString());
                assertEquals(1, sheet.getNumMergedRegions());
                // POI stores widths in 1/256ths of a character, so width 20 becomes 20 × 256 =
                // 5120.
                assertEquals(20 * 256, sheet.getColumnWidth(0));
                assertEquals(HorizontalAlignment.CENTER, sheet.getRow(0).getCell(0).getCellStyle().getAlignment());
                assertTrue(workbook.getFontAt(sheet.getRow(0).getCell(0).getCellStyle().getFontIndex()).getBold());
            }

            os = new ByteArrayOutputStream();
            // data(list, 4) starts the data at sheet row 4. No sheet name is given, so the sheet
            // is fetched by index.
            ExcelTool.export(ExcelExportConfiguration.Builder.builder().outputStream(os)
                    .addHeader(ExcelHeaderConfiguration.Builder.builder().name("姓名").key("name").build())
                    .data(Collections.singletonList(row("c", null)), 4).build(), type);
            try (Workbook workbook = workbook(os.toByteArray())) {
                assertEquals("c", workbook.getSheetAt(0).getRow(4).getCell(0).getStringCellValue());
            }
        }
    }

    @Test
    void addsSheetsToAnExistingWorkbook() throws IOException {
        for (ExcelTypeEnum type : ExcelTypeEnum.values()) {
            byte[] old = export(DATA, type);
            boolean xls = type == ExcelTypeEnum.XLS;
            // With true the existing workbook is loaded, so the new sheet lands after "s" and both
            // stay readable.
            ExcelWriter writer = xls ? ExcelHWriter.create(in(old), true) : ExcelXWriter.create(in(old), true);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            writer.write(os, "new", Collections.singletonList(row("n", 9)));
            writer.close();
            try (Workbook workbook = workbook(os.toByteArray())) {
                assertEquals(2, workbook.getNumberOfSheets());
                assertEquals("new", workbook.getSheetName(1));
            }
            assertEquals("n", cell(ExcelTool.read(in(os.toByteArray()), "new").getDatas(), 1, "0"));
            assertEquals("a", cell(ExcelTool.read(in(os.toByteArray()), "s").getDatas(), 1, "0"));

            // A stream that throws on every read.
            InputStream unreadable = new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("broken");
                }
            };
            // With true the stream must be read, so its IOException surfaces as
            // IORuntimeException.
            assertThrows(IORuntimeException.class, () -> {
                if (xls) ExcelHWriter.create(unreadable, true); else ExcelXWriter.create(unreadable, true);
            });
            // With false the broken stream raises no error and the output holds only the new
            // sheet, so no existing content is loaded.
            writer = xls ? ExcelHWriter.create(unreadable, false) : ExcelXWriter.create(unreadable, false);
            os = new ByteArrayOutputStream();
            writer.write(os, "new", DATA);
            writer.close();
            try (Workbook workbook = workbook(os.toByteArray())) {
                assertEquals(1, workbook.getNumberOfSheets());
            }
        }
    }

    @Test
    void readRefusesAnEmptyColumnMap() {
        // An empty configuration has no column map. The message sits on the cause, not on the
        // ExcelException itself.
        ExcelException ex = assertThrows(ExcelException.class,
                () -> ExcelTool.read(in(export(DATA, ExcelTypeEnum.XLSX)), 0, new ExcelImportConfiguration()));
        assertEquals("指定列读取配置数据不能为空", ex.getCause().getMessage());
    }
}
