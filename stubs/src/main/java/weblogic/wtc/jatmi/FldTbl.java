/*
 * 替身：WTC 的 FML32 字段表接口。
 */
package weblogic.wtc.jatmi;

/**
 * Only maps ids to names; WebLogic's FldTbl also maps names to ids.
 */
public interface FldTbl {

    /**
     * @return 字段名，未知字段号返回 null
     */
    public String Fldid_to_name(int fldid);
}
