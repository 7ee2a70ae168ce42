/*
 * 替身：BEA Jolt 的调用异常，带 Tuxedo 错误号。
 */
package bea.jolt;

public class JoltException extends RuntimeException {

    private int errno;

    public JoltException(String message, int errno) {
        super(message);
        this.errno = errno;
    }

    public int getErrno() {
        return errno;
    }
}
