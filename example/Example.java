/*
 * Runs the library end to end on a temporary file. The deliberately bad second person, with an
 * empty name and text age, gives the validators from the XML configuration something to report.
 * Each read row is printed as key=value pairs, with a validation message in brackets when there is
 * one. The JsonMap part shows a typed getter used in arithmetic and a nested list rendered as
 * JSON.
 */
import io.gitee.loulan_yxq.owner.json.base.JsonMap;
import io.gitee.loulan_yxq.owner.json.tool.JSON;
import io.gitee.loulan_yxq.owner.poi.excel.ExcelTool;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellDescription;
import io.gitee.loulan_yxq.owner.poi.excel.enums.ExcelTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exports a few rows to .xlsx, reads them back through example/import.xml with validators, then
 * reads a JsonMap.
 */
public class Example {

    private static Map<String, Object> person(String name, Object age) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("age", age);
        return map;
    }

    public static void main(String[] args) throws Exception {
        List<Map<String, Object>> rows = Arrays.asList(person("张三", 30), person("", "abc"), person("李四", 25));
        File file = File.createTempFile("example", ".xlsx");
        file.deleteOnExit();
        // The output stream closes before the file is reopened, so the workbook is fully written
        // when it is read.
        try (OutputStream os = new FileOutputStream(file)) {
            ExcelTool.export(os, "people", rows, ExcelTypeEnum.XLSX);
        }

        // example/import.xml is resolved against the working directory, so the program must run
        // from the project root.
        try (InputStream xml = new FileInputStream("example/import.xml"); InputStream excel = new FileInputStream(file)) {
            for (Map<String, ExcelImportCellDescription> row : ExcelTool.read(xml, excel, "people").getDatas()) {
                StringBuilder line = new StringBuilder();
                row.forEach((key, cell) -> line.append(key).append("=").append(cell.getFieldValue())
                        .append(cell.getValidateMessage() == null ? "" : " (" + cell.getValidateMessage() + ")").append("  "));
                System.out.println(line.toString().trim());
            }
        }

        JsonMap json = JsonMap.instance(person("王五", 41));
        json.put("tags", Arrays.asList("a", "b"));
        // getInt returns a boxed Integer unboxed for the addition; a missing key would give null
        // and throw NullPointerException here.
        System.out.println("getInt(age) + 1 = " + (json.getInt("age") + 1));
        System.out.println("getJson(tags) = " + json.getJson("tags"));
        // The JsonMap itself is serialised, including the added tags list.
        System.out.println("JSON.toJsonString = " + JSON.toJsonString(json));
    }
}
