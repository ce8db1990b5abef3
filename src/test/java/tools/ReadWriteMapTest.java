/*
 * Tests a copy-on-write map. The key set taken before later writes still shows only "a", so writes
 * publish a new map instead of changing the old one, while put, putAll, remove and clear return
 * the usual Map results.
 */
package tools;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;

public class ReadWriteMapTest {

	@Test
	public void writesPublishANewCopy() {
		ReadWriteMap map = new ReadWriteMap();
		assertNull(map.put("a", "1"));
		Set keysBefore = map.keySet();
		assertEquals("1", map.put("a", "2"));
		map.putAll(Collections.singletonMap("b", "3"));
		assertEquals("2", map.get("a"));
		assertEquals(2, map.size());
		assertEquals(Collections.singleton("a"), keysBefore);
		assertEquals("3", map.remove("b"));
		assertFalse(map.containsKey("b"));
		map.clear();
		assertTrue(map.isEmpty());
	}
}
