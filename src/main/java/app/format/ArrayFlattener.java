/*
 * Recursively flattens nested Object arrays into one flat array in left-to-right order; a null
 * input gives an empty array.
 */
package app.format;

import java.util.ArrayList;
import java.util.List;

public class ArrayFlattener {

	public static Object[] flatten(Object[] array) {

	    List<Object> list = new ArrayList<>();

	    if (array != null) {
	        for (Object item : array) {
	            if (item instanceof Object[]) {
	                // Nested arrays are expanded depth-first, at any depth.
	                for (Object subItem : flatten((Object[]) item)) { 
	                    list.add(subItem);
	                }
	            } else {
	                list.add(item);
	            }
	        }
	    }
	    return list.toArray();
	}
}
