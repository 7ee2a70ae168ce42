/*
 * Runs one synchronous request/reply exchange over a pooled socket, using a fixed-width,
 * GBK-encoded packet layout taken from the factory's static tables. invoke builds the request with
 * writeH2, then overwrites the length at offset 2 and the service code at offset 28. It sends the
 * request and reads reply packets until one is flagged last, passing each to readH2. Header fields
 * in both directions follow h2Heads, while body fields come from h2ParamStruct under "i" or "o"
 * plus the service name, each entry a "name:width" string.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.syscomp.mwji.AbstractConnection;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.Marshalling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <p>Description:H2 Java 类 </p>
 */

public class H2Connection extends AbstractConnection {

  private final Logger log = Logger.getLogger(getClass());

  protected H2Connection(ConnectionFactory connFactory) {
    super(connFactory);
  }

  /**
   * Closes the socket outright instead of returning it to the pool, unlike the factory's
   * closeConnection.
   */
  public void close() throws Exception {
    Socket h2socket = (Socket)physicalConn;
    if (h2socket != null) {
      h2socket.close();
    }
  }

  // svcname 服务名, 对应配置中的H2服务代码
  // iparam 输入参数, 仅配置中定义的字段被写入请求
  // oparam, 所有输出字段全部附加到oparam中, 结果码存于X_RESULTCODE
  public void invoke(String svcname, Marshalling iparam, Marshalling oparam)
      throws Exception {

    Socket h2socket = (Socket)physicalConn;
    DataOutputStream clientSender = new DataOutputStream(h2socket.
        getOutputStream());
    // A request must fit in 512 bytes, and one read plus any completed half packet must fit in
    // 20480, or the array writes throw ArrayIndexOutOfBoundsException.
    byte[] outdatas = new byte[512];
    byte[] indatas = new byte[20480];

    int packlen = writeH2(outdatas, svcname, iparam);
    // Runs after writeH2 because writeH2 also fills these header positions from iparam; here the
    // real length and the configured code replace them, e.g. an empty "length" field is padded
    // with spaces and then set to the packet size.
    writeH2Len(outdatas, packlen);
    writeH2ServiceCode(outdatas, svcname);
    log.debug("发送H2请求：" + this.debugPacket(outdatas, 0, packlen));
    log.debug("发送H2请求 string ："+new String(outdatas , 0 , packlen));

    clientSender.write(outdatas, 0, packlen);
    DataInputStream clientReader = new DataInputStream(h2socket.
        getInputStream());

    int alllen;
    // Preset to "0" so a reply without a failure flag reports success; only a failure flag or the
    // end of the stream changes it.
    oparam.set("X_RESULTCODE", 0, "0");
    // Each read refills indatas from index 0, so packets are parsed per read, and a packet cut off
    // at the end is completed with readFully.
    while ( (alllen = clientReader.read(indatas)) != -1) {
      log.debug("接收总长" + alllen + "H2应答：" + this.debugPacket(indatas, 0, alllen));
      log.debug("接收H2应答 string ："+new String(indatas , 0 , alllen));
      // 处理indatas 中的多个pack
      int idx = 0;
      while (idx < alllen) {
        String slen = this.readString(indatas, idx + 2, 5);
        int len = Integer.parseInt(slen.trim());
        // 判断indatas 中有半个包, 读齐后再处理
        if (idx + len > alllen) {
          log.warn("recieve half pack");
          clientReader.readFully(indatas, alllen, idx + len - alllen);
          alllen = idx + len;
        }
        // Byte 27 of each packet is the success flag; "0" means failure, and the five-character
        // error code at offset 81 becomes X_RESULTCODE.
        if ("0".equals(this.readString(indatas, idx + 27, 1))) {
          log.error("服务请求返回失败" + this.readString(indatas, idx + 81, 5));
          log.debug("设置X_RESULTCODE= 错误编码");
          oparam.set("X_RESULTCODE", 0, this.readString(indatas, idx + 81, 5));
        }

        this.readH2(indatas, idx, len, svcname, oparam);
        log.debug("返回参数：" + oparam.get());
        // 处理indatas 中的下一个pack
        idx = idx + len;
        // 判断是否是最后一个pack
        if ("1".equals(this.readString(indatas, idx - len + 80, 1))) {
          log.debug("X_RESULTCODE=" + oparam.get("X_RESULTCODE", 0));
          return;
        }
        else {
          log.debug("等待后续包");
        }
      }
    }
    // Reached only when the server ends the stream before sending a packet flagged last.
    log.warn("接收包错误,-1字节被获取");
    oparam.set("X_RESULTCODE", 0, "-1");
  }

