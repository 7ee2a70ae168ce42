/*
 * Adapts a java.util.Map to the Marshalling interface, so named values and indexed array values
 * can be read and written on one backing map. set(Object) must supply that map before any other
 * accessor is called, because each of them casts the stored value to Map. A value for a name may
 * be a scalar, a Java array or a List, and the indexed methods branch on which it is. serialize
 * and deserialize convert a nested HashMap to and from a flat text form, key=value pairs separated
 * by commas, with nested maps in braces and lists in brackets.
 */
package com.ralsarex.syscomp.mwji.impl;

import com.ralsarex.syscomp.mwji.Marshalling;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 传入map 进行MARSHALLING的操作
 */
public class MapMarshallingImpl implements Marshalling
{
    /**
     * Backing map. It stays null until set(Object) is called.
     */
    private Object value;

    /**
     * 获得MARSHALLING中的值
     */
    public Object get() throws Exception
    {
        return this.value;
    }

    /**
     * 获得MARSHALLING中的数组值
     * 
     * @param name
     *            数组名称
     * @param index
     *            数组索引
     */
    public Object get(String name, int index) throws Exception
    {
        // An array index outside its bounds throws from Array.get. A List index past the end logs
        // and returns null. A scalar is returned whatever the index is.
        Object obj = ((Map) this.value).get(name);
        if (obj != null && obj.getClass().isArray())
        {
            return Array.get(obj, index);
        }
        else if (obj instanceof List)
        {
            if (((List) obj).size() <= index)
            {
                log.error(name + " out of index:" + index);
                return null;
            }
            return ((List) obj).get(index);
        }
        else
        {
            return obj;
        }
    }

    /**
     * 获得MARSHALLING中的元素
     * 
     */
    public Object get(String name) throws Exception
    {
        return ((Map) this.value).get(name);
    }

    /**
     * 传入元素名和值
     */
    public void set(String name, Object value) throws Exception
    {
        // Calls with a null, empty or literal "null" name are ignored silently, here and in the
        // indexed setter.
        if (name == null || "".equals(name) || "null".equals(name))
        {
            return;
        }

        ((Map) this.value).put(name, value);

    }

    /**
     * 传入值
     * 
     */
    public void set(Object value) throws Exception
    {
        // Rejects null as well, since null is not an instance of Map.
        if (!(value instanceof Map))
        {
            throw new RuntimeException("only support Map type object. not suitable object " + value);
        }

        this.value = value;
    }

    /**
     * 取得MARSHALLING中的数组值的大小
     */
    public int getSize(String name) throws Exception
    {
        // A missing name or a scalar value both count as size 0.
        Object obj = ((Map) this.value).get(name);
        if (obj != null && obj.getClass().isArray())
        {
            return Array.getLength(obj);
        }
        if (obj instanceof List)
        {
            return ((List) obj).size();
        }
        return 0;
    }

    /**
     * 传入数组名，数组索引和值
     */
    public void set(String name, int index, Object value) throws Exception
    {
        if (name == null || "".equals(name) || "null".equals(name))
        {
            return;
        }

        Object obj = ((Map) this.value).get(name);

        if (obj != null && obj.getClass().isArray())
        {
            Array.set(obj, index, value);
        }
        else if (obj instanceof List)
        {
            int size = ((List) obj).size();
            // Pads with empty strings up to and including index, then overwrites that slot. For
            // example, a list of size 2 and index 4 gains slots 2, 3 and 4, then slot 4 is set.
            for (int i = size; i <= index; i++)
            {
                ((List) obj).add("");
            }
            ((List) obj).set(index, value);
        }
        else if (obj == null)
        {
            // A missing name gets a new Vector, padded the same way and stored under the name. An
            // existing scalar value is left unchanged.
            obj = new Vector();
            int size = ((List) obj).size();
            for (int i = size; i <= index; i++)
            {
                ((List) obj).add("");
            }
            ((List) obj).set(index, value);
            ((Map) this.value).put(name, obj);
        }

    }

    /**
     * 传入值
     */
    @SuppressWarnings("unchecked")
    public void add(Object value) throws Exception
    {
        // Merges every entry of the given map, overwriting equal keys. replace below does exactly
        // the same.
        if (value == null)
        {
            return;
        }

        ((Map) this.value).putAll((Map) value);
    }

    /**
     * 传入值
     */
    public void replace(Object value) throws Exception
    {
        if (value == null)
        {
            return;
        }

        ((Map) this.value).putAll((Map) value);
    }

