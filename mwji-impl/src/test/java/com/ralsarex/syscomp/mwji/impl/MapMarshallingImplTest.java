/*
 * Exercises the map-backed Marshalling that MarshallingFactory returns for a HashMap. It checks
 * values set and read by name and by index, array-valued entries, and the text form that serialize
 * writes and deserialize reads back. Each test starts from a fresh empty map, so no state passes
 * between tests.
 */
package com.ralsarex.syscomp.mwji.impl;

import static org.junit.Assert.*;

import com.ralsarex.syscomp.mwji.Marshalling;
import com.ralsarex.syscomp.mwji.MarshallingFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class MapMarshallingImplTest {

  @Test
  public void testSetAndGetByNameAndIndex() throws Exception {
    Marshalling m = MarshallingFactory.newInstance(new HashMap());
    m.set("A", "1");
    // Index 2 of a new name is set before index 0, which grows the list; the gap at index 1 reads
    // back as an empty string, so L becomes [x, "", z].
    m.set("L", 2, "z");
    m.set("L", 0, "x");
    // An empty name stores nothing: getNames below returns only A and L.
    m.set("", "ignored");
    assertEquals("1", m.get("A"));
    // A plain string answers index 0 with itself, yet its size is 0, so only list or array values
    // are counted.
    assertEquals("1", m.get("A", 0));
    assertEquals(0, m.getSize("A"));
    assertEquals(Arrays.asList("x", "", "z"), m.get("L"));
    assertEquals(3, m.getSize("L"));
    assertEquals("z", m.get("L", 2));
    // Reading past the end gives null rather than throwing.
    assertNull(m.get("L", 3));
    String[] names = m.getNames();
    // Name order follows the HashMap, so the names are sorted before the comparison.
    Arrays.sort(names);
    assertArrayEquals(new String[] { "A", "L" }, names);
  }

  @Test
  public void testArrayValues() throws Exception {
    Marshalling m = MarshallingFactory.newInstance(new HashMap());
    m.set("ARR", new String[] { "a", "b" });
    assertEquals(2, m.getSize("ARR"));
    assertEquals("b", m.get("ARR", 1));
    // Setting an index of an array value keeps it an array, as the String[] cast below shows.
    m.set("ARR", 0, "c");
    assertArrayEquals(new String[] { "c", "b" }, (String[]) m.get("ARR"));
  }

  @Test
  public void testSerializeRoundTrip() throws Exception {
    MapMarshallingImpl m = (MapMarshallingImpl) MarshallingFactory.newInstance(new HashMap());
    HashMap inner = new HashMap();
    inner.put("C", "3");
    HashMap nested = new HashMap();
    nested.put("B", "2");
    nested.put("INNER", inner);
    HashMap data = new HashMap();
    data.put("A", "1");
    data.put("M", nested);
    data.put("V", new Vector(Arrays.asList("x", "y")));
    data.put("Z", "last");
    // Nested maps two levels deep and a Vector must survive the round trip as an equal map.
    assertEquals(data, m.deserialize(m.serialize(data)));

    HashMap expected = new HashMap();
    expected.put("a", new Vector(Arrays.asList("1", "2")));
    expected.put("b", inner);
    expected.put("d", "4");
    // The literal shows the text form: name=value pairs separated by commas, square brackets for a
    // list that equals a Vector of its items, and braces for a nested map.
    assertEquals(expected, m.deserialize("a=[1,2],b={C=3},d=4"));
  }
}
