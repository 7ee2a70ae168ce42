/*
 * 替身：WTC 的 FML32 类型缓冲区，按字段号与出现序号存值。
 * 字段类型取字段号的高位（fldid >> 25）：0 short，1 long，3 float，4 double，5 string。
 */
package weblogic.wtc.jatmi;

import java.util.Iterator;
import java.util.TreeMap;

public class TypedFML32 {

    private FldTbl fldTbl;

    private TreeMap fields = new TreeMap();

    public TypedFML32(FldTbl fldTbl) {
        this.fldTbl = fldTbl;
    }

    public int Fldtype(int fldid) {
        return fldid >> 25;
    }

    /**
     * @throws IllegalArgumentException 字段表中没有该字段号
     */
    public void Fchg(int fldid, int occurance, Object value) {
        if (fldTbl.Fldid_to_name(fldid) == null) {
            // WTC reports a bad field with Ferror; this stub throws IllegalArgumentException.
            throw new IllegalArgumentException("FBADFLD: 字段表中没有字段号 " + fldid);
        }
        fields.put(new FmlKey(fldid, occurance), value);
    }

    public Object Fget(FmlKey key) {
        return fields.get(key);
    }

    /**
     * @return 按字段号、出现序号排序的 Map.Entry（键为 FmlKey）
     */
    public Iterator Fiterator() {
        return fields.entrySet().iterator();
    }
}