  private void writeH2Len(byte[] bytea, int len) throws Exception {
    String length = String.valueOf(len);
    this.writeString(bytea, 2, 5, length);
  }

  private void writeH2ServiceCode(byte[] bytea, String svcname) throws Exception {
    H2ConnectionFactory connFactory = (H2ConnectionFactory)this.
        getConnFactory();
    // A service name missing from h2ServiceCodes makes get return null, and toString then throws
    // NullPointerException.
    String servicecode = connFactory.h2ServiceCodes.get(svcname).toString();
    this.writeString(bytea, 28, 12, servicecode);
  }

  /**
   * Fills oparam from one packet: header fields by fixed width, then body records whose fields end
   * with 0x09 or 0x0D and whose records end with 0x0A, appending each value at the next index of
   * that field's Vector. Example with output "a:4;b:3" and bytes AB 0x09 X 0x0D 0x0A: a gets "AB",
   * the tab is skipped, b gets "X", the 0x0D is skipped and the 0x0A ends the record.
   */
  private void readH2(byte[] bytea, int start, int len, String svcname,
                      Marshalling oparam) throws Exception {
    int idx = start;
    H2ConnectionFactory connFactory = (H2ConnectionFactory)this.
        getConnFactory();
    Vector headv = connFactory.h2Heads;
    for (int i = 0; i < headv.size(); i++) {
      String s = (String) headv.get(i);
      String[] params = s.split(":");
      int length = Integer.parseInt(params[1]);
      String value = this.readString(bytea, idx, length);
      oparam.set(params[0], 0, value);
      idx += length;
    }
    Vector oparamv = (Vector) connFactory.h2ParamStruct.get("o" + svcname);
    if (oparamv == null){
      return;
    }
    while (idx < start + len) {
      // 注意Content 是数组形式数据, 每个字段按纪录依次追加
      // 字段分隔符: '0x09'
      // 每条纪录长度可变, 依赖判断'0x0A'
      for (int i = 0; i < oparamv.size(); i++) {
        String s = (String) oparamv.get(i);
        String[] params = s.split(":");
        int len1 = Integer.parseInt(params[1]);
        int length = this.readStringLength(bytea, idx, len1);
        String value = this.readString(bytea, idx, length).trim();
        if (oparam.get(params[0])==null){
          oparam.set(params[0] , new Vector());
        }
        int pidx = oparam.getSize(params[0]);
        log.debug("字段"+params[0]+"第"+pidx+"个:["+value+"]");
        oparam.set(params[0] ,pidx, value);
        idx += length;
        // 判断idx is 0x09 ?  next : error
        if (bytea[idx] == 0x09 || bytea[idx] == 0x0D || i + 1 >= oparamv.size()) {
          idx++;
        }
        else {
          log.error("非法的字段分隔符：[" + this.debugPacket(bytea, idx, 1) + "]");
          return;
        }
      }
      // A field cut off by 0x1A leaves that byte just behind idx once it is skipped, which ends
      // parsing of the packet.
      if (bytea[idx - 1] == 0x1A) {
        return;
      }
      else if (bytea[idx] != 0x0A && bytea[idx + 1] != 0x0A) {
        log.error("非法的纪录分隔符：[" + this.debugPacket(bytea, idx, 1) + "]" +
                  "[" + this.debugPacket(bytea, idx + 1, 1) + "]");
        return;
      }
      if (bytea[idx] == 0x0A) idx++;
    }
  }