    /**
     * 将Object对象序列化为String.
     */
    public String serialize(Object data)
    {
        // The output looks like A=1,B=[x,y],C={D=2}, with keys in HashMap iteration order. Any
        // value that is not a HashMap, String, List or Long throws, and the exception is caught
        // and printed. The caller then gets the text built so far.
        if (data == null)
            return null;
        StringBuffer param = new StringBuffer("");
        try
        {
            for (Iterator keys = ((HashMap) data).keySet().iterator(); keys.hasNext();)
            {
                String key = (String) keys.next();
                Object obj = ((HashMap) data).get(key);
                if (obj instanceof HashMap)
                {
                    String value = serialize(obj);
                    param.append(key + "={" + value + "},");
                }
                else if (obj instanceof String)
                {
                    String value = (String) obj;
                    param.append(key + "=" + value + ",");
                }
                else if (obj instanceof List)
                {
                    StringBuffer value = new StringBuffer();
                    for (Iterator items = ((List) obj).iterator(); items.hasNext();)
                    {
                        // List elements are written with String.valueOf semantics and joined by
                        // commas without escaping.
                        value.append(items.next()).append(items.hasNext() ? "," : "");
                    }
                    param.append(key + "=[" + value + "],");
                }
                else if (obj instanceof Long)
                {
                    String value = obj + "";
                    param.append(key + "=" + value + ",");
                }
                else
                {
                    throw new Exception("unsupported object" + obj);
                }
            }
            // 删除结尾一个逗号
            if (param.length() > 0)
            {
                param.deleteCharAt(param.length() - 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return param.toString();
    }

    /**
     * 将String反序列化为Object对象
     */
    public Object deserialize(String param)
    {
        // Every value comes back as a String, a Vector of Strings or a nested HashMap, so a
        // serialized Long returns as its text. Exceptions are printed, and the map parsed so far
        // is returned.
        HashMap data = new HashMap();
        try
        {
            if (param == null || param.equals(""))
            {
                return data;
            }
            // equalidx is the offset in param where the next entry starts. value holds the rest of
            // param from that point, and _idx is the key length within value.
            int equalidx = 0;
            String value = param;
            while (equalidx < param.length())
            {
                int _idx = value.indexOf("=");
                String key = value.substring(0, _idx);
                value = value.substring(_idx + 1);
                // 嵌套结构
                if (value.startsWith("{"))
                {
                    int matchcnt = 0;
                    // Counts braces to find the matching close brace, so nested maps may contain
                    // further braces.
                    for (int i = 0; i < value.length(); i++)
                    {
                        if (value.charAt(i) == '{')
                        {
                            matchcnt++;
                        }
                        else if (value.charAt(i) == '}')
                        {
                            matchcnt--;
                            if (matchcnt == 0)
                            {
                                String _value = value.substring(1, i);
                                Object _t = deserialize(_value);
                                data.put(key, _t);
                                // Skips key, equals sign, braces with their content, and the
                                // trailing comma. For K={A=1},B=2: _idx 1, i 4, so equalidx
                                // becomes 8 and the next entry starts at B=2.
                                equalidx += _idx + i + 3;
                                if (i < value.length() - 1)
                                {
                                    value = param.substring(equalidx);
                                }
                                else
                                {
                                    value = "";
                                }
                                break;
                            }
                        }
                    }
                }
                else if (value.startsWith("["))
                { // 数组结构
                    // Takes the first closing bracket, so list elements cannot contain brackets.
                    // StringTokenizer drops empty elements. For L=[x,y],B=2, commaidx is 4 and
                    // equalidx becomes 8.
                    int commaidx = value.indexOf("]");
                    String _value = value.substring(1, commaidx);
                    Vector v = new Vector();

                    StringTokenizer st = new StringTokenizer(_value, ",");
                    while (st.hasMoreTokens())
                    {
                        String s = st.nextToken();
                        v.add(s);
                    }
                    // 跳过键、等号、数组内容和其后的逗号
                    equalidx = equalidx + commaidx + _idx + 3;
                    value = equalidx < param.length() ? param.substring(equalidx) : "";
                    data.put(key, v);
                }
                else
                {
                    int commaidx = value.indexOf(",");
                    String _value = "";
                    if (commaidx == -1)
                    {
                        _value = value;
                        // The last entry pushes equalidx past the end of param, which ends the
                        // loop. For A=1,B=2, the second entry adds 1+1+2 to reach 8, past length
                        // 7.
                        equalidx += value.length() + _idx + 2;
                        value = "";
                    }
                    else
                    {
                        _value = value.substring(0, commaidx);
                        // Skips key, equals sign, value and comma. For A=1,B=2 this gives 1+1+2 =
                        // 4, which leaves B=2.
                        equalidx += commaidx + _idx + 2;
                        value = param.substring(equalidx);
                    }
                    data.put(key, _value);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.ralsarex.syscomp.mwji.Marshalling#getNames()
     */
    public String[] getNames() throws Exception
    {
        // Keys are cast to String, so a map with non-String keys throws a ClassCastException. The
        // names come out in the map's iteration order.
        String[] names = new String[((Map) value).keySet().size()];

        Iterator iter = ((Map) value).keySet().iterator();
        int i = 0;
        while (iter.hasNext())
        {
            names[i++] = (String) iter.next();
        }

        return names;
    }

    private final Logger log = Logger.getLogger(getClass());

}
