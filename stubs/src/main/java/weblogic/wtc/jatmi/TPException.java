/*
 * 替身：ATMI 调用异常，带 tperrno。
 */
package weblogic.wtc.jatmi;

public class TPException extends Exception {

    private int tperrno;

    public TPException(int tperrno, String message) {
        super(message);
        this.tperrno = tperrno;
    }

    public int gettperrno() {
        return tperrno;
    }
}
