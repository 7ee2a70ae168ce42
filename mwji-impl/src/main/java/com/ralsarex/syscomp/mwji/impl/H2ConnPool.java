/*
 * Keeps a pool of TCP sockets for each address: get(key) reads the key as "host:port", reuses a
 * socket whose properties say active=false, and otherwise opens a new one up to maxconn, while
 * releaseConn sets a socket back to active=false. Every pool lives in one static table keyed by
 * address, each value being a table from Socket to a Properties holding the "active" flag, so all
 * instances share the same sockets. releaseAllConn and clear close and drop the sockets but keep
 * the address keys, so a later get for that key takes the existing-pool branch with an empty table
 * and opens a fresh socket.
 */
package com.ralsarex.syscomp.mwji.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p>Description: H2连接池</p>
 */
class H2ConnPool {

  /**
   * Limit used only by get when deciding whether to open another socket; it belongs to each
   * instance, while the socket tables are shared by all of them.
   */
  int maxconn = 10;
  private static Hashtable conns = new Hashtable();
  Logger log = Logger.getLogger(getClass());

  public H2ConnPool() {
  }

  public H2ConnPool(int max) {
    this.maxconn = max;
  }

  /**
   * Called from the factory's shutdown hook; a failed close is only logged, and the socket is
   * still removed from its table.
   */
  public synchronized void releaseAllConn() throws RuntimeException{
    Hashtable conn;
    Iterator iterconns = conns.values().iterator();
    Socket h2socket;
    while (iterconns.hasNext())  {
      conn = (Hashtable)iterconns.next();
      if (conn != null) {
        Iterator iter = conn.entrySet().iterator();
        while (iter.hasNext())  {
          Map.Entry entry = (Map.Entry)iter.next();
          h2socket = (Socket)entry.getKey();
          if (h2socket != null) {
            System.out.println("close h2conn:"+h2socket);
            try {
              h2socket.close();
            }
            catch (IOException e) {
              log.error(e);
            }
            iter.remove();
            h2socket = null;
          }
        }
      }
    }
  }

  /**
   * Looks obj up as a key in every address table, so the socket is freed in whichever pool holds
   * it; an unknown object changes nothing, and the socket stays open for reuse by get.
   */
  public synchronized void releaseConn(Object obj) throws RuntimeException{
    Hashtable conn;
    Iterator iterconns = conns.values().iterator();
    while (iterconns.hasNext())  {
      conn = (Hashtable)iterconns.next();
      if (conn != null) {

      // 不要使用得到的map.Entry, 直接在map里改
        Properties prop = (Properties)conn.get(obj);
        if (prop != null) {
          synchronized (conn){
            prop.setProperty("active" , "false");
          }
          log.info("释放连接回池:"+conn);
        }
      }
    }
  }

  /**
   * Unlike releaseAllConn, this removes each entry before closing it and skips sockets that are
   * already closed.
   */
  public synchronized void clear() throws RuntimeException{
    Iterator iterconns = conns.values().iterator();
    while (iterconns.hasNext())  {
      Hashtable conn = (Hashtable)iterconns.next();

      Iterator iterconn = conn.keySet().iterator();
      Socket h2socket;
      while (iterconn.hasNext())  {
        h2socket = (Socket)iterconn.next();
        synchronized (conn){
          iterconn.remove();
        }
        if (h2socket != null && !h2socket.isClosed()) {
          try {
            h2socket.close();
          }
          catch (IOException e) {
            log.error(e);
          }
        }
        h2socket = null;
      }
    }
  }

  /**
   * Throws if the socket cannot be opened or the port cannot be parsed, e.g. a key without ":"
   * fails on addr[1].
   */
  public synchronized Socket get(Object key) throws Exception{
    Hashtable conn = (Hashtable)conns.get(key);
    log.debug("池信息:" + conns);
    if (conn == null) {
      log.info("新建池[" + key + "]");
      conn = new Hashtable();
      String[] addr = key.toString().split(":");
      // 没有则创建一个
      Socket h2socket = new Socket(addr[0],Integer.parseInt(addr[1]));
      log.info("新建连接:" + h2socket);
      Properties prop = new Properties();
      prop.setProperty("active" , "true");
      synchronized (this.conns){
        conn.put(h2socket , prop);
        conns.put(key , conn);// 全新的conn
      }
      h2socket.setKeepAlive(true);
      // Reads on this socket block for at most 10 seconds before a SocketTimeoutException.
      h2socket.setSoTimeout(10000);
      return h2socket;
    }
    else {
      log.info("当前池[" + key + "]总连接数:" + conn.size());
      Iterator iter = conn.entrySet().iterator();
      int size = conn.entrySet().size();
      // 遍历conn的每一个完成的连接
      int i = 0;
      // The loop leaves early only by returning a reused socket, so after it i counts every entry
      // seen and equals size; dead sockets met along the way are removed and closed.
      synchronized (conn){
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          Socket h2socket = (Socket) entry.getKey();
          Properties prop = (Properties) entry.getValue();
          String active = prop.getProperty("active");
          if (active.equals("false") && h2socket != null && !h2socket.isClosed() &&
              h2socket.isConnected()) {
            // 标记池中连接为占用并返回它
            prop.setProperty("active" , "true");
            conn.put(h2socket,prop);
            log.info("池[" + key + "]找到空闲连接:" + h2socket);
            return h2socket;
          } else {
            // 清理已关闭或未连接的连接
            if (h2socket == null || h2socket.isClosed()||
                !h2socket.isConnected()) {
              iter.remove();
              log.info("池[" + key + "]清理连接:" + h2socket);
              if (h2socket != null) {
                try {
                  h2socket.close();
                }
                catch (IOException e) {
                  log.error(e);
                }
                h2socket = null;
              }
            }
          }
          i++;
        } //end while
        // 检查conn中连接是否达到MaxConn, 如果没有达到, 则新建, 否则抛出异常
        if ((i == size && i < maxconn) || i > conn.entrySet().size()) {
          log.info("池[" + key + "]全忙，新建连接");
          String[] addr = key.toString().split(":");
          Socket h2socket = new Socket(addr[0], Integer.parseInt(addr[1]));
          h2socket.setSoTimeout(10000);
          Properties prop1 = new Properties();
          prop1.setProperty("active", "true");
          conn.put(h2socket, prop1);
          return h2socket;
        }
        else {
          throw new RuntimeException("达到最大允许并发连接数,请稍后再试!");
        }
      }
    }
  }
}
