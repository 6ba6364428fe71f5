/*
 * Parses an .xls stream with Apache POI's HSSFWorkbook, picks a sheet by name or index, and
 * converts its rows into ExcelImportData. Without a configuration, every cell of every present row
 * is read under its column index. With one, only the configured columns from the start row on are
 * read, under their configured keys, and matching pattern validators run on each cell. The
 * workbook is closed in every case, and any exception raised along the way reaches the caller
 * wrapped in ExcelException.
 */
package io.gitee.loulan_yxq.owner.poi.excel.tool;

import io.gitee.loulan_yxq.owner.core.collection.CollTool;
import io.gitee.loulan_yxq.owner.core.tool.AssertTool;
import io.gitee.loulan_yxq.owner.core.tool.ObjectTool;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportCellDescription;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportConfiguration;
import io.gitee.loulan_yxq.owner.poi.excel.entity.ExcelImportData;
import io.gitee.loulan_yxq.owner.poi.excel.entity.Position;
import io.gitee.loulan_yxq.owner.poi.excel.exception.ExcelException;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.util.IOUtils;

/**
 * Reads .xls (HSSF) workbooks into ExcelImportData. Each value is read as the text the cell shows.
 */
public class ExcelHReader implements ExcelReader {

    private ExcelHReader(){

    }

    /**
     * Instances carry no state, so one can serve any number of reads.
     */
    public static ExcelHReader create(){
        return new ExcelHReader();
    }

    @Override
    public ExcelImportData read(InputStream excelInputStream, String sheetName, ExcelImportConfiguration excelImportConfiguration) {
        HSSFWorkbook hw = null;
        try{
            AssertTool.notNull(excelInputStream,"excel输入流不能为空");
            hw = new HSSFWorkbook(excelInputStream);
            AssertTool.notNull(hw,"excel文档错误");
            // getSheet returns null for an unknown name, and the next assertion turns that into a
            // failure.
            HSSFSheet sheet = hw.getSheet(sheetName);
            AssertTool.notNull(sheet,"未找到工作簿");
            return ObjectTool.isNull(excelImportConfiguration) ? this.read(sheet) : this.read(sheet,excelImportConfiguration);
        }catch (Exception ex){
            throw new ExcelException(ex);
        }finally {
            // Runs on success and on failure alike; the returned data holds only Strings and
            // positions, so nothing in it depends on the open workbook.
            IOUtils.closeQuietly(hw);
        }
    }

    @Override
    public ExcelImportData read(InputStream excelInputStream, Integer sheetIndex, ExcelImportConfiguration excelImportConfiguration) {
        HSSFWorkbook hw = null;
        try{
            AssertTool.notNull(excelInputStream,"excel输入流不能为空");
            hw = new HSSFWorkbook(excelInputStream);
            AssertTool.notNull(hw,"excel文档错误");
            // An index outside the sheet range makes getSheetAt throw, and a null index fails on
            // unboxing; both end in the ExcelException below.
            HSSFSheet sheet = hw.getSheetAt(sheetIndex);
            AssertTool.notNull(sheet,"未找到工作簿");
            return ObjectTool.isNull(excelImportConfiguration) ? this.read(sheet) : this.read(sheet,excelImportConfiguration);
        }catch (Exception ex){
            throw new ExcelException(ex);
        }finally {
            IOUtils.closeQuietly(hw);
        }
    }

    private ExcelImportData read(HSSFSheet sheet){
        AssertTool.notNull(sheet,"未找到工作簿");
        ExcelImportData excelImportData = new ExcelImportData();
        // An absent cell reads as "", a numeric one as its shown text, a formula as its cached result.
        DataFormatter dataFormatter = new DataFormatter();
        dataFormatter.setUseCachedValuesForFormulaCells(true);
        // getLastRowNum() is the 0-based index of the last row, so it is inclusive
        for(int i=0;i<=sheet.getLastRowNum();i++){
            Map<String,ExcelImportCellDescription> dataMap = new LinkedHashMap<>();
            HSSFRow row = sheet.getRow(i);
            // Rows that were never written are skipped, so list positions can differ from sheet
            // rows. With rows 0 and 2 present, the list has two maps, and the second holds
            // positions for row 2.
            if(ObjectTool.isNull(row)){
                continue;
            }
            // getLastCellNum is one past the last cell index, and -1 for a row without cells,
            // which gives an empty map. Gaps read as "", so cells in columns 0 and 3 yield keys
            // "0" to "3".
            for(int j=0;j<row.getLastCellNum();j++){
                HSSFCell cell = row.getCell(j);
                String value = dataFormatter.formatCellValue(cell);
                ExcelImportCellDescription excelImportCellDescription = new ExcelImportCellDescription();
                excelImportCellDescription.setFieldValue(value);
                excelImportCellDescription.setPosition(new Position(i,i,j,j));
                dataMap.put(String.valueOf(j),excelImportCellDescription);
            }
            excelImportData.getDatas().add(dataMap);
        }
        return excelImportData;
    }

    private ExcelImportData read(HSSFSheet sheet,ExcelImportConfiguration excelImportConfiguration){
        AssertTool.notNull(sheet,"未找到工作簿");
        AssertTool.notNull(excelImportConfiguration,"到处配置对象不能为空");
        ExcelImportData excelImportData = new ExcelImportData();
        // A start row past the last row produces an empty result.
        AssertTool.notNull(excelImportConfiguration.getDataStartRow(),"开始行数据不能为空");
        DataFormatter dataFormatter = new DataFormatter();
        dataFormatter.setUseCachedValuesForFormulaCells(true);
        for(int i=excelImportConfiguration.getDataStartRow();i<=sheet.getLastRowNum();i++){
            Map<String,ExcelImportCellDescription> dataMap = new LinkedHashMap<>();
            HSSFRow row = sheet.getRow(i);
            if(ObjectTool.isNull(row)){
                continue;
            }
            // Checked only once a present row is reached, so an empty column map passes when no
            // rows are in range.
            AssertTool.notEmpty(excelImportConfiguration.getDataTitleConfig(),"指定列读取配置数据不能为空");
            for(Integer j : excelImportConfiguration.getDataTitleConfig().keySet()){
                HSSFCell cell = row.getCell(j);
                String value = dataFormatter.formatCellValue(cell);
                ExcelImportCellDescription excelImportCellDescription = new ExcelImportCellDescription();
                excelImportCellDescription.setFieldValue(value);
                excelImportCellDescription.setPosition(new Position(i,i,j,j));
                if(CollTool.isNotEmpty(excelImportConfiguration.getCellRegexValidator())){
                    final String iStr = String.valueOf(i);
                    final String jStr = String.valueOf(j);
                    // run every validator whose row and column patterns match this cell
                    excelImportConfiguration.getCellRegexValidator().parallelStream().forEach(o1->{
                        if(iStr.matches(o1.getRowRegex()) && jStr.matches(o1.getColRegex())){
                            o1.getValidatorList().parallelStream().forEach(validator->{
                                try{
                                    validator.validate(excelImportCellDescription);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            });
                        }
                    });
                }
                // When two columns are mapped to the same key, only the later-iterated cell
                // remains under it.
                dataMap.put(excelImportConfiguration.getDataTitleConfig().get(j),excelImportCellDescription);
            }
            excelImportData.getDatas().add(dataMap);
        }
        return excelImportData;
    }

}
