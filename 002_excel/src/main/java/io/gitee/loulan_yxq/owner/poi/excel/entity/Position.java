/*
 * Immutable inclusive cell range, ordered start row, end row, start cell, end cell. The read tests
 * expect zero-based indices: the third sheet row reports start row 2. A single cell has start
 * equal to end in both directions.
 */
package io.gitee.loulan_yxq.owner.poi.excel.entity;

/**
 * 单元格区域位置，行在前，列在后，起止都包含
 */
public class Position {

    private final int startRow;

    private final int endRow;

    private final int startCell;

    private final int endCell;

    public Position(int startRow, int endRow, int startCell, int endCell) {
        this.startRow = startRow;
        this.endRow = endRow;
        this.startCell = startCell;
        this.endCell = endCell;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartCell() {
        return startCell;
    }

    public int getEndCell() {
        return endCell;
    }
}
