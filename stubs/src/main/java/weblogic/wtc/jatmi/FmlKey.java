/*
 * 替身：FML32 缓冲区的键：字段号 + 出现序号。
 */
package weblogic.wtc.jatmi;

public class FmlKey implements Comparable {

    private int fldid;

    private int occurance;

    public FmlKey(int fldid, int occurance) {
        this.fldid = fldid;
        this.occurance = occurance;
    }

    public int get_fldid() {
        return fldid;
    }

    public int get_occurance() {
        return occurance;
    }

    public int compareTo(Object o) {
        FmlKey other = (FmlKey) o;
        return fldid != other.fldid ? Integer.compare(fldid, other.fldid) : Integer.compare(occurance, other.occurance);
    }

    public boolean equals(Object o) {
        return o instanceof FmlKey && compareTo(o) == 0;
    }

    public int hashCode() {
        return fldid * 31 + occurance;
    }
}
