/*
 * 替身：tpcall 的应答。
 */
package weblogic.wtc.jatmi;

public class Reply {

    private Object replyBuffer;

    public Reply(Object replyBuffer) {
        this.replyBuffer = replyBuffer;
    }

    public Object getReplyBuffer() {
        return replyBuffer;
    }
}