  /**
   * Formats bytes as a hex dump with 16 per row, each row followed by the same bytes as
   * characters, with bytes below 0x21 shown as '.'; negative bytes are shifted by 256, so -1
   * prints as ff.
   */
  private String debugPacket(byte[] bytea, int start, int len) throws Exception {
    StringBuffer sb = new StringBuffer("");
    StringBuffer sb2 = new StringBuffer("");
    for (int i = start; i < start + len; i++) {
      String s = Integer.toHexString( (bytea[i] >= 0) ? bytea[i] :
                                     (256 + bytea[i]));
      sb2.append( ( (s.length() == 1) ? "0" : "") + s + " ");
      sb.append( ( (bytea[i] < 0x21) ? '.' : this.byteToChar(bytea[i])) +
                " ");
      if ((i - start) % 16 == 15 || i == start + len - 1) {
        sb.append("\n");
        sb2.append("   ;  ");
        sb2.append(sb);
        sb = new StringBuffer("");
      }
    }
    sb2.append("\n");
    return sb2.toString();
  }

  private char byteToChar(byte b) {
    return (char) b;
  }

  /**
   * Left-pads with zeros up to width, e.g. (10, 4) gives "000a"; longer values are returned whole.
   */
  private String toHex(int value, int width) {
    String s = Integer.toHexString(value);
    if (s.length() < width) {
      for (int m = s.length(); m < width; m++) {
        s = "0" + s;
      }
    }
    return s;
  }

  private String toHex(int value) {
    String s = Integer.toHexString(value);
    if (s.length() == 1) {
      return "0" + s;
    }
    else {
      return s;
    }
  }

  // 按配置的头部与输入字段结构组装请求包, 返回包长度
  private int writeH2(byte[] bytea, String svcname, Marshalling iparam) throws Exception {
    // Example with input "a:3;b:2", a="x" and b="yz": after the header the body bytes are 'x', '
    // ', ' ', 0x09, 'y', 'z', six bytes, and the returned length counts header plus body.
    int idx = 0;
    H2ConnectionFactory connFactory = (H2ConnectionFactory)this.
        getConnFactory();
    Vector headv = connFactory.h2Heads;
    for (int i = 0; i < headv.size(); i++) {
      String s = (String) headv.get(i);
      String[] params = s.split(":");
      int len = Integer.parseInt(params[1]);
      this.writeString(bytea, idx, len, (String)iparam.get(params[0]));
      idx += len;
    }
    Vector iparamv = (Vector) connFactory.h2ParamStruct.get("i" + svcname);
    if (iparamv == null){
      return idx;
    }
    if (iparamv.size()==0){
      return idx;
    }
    for (int i = 0; i < iparamv.size(); i++) {
      String s = (String) iparamv.get(i);
      String[] params = s.split(":");
      // each param except the last ends with 0x09
      if (i==iparamv.size()-1){
        int len = Integer.parseInt(params[1]);
        this.writeString(bytea, idx, len, (String)iparam.get(params[0]));
        idx += len;
      }else{
        int len = Integer.parseInt(params[1]) + 1;
        this.writeString(bytea, idx, len-1, (String)iparam.get(params[0]));
        bytea[idx+len-1]=9;
        idx += len;
      }
    }
    return idx;
  }

  /**
   * Returns the distance to the first 0x09, 0x0D or 0x1A within width+1 bytes, or 0 if none of
   * them is there.
   */
  private int readStringLength(byte[] bytea, int start, int len) throws Exception {
    for (int i = start; i < start + len + 1; i++) {
      if (bytea[i] == 0x9 || bytea[i] == 0x0D || bytea[i] == 0x1A) {
        return i - start;
      }
    }
    return 0;
  }

  /**
   * Decodes as GBK; the fallback text appears only if the runtime lacks GBK.
   */
  private String readString(byte[] bytea, int start, int len) throws Exception {
    String s="N/A";
    try {
      s = new String(bytea, start, len, "GBK");
    }
    catch (UnsupportedEncodingException e) {
      s = "ERROR ENCODE";
    }
    return s;
  }

  /**
   * Copies the GBK bytes and pads with spaces up to len, e.g. "ab" in width 5 becomes "ab" plus
   * three spaces; returns the position just after the field.
   */
  private int writeString(byte[] dest, int start, int len, String str) throws Exception {
    byte[] bytea = str.getBytes("GBK");
    for (int i = 0; i < bytea.length; i++) {
      dest[start + i] = bytea[i];
    }
    for (int i = bytea.length; i < len; i++) {
      dest[start + i] = ' ';
    }
    return start+len;
  }
}
